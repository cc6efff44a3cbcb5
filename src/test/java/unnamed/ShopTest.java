/*
 * Opens the shop from the main menu with key presses and taps, and follows its state field, read
 * reflectively, through each exchange or offer. The helpers share one path: openShop goes from the
 * menu to state 31, choose taps an option and confirms it, and backToMenu leaves with the right
 * soft key. Gold is set directly on the save data, and results are checked both in memory and in
 * the ff7_data store, where record 8 follows gold and record 13 follows achievement points.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shop from the main menu (item 6). Each test starts and ends at the menu. */
public class ShopTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    /**
     * -1 means there is no shop scene, so waiting for -1 waits until the shop has handed over to
     * another screen.
     */
    static int shopState() throws Exception {
        Object shop = GameDriver.get(MainCanvas.class, "shopScene", null);
        return shop == null ? -1 : (Integer) GameDriver.get(ShopScreen.class, "state", shop);
    }

    static int purchaseItem() throws Exception {
        Object p = GameDriver.get(MainCanvas.class, "purchaseScene", null);
        return p == null ? -1 : (Integer) GameDriver.get(PurchaseScreen.class, "index", p);
    }

    static void openShop() throws Exception {
        GameDriver.waitState(6);
        // Six DOWN presses move from the top of the menu to item 6 before FIRE opens it.
        for (int i = 0; i < 6; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(31);
    }

    /** Taps option n of the list, then 确定 (the shop acts when the soft key's animation ends). */
    static void choose(final int option, final int then) throws Exception {
        // Option rows start at y 74 and are 32 pixels apart, so option 2 is tapped at y 138.
        GameDriver.tap(120, 74 + 32 * option);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("shop state " + then, () -> shopState() == then, 10000);
    }

    static void backToMenu() throws Exception {
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(6);
        assertEquals(0, MainCanvas.pauseChoice);
    }

    @Test
    public void goldExchangedForPoints() throws Exception {
        MainCanvas.saveData.gold = 50600;
        openShop();
        // Up while 确定's soft key plays does not change the option confirmed
        GameDriver.tap(120, 74 + 32 * 2);
        // UP is pressed while the confirm's soft-key animation is still running, checked through
        // the shop's confirmPressed field, and option 2 must still be the one confirmed.
        GameDriver.pressDuringConfirm(GameDriver.LEFT_SOFT, GameDriver.UP, GameDriver.get(MainCanvas.class, "shopScene", null), "confirmPressed");
        GameDriver.waitFor("shop state 1", () -> shopState() == 1, 10000);
        // Holding the soft key buys option 2, moving to state 2: 50600 − 500 leaves 50100 gold and
        // gives 1 point, both already saved.
        GameDriver.hold(GameDriver.LEFT_SOFT, 150);
        assertEquals(2, shopState());
        assertEquals(50100, AssetStore.get("ff7_data", 8));
        assertEquals(1, AssetStore.get("ff7_data", 13));
        GameDriver.press(GameDriver.FIRE);
        // Option 3 then trades 50000 of the 50100 gold: 100 gold is left and the points reach 1 +
        // 100 = 101, in memory and in records 8 and 13.
        choose(3, 1);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, shopState());
        assertEquals(100, MainCanvas.saveData.gold);
        assertEquals(101, MainCanvas.saveData.achievementPoints);
        assertEquals(100, AssetStore.get("ff7_data", 8));
        assertEquals(101, AssetStore.get("ff7_data", 13));
        backToMenu();
    }

    @Test
    public void tooLittleGold() throws Exception {
        MainCanvas.saveData.gold = 499;
        int points = MainCanvas.saveData.achievementPoints;
        openShop();
        // 499 gold is one short of option 2's 500, so the shop goes to state 3 and neither gold
        // nor points change.
        choose(2, 3);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, shopState());
        assertEquals(499, MainCanvas.saveData.gold);
        assertEquals(points, MainCanvas.saveData.achievementPoints);
        backToMenu();
    }

    @Test
    public void policeCarAndMoneyOffersReachThePurchaseScreenAndComeBack() throws Exception {
        openShop();
        for (int option = 0; option < 2; option++) {
            // Options 0 and 1 leave the shop (state -1) for the purchase screen (state 16): option
            // 0 opens its item 3 and option 1 its item 1.
            choose(option, -1);
            GameDriver.waitState(16);
            assertEquals(option == 0 ? 3 : 1, purchaseItem());
            GameDriver.press(GameDriver.RIGHT_SOFT); // 取消: 是否放弃发送?
            GameDriver.press(GameDriver.LEFT_SOFT); // 是
            GameDriver.waitState(31);
        }
        // Cancelling both offers sends nothing: the car count stays 2 and no smsSent count rises.
        assertEquals(2, MainCanvas.saveData.carsUnlocked[MainCanvas.saveData.carsUnlocked.length - 1]);
        assertEquals(0, MainCanvas.saveData.smsSent[1] + MainCanvas.saveData.smsSent[3]);
        backToMenu();
    }
}
