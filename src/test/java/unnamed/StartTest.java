/*
 * Boots the MIDlet from nothing and follows it through the logo, the sound question, the splash
 * and the menu. On the way it pauses and resumes the MIDlet through MIDletBridge, once at the
 * splash and again at the menu. It ends by saving the records and reading them back with
 * GameState.load.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startsThroughLogoAndSplashToTheMenuCountingOnlyVisibleTime() throws Exception {
        GameDriver.boot();
        GameDriver.waitState(0);
        assertTrue(AssetStore.exists("ff7_data"));
        GameDriver.waitFor("sound question", () -> ((Integer) GameDriver.get(LogoScreen.class, "phase", GameDriver.get(MainCanvas.class, "loadingScreen", null))) == 2, 20000);
        // The left soft key answers the sound question so that audio is switched on.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(5);
        assertTrue(MainCanvas.audioEnabled);
        long splashStart = System.currentTimeMillis();
        // the host pauses the MIDlet for three seconds while the splash shows
        MIDletBridge.getMIDletAccess(GameCore.midlet).pauseApp();
        Thread.sleep(3000);
        MIDletBridge.getMIDletAccess(GameCore.midlet).startApp();
        GameDriver.waitFor("the menu after the splash", () -> GameDriver.state() == 6, 20000);
        // The 12.5 s lower bound includes the 3 s pause, since the splash counts only the time it
        // is on screen.
        assertTrue(System.currentTimeMillis() - splashStart >= 12500);
        GameDriver.waitFor("the menu tune", () -> MainCanvas.soundPlayer.isPlaying(), 5000);

        // a host pause at the menu keeps it where it was, and the tune comes back
        GameDriver.press(GameDriver.DOWN);
        MIDletBridge.getMIDletAccess(GameCore.midlet).pauseApp();
        assertFalse(MainCanvas.soundPlayer.isPlaying());
        MIDletBridge.getMIDletAccess(GameCore.midlet).startApp();
        GameDriver.waitFor("the menu tune again", () -> MainCanvas.soundPlayer.isPlaying(), 5000);
        assertEquals(6, GameDriver.state());
        assertEquals(1, ((MenuScreen) GameDriver.get(MainCanvas.class, "introScene", null)).selected);

        // the next start reads the records back
        MainCanvas.saveData.gold = 1234;
        MainCanvas.saveData.save();
        assertEquals(1234, GameState.load().gold);
    }
}
