/*
 * Buys three items by calling onResult with each item's required count. The police car adds car 6
 * and selects it, the exchange adds 20000 gold, and the quick race level is granted. Each grant is
 * checked in saveData and in the ff7_data store. A second offer of the car is refused, and after
 * the level is bought the quick race starts and keeps running.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Only the test's own onResult makes a purchase succeed (the arena's item: ArenaTest). */
public class PurchaseGrantTest {
    @Test
    public void onResultWithTheRequiredCountGrantsEachItem() throws Exception {
        GameDriver.bootToMenu();
        GameState s = MainCanvas.saveData;
        ShopTest.openShop();
        ShopTest.choose(1, -1); // 开启天王警车
        GameDriver.waitState(16);
        PurchaseTest.purchase().onResult(PurchaseScreen.requiredCounts[1]);
        assertEquals(2, PurchaseTest.purchaseState()); // 订购成功
        // Car 6 fills slot 2 of the unlock list and becomes stageIndices[0], the car raced.
        assertArrayEquals(new byte[] { 0, 1, 6, -1, -1, -1, -1, -1, 3 }, s.carsUnlocked);
        assertArrayEquals(s.carsUnlocked, AssetStore.store("ff7_data", 1));
        assertEquals(6, MainCanvas.stageIndices[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(31);
        ShopTest.choose(1, 4); // 赛车已激活，无需重复购买
        GameDriver.press(GameDriver.FIRE);

        int money = s.gold;
        ShopTest.choose(0, -1); // 兑换20000金钱
        GameDriver.waitState(16);
        PurchaseTest.purchase().onResult(PurchaseScreen.requiredCounts[3]);
        assertEquals(money + 20000, s.gold);
        // Gold is written to store entry 8 as well as to saveData.
        assertEquals(money + 20000, AssetStore.get("ff7_data", 8));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(31);
        ShopTest.backToMenu();

        // With quickRaceCount at 1, this is no longer the first quick race, so the level check
        // shows (state 16).
        s.quickRaceCount = 1;
        PurchaseTest.quickRace();
        GameDriver.waitState(16); // the level
        PurchaseTest.purchase().onResult(PurchaseScreen.requiredCounts[0]);
        assertArrayEquals(new int[] { 2, 1, 0, 1 }, AssetStore.getInts("ff7_data", 14));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the race", () -> GameDriver.phase() == 2, 10000);
        // A second later the phase is still 2, so the race was not sent back to the purchase
        // screen.
        Thread.sleep(1000);
        assertEquals(2, GameDriver.phase()); // the check holds no more: the race goes on
        assertNotNull(MainCanvas.game);
    }
}
