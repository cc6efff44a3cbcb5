package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Continue or restart the story, drawn by MainCanvas.drawContinueMenu: selection 0 继续游戏 goes
 * to stage select, 1 重新开始 to the reset question; both once the OK animation has played.
 */
public final class SaveScreen {
    public Image background;
    public Image shade;
    public Image footerImage;
    public AnimSprite okButton;
    public boolean okPressed;
    public int selection;
    public AnimSprite leftCursor;
    public AnimSprite rightCursor;
    public int[][] optionPositions;
    public int flashTimer;
    public boolean finished;

    public SaveScreen() {
        this.background = AssetStore.loadImage("ui_screenbg");
        this.shade = AssetStore.loadImage("alpha_block");
        // One footer across the bottom: the confirm key on the left, the mirrored back key on the
        // right, black between them.
        Image softkeyBg = AssetStore.loadImage("softkeybg");
        // The footer is drawn once into this 16-pixel-high image and reused every frame.
        this.footerImage = Image.createImage(MainCanvas.screenWidth, 16);
        Graphics g = this.footerImage.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, 16);
        // Anchor 40 (bottom-right) at x 83 makes the left key background end 83 pixels from the
        // left edge.
        g.drawImage(softkeyBg, 83, 16, 40);
        MainCanvas.fontResource.drawText(g, "确定", 20, 2, 40, 14, false, 0xFFFFFF);
        // Transform 2 mirrors the background. With a top-left anchor at screenWidth - 83, it spans
        // the last 83 pixels on the right.
        g.drawRegion(softkeyBg, 0, 0, softkeyBg.getWidth(), softkeyBg.getHeight(), 2, MainCanvas.screenWidth - 83, 0, 20);
        MainCanvas.fontResource.drawText(g, "返回", MainCanvas.screenWidth - 20 - BitmapFont.stringWidth("返回"), 2, 40, 14, false, 0xFFFFFF);
        this.okButton = AnimSprite.load("/UI_LeftSoft.anu", -1);
        this.leftCursor = AnimSprite.load("/arrow_left.anu", 0);
        this.rightCursor = AnimSprite.load("/arrow_right.anu", 0);
        // Labels centred, 7 pixels above the cursor rows 189 and 218.
        int x = MainCanvas.screenWidth / 2 - BitmapFont.stringWidth("继续游戏") / 2;
        this.optionPositions = new int[][]{{x, 182}, {x, 211}};
    }

    /**
     * Up and down toggle between the two options; confirm starts the OK animation; back returns to
     * the main menu at once, as there is no back key animation here.
     */
    public final void handleKeys(int keys) {
        // 0x3000 covers up and down. With only two options, either one just toggles.
        if ((keys & 0x3000) != 0) {
            GameCore.playClickSound();
            // 1 - selection flips between 0 and 1, which holds only while there are exactly two
            // options.
            this.selection = 1 - this.selection;
            this.leftCursor.setAction(0);
            this.rightCursor.setAction(0);
        }
        if ((keys & 0x410000) != 0) {
            GameCore.playClickSound();
            this.okPressed = true;
        }
        if ((keys & 0xa00000) != 0) {
            GameCore.playClickSound();
            MainCanvas.nextState = 6;
            this.finished = true;
        }
    }

    /**
     * Selects the option whose highlight band (6 above its label to 20 below) holds y.
     */
    public final void selectAtY(int y) {
        for (int i = 0; i < this.optionPositions.length; i++) {
            // The band is exclusive. For the label at 182 it is y 177..201; for the one at 211 it
            // is y 206..230. The bands do not overlap, and a y outside both keeps the selection.
            if (y > this.optionPositions[i][1] - 6 && y < this.optionPositions[i][1] + 20) {
                this.selection = i;
            }
        }
    }
}
