package unnamed;

/**
 * Race settings read from /gameconfig1.cfg.
 */
public final class Options {
    /**
     * Speed of a rival in percent of the player's top speed, indexed by the rival's skill.
     */
    public static int[] aiSkills;
}
