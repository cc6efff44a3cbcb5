package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas with its own frame loop. Key codes are turned into the bits the screens test;
 * each press is seen by exactly one frame, however long it is held or however soon it is released.
 */
public abstract class GameCore extends Canvas implements Runnable {
    public static MIDlet midlet;
    public static String debugLog = "";
    public static String errorLog = "";
    public boolean suspended;
    public boolean wasPlaying;
    private static int keyStates;
    private static int heldKeys;
    private static int newKeys;
    private static boolean running = true;
    /**
     * About 15 frames a second.
     */
    private static final int FRAME_MILLIS = 66;

    protected GameCore(MIDlet app) {
        midlet = app;
        setFullScreenMode(true);
    }

    protected abstract void paintFrame(Graphics g);

    public abstract void initGame();

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // Sleeps for what is left of the 66 ms, but never less than 5 ms, even when a frame
            // overran.
            long wait = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        // Takes the presses gathered since the last frame and starts a new gathering under the
        // lock keyPressed uses, so a press that comes in during a frame counts for the next one
        // and is never lost.
        synchronized (GameCore.class) {
            keyStates = newKeys;
            newKeys = 0;
        }
        paintFrame(g);
    }

    /**
     * The keys pressed since the frame before this one.
     */
    public static synchronized int getKeyStates() {
        return keyStates;
    }

    /**
     * The keys down now, for what acts as long as a key is held (the race's steering).
     */
    public static synchronized int getHeldKeys() {
        return heldKeys;
    }

    /**
     * Drops this frame's presses and the held keys; a press no frame has seen yet still reaches the
     * next frame, so a tap shorter than a frame acts once.
     */
    public static synchronized void clearKeys() {
        keyStates = 0;
        // A key that is still down stays out of heldKeys until it is pressed again.
        heldKeys = 0;
    }

    /**
     * -1..-4 arrows, -5 fire, -6/-21 left soft key, -7/-22 right soft key, -8 clear, 48..57 digits.
     */
    private static int keyBit(int keyCode) {
        switch (keyCode) {
            case -1: return 0x1000;
            case -2: return 0x2000;
            case -3: return 0x4000;
            case -4: return 0x8000;
            case -5: return 0x10000;
            case -6:
            case -21: return 0x400000;
            case -7:
            case -22: return 0x800000;
            case -8: return 0x200000;
            default:
                if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                    // Digits take bits 1 << 0 to 1 << 9, e.g. '5' (53) gives 0x20.
                    return 1 << (keyCode - KEY_NUM0);
                }
                // Any other key gives 0 and changes nothing.
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (GameCore.class) {
            heldKeys |= bit;
            // A release never clears newKeys, so a tap shorter than a frame still reaches the next
            // frame.
            newKeys |= bit;
        }
    }

    protected void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (GameCore.class) {
            heldKeys &= ~bit;
        }
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    /**
     * The race music stops while the canvas is hidden; MainCanvas keeps the menu sound itself.
     */
    protected void hideNotify() {
        if (MainCanvas.musicPlayer != null) {
            MainCanvas.musicPlayer.stop();
        }
    }

    protected void showNotify() {
    }

    /**
     * Back from a host pause: the race music comes back on the next race frame (resumePending).
     */
    public void resume() {
        MainCanvas.resumePending = true;
    }

    public void resumeAudio() {
        // The music only comes back during a race.
        if (MainCanvas.musicPlayer != null && Audio.raceActive) {
            MainCanvas.musicPlayer.start();
        }
    }

    public static void playClickSound() {
        // No click while a sound is still playing, so clicks never restart it.
        if (MainCanvas.soundPlayer != null && !MainCanvas.soundPlayer.isPlaying()) {
            MainCanvas.soundPlayer.playSound(0, false);
        }
    }

    public static void exitGame() {
        // Only the first call releases the sound and destroys the MIDlet.
        if (!running) {
            return;
        }
        // The frame loop ends after the frame it is in.
        running = false;
        if (MainCanvas.soundPlayer != null) {
            MainCanvas.soundPlayer.release();
        }
        midlet.notifyDestroyed();
    }
}
