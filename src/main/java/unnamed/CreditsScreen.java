package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The death arena: the last GameState.defaultLimit tracks are the opponents, i the track
 * trackCount - defaultLimit + i. A locked one (trackUnlocked) opens for achievementPoints or,
 * short of them, through the purchase of item 2, which opens them all; an open one is raced on its
 * track with its rivals by way of the car choice (state 15).
 */
public final class CreditsScreen {
    /**
     * Set once a soft key or a choice leaves the screen; MainCanvas.nextState holds where to go.
     */
    public boolean exitRequested;
    private GameState saveData;
    private TipDialog tip;
    private int selected;
    private String message = "";
    private boolean confirmPressed;
    private boolean backPressed;
    // achievement points that open each opponent
    private static int[] prices = new int[]{20, 30, 40, 50, 60, 80};
    private Image background;
    private Image lockImage;
    private Image pointsDigitsImage;
    private Image okButton;
    private Image backButton;
    private AnimSprite leftSoftKey;
    private AnimSprite rightSoftKey;
    private AnimSprite arrowLeft;
    private AnimSprite arrowRight;

    public CreditsScreen(GameState saveData) {
        this.saveData = saveData;
        this.tip = new TipDialog(0);
        this.background = AssetStore.loadImage("ui_screenbg");
        this.lockImage = AssetStore.loadImage("lock");
        this.pointsDigitsImage = AssetStore.loadImage("gears_num");
        this.okButton = DrawUtil.softKey("确定", false);
        this.backButton = DrawUtil.softKey("返回", true);
        this.leftSoftKey = AnimSprite.load("/UI_LeftSoft.anu", -1);
        this.rightSoftKey = AnimSprite.load("/UI_RightSoft.anu", -1);
        this.arrowLeft = AnimSprite.load("/arrow_left.anu", 0);
        this.arrowRight = AnimSprite.load("/arrow_right.anu", 0);
    }

    /**
     * Draws the opponents, with the entry tip over them until that is closed; keys go to the tip
     * while it shows.
     */
    public final void render(Graphics g, int keys) {
        int w = MainCanvas.screenWidth;
        g.drawImage(this.background, w / 2, MainCanvas.screenHeight / 2, 3);
        MainCanvas.fontResource.drawText(g, "死亡竞技场", w / 2, 8, w, 20, false, 16755200, 17);
        // one row each, 30 pixels apart: wins when open, the lock and the price when locked
        int y = 40;
        for (int i = 0; i < GameState.defaultLimit; ++i) {
            int color = i == this.selected ? 16777215 : 59135;
            MainCanvas.fontResource.drawText(g, "对手" + (i + 1), 30, y, w, 20, false, color);
            // For example, with 12 tracks and a defaultLimit of 6, opponent 0 is track 6.
            if (this.saveData.trackUnlocked[this.saveData.trackCount - GameState.defaultLimit + i] != 0) {
                // The wins are read from trophies by opponent number, not by track number.
                MainCanvas.fontResource.drawText(g, "已胜" + this.saveData.trophies[i][0] + "场", w - 30, y, w, 20, false, color, 24);
            } else {
                g.drawImage(this.lockImage, 110, y + 8, 3);
                MainCanvas.fontResource.drawText(g, prices[i] + "成就点", w - 30, y, w, 20, false, color, 24);
            }
            y += 30;
        }
        // The arrows follow the selection at the middle of its row: 40 + 8 + 30 per row.
        this.arrowLeft.draw(g, 15, 48 + this.selected * 30);
        this.arrowRight.draw(g, w - 15, 48 + this.selected * 30);
        this.arrowLeft.update();
        this.arrowRight.update();
        g.setColor(16777215);
        g.drawString("成就值：", 10, 222, 20);
        DrawUtil.drawNumber(g, this.pointsDigitsImage, "" + this.saveData.achievementPoints, 80, 225, 20, 11);
        MainCanvas.fontResource.drawText(g, this.message, w / 2, 250, w, 20, false, 16746496, 17);
        g.drawImage(this.okButton, 0, MainCanvas.screenHeight - 1, 36);
        g.drawImage(this.backButton, w, MainCanvas.screenHeight - 1, 40);
        this.leftSoftKey.draw(g, 8, MainCanvas.screenHeight - 9);
        this.rightSoftKey.draw(g, w - 8, MainCanvas.screenHeight - 9);
        // the soft keys act once their animation has shown its last frame
        if (this.confirmPressed) {
            if (this.leftSoftKey.frame >= this.leftSoftKey.frameCount - 1) {
                this.choose();
                this.confirmPressed = false;
                this.leftSoftKey.setAction(0);
            } else {
                this.leftSoftKey.update();
            }
        }
        if (this.backPressed) {
            if (this.rightSoftKey.frame >= this.rightSoftKey.frameCount - 1) {
                MainCanvas.nextState = 6;
                this.exitRequested = true;
            }
            this.rightSoftKey.update();
        }

        // The tip is drawn last so it covers the list, and the early return keeps keys from also
        // moving the selection.
        if (this.tip != null) {
            this.tip.render(g, keys);
            if (this.tip.finished) {
                this.tip = null;
            }
            return;
        }
        this.handleKeys(keys);
    }

