package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The garage: for an unlocked car (carsUnlocked), buys the next level of one of its seven parts with
 * money (gold). Level l of part p is GameState.carUnlocks[car][p * 3 + l] (record 11); the
 * car's stats rise as GameState.load adds them up.
 */
public final class CarTable {
    /**
     * Static and cleared by the constructor, so only the newest garage's exit is seen.
     */
    public static boolean done;
    /**
     * One row per part: the stat it raises (0 速度, 1 加速, 2 操控, 3 液氮), then the percent of the
     * car's base stat that each of its three levels adds.
     */
    public static int[][] partBonuses = new int[][]{{0, 5, 8, 12}, {1, 5, 8, 12}, {2, 5, 8, 12}, {2, 3, 5, 8}, {1, 3, 5, 8}, {3, 6, 10, 15}, {0, 3, 5, 8}};
    private static String[] partNames = new String[]{"引擎", "变速箱", "轮胎", "悬挂", "涡轮", "液氮瓶", "排气管"};
    // money for level 1, 2 and 3 of any part
    private static int[] prices = new int[]{2000, 5000, 10000};
    private GameState saveData;
    private TipDialog tip;
    // index into carsUnlocked of the car shown
    private int carIndex;
    private int part;
    private String message = "";
    private boolean confirmPressed;
    private boolean backPressed;
    private Image background;
    private Image dollarImage;
    private Image goldDigitsImage;
    private Image okButton;
    private Image backButton;
    private AnimSprite leftSoftKey;
    private AnimSprite rightSoftKey;
    private AnimSprite arrowLeft;
    private AnimSprite arrowRight;

    public CarTable(GameState saveData) {
        this.saveData = saveData;
        done = false;
        this.tip = new TipDialog(1);
        this.background = AssetStore.loadImage("ui_screenbg");
        this.dollarImage = AssetStore.loadImage("dollar_1");
        this.goldDigitsImage = AssetStore.loadImage("speed_num");
        this.okButton = DrawUtil.softKey("升级", false);
        this.backButton = DrawUtil.softKey("返回", true);
        this.leftSoftKey = AnimSprite.load("/UI_LeftSoft.anu", -1);
        this.rightSoftKey = AnimSprite.load("/UI_RightSoft.anu", -1);
        this.arrowLeft = AnimSprite.load("/arrow_left.anu", 0);
        this.arrowRight = AnimSprite.load("/arrow_right.anu", 0);
    }

