/*
 * With openingSeen set, FIRE on the menu opens the continue menu (state 24) at its first item
 * instead of the opening, and FIRE there reaches stage select (state 7) with its controller built.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryContinueTest {
    @Test
    public void continueGoesFromTheContinueMenuToStageSelect() throws Exception {
        GameDriver.bootToMenu();
        MainCanvas.saveData.openingSeen = 1; // the opening was seen in an earlier session
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(24);
        assertEquals(0, ((SaveScreen) GameDriver.get(MainCanvas.class, "saveScene", null)).selection);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(7);
        assertNotNull(GameDriver.get(MainCanvas.class, "stageSelect", null));
    }
}
