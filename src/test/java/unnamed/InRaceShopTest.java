package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11: the shop in a race, from the right soft key and from the pause menu. */
public class InRaceShopTest {
    @Test
    public void inRaceShopReturnsToTheRaceAndToThePauseMenu() throws Exception {
        GameDriver.bootToMenu();
        PurchaseTest.quickRace(); // the first quick race: no purchase check
        GameDriver.waitFor("the countdown", () -> MainCanvas.game != null && MainCanvas.game.ready, 60000);
        Audio race = MainCanvas.game;
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(31);
        assertEquals(2, MainCanvas.pauseChoice);
        GameDriver.press(GameDriver.RIGHT_SOFT); // 返回
        GameDriver.waitFor("the race", () -> GameDriver.phase() == 2, 10000);
        assertSame(race, MainCanvas.game);
        assertFalse(Audio.paused);

        GameDriver.press(GameDriver.LEFT_SOFT); // the pause menu
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE); // 游戏商店
        GameDriver.waitState(31);
        assertEquals(1, MainCanvas.pauseChoice);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the pause menu", () -> GameDriver.phase() == 2 && GameDriver.get(MainCanvas.class, "gameplayScene", null) != null, 10000);
        assertTrue(Audio.paused);
        assertSame(race, MainCanvas.game);
    }
}
