/*
 * Checks taps on the continue menu and the car choice, and the right soft key as back on each.
 * With recordFlags[0] set, FIRE on the map skips the story text and goes straight to the car
 * choice.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryRulesTest {
    @Test
    public void tapsBackKeysAndATrackWhoseStoryWasTold() throws Exception {
        GameDriver.bootToMenu();
        MainCanvas.saveData.openingSeen = 1;
        MainCanvas.saveData.recordFlags[0] = 1;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(24);
        SaveScreen save = (SaveScreen) GameDriver.get(MainCanvas.class, "saveScene", null);
        // A tap at y 215 selects the second row and one at y 186 the first.
        GameDriver.tap(120, 215);
        assertEquals(1, save.selection);
        GameDriver.tap(120, 186);
        assertEquals(0, save.selection);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);

        StageSelectTest.openMap();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(15); // told before: no story text
        Object cars = GameDriver.get(MainCanvas.class, "raceResult", null);
        // A tap near the right edge selects car 1 and one near the left edge car 0.
        GameDriver.tap(220, 80);
        assertEquals(1, GameDriver.get(RaceResultScreen.class, "selection", cars));
        GameDriver.tap(20, 80);
        assertEquals(0, GameDriver.get(RaceResultScreen.class, "selection", cars));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(7);
        // Backing out to the map leaves stageIndices[0] at -1, so no car was taken.
        assertEquals(-1, MainCanvas.stageIndices[0]);
    }
}