    private void handleKeys(int keys) {
        if (this.confirmPressed || this.backPressed) {
            return;
        }
        if ((keys & 0x1000) != 0) {
            GameCore.playClickSound();
            // Adding defaultLimit - 1 instead of subtracting 1 keeps the index non-negative, so up
            // from the first opponent goes to the last.
            this.selected = (this.selected + GameState.defaultLimit - 1) % GameState.defaultLimit;
            this.message = "";
        }
        if ((keys & 0x2000) != 0) {
            GameCore.playClickSound();
            this.selected = (this.selected + 1) % GameState.defaultLimit;
            this.message = "";
        }
        if ((keys & 0x410000) != 0) {
            GameCore.playClickSound();
            this.confirmPressed = true;
        }
        if ((keys & 0xa00000) != 0) {
            GameCore.playClickSound();
            this.backPressed = true;
        }
    }

    private void choose() {
        int track = this.saveData.trackCount - GameState.defaultLimit + this.selected;
        if (this.saveData.trackUnlocked[track] != 0) {
            // the race: this track, its rivals after the player's car, then the car choice
            this.saveData.raceTrack = track;
            // The rivals go from slot 1 on; slot 0 is left for the player's car, and slots past
            // this track's rivals keep what they held.
            for (int i = 0; i < GameState.trackAiCarIds[track].length; ++i) {
                MainCanvas.stageIndices[i + 1] = GameState.trackAiCarIds[track][i];
            }
            MainCanvas.nextState = 15;
            this.exitRequested = true;
        } else if (this.saveData.achievementPoints >= prices[this.selected]) {
            // points (record 13) buy the opponent (record 3) at once
            this.saveData.achievementPoints -= prices[this.selected];
            this.saveData.trackUnlocked[track] = 1;
            AssetStore.store("ff7_data", 13, this.saveData.achievementPoints);
            AssetStore.put("ff7_data", 3, this.saveData.trackUnlocked);
            this.message = "对手" + (this.selected + 1) + "已解锁";
        } else {
            // Short of points, the purchase screen (state 16) offers item 2, which opens every
            // opponent.
            MainCanvas.purchaseItem = 2;
            MainCanvas.nextState = 16;
            this.exitRequested = true;
        }
    }

    /**
     * Taps close the tip while it shows; then a tap on an opponent selects it. Choosing still
     * needs the confirm key.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.tip != null) {
            this.tip.onPointerPressed(x, y);
            if (this.tip.finished) {
                this.tip = null;
            }
            return;
        }
        for (int i = 0; i < GameState.defaultLimit; ++i) {
            // Tap rows are 24 pixels high, from 38, one every 30 pixels like the drawn rows.
            if (y > 38 + i * 30 && y < 62 + i * 30) {
                this.selected = i;
                this.message = "";
            }
        }
    }
}
