package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** PurchaseScreen's rules, on screens of the test's own drawn off screen while the menu runs. */
public class PurchaseRulesTest {
    /**
     * render takes these as its keys, so each render call is one frame with that key.
     */
    static final int OK = 0x400000, BACK = 0x800000;
    static Graphics g;

    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.bootToMenu();
        // An off-screen image the device's size, so these screens draw without touching the
        // canvas.
        g = Image.createImage(240, 320).getGraphics();
    }

    static int state(PurchaseScreen p) throws Exception {
        return (Integer) GameDriver.get(PurchaseScreen.class, "state", p);
    }

    static String[] lines(PurchaseScreen p) throws Exception {
        return (String[]) GameDriver.get(PurchaseScreen.class, "messages", p);
    }

    @Test
    public void multiMessageLevelPurchaseResumesAtSendTheRest() throws Exception {
        // A zero count makes the screen start at its first prompt, state 0.
        MainCanvas.saveData.smsSent[0] = 0;
        PurchaseScreen p = new PurchaseScreen(0);
        assertEquals(0, state(p));
        assertEquals("需发送2条短信", lines(p)[1]);
        // A partial count moves to state 4 and is saved to store 14 at once.
        p.onResult(1); // one of the two messages went
        assertEquals(4, state(p));
        assertArrayEquals(new int[] { 1, 0, 0, 0 }, AssetStore.getInts("ff7_data", 14));
        assertTrue(MainCanvas.saveData.smsSent[0] != PurchaseScreen.requiredCounts[0]);

        // A new screen reads the saved count and resumes at state 4.
        PurchaseScreen later = new PurchaseScreen(0); // a later session
        assertEquals(4, state(later));
        assertArrayEquals(new String[] { "已成功发送1条短信", "还需发送1条，是否发送？" }, lines(later));
        later.render(g, BACK);
        assertEquals(3, state(later));
        later.render(g, BACK); // 否: back to "send the rest", not to the first prompt
        assertEquals(4, state(later));
        // In the emulator the send fails, so the saved count stays at 1.
        later.render(g, OK); // sending fails here: 订购失败
        GameDriver.waitFor("the result", () -> state(later) == 2, 10000);
        assertFalse((Boolean) GameDriver.get(PurchaseScreen.class, "purchased", later));
        assertEquals(1, MainCanvas.saveData.smsSent[0]);
        // Reset so later screens start at the first prompt.
        MainCanvas.saveData.smsSent[0] = 0;
    }

    /** Gives up item n's purchase at its first prompt with nextState already next; where it goes. */
    static int giveUp(int item, int next) throws Exception {
        // nextState is preset to show how the give-up route depends on it.
        MainCanvas.nextState = (byte) next;
        PurchaseScreen p = new PurchaseScreen(item);
        // BACK asks whether to give up, and OK confirms at once.
        p.render(g, BACK);
        p.render(g, OK);
        assertTrue(p.finished);
        return MainCanvas.nextState;
    }

    @Test
    public void giveUpGoesWherePurchaseScreenSays() throws Exception {
        assertEquals(31, giveUp(1, 16)); // the police car: back to the shop
        assertEquals(13, giveUp(1, 13)); // unless results wait
        assertEquals(30, giveUp(2, 16)); // the arena's tracks: back to the arena
        // Restores the state the menu expects next.
        MainCanvas.nextState = 5;
    }
}
