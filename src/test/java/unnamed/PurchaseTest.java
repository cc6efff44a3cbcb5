package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The purchase screen (state 16), from the shop and from the race's purchase check. */
public class PurchaseTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
    }

    static PurchaseScreen purchase() throws Exception {
        return (PurchaseScreen) GameDriver.get(MainCanvas.class, "purchaseScene", null);
    }

    static int purchaseState() throws Exception {
        return (Integer) GameDriver.get(PurchaseScreen.class, "state", purchase());
    }

    @Test
    public void giveUpQuestionCancelledBackToThePrompt() throws Exception {
        ShopTest.openShop();
        // Shop item 0, with no second choice.
        ShopTest.choose(0, -1);
        GameDriver.waitState(16);
        GameDriver.press(GameDriver.RIGHT_SOFT); // 取消
        assertEquals(3, purchaseState()); // 是否放弃发送?
        GameDriver.press(GameDriver.RIGHT_SOFT); // 否
        assertEquals(0, purchaseState());
        assertEquals(16, GameDriver.state());
        // Right soft asks about giving up again, and left soft confirms it, back to the shop.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(31);
        ShopTest.backToMenu();
    }

    /** Main menu item 1, then past the loading and the hint screen. */
    static void quickRace() throws Exception {
        GameDriver.waitState(6);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // Loading the race can take long, hence the 60 s limit.
        GameDriver.waitFor("the hint screen", () -> GameDriver.phase() == 2 && MainCanvas.transitionProgress == 300, 60000);
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void levelPurchaseRefusedThenGivenUp() throws Exception {
        MainCanvas.saveData.quickRaceCount = 1; // one quick race run before
        quickRace();
        GameDriver.waitState(16); // the purchase check, from the second quick race on
        assertEquals(0, GameDriver.get(PurchaseScreen.class, "index", purchase()));
        // The send runs on its own thread, so the result is polled rather than read at once.
        GameDriver.press(GameDriver.LEFT_SOFT); // 确定: sent on its own thread
        GameDriver.waitFor("订购失败", () -> purchaseState() == 2, 10000);
        // A failed send counts nothing.
        assertEquals(0, MainCanvas.saveData.smsSent[0]);
        GameDriver.press(GameDriver.RIGHT_SOFT); // 返回
        assertEquals(3, purchaseState()); // 是否放弃发送，返回主菜单？
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(6);
        // Giving up here discards the race.
        assertNull(MainCanvas.game);
    }
}
