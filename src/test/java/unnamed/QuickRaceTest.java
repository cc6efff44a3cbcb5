package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A quick race from the menu, lost when its time runs out, to its results and back. */
public class QuickRaceTest {
    @Test
    public void quickRaceFromTheMenuToItsResults() throws Exception {
        GameDriver.bootToMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Starting a quick race saves 1 under key 15 before it runs.
        assertEquals(1, AssetStore.get("ff7_data", 15));
        assertEquals(0, MainCanvas.saveData.raceTrack); // track 0, its rivals, car 0 until the level is bought
        assertArrayEquals(new int[] { 0, 1, 2, 3, -1 }, MainCanvas.stageIndices);
        RaceTest.go();
        // The limit lands one second past the current race time, so the race ends soon after.
        Audio.timeLimit = (int) Audio.raceTime + 1000; // time runs out
        GameDriver.waitFor("the results", () -> GameDriver.state() == 13, 30000);
        assertFalse(MainCanvas.cleared);
        // The race must stop within 100 ms of the limit.
        assertTrue(Audio.raceTime >= Audio.timeLimit && Audio.raceTime < Audio.timeLimit + 100);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
        // The lost race still counts.
        assertEquals(1, MainCanvas.saveData.raceCount);
    }
}
