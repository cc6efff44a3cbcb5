package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Boots common.MainMidlet in the headless emulator inside the test JVM (one boot a JVM: surefire
 * forks a JVM per test class) and drives it with keys and taps as the host would.
 */
public final class GameDriver {
    /**
     * Raw key codes handed straight to the canvas's keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static MainCanvas canvas;

    /** Starts the MIDlet (extra arguments, e.g. --propertiesjad, go before the MIDlet class). */
    public static void boot(String... extra) throws Exception {
        // Five fixed options, then the extras, then the MIDlet class last. Two extras give 5 + 2 +
        // 1 = 8 slots.
        final String[] args = new String[5 + extra.length + 1];
        String[] base = { "--usesystemclassloader", "--rms", "memory", "--device", "device/race240x320.xml" };
        System.arraycopy(base, 0, args, 0, 5);
        System.arraycopy(extra, 0, args, 5, extra.length);
        args[args.length - 1] = "common.MainMidlet";
        // Headless.main runs the emulator and does not return, so it gets its own thread. As a
        // daemon, it lets the JVM end once the tests finish.
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(args);
            }
        });
        host.setDaemon(true);
        host.start();
        // boot returns only once a MainCanvas is on the display. Every key and tap helper uses the
        // canvas taken from it.
        waitFor("the canvas", new Callable<Boolean>() {
            public Boolean call() {
                return GameCore.midlet != null && Display.getDisplay(GameCore.midlet).getCurrent() instanceof MainCanvas;
            }
        }, 20000);
        canvas = (MainCanvas) Display.getDisplay(GameCore.midlet).getCurrent();
    }

    /** Boots and answers the sound question (sound off), then leaves the splash for the menu. */
    public static void bootToMenu(String... extra) throws Exception {
        boot(extra);
        waitState(0);
        waitFor("the sound question", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object logo = get(MainCanvas.class, "loadingScreen", null);
                return logo != null && ((Integer) get(LogoScreen.class, "phase", logo)) == 2;
            }
        }, 20000);
        press(RIGHT_SOFT);
        waitState(5);
        press(FIRE);
        waitState(6);
    }

    /** Runs r on the event thread between two frames, as the game's own calls run. */
    public static void onGameThread(final Runnable r) throws Exception {
        // A one-slot array lets the posted Runnable raise the flag that waitFor polls from the
        // test thread.
        final boolean[] done = new boolean[1];
        Display.getDisplay(GameCore.midlet).callSerially(new Runnable() {
            public void run() {
                r.run();
                done[0] = true;
            }
        });
        waitFor("the game thread", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        }, 10000);
    }

    public static void press(int keyCode) throws Exception {
        hold(keyCode, 0);
    }

    /** A key held down a while, as a finger holds it. */
    public static void hold(int keyCode, long millis) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(millis);
        canvas.keyReleased(keyCode);
        // The pause after release lets the game's frames see the key before the next press.
        Thread.sleep(250);
    }

    /** Confirms with key, then presses next while the flag the confirm raised on screen still holds. */
    public static void pressDuringConfirm(int key, int next, final Object screen, final String flag) throws Exception {
        // Pressed and released with no pause, so that next arrives while the confirm's flag is
        // still up.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        waitFor(flag, () -> (Boolean) get(screen.getClass(), flag, screen), 5000);
        press(next);
    }

    /** A tap held a moment, as a finger is: lifting it clears the keys it pressed. */
    public static void tap(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        Thread.sleep(200);
        canvas.pointerReleased(x, y);
        Thread.sleep(250);
    }

    public static int state() throws Exception {
        // sceneState counts only in phase 1. Any other phase gives -1, which no waitState target
        // matches.
        return ((Byte) get(MainCanvas.class, "phase", null)) == 1 ? ((Byte) get(MainCanvas.class, "sceneState", null)) : -1;
    }

    public static int phase() throws Exception {
        return (Byte) get(MainCanvas.class, "phase", null);
    }

    public static void waitState(final int state) throws Exception {
        waitFor("state " + state, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == state;
            }
        }, 30000);
        // Lets the new state settle before the caller's next key.
        Thread.sleep(300);
    }

    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before the deadline, so one that already holds returns at once,
        // even with a zero timeout. A timeout reports GameCore.errorLog.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; errors: " + GameCore.errorLog);
            }
            Thread.sleep(50);
        }
    }

    /** A field of the game, private ones too; target null for a static. */
    public static Object get(Class<?> type, String name, Object target) throws Exception {
        // getDeclaredField sees only fields declared on type itself, so callers must name the
        // declaring class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Class<?> type, String name, Object target, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
