/*
 * Drives the garage in one boot, with tests run in name order so each test's money and stats carry
 * into the next. garage() sets the money, walks the menu to state 28 and closes the tip. buy()
 * clears the message field and waits for the garage's next answer, and leave() goes back to the
 * menu and checks CarTable.done. The tests compare gold, car stats and stored records, and read
 * them back through GameState.load.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The garage (one boot; each test starts and ends at the menu, with car 0 and car 1 unlocked). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GarageTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    /** Enters the garage with this much money, closes its tip and goes `downs` parts down. */
    private static Object garage(int money, int downs) throws Exception {
        // Money is set straight into saveData, so each test's price checks start from a known
        // balance.
        MainCanvas.saveData.gold = money;
        GameDriver.waitState(6);
        // Three downs from item 0 land on item 3, which MainMenuTest also maps to state 28.
        for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(28);
        Object garage = GameDriver.get(MainCanvas.class, "garageScene", null);
        assertNotNull(GameDriver.get(CarTable.class, "tip", garage));
        // the press that closes the tip, held as a finger holds it, buys nothing
        GameDriver.hold(GameDriver.FIRE, 150);
        assertNull(GameDriver.get(CarTable.class, "tip", garage));
        assertEquals(money, MainCanvas.saveData.gold);
        for (int i = 0; i < downs; i++) GameDriver.press(GameDriver.DOWN);
        return garage;
    }

    /** Confirms and waits for the garage's answer. */
    private static String buy(Object garage) throws Exception {
        // With the message cleared first, the wait below ends on this purchase's answer, even when
        // it repeats the previous text.
        GameDriver.set(CarTable.class, "message", garage, "");
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the garage's answer", () -> !"".equals(GameDriver.get(CarTable.class, "message", garage)), 10000);
        return (String) GameDriver.get(CarTable.class, "message", garage);
    }

    private static void leave() throws Exception {
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
        assertTrue(CarTable.done);
    }

    @Test
    public void a_anUpgradeIsBoughtStoredAndReadBackAtTheNextStart() throws Exception {
        // car 0 (base 120,100,100,100), part 1 (变速箱: stat 1, +5% then +8%)
        Object garage = garage(7000, 1);
        assertEquals("变速箱升到1级", buy(garage));
        assertEquals("变速箱升到2级", buy(garage));
        GameState s = MainCanvas.saveData;
        // The two levels together cost all 7000.
        assertEquals(0, s.gold);
        // Percentages add to the base: 100 + 5 + 8 = 113.
        assertEquals(113, s.carStats[0][1]);
        assertEquals(0, AssetStore.get("ff7_data", 8));
        byte[] levels = AssetStore.getByteMatrix("ff7_data", 11, 21)[0];
        assertEquals("[0, 0, 0, 1, 1, 0]", java.util.Arrays.toString(java.util.Arrays.copyOf(levels, 6)));
        leave();

        // GameState.load reads the save back from the record store, so these values must have been
        // written, not only held in saveData.
        GameState next = GameState.load();
        assertEquals(113, next.carStats[0][1]);
        assertEquals(0, next.gold);
    }

    @Test
    public void b_anUpgradeIsRefusedForWantOfMoney() throws Exception {
        // 1999 is below the first level's price, so the refusal leaves gold, stat and unlock table
        // as they were.
        Object garage = garage(1999, 0);
        assertEquals("金钱不足，无法升级", buy(garage));
        assertEquals(1999, MainCanvas.saveData.gold);
        assertEquals(120, MainCanvas.saveData.carStats[0][0]);
        assertEquals(0, GameState.carUnlocks[0][0]);
        leave();
    }

    @Test
    public void c_levelsGoInOrderToTheThirdAndEachCarHasItsOwn() throws Exception {
        // part 5 (液氮瓶: stat 3, +6%, +10%, +15%) of car 1 (base stat 3 = 100); car 0 untouched
        Object garage = garage(20000, 5);
        // RIGHT moves from car 0 to car 1 before buying.
        GameDriver.press(GameDriver.RIGHT);
        for (int level = 1; level <= 3; level++) assertEquals("液氮瓶升到" + level + "级", buy(garage));
        assertEquals("该零件已升到满级", buy(garage));
        // 20000 less three levels leaves 3000, and the refused fourth level costs nothing.
        assertEquals(3000, MainCanvas.saveData.gold);
        // 100 + 6 + 10 + 15 = 131 for car 1, while car 0's stat 3 stays at its base of 100.
        assertEquals(131, MainCanvas.saveData.carStats[1][3]);
        assertEquals(100, MainCanvas.saveData.carStats[0][3]);
        leave();
        assertEquals(131, GameState.load().carStats[1][3]);
    }
}
