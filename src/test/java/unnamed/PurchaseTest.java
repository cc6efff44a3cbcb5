package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 6: the purchase screen (state 16), reached through the shop. */
public class PurchaseTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    static PurchaseScreen purchase() throws Exception {
        return (PurchaseScreen) GameDriver.get(MainCanvas.class, "messageScene", null);
    }

    static int purchaseState() throws Exception {
        return (Integer) GameDriver.get(PurchaseScreen.class, "state", purchase());
    }

    @Test
    public void giveUpQuestionCancelledBackToThePrompt() throws Exception {
        ShopTest.openShop();
        ShopTest.choose(0, -1);
        GameDriver.waitState(16);
        GameDriver.press(GameDriver.RIGHT_SOFT); // 取消
        assertEquals(3, purchaseState()); // 是否放弃发送?
        GameDriver.press(GameDriver.RIGHT_SOFT); // 否
        assertEquals(0, purchaseState());
        assertEquals(16, GameDriver.state());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(31);
        ShopTest.backToMenu();
    }

    @Test
    public void onResultWithTheRequiredCountGrantsEachItem() throws Exception {
        GameState s = MainCanvas.saveData;
        ShopTest.openShop();
        ShopTest.choose(1, -1); // 开启天王警车
        GameDriver.waitState(16);
        purchase().onResult(PurchaseScreen.requiredCounts[1]);
        assertEquals(2, purchaseState()); // 订购成功
        assertArrayEquals(new byte[] { 0, 1, 6, -1, -1, -1, -1, -1, 3 }, s.rankMap);
        assertArrayEquals(s.rankMap, AssetStore.store("ff7_data", 1));
        assertEquals(6, MainCanvas.stageIndices[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(31);
        ShopTest.choose(1, 4); // 赛车已激活，无需重复购买
        GameDriver.press(GameDriver.FIRE);

        int money = s.bestTime;
        ShopTest.choose(0, -1); // 兑换20000金钱
        GameDriver.waitState(16);
        purchase().onResult(PurchaseScreen.requiredCounts[3]);
        assertEquals(money + 20000, s.bestTime);
        assertEquals(money + 20000, AssetStore.get("ff7_data", 8));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(31);
        ShopTest.backToMenu();
    }
}
