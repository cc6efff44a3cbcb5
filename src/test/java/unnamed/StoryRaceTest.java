/*
 * Goes from the map through the story text (state 29) and the car choice (state 15) into a race.
 * It checks that record 10's first byte turns 1, and that a LEFT pressed during the confirm
 * animation does not change the car that races.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StoryRaceTest {
    @Test
    public void theStoryTextThenTheCarChoiceStartTheRace() throws Exception {
        GameDriver.bootToMenu();
        MainCanvas.saveData.openingSeen = 1;
        StageSelectTest.openMap();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(29);
        // The loop stops as soon as the text gives way, and is capped at ten presses so a stuck
        // screen fails at waitState.
        for (int i = 0; i < 10 && GameDriver.state() == 29; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.waitState(15);
        assertEquals(1, AssetStore.store("ff7_data", 10)[0]);
        GameDriver.press(GameDriver.RIGHT); // cars 0 and 1 are unlocked
        // Left while the confirm's soft key plays does not change the car confirmed
        GameDriver.pressDuringConfirm(GameDriver.FIRE, GameDriver.LEFT, GameDriver.get(MainCanvas.class, "raceResult", null), "confirmPressed");
        GameDriver.waitFor("the race", () -> GameDriver.phase() == 2, 5000);
        // stageIndices[0] holds car 1, the one picked with RIGHT.
        assertEquals(1, MainCanvas.stageIndices[0]);
    }
}
