package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help pages on the controls and the three race modes, paged with up and down. Standalone (state
 * 9) it draws its own page and the back key returns to the menu; in the pause menu it draws inside
 * the pause panel and only raises leftSoftActive or rightSoftActive.
 */
public final class InfoScreen {
    public boolean finished;
    public boolean leftSoftActive;
    public boolean rightSoftActive;
    private boolean inPause;
    /**
     * Index into pages, 0 to 3.
     */
    private int page;
    private int centerX;
    private int textX;
    private int textWidth;
    // y of the up arrow and of the down arrow; the page is drawn between them
    private int upY = 45;
    private int downY = 290;
    /**
     * Frames left that the arrow last pressed (1 up, 2 down) stays moved.
     */
    private int pressTimer;
    private int pressedArrow;
    private AnimSprite arrowUp;
    private AnimSprite arrowDown;
    private Image background;
    private Image title;
    private Image backButton;
    private AnimSprite rightSoftKey;
    private static String[][] pages = new String[][]{
            {"操作说明", "左右键控制赛车转向，全程自动加速。确定键或5键喷射氮气加速，氮气用完后会慢慢恢复。比赛中左软键暂停，右软键打开商店。"},
            {"竞速赛", "超越所有对手，第一名到达终点就能获胜。善用氮气，少撞墙，才能甩掉对手。"},
            {"矿洞赛", "方向完全自动控制。仪表盘指针变绿时按上键手动换挡。遇到岔路时，快速按下屏幕下方提示的数字键，否则会翻车。"},
            {"追逐赛", "在到达终点前，把所有对手车撞飞才能取胜。连续撞击还会撞碎对手的车窗。"}};

    public InfoScreen(boolean inPause) {
        this.inPause = inPause;
        this.centerX = MainCanvas.screenWidth / 2;
        this.textX = 10;
        this.textWidth = MainCanvas.screenWidth - 20;
        if (inPause) {
            // Inside the pause panel (156 wide, 300 on 360-wide screens, against the right edge),
            // below the title it draws.
            this.centerX = MainCanvas.screenWidth - 78;
            // 140 leaves 8 pixels on each side of the 156-wide panel.
            this.textWidth = 140;
            this.upY = 95;
            this.downY = 262;
            if (MainCanvas.screenWidth == 360) {
                // Half of the 300-wide panel from the right edge.
                this.centerX = MainCanvas.screenWidth - 150;
                this.textWidth = 280;
                this.upY = 115;
                this.downY = 282;
            }
            // Centres the text column, e.g. on a 240-wide screen centerX 162 and textX 92.
            this.textX = this.centerX - this.textWidth / 2;
        }

        this.arrowUp = AnimSprite.load("/arrow_up.anu", 0);
        this.arrowDown = AnimSprite.load("/arrow_down.anu", 0);
        if (!inPause) {
            this.background = AssetStore.loadImage("ui_screenbg");
            this.title = AssetStore.loadImage("pause_title");
            this.backButton = DrawUtil.softKey("返回", true);
            this.rightSoftKey = AnimSprite.load("/UI_RightSoft.anu", -1);
        }
    }

    public final void render(Graphics g, int keys) {
        if (!this.inPause) {
            g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
            // The help title is the top-right quarter of pause_title, as on the pause panel.
            DrawUtil.drawClipped(g, MainCanvas.screenWidth / 2, 20, this.title, this.title.getWidth() / 2, 0, this.title.getWidth() / 2, this.title.getHeight() / 2, 3);
            // Anchor 40 is bottom and right, so the back key sits in the lower-right corner.
            g.drawImage(this.backButton, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
            this.rightSoftKey.draw(g, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
            if (this.rightSoftActive) {
                // Leaves only once the soft key animation shows its last frame; in the pause menu
                // the pause menu reads rightSoftActive instead.
                if (this.rightSoftKey.frame >= this.rightSoftKey.frameCount - 1) {
                    MainCanvas.nextState = 6;
                    this.finished = true;
                }
                this.rightSoftKey.update();
            }
        }

        // Heading in 0xFFAA00, then the page's text wrapped in white down to the lower arrow.
        MainCanvas.fontResource.drawText(g, pages[this.page][0], this.centerX, this.upY + 12, this.textWidth, 20, false, 16755200, 17);
        // The text box runs from upY + 34 for downY - upY - 46 pixels. Standalone that is 79 plus
        // 199, ending at 278, above the down arrow at 290.
        MainCanvas.fontResource.drawText(g, pages[this.page][1], this.textX, this.upY + 34, this.textWidth, this.downY - this.upY - 46, true, 16777215);
        // a pressed arrow stays moved by 5 pixels for two frames
        int upShift = 0;
        int downShift = 0;
        if (this.pressTimer > 0) {
            this.pressTimer--;
            if (this.pressedArrow == 1) {
                upShift = -5;
            } else {
                // The up arrow moves up and the down arrow moves down.
                downShift = 5;
            }
        }
        this.arrowUp.draw(g, this.centerX, this.upY + upShift);
        this.arrowDown.draw(g, this.centerX, this.downY + downShift);
        this.arrowUp.update();
        this.arrowDown.update();
        // Keys are read after drawing, so a page change shows on the next frame.
        this.handleKeys(keys);
    }

    private void handleKeys(int keys) {
        // Once a soft key is under way the page takes no more keys.
        if (this.leftSoftActive || this.rightSoftActive) {
            return;
        }
        // Paging stops at the first and the last page.
        if ((keys & 0x1000) != 0) {
            GameCore.playClickSound();
            if (this.page > 0) {
                this.page--;
            }
            this.pressedArrow = 1;
            this.pressTimer = 2;
        }
        if ((keys & 0x2000) != 0) {
            GameCore.playClickSound();
            if (this.page < pages.length - 1) {
                this.page++;
            }
            this.pressedArrow = 2;
            this.pressTimer = 2;
        }
        // The pause panel shows a confirm key too; it goes back like the back key.
        if (this.inPause && (keys & 0x410000) != 0) {
            GameCore.playClickSound();
            this.leftSoftActive = true;
        }
        // The right soft key or clear (0x800000 | 0x200000) goes back.
        if ((keys & 0xa00000) != 0) {
            GameCore.playClickSound();
            this.rightSoftActive = true;
        }
    }

    /**
     * The two arrows page up and down; each takes a 30-pixel square around it.
     */
    public final void handlePointer(int x, int y) {
        // The bounds are exclusive on both sides.
        if (x > this.centerX - 15 && x < this.centerX + 15) {
            if (y > this.upY - 15 && y < this.upY + 15) {
                // A tap goes through handleKeys, so it clicks and moves the arrow like the key
                // does, and does nothing once a soft key is under way.
                this.handleKeys(0x1000);
            } else if (y > this.downY - 15 && y < this.downY + 15) {
                this.handleKeys(0x2000);
            }
        }
    }
}
