package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughLogoAndSplashToTheMenuAndKeepsRecords() throws Exception {
        GameDriver.boot();
        GameDriver.waitState(0);
        assertTrue(AssetStore.exists("ff7_data"));
        assertEquals(2, MainCanvas.saveData.rankMap[MainCanvas.saveData.rankMap.length - 1]);
        GameDriver.waitFor("sound question", () -> ((Integer) GameDriver.get(LogoScreen.class, "phase", GameDriver.get(MainCanvas.class, "loadingScreen", null))) == 2, 20000);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(5);
        assertTrue(MainCanvas.audioEnabled);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
        assertNotNull(GameDriver.get(MainCanvas.class, "introScene", null));
        assertTrue(GameCore.errorLog, MainCanvas.sessionManager.isPlaying());

        MainCanvas.saveData.bestTime = 1234;
        MainCanvas.saveData.save();
        assertEquals(1234, GameState.load().bestTime);
    }
}
