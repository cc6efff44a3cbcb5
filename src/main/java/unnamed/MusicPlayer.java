/*
 * Plays one looping MIDI tune read through AssetStore. The first start with audio enabled creates
 * and realizes the player, and later calls resume that same player. stop halts it without
 * releasing it.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The race music: mode 1 or 2 picks the tune; it loops while a race runs and sound is on.
 */
public final class MusicPlayer {
    private Player player;
    private String path;

    public MusicPlayer(int mode) {
        this.path = "/race" + mode + ".mid";
    }

    public final void start() {
        if (!MainCanvas.audioEnabled) {
            return;
        }
        try {
            if (player == null) {
                player = Manager.createPlayer(new ByteArrayInputStream(AssetStore.readBytes(path)), "audio/midi");
                player.realize();
                // -1 repeats the tune until stop is called.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            // If createPlayer throws, player stays null and the next start tries again.
            GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
        }
    }

    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
}
