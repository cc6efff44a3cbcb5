/*
 * Walks the main menu in one boot, with tests in name order and each one ending at the menu (state
 * 6). After boot the emulator host is swapped for a proxy. The proxy records platform requests and
 * notifyDestroyed in hostCalls instead of passing them on, serves resources from the test
 * classpath and hands every other call to the real host. The tests then check selection wrapping
 * and taps, the state each item opens, the about screen, the more-games request and the exit
 * confirm with the save it writes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /** What the MIDlet asked of its host: platform requests and its own end. */
    static final List<String> hostCalls = new ArrayList<String>();

    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Every MIDlet call to its host now goes through this handler, which picks what to do by
        // method name.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            hostCalls.add("platformRequest " + args[0]);
                            // Answers false and does nothing else, so the test only sees that the
                            // request was made.
                            return Boolean.FALSE;
                        }
                        if (method.getName().equals("notifyDestroyed")) {
                            hostCalls.add("notifyDestroyed");
                            return null;
                        }
                        if (method.getName().equals("getResourceAsStream")) {
                            // The path is resolved against this test class, so resources come from
                            // the test's class path.
                            return MainMenuTest.class.getResourceAsStream((String) args[0]);
                        }
                        // Any other method goes to the real host with the same arguments.
                        return method.invoke(host, args);
                    }
                }));
    }

    static MenuScreen menu() throws Exception {
        return (MenuScreen) GameDriver.get(MainCanvas.class, "introScene", null);
    }

    /**
     * item must be a menu index (0 to 10, as the wrap test shows); DOWN wraps, so every index is
     * reached, and the loop has no other way to end.
     */
    static void select(int item) throws Exception {
        while (menu().selected != item) {
            GameDriver.press(GameDriver.DOWN);
        }
    }

    @Test
    public void a_menuMovesByKeysAndTapsAndWraps() throws Exception {
        // The menu has 11 items: UP from 0 wraps to 10, and DOWN from 10 wraps back to 0.
        assertEquals(0, menu().selected);
        GameDriver.press(GameDriver.UP);
        assertEquals(10, menu().selected);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, menu().selected);
        // a key held as a finger holds it moves the selection once
        GameDriver.hold(GameDriver.DOWN, 150);
        assertEquals(1, menu().selected);
        GameDriver.hold(GameDriver.UP, 150);
        assertEquals(0, menu().selected);
        // Taps at y 20 and y 250 pick items 10 and 0. The tap at y 115 ends in state 12, the state
        // fire opens from item 0 in b_.
        GameDriver.tap(200, 20);
        assertEquals(10, menu().selected);
        GameDriver.tap(200, 250);
        assertEquals(0, menu().selected);
        GameDriver.tap(200, 115);
        GameDriver.waitState(12);
        // changeState runs through onGameThread, so the scene switches between two frames as the
        // game's own calls do.
        GameDriver.onGameThread(() -> MainCanvas.changeState((byte) 6));
        GameDriver.waitState(6);
    }

    @Test
    public void b_fireOpensEachItemsState() throws Exception {
        // Pairs of menu item and the state fire opens from it. Item 5 is left to d_, because it
        // opens no state.
        int[][] itemStates = { { 2, 30 }, { 3, 28 }, { 4, 10 }, { 6, 31 }, { 7, 8 }, { 8, 9 }, { 9, 20 }, { 10, 18 }, { 0, 12 } };
        for (int i = 0; i < itemStates.length; i++) {
            select(itemStates[i][0]);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitState(itemStates[i][1]);
            // Each state is left by changing straight to 6, so no screen's own back key is needed.
            GameDriver.onGameThread(() -> MainCanvas.changeState((byte) 6));
            GameDriver.waitState(6);
        }
    }

    @Test
    public void c_aboutPagesTheTextAndReturns() throws Exception {
        select(9);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(20);
        AboutScreen about = (AboutScreen) GameDriver.get(MainCanvas.class, "infoScene", null);
        // the six lines fit one page, so neither arrow scrolls: down stops at the last page, up at 0
        assertEquals(6, about.lineCount);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, about.scrollOffset);
        GameDriver.tap(120, 40);
        assertEquals(0, about.scrollOffset);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
    }

    @Test
    public void d_moreGamesAsksForTheGameCentreAndStays() throws Exception {
        select(5);
        GameDriver.press(GameDriver.FIRE);
        // Fire on item 5 only asks the host; the state stays 6 and the menu does not finish.
        assertTrue(hostCalls.contains("platformRequest http://localhost/gamecenter"));
        assertEquals(6, GameDriver.state());
        assertFalse(menu().finished);
    }

    @Test
    public void e_exitAsksFirstThenSavesAndEnds() throws Exception {
        select(10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        // a tap on the right soft key's corner lifted before the next frame still answers
        GameDriver.canvas.pointerPressed(230, 315);
        GameDriver.canvas.pointerReleased(230, 315);
        // This answer to the confirm does not end the MIDlet, as the later notifyDestroyed check
        // shows.
        GameDriver.waitState(6);
        select(10);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        // 否 stays chosen once confirmed, though Down comes while its soft key still plays
        GameDriver.pressDuringConfirm(GameDriver.LEFT_SOFT, GameDriver.DOWN, GameDriver.get(MainCanvas.class, "confirmScene", null), "confirmPressed");
        GameDriver.waitState(6);
        assertFalse(hostCalls.contains("notifyDestroyed"));
        select(10);

        // Set just before the confirmed exit so the save can be checked: byte 3 of record 7 must
        // hold the flag, and entry 13 must hold 77.
        GameState.eventFlags[3] = 1;
        MainCanvas.saveData.achievementPoints = 77;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(18);
        // DOWN moves the choice away from 否 before LEFT_SOFT confirms it, so this time the MIDlet
        // ends.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the MIDlet's end", () -> hostCalls.contains("notifyDestroyed"), 5000);
        // With false, opening fails with an exception when no store of that name exists.
        RecordStore records = RecordStore.openRecordStore("ff7_data", false);
        assertEquals(1, records.getRecord(7)[3]);
        assertEquals(77, AssetStore.get("ff7_data", 13));
    }
}
