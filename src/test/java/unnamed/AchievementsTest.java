/*
 * Drives the booted game with GameDriver key presses to check the achievements list and the awards
 * a finished race earns. The list test opens state 10, closes its tip and checks the paired title
 * and description lines. The race tests finish through ResultsTest.finish and read the saved
 * ff7_data records: 13 for points, 7 for earned flags. Each test resets GameState.eventFlags and
 * ends back in state 6.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AchievementsTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    @Test
    public void theListShowsEarnedAndUnearnedAchievements() throws Exception {
        GameState.eventFlags = new byte[19];
        GameState.eventFlags[0] = 1;
        // Four downs, then fire, open the achievements screen (state 10).
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(10);
        Object screen = GameDriver.get(MainCanvas.class, "achievementsScene", null);
        assertNotNull(GameDriver.get(ModeMenuScreen.class, "tip", screen));
        GameDriver.press(GameDriver.FIRE);
        // The first fire only dismisses the tip.
        assertNull(GameDriver.get(ModeMenuScreen.class, "tip", screen));
        String[] lines = (String[]) GameDriver.get(ModeMenuScreen.class, "lines", screen);
        // 38 lines are a title and a description for each of the 19 achievements, matching the
        // length of eventFlags.
        assertEquals(38, lines.length);
        assertEquals("初出茅庐  10点  已达成", lines[0]);
        assertEquals("赢得第一场比赛", lines[1]);
        assertEquals("剧情新星  10点  未达成", lines[2]);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameDriver.get(ModeMenuScreen.class, "top", screen));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
    }

    @Test
    public void aRaceEarnsAnAchievementAndItsPointsOnce() throws Exception {
        GameState.eventFlags = new byte[19];
        MainCanvas.saveData.achievementPoints = 0;
        MainCanvas.saveData.gold = 0;
        // The same race is run twice, and only the first shows the award. Points and record 13
        // stay at 10, and flag 4 stays set.
        for (int race = 0; race < 2; race++) {
            String shown = ResultsTest.finish(2, 0, false, 60000, 0, 1, 0, 0, 0, 0);
            assertEquals(race == 0, shown.contains("达成成就  成就点数+10"));
            assertEquals(10, MainCanvas.saveData.achievementPoints);
            assertEquals(10, AssetStore.get("ff7_data", 13));
            assertEquals(1, AssetStore.store("ff7_data", 7)[4]);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitState(6);
        }
    }

    @Test
    public void eachAchievementNeedsItsOwnResult() throws Exception {
        GameState.eventFlags = new byte[19];
        MainCanvas.saveData.achievementPoints = 0;
        MainCanvas.saveData.gold = 10000;
        ResultsTest.finish(2, 0, true, 60000, 0, 0, 0, 0, 0, 0);
        byte[] earned = AssetStore.store("ff7_data", 7);
        // From no flags, this result earns achievements 0, 3 and 10, at 10 points each for 30.
        assertArrayEquals(new byte[] { 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0 }, java.util.Arrays.copyOf(earned, 12));
        assertEquals(30, MainCanvas.saveData.achievementPoints);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
    }
}
