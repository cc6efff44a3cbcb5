/*
 * Paints a full-screen loading frame: a black background, a label, and an outlined bar two thirds
 * of the screen wide, centred and filled by progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen: a bar filled to progress percent (0..100).
 */
public final class Scene {
    public final void draw(Graphics g, int progress) {
        int w = MainCanvas.screenWidth * 2 / 3;
        int x = (MainCanvas.screenWidth - w) / 2;
        int y = MainCanvas.screenHeight / 2;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(16777215);
        g.drawString("装载中……", MainCanvas.screenWidth / 2, y - 24, 17);
        g.drawRect(x, y, w, 8);
        g.setColor(33016);
        // Progress is capped at 100. For example, w 160 and progress 50 fill 159*50/100 = 79
        // pixels.
        g.fillRect(x + 1, y + 1, (w - 1) * Math.min(progress, 100) / 100, 7);
    }
}
