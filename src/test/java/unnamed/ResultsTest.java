/*
 * Drives the race-results screen by writing the values a finished race leaves behind straight into
 * MainCanvas and Audio, switching to state 13 and reading the screen's text lines. Each test then
 * checks that text, presses a key or taps, and checks the next state and what was written to the
 * ff7_data record store. The save data is loaded once by boot and shared by every test in the
 * class.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

public class ResultsTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    /** What the race sets at its finish, then its own call; returns the results' text. */
    static String finish(int kind, int track, boolean won, long time, int newRecordBonus, int... bonus) throws Exception {
        MainCanvas.stageKind = kind;
        MainCanvas.saveData.raceTrack = track;
        if (kind == 0) {
            MainCanvas.saveData.storyTrack = track;
        }
        MainCanvas.cleared = won;
        Audio.raceTime = time;
        // Only the fifth slot is set, to the new-record reward, while scoreAccumulator sums the
        // first four bonus counts: in the story win, 100 plus 500 is shown as $600.
        Audio.bonuses = new int[] { 0, 0, 0, 0, newRecordBonus };
        MainCanvas.bonusCounts = bonus;
        MainCanvas.scoreAccumulator = bonus[0] + bonus[1] + bonus[2] + bonus[3];
        // The switch is made on the game thread, and the lines are read only once waitState has
        // seen state 13.
        GameDriver.onGameThread(() -> MainCanvas.changeState((byte) 13));
        GameDriver.waitState(13);
        // The lines are joined with | so one contains check searches every line, and a failed
        // assertTrue prints them all as its message.
        return String.join("|", (String[]) GameDriver.get(GameState2.class, "lines", MainCanvas.resultScene));
    }

    @Test
    public void storyWinShowsTimeRecordAndCarAndOpensTheNextTrack() throws Exception {
        GameState s = MainCanvas.saveData;
        // 83450 ms is 1 min 23.45 s, which the screen shows as 01'23"45 for both this run and the
        // new record.
        String shown = finish(0, 0, true, 83450, 500, 100, 0, 0, 0, 0);
        assertTrue(shown, shown.contains("本次用时  01'23\"45") && shown.contains("赛道纪录  01'23\"45  新纪录！"));
        assertTrue(shown, shown.contains("获得新赛车  野马") && shown.contains("新纪录奖励  500") && shown.contains("获得金钱  $600"));
        // The last entry of carsUnlocked is read as a position into the same array, and the entry
        // just before it must be 2 after the win.
        assertEquals(2, s.carsUnlocked[s.carsUnlocked[s.carsUnlocked.length - 1] - 1]);
        GameDriver.press(GameDriver.FIRE);
        // Confirming a story win leads to stage select (state 7), where storyTrack has moved on to
        // 1 and record 9 holds the 83450 time.
        GameDriver.waitState(7);
        assertEquals(1, s.storyTrack);
        assertEquals(1, AssetStore.get("ff7_data", 5));
        assertEquals(1, AssetStore.store("ff7_data", 3)[1]);
        assertEquals(83450, AssetStore.getInts("ff7_data", 9)[0]);
    }

    @Test
    public void storyLossOpensNothingAndATapGoesBackToTheMap() throws Exception {
        GameState s = MainCanvas.saveData;
        int cars = s.carsUnlocked[s.carsUnlocked.length - 1];
        // A lost race on track 1 shows no record time, no new-record mark and no new car.
        String shown = finish(0, 1, false, 90000, 0, 0, 0, 0, 0, 0);
        assertTrue(shown, shown.contains("赛道纪录  --'--\"--") && !shown.contains("新纪录！") && !shown.contains("获得新赛车"));
        // A tap at the centre of the 240 by 320 screen leaves the results just as a key would.
        GameDriver.onGameThread(() -> GameDriver.canvas.pointerPressed(120, 160));
        GameDriver.waitState(7);
        assertEquals(1, s.storyTrack);
        assertEquals(0, AssetStore.store("ff7_data", 3)[2]);
        assertEquals(cars, s.carsUnlocked[s.carsUnlocked.length - 1]);
        // Track 1's record time reads 180000, not the lost race's 90000.
        assertEquals(180000, s.recordTimes[1]);
    }

    @Test
    public void quickRaceResultsGoBackToTheMenu() throws Exception {
        // In a quick race (kind 2), the second bonus slot's 300 shows as the crash bonus, and no
        // time line is drawn.
        String shown = finish(2, 3, true, 70000, 0, 0, 300, 0, 0, 0);
        assertTrue(shown, shown.contains("撞车奖励  300") && !shown.contains("本次用时"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
    }

    @Test
    public void winningTheLastStoryTrackShowsTheEnding() throws Exception {
        // A win on track 7 leads to state 27 rather than stage select, and storyTrack stays at 7.
        finish(0, 7, true, 100000, 0, 0, 0, 0, 0, 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(27);
        assertEquals(7, MainCanvas.saveData.storyTrack);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
    }

    @Test
    public void arenaWinsCountPerOpponentAndEveryRaceIsCounted() throws Exception {
        GameState s = MainCanvas.saveData;
        int races = s.raceCount;
        int first = s.trophies[0][0], second = s.trophies[1][0];
        // An arena race (kind 1) is won on track 8, then lost on track 9, and each confirm leads
        // to state 30.
        finish(1, 8, true, 60000, 0, 0, 0, 0, 0, 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(30);
        finish(1, 9, false, 60000, 0, 0, 0, 0, 0, 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(30);
        // In record 12, byte 0 gains one win for the first opponent, byte 2 keeps the second's
        // count after the loss, and record 6 counts both races.
        byte[] saved = AssetStore.store("ff7_data", 12);
        assertEquals(first + 1, saved[0]);
        assertEquals(second, saved[2]);
        assertEquals(races + 2, AssetStore.get("ff7_data", 6));
    }
}
