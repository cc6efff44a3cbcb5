/*
 * Checks the death arena, reached from the menu by two downs and fire into state 30 with stageKind
 * 1. Opening an opponent spends achievement points, which are saved to record 13, while the unlock
 * flags go to record 3. Short of points, fire leads instead to the purchase screen (state 16, item
 * 2), and its granted result opens tracks 8 to 13. The last test races an open opponent and checks
 * the track's config and rival.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The death arena (one boot; opponent i is track 8 + i; the race test goes last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArenaTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    /** Enters the arena from the menu with these points, closes its tip and moves `downs` opponents down. */
    private static void arena(int points, int downs) throws Exception {
        // Points are set first so the arena sees this balance.
        MainCanvas.saveData.achievementPoints = points;
        GameDriver.waitState(6);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(30);
        assertEquals(1, MainCanvas.stageKind);
        GameDriver.press(GameDriver.FIRE);
        // The first fire in the arena dismisses its tip.
        assertNull(GameDriver.get(CreditsScreen.class, "tip", GameDriver.get(MainCanvas.class, "arenaScene", null)));
        for (int i = 0; i < downs; i++) GameDriver.press(GameDriver.DOWN);
    }

    @Test
    public void a_anOpponentIsOpenedWithPoints() throws Exception {
        arena(50, 0);
        GameDriver.press(GameDriver.FIRE);
        // The unlock can land after the press returns, so the test polls for it with a 10000
        // timeout.
        GameDriver.waitFor("opponent 1 open", () -> MainCanvas.saveData.trackUnlocked[8] == 1, 10000);
        // 50 points leave 30, so opening opponent 1 cost 20.
        assertEquals(30, MainCanvas.saveData.achievementPoints);
        assertEquals(30, AssetStore.get("ff7_data", 13));
        assertEquals(1, AssetStore.store("ff7_data", 3)[8]);
        assertEquals("对手1已解锁", GameDriver.get(CreditsScreen.class, "message", GameDriver.get(MainCanvas.class, "arenaScene", null)));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
    }

    @Test
    public void b_aLockedOpponentShortOfPointsGoesToThePurchaseThatOpensThemAll() throws Exception {
        // With 29 points, fire on the second opponent goes to the purchase screen instead of
        // opening it.
        arena(29, 1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16);
        assertEquals(2, MainCanvas.purchaseItem);
        assertEquals(29, MainCanvas.saveData.achievementPoints);
        assertEquals(0, MainCanvas.saveData.trackUnlocked[9]);
        // the purchase granted (only a test's own call may grant it), then confirmed
        ((PurchaseScreen) GameDriver.get(MainCanvas.class, "purchaseScene", null)).onResult(1);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(30);
        // Every arena track from 8 to 13 is open after the purchase.
        for (int i = 8; i < 14; i++) assertEquals(1, MainCanvas.saveData.trackUnlocked[i]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
    }

    @Test
    public void c_anOpenOpponentIsRacedOnItsTrackWithItsRivals() throws Exception {
        // UP from the first opponent reaches the last one, track 13, which is opened here
        // beforehand.
        MainCanvas.saveData.trackUnlocked[13] = 1;
        arena(0, 0);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(15);
        assertEquals(13, MainCanvas.saveData.raceTrack);
        assertEquals(GameState.trackAiCarIds[13][0], MainCanvas.stageIndices[1]);
        assertEquals(10, MainCanvas.stageIndices[1]);
        assertEquals(1, MainCanvas.stageKind);
        // the car choice starts the race on that track with that rival; the purchase check stays
        GameDriver.press(GameDriver.FIRE);
        // The race counts as running once phase is 2 and the transition has reached 300.
        GameDriver.waitFor("the race", () -> GameDriver.phase() == 2 && MainCanvas.transitionProgress == 300, 40000);
        MenuData race = (MenuData) GameDriver.get(MainCanvas.class, "level", null);
        assertEquals("/c11.cfg", race.labels[1]);
        assertEquals(MainCanvas.saveData.trackCycleNums[13], race.itemIds[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16);
        // A fire in this race leads to state 16 with purchaseItem 0.
        assertEquals(0, MainCanvas.purchaseItem);
    }
}
