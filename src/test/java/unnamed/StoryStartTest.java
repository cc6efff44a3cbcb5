/*
 * Without openingSeen, FIRE on the menu plays the opening dialog (state 12) rather than the
 * continue menu. The test pages through it and checks that the end reaches stage select with
 * record 4 set to 1.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryStartTest {
    @Test
    public void firstStartPlaysTheOpeningThenOpensStageSelect() throws Exception {
        GameDriver.bootToMenu();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(12);
        MessageBox box = (MessageBox) GameDriver.get(DialogScreen.class, "box", GameDriver.get(MainCanvas.class, "dialogScene", null));
        assertEquals("斯麦尔", box.caption);
        // the first press shows the rest of the page, the second turns it
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, box.currentLine);
        assertEquals(box.lines.length, box.revealLine);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, box.currentLine);
        assertEquals("吉尔", box.caption);
        // At most thirty presses are made, stopping once the dialog closes, so a stuck dialog
        // fails at waitState.
        for (int i = 0; i < 30 && GameDriver.state() == 12; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.waitState(7);
        assertEquals(1, AssetStore.get("ff7_data", 4));
    }
}
