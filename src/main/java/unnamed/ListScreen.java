package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sound option, on or off, applied on confirm. Standalone (state 8) it draws its own page and
 * returns to the menu; in the pause menu it draws inside the pause panel and only raises
 * leftSoftActive (applied) or rightSoftActive (back), and the pause menu does the rest.
 */
public final class ListScreen {
    public boolean finished;
    public boolean leftSoftActive;
    public boolean rightSoftActive;
    private boolean inPause;
    /**
     * 0 is sound on and 1 sound off; it starts on the current setting.
     */
    private int selection;
    private int centerX;
    private int[] rowY = new int[]{140, 175};
    private AnimSprite arrowLeft;
    private AnimSprite arrowRight;
    private Image background;
    private Image title;
    private Image okButton;
    private Image backButton;
    private AnimSprite leftSoftKey;
    private AnimSprite rightSoftKey;
    private static String[] choices = new String[]{"开启声音", "关闭声音"};

    public ListScreen(boolean inPause) {
        this.inPause = inPause;
        // Starts on the current setting.
        this.selection = MainCanvas.audioEnabled ? 0 : 1;
        this.centerX = MainCanvas.screenWidth / 2;
        if (inPause) {
            // The middle of the pause panel, which is 156 wide (300 on 360-wide screens) and
            // ends at the right edge; the panel's title sits above the rows.
            this.centerX = MainCanvas.screenWidth - 78;
            // The rows stay 35 pixels apart.
            this.rowY = new int[]{144, 179};
            if (MainCanvas.screenWidth == 360) {
                this.centerX = MainCanvas.screenWidth - 150;
                // On 360-wide screens the rows sit 20 pixels lower.
                this.rowY = new int[]{164, 199};
            }
        }

        this.arrowLeft = AnimSprite.load("/arrow_left.anu", 0);
        this.arrowRight = AnimSprite.load("/arrow_right.anu", 0);
        if (!inPause) {
            this.background = AssetStore.loadImage("ui_screenbg");
            this.title = AssetStore.loadImage("pause_title");
            this.okButton = DrawUtil.softKey("确定", false);
            this.backButton = DrawUtil.softKey("返回", true);
            this.leftSoftKey = AnimSprite.load("/UI_LeftSoft.anu", -1);
            this.rightSoftKey = AnimSprite.load("/UI_RightSoft.anu", -1);
        }
    }

    public final void paint(Graphics g, int keys) {
        if (!this.inPause) {
            g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
            // The options title is the bottom half of pause_title, as on the pause panel.
            DrawUtil.drawClipped(g, MainCanvas.screenWidth / 2, 30, this.title, 0, this.title.getHeight() / 2, this.title.getWidth(), this.title.getHeight() / 2, 3);
            g.drawImage(this.okButton, 0, MainCanvas.screenHeight - 1, 36);
            g.drawImage(this.backButton, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
            this.leftSoftKey.draw(g, 8, MainCanvas.screenHeight - 9);
            this.rightSoftKey.draw(g, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
            // Either soft key leaves for the menu once its animation has shown its last frame.
            if (this.leftSoftActive || this.rightSoftActive) {
                AnimSprite key = this.leftSoftActive ? this.leftSoftKey : this.rightSoftKey;
                if (key.frame >= key.frameCount - 1) {
                    MainCanvas.nextState = 6;
                    this.finished = true;
                }
                key.update();
            }
        }

        // The choice is drawn white, the other one in the lists' 0x00E6FF.
        for (int i = 0; i < choices.length; ++i) {
            // The width is the text's own, and anchor 17 centres each choice on centerX.
            MainCanvas.fontResource.drawText(g, choices[i], this.centerX, this.rowY[i], BitmapFont.stringWidth(choices[i]), 20, false, i == this.selection ? 16777215 : 59135, 17);
        }
        // The arrows sit 40 pixels to either side of the chosen row and 8 below its top.
        this.arrowLeft.draw(g, this.centerX - 40, this.rowY[this.selection] + 8);
        this.arrowRight.draw(g, this.centerX + 40, this.rowY[this.selection] + 8);
        this.arrowLeft.update();
        this.arrowRight.update();
        this.handleKeys(keys);
    }

    private void handleKeys(int keys) {
        // Once a soft key is under way the page takes no more keys.
        if (this.leftSoftActive || this.rightSoftActive) {
            return;
        }
        // Any of the four directions switches between the two choices.
        if ((keys & 0xf000) != 0) {
            GameCore.playClickSound();
            // Flips between 0 and 1.
            this.selection = 1 - this.selection;
        }
        // Fire or the left soft key (0x10000 | 0x400000) applies the choice.
        if ((keys & 0x410000) != 0) {
            GameCore.playClickSound();
            boolean on = this.selection == 0;
            if (!on) {
                // The click above is played before the player is released.
                MainCanvas.soundPlayer.release();
                if (MainCanvas.musicPlayer != null) {
                    MainCanvas.musicPlayer.stop();
                }
            }
            // in a race the music comes back on the next race frame
            MainCanvas.resumePending = on;
            MainCanvas.audioEnabled = on;
            // audioEnabled, the player's enabled flag and resumePending are always set together.
            MainCanvas.soundPlayer.enabled = on;
            this.leftSoftActive = true;
        }
        // The right soft key or clear goes back without applying.
        if ((keys & 0xa00000) != 0) {
            GameCore.playClickSound();
            this.rightSoftActive = true;
        }
    }

    /**
     * A tap on a choice selects it; applying it still needs the confirm key.
     */
    public final void handlePointer(int x, int y) {
        for (int i = 0; i < choices.length; ++i) {
            // Each row takes a box 80 wide and 20 tall from its top; with rows 35 apart, a tap in
            // the gap between them selects nothing.
            if (x > this.centerX - 40 && x < this.centerX + 40 && y > this.rowY[i] && y < this.rowY[i] + 20) {
                // No click sound, unlike the keys.
                this.selection = i;
            }
        }
    }
}
