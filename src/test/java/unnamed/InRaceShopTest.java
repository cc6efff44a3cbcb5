package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The shop in a race, from the right soft key and from the pause menu. */
public class InRaceShopTest {
    @Test
    public void inRaceShopReturnsToTheRaceAndToThePauseMenu() throws Exception {
        GameDriver.bootToMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE); // the first quick race: no purchase check
        Audio race = RaceTest.go();
        // The right soft key in a race opens the shop with pauseChoice 2. From the pause menu it
        // is 1, and that value decides where 返回 leads.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(31);
        assertEquals(2, MainCanvas.pauseChoice);
        ShopTest.choose(1, -1); // the police car, refused
        GameDriver.waitState(16);
        // Right soft asks whether to give up the purchase, and left soft confirms, back to the
        // shop.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(31); // the in-race layout again
        assertNotNull(GameDriver.get(ShopScreen.class, "titleImage", GameDriver.get(MainCanvas.class, "shopScene", null)));
        GameDriver.press(GameDriver.RIGHT_SOFT); // 返回
        GameDriver.waitFor("the race", () -> GameDriver.phase() == 2, 10000);
        // The same Audio instance shows the race was resumed, not restarted.
        assertSame(race, MainCanvas.game);
        assertFalse(Audio.paused);

        GameDriver.press(GameDriver.LEFT_SOFT); // the pause menu
        // Three downs from the pause menu's first item reach 游戏商店.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE); // 游戏商店
        GameDriver.waitState(31);
        assertEquals(1, MainCanvas.pauseChoice);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the pause menu", () -> GameDriver.phase() == 2 && GameDriver.get(MainCanvas.class, "pauseScene", null) != null, 10000);
        assertTrue(Audio.paused);
        assertSame(race, MainCanvas.game);
    }
}
