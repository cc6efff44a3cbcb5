/*
 * Runs races in one boot, with tests in name order, so money and record times carry over. enter()
 * does on the game thread what stage select does for a story track: the track's rivals, car 0 and
 * phase 2. go() then waits through the loading bar, hint, tips and countdown until the Audio
 * instance is ready. The tests steer with key events and read Audio's private fields through
 * field(): a quick-race chase, a race won with nitro, a lost race, forks on the number pad, and
 * the pause menu's resume, shop, restart and quit.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The race in one boot: the quick race from the menu first, then races entered the way
 * stage select enters them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
    /**
     * One unit of the position components, 2^20; the steering below measures distances as 2, 1/2
     * and 15 of these.
     */
    static final long M = 1048576L;

    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    static Object field(Audio a, String name) throws Exception {
        return GameDriver.get(Audio.class, name, a);
    }

    /** Stage select's way into story track n: its rivals, the first car, phase 2. */
    static void enter(int track) throws Exception {
        // Runs between two frames, so the next frame sees every stage field already changed.
        GameDriver.onGameThread(() -> {
            GameState s = MainCanvas.saveData;
            MainCanvas.stageKind = 0;
            s.storyTrack = s.raceTrack = track;
            for (int i = 0; i < GameState.trackAiCarIds[track].length; i++) {
                MainCanvas.stageIndices[i + 1] = GameState.trackAiCarIds[track][i];
            }
            // Slot 0 is the player's car; slots 1 on take the track's rivals in trackAiCarIds
            // order.
            MainCanvas.stageIndices[0] = 0;
            // Resetting this restarts the loading bar, which go() waits on until it reaches 300.
            MainCanvas.transitionProgress = 0;
            try {
                // phase is private and set by reflection; its checked exception is wrapped because
                // Runnable.run cannot throw one.
                GameDriver.set(MainCanvas.class, "phase", null, (byte) 2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Loading bar, hint, the tips closed with fire, the countdown: the race runs. */
    static Audio go() throws Exception {
        GameDriver.waitFor("the hint", () -> MainCanvas.transitionProgress == 300, 40000);
        // This fire closes the hint; each overlay still up in the loop gets another fire until the
        // race is ready.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the start", () -> {
            if (MainCanvas.game.overlay != null) {
                GameDriver.press(GameDriver.FIRE);
            }
            return MainCanvas.game.ready;
        }, 30000);
        return MainCanvas.game;
    }

    static void waitResults() throws Exception {
        // State 13 is the results; the 300 ms that follow match the pause waitState adds.
        GameDriver.waitFor("the results", () -> GameDriver.state() == 13, 90000);
        Thread.sleep(300);
    }

    /**
     * Presses or releases with no sleep, so a key can stay down across loop turns, unlike
     * GameDriver.hold.
     */
    static void hold(int key, boolean down) {
        if (down) {
            GameDriver.canvas.keyPressed(key);
        } else {
            GameDriver.canvas.keyReleased(key);
        }
    }

    @Test
    public void a_quickRaceIsAChaseWonByKnockingEveryRivalOut() throws Exception {
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        Audio a = go();
        // The quick race uses control mode 2, story track 2 uses mode 1 and track 3 uses mode 0,
        // as the tests below check.
        assertEquals(2, MainCanvas.controlMode);
        int held = 0;
        while (GameDriver.state() != 13) {
            // steer at the nearest rival ahead, nitro when lined up close behind it
            FixedVec3[] pos = (FixedVec3[]) field(a, "pos");
            boolean[] out = (boolean[]) field(a, "out");
            int key = 0;
            if (pos != null) {
                // t stays 0 (the player) when no rival counts. A rival counts if it is not out and
                // at most 2 units behind the player in z, and the lowest z among those wins.
                int t = 0;
                for (int i = 1; i < pos.length; i++) {
                    if (!out[i] && pos[i].zComp > pos[0].zComp - 2 * M && (t == 0 || pos[i].zComp < pos[t].zComp)) {
                        t = i;
                    }
                }
                long dx = t == 0 ? 0 : pos[t].xComp - pos[0].xComp;
                // For example, a rival at x 3M with the player at x M gives dx 2M > M/2, so RIGHT;
                // within half a unit either way no key is held.
                key = dx < -M / 2 ? GameDriver.LEFT : dx > M / 2 ? GameDriver.RIGHT : 0;
                // Key 53 fires nitro once the car is lined up and the rival is less than 15 units
                // ahead.
                if (t != 0 && key == 0 && pos[t].zComp - pos[0].zComp < 15 * M) {
                    hold(53, true);
                    hold(53, false);
                }
            }
            // The steering key changes only when the wanted key changes, so one press is held
            // across many turns.
            if (key != held) {
                if (held != 0) {
                    hold(held, false);
                }
                if (key != 0) {
                    hold(key, true);
                }
                held = key;
            }
            Thread.sleep(50);
        }
        // Releasing the last key leaves no key down for the next test.
        if (held != 0) {
            hold(held, false);
        }
        waitResults();
        assertTrue(MainCanvas.cleared);
        assertEquals(3, field(a, "knocked"));
        // For example, 4 hits give 4 * 100 + 3 * 500 = 1900.
        assertEquals((Integer) field(a, "hits") * 100 + 3 * 500, Audio.bonuses[1]);
        assertEquals(Audio.bonuses[1], MainCanvas.bonusCounts[1]);
        // The quick race pays 2000 plus bonuses 0 to 3. Gold equals the score because gold started
        // at 0 in this boot, and it is stored as entry 8.
        assertEquals(MainCanvas.scoreAccumulator, 2000 + Audio.bonuses[0] + Audio.bonuses[1] + Audio.bonuses[2] + Audio.bonuses[3]);
        assertEquals(MainCanvas.scoreAccumulator, MainCanvas.saveData.gold);
        assertEquals(MainCanvas.saveData.gold, AssetStore.get("ff7_data", 8));
    }

    @Test
    public void b_raceWonWithNitroSavesTheRecordAndMoney() throws Exception {
        int money = MainCanvas.saveData.gold;
        enter(2);
        Audio a = go();
        assertEquals(1, MainCanvas.controlMode);
        long top = (Long) field(a, "top");
        // top is read once; speed[0] must reach it before nitro is tried.
        GameDriver.waitFor("top speed", () -> ((long[]) field(a, "speed"))[0] >= top, 30000);
        GameDriver.press(GameDriver.FIRE);
        // After FIRE nitro is 200; key 53 then spends 100 and sets boostLevel to 2, which lets
        // speed pass top.
        assertEquals(200, field(a, "nitro"));
        GameDriver.press(53);
        assertEquals(100, field(a, "nitro"));
        assertEquals(2, field(a, "boostLevel"));
        GameDriver.waitFor("nitro speed", () -> ((long[]) field(a, "speed"))[0] > top, 10000);
        waitResults();
        assertTrue(MainCanvas.cleared);
        // The bonus is 2 * 50 = 100.
        assertEquals(2 * 50, Audio.bonuses[2]);
        assertEquals(Audio.raceTime, MainCanvas.saveData.recordTimes[2]);
        // A won story race pays 3000 plus bonuses 0 to 4, and gold grows by exactly that from its
        // value before the race.
        assertEquals(MainCanvas.scoreAccumulator, 3000 + Audio.bonuses[0] + Audio.bonuses[1] + Audio.bonuses[2] + Audio.bonuses[3] + Audio.bonuses[4]);
        assertEquals(money + MainCanvas.scoreAccumulator, MainCanvas.saveData.gold);
    }

    @Test
    public void c_raceLostWhenARivalCrossesFirst() throws Exception {
        int record = MainCanvas.saveData.recordTimes[2];
        enter(2);
        Audio a = go();
        // Held LEFT through the whole race lets a rival finish first: the race ends before the
        // time limit, placed above 1, with the score only the bonuses and the record unchanged.
        hold(GameDriver.LEFT, true);
        waitResults();
        hold(GameDriver.LEFT, false);
        assertFalse(MainCanvas.cleared);
        assertTrue(Audio.raceTime < Audio.timeLimit);
        assertTrue((Integer) field(a, "place") > 1);
        assertEquals(MainCanvas.scoreAccumulator, Audio.bonuses[0] + Audio.bonuses[1] + Audio.bonuses[2] + Audio.bonuses[3]);
        assertEquals(record, MainCanvas.saveData.recordTimes[2]);
    }

    @Test
    public void e_mineForkTakenByTheNumberPadAndOneMissedFlipsTheCar() throws Exception {
        enter(3);
        Audio a = go();
        assertEquals(0, MainCanvas.controlMode);
        GameDriver.press(GameDriver.UP);
        assertEquals("no shift while the gauge is not green", 1, field(a, "gear"));
        int fork = 0;
        boolean flipped = false;
        while (GameDriver.state() != 13) {
            if (a.overlay != null) {
                assertEquals(1, MainCanvas.subMode);
                GameDriver.press(GameDriver.FIRE);
            } else if (Audio.keypadShown && fork == 0) {
                int digit = ((int[]) field(a, "forkKey"))[0];
                // Maps the digit to a key index: 1 to 9 become 0 to 8 and 0 becomes 9. Digit 4
                // gives 3, a tap at (50 + 21, 160 + 21) = (71, 181); 0 is the bottom middle key at
                // (121, 281).
                int i = (digit + 9) % 10;
                GameDriver.tap(new int[] { 50, 100, 150, 50, 100, 150, 50, 100, 150, 100 }[i] + 21, new int[] { 110, 110, 110, 160, 160, 160, 210, 210, 210, 260 }[i] + 21);
                assertFalse(Audio.keypadShown);
                assertFalse(a.controller.locked);
                // The right key clears the pad, unlocks the controller and leaves a gear above 1.
                assertTrue((Integer) field(a, "gear") > 1);
                fork = 1;
            } else if (Audio.keypadShown && fork == 1) {
                // The second fork is left unanswered, so the controller locks (the flip) and the
                // gear falls to 1.
                GameDriver.waitFor("the flip", () -> a.controller.locked, 10000);
                assertFalse(Audio.keypadShown);
                assertEquals(1, field(a, "gear"));
                flipped = true;
                fork = 2;
            } else if (!a.controller.locked) {
                // UP tries a shift each turn the car is not locked.
                GameDriver.press(GameDriver.UP);
            } else {
                Thread.sleep(100);
            }
        }
        assertTrue(flipped);
        assertTrue((Integer) field(a, "forks") >= 2);
    }

    @Test
    public void f_pauseMenuResumesOpensTheShopRestartsAndQuits() throws Exception {
        enter(0);
        Audio a = go();
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertTrue(Audio.paused);
        assertEquals(0, MainCanvas.subMode);
        // Race time is frozen while paused: 500 ms later it has not moved.
        long t = Audio.raceTime;
        Thread.sleep(500);
        assertEquals(t, Audio.raceTime);
        // Down before the panel has gone does not change the item confirmed
        GameDriver.pressDuringConfirm(GameDriver.FIRE, GameDriver.DOWN, GameDriver.get(MainCanvas.class, "pauseScene", null), "actionPending");
        GameDriver.waitFor("resumed", () -> !Audio.paused && MainCanvas.subMode == -1 && Audio.raceTime > t, 5000);

        // hideNotify pauses the race as the host hiding the canvas would; after showNotify,
        // RIGHT_SOFT resumes it.
        GameDriver.onGameThread(() -> GameDriver.canvas.hideNotify());
        assertTrue(Audio.paused);
        GameDriver.onGameThread(() -> GameDriver.canvas.showNotify());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("resumed", () -> !Audio.paused, 5000);

        // RIGHT_SOFT in the race opens the shop (state 31). Leaving it returns to the same Audio,
        // with race time advanced by less than 1000 ms.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(31);
        long shopTime = Audio.raceTime;
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("back in the race", () -> GameDriver.phase() == 2 && Audio.raceTime > shopTime, 5000);
        assertSame(a, MainCanvas.game);
        assertTrue(Audio.raceTime - shopTime < 1000);

        // The second DOWN and FIRE follow after 500 ms and restart the race: a new Audio with race
        // time under 1000.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        Thread.sleep(500);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("a new race", () -> MainCanvas.game != a, 5000);
        Audio b = go();
        assertNotSame(a, b);
        assertTrue(Audio.raceTime < 1000 && !Audio.paused);

        // UP, FIRE, then DOWN, FIRE quit to the menu: game cleared and raceActive false.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        Thread.sleep(500);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
        assertNull(MainCanvas.game);
        assertFalse(Audio.raceActive);
    }
}
