package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the race itself: track, cars, rules, drawing and the finish.
public final class Audio {
    public static boolean paused;
    public static boolean raceActive;
    public static boolean keypadShown;
    public static int buttonWidth;
    public static int buttonHeight;
    public static int timeLimit;
    public static long aiDistance;
    public static long raceTime;
    public static int[] bonuses = new int[5];
    public Audio controller = this;
    public boolean locked;
    public boolean ready;
    public TipDialog overlay;
    public int overlayState;
    public boolean quitRequested;

    public static void setPaused(boolean paused) {
        Audio.paused = paused;
    }

    public final void load(MenuData level, int progress) {
    }

    public final void update(Graphics g, int keys) {
    }

    public final void dispose() {
    }
}
