package unnamed;

/**
 * The sound table of SoundPlayer: 0 the key click, 1 the menu tune.
 */
public final class AppStrings {
    public static String[] soundFiles = { "/click.mid", "/menu.mid" };
    /**
     * Each type belongs to the file at the same index.
     */
    public static String[] soundTypes = { "audio/midi", "audio/midi" };
}
