/*
 * Restarting the story from the continue menu first asks a yes/no question (state 18). 否, the
 * first option, returns to state 24 and keeps the saved 500 gold, while 是 clears records 8, 4 and
 * 10 and starts the opening dialog (state 12).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryRestartTest {
    @Test
    public void restartAsksFirstThenWipesProgressAndPlaysTheOpening() throws Exception {
        GameDriver.bootToMenu();
        GameState s = MainCanvas.saveData;
        s.openingSeen = 1;
        s.gold = 500;
        s.recordFlags[0] = 1;
        // Saving first puts nonzero values in records 8, 4 and 10, so the checks after 是 show that
        // the restart cleared them.
        s.save();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(24);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        GameDriver.press(GameDriver.FIRE); // 否
        GameDriver.waitState(24);
        assertEquals(500, AssetStore.get("ff7_data", 8));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE); // 是
        GameDriver.waitState(12);
        assertEquals(0, AssetStore.get("ff7_data", 8));
        assertEquals(0, AssetStore.get("ff7_data", 4));
        assertEquals(0, AssetStore.store("ff7_data", 10)[0]);
    }
}