    /**
     * Draws the garage, with the entry tip over it until that is closed; keys go to the tip while
     * it shows.
     */
    public final void render(Graphics g, int keys) {
        int car = this.saveData.carsUnlocked[this.carIndex];
        int w = MainCanvas.screenWidth;
        g.drawImage(this.background, w / 2, MainCanvas.screenHeight / 2, 3);
        // Anchor 17 is HCENTER|TOP; 24 further down is RIGHT|TOP.
        MainCanvas.fontResource.drawText(g, "车库", w / 2, 8, w, 20, false, 16755200, 17);
        // the car, chosen with left and right
        this.arrowLeft.draw(g, 30, 45);
        this.arrowRight.draw(g, w - 30, 45);
        this.arrowLeft.update();
        this.arrowRight.update();
        MainCanvas.fontResource.drawText(g, RaceResultScreen.carTitles[car], w / 2, 38, w, 20, false, 16777215, 17);
        // its four stats, two a row
        for (int s = 0; s < 4; ++s) {
            MainCanvas.fontResource.drawText(g, RaceResultScreen.statLabels[s] + "：" + this.saveData.carStats[car][s], 30 + s % 2 * 100, 64 + s / 2 * 18, w, 20, false, 59135);
        }
        // the parts: name, level bought and the next level's price; the chosen one white and framed
        int y = 108;
        for (int i = 0; i < partNames.length; ++i) {
            int level = levelOf(car, i);
            int color = i == this.part ? 16777215 : 59135;
            if (i == this.part) {
                g.setColor(5041916);
                g.drawRect(10, y - 2, w - 21, 19);
            }
            MainCanvas.fontResource.drawText(g, partNames[i], 20, y, w, 20, false, color);
            MainCanvas.fontResource.drawText(g, level + "级", 120, y, w, 20, false, color, 17);
            MainCanvas.fontResource.drawText(g, level < 3 ? "" + prices[level] : "满级", w - 20, y, w, 20, false, color, 24);
            y += 20;
        }
        g.drawImage(this.dollarImage, 20, 252, 20);
        DrawUtil.drawNumber(g, this.goldDigitsImage, "" + this.saveData.gold, 36, 253, 20, 11);
        MainCanvas.fontResource.drawText(g, this.message, w / 2, 272, w, 20, false, 16746496, 17);
        g.drawImage(this.okButton, 0, MainCanvas.screenHeight - 1, 36);
        g.drawImage(this.backButton, w, MainCanvas.screenHeight - 1, 40);
        this.leftSoftKey.draw(g, 8, MainCanvas.screenHeight - 9);
        this.rightSoftKey.draw(g, w - 8, MainCanvas.screenHeight - 9);
        // the soft keys act once their animation has shown its last frame
        if (this.confirmPressed) {
            // The back key never clears backPressed, because the screen is left once its animation
            // ends.
            if (this.leftSoftKey.frame >= this.leftSoftKey.frameCount - 1) {
                this.buy(car);
                this.confirmPressed = false;
                this.leftSoftKey.setAction(0);
            } else {
                this.leftSoftKey.update();
            }
        }
        if (this.backPressed) {
            if (this.rightSoftKey.frame >= this.rightSoftKey.frameCount - 1) {
                MainCanvas.nextState = 6;
                done = true;
            }
            this.rightSoftKey.update();
        }

        // The tip is drawn last so it covers the garage, and the early return keeps keys from also
        // moving the garage's selection.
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
        // The number of cars cycled through is the value held in the last entry of carsUnlocked;
        // it must be positive or the modulo below throws.
        int carCount = this.saveData.carsUnlocked[this.saveData.carsUnlocked.length - 1];
        // Up and down choose the part, left and right the car; both wrap around.
        if ((keys & 0x1000) != 0) {
            // Adding length - 1 instead of subtracting 1 keeps the result non-negative: part 0
            // goes to part 6.
            this.part = (this.part + partNames.length - 1) % partNames.length;
        }
        if ((keys & 0x2000) != 0) {
            this.part = (this.part + 1) % partNames.length;
        }
        if ((keys & 0x4000) != 0) {
            this.carIndex = (this.carIndex + carCount - 1) % carCount;
        }
        if ((keys & 0x8000) != 0) {
            this.carIndex = (this.carIndex + 1) % carCount;
        }
        // 0xf000 is all four direction bits, so any move clears the last message.
        if ((keys & 0xf000) != 0) {
            GameCore.playClickSound();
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

    /**
     * Levels are bought in order, so the first level not bought is the part's level.
     */
    private static int levelOf(int car, int part) {
        int level = 0;
        // Counting stops at the first level not bought, so a level set after a gap is not counted.
        while (level < 3 && GameState.carUnlocks[car][part * 3 + level] == 1) {
            level++;
        }
        return level;
    }

    /**
     * Buys the chosen part's next level; money (record 8) and levels (record 11) are stored at
     * once.
     */
    private void buy(int car) {
        int level = levelOf(car, this.part);
        // This check must come first: prices has no entry for level 3.
        if (level == 3) {
            this.message = "该零件已升到满级";
            return;
        }
        if (this.saveData.gold < prices[level]) {
            this.message = "金钱不足，无法升级";
            return;
        }
        this.saveData.gold -= prices[level];
        GameState.carUnlocks[car][this.part * 3 + level] = 1;
        // the same percent of the base stat that GameState.load adds for this level
        int stat = partBonuses[this.part][0];
        // Integer division truncates: 5 percent of a base stat of 30 adds 1.
        this.saveData.carStats[car][stat] += this.saveData.carBaseStats[car][stat] * partBonuses[this.part][level + 1] / 100;
        AssetStore.put("ff7_data", 11, GameState.carUnlocks);
        AssetStore.store("ff7_data", 8, this.saveData.gold);
        this.message = partNames[this.part] + "升到" + (level + 1) + "级";
    }

    /**
     * Taps close the tip while it shows; then a tap on a part selects it and one on an arrow
     * changes the car. Buying still needs the confirm key.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.tip != null) {
            this.tip.onPointerPressed(x, y);
            if (this.tip.finished) {
                this.tip = null;
            }
            return;
        }
        // Arrow taps go through handleKeys, so they are ignored while a soft key is animating.
        if (y > 35 && y < 55) {
            if (x < 45) {
                this.handleKeys(0x4000);
            } else if (x > MainCanvas.screenWidth - 45) {
                this.handleKeys(0x8000);
            }
        }
        for (int i = 0; i < partNames.length; ++i) {
            // Rows are 20 pixels apart from 106, matching the frames drawn from 108 - 2.
            if (y > 106 + i * 20 && y < 126 + i * 20) {
                this.part = i;
                this.message = "";
            }
        }
    }
}
