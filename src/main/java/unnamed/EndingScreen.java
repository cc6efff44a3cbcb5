/*
 * Draws a fixed closing text over the shared screen background. On fire or the left soft key it
 * plays the click, sets the next state to 6 and raises exitRequested.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The story's ending (state 27), after the last story track is won; fire goes back to the menu.
 */
public final class EndingScreen {
    public boolean exitRequested;
    private Image background;
    private Image okSoftKey;
    private static String endingText = "恶人头目的车灯在后视镜里熄灭了。斯麦尔冲过终点，一脚刹车停在吉尔面前，解开了绑住她的绳索。\n八座城市的赛道都已被你征服，恶人的车队再也不敢露面。天亮了，斯麦尔载着吉尔开上海边的公路，从今天起，人们只记得一个名字——极道车神。";

    public EndingScreen() {
        this.background = AssetStore.loadImage("ui_screenbg");
        this.okSoftKey = DrawUtil.softKey("确定", false);
    }

    public final void render(Graphics g, int keys) {
        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        MainCanvas.fontResource.drawText(g, "尾声", MainCanvas.screenWidth / 2, 20, MainCanvas.screenWidth, 20, false, 16760640, 17);
        // The text starts at x 15 and wraps within screenWidth - 30, so it keeps a 15-pixel margin
        // on each side inside a box 230 high.
        MainCanvas.fontResource.drawText(g, endingText, 15, 56, MainCanvas.screenWidth - 30, 230, true, 16777215);
        // Anchor 36 is BOTTOM | LEFT, so the OK key sits in the bottom-left corner, one pixel
        // above the edge.
        g.drawImage(this.okSoftKey, 0, MainCanvas.screenHeight - 1, 36);
        // 0x410000 is the fire bit 0x10000 together with the left soft key bit 0x400000.
        if ((keys & 0x410000) != 0) {
            GameCore.playClickSound();
            MainCanvas.nextState = 6;
            this.exitRequested = true;
        }
    }
}
