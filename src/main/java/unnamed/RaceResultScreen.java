package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The car choice before a race: left and right step through the unlocked cars (carsUnlocked), showing
 * each one's name and stats; confirm races with it (stageIndices[0]), back returns to where the
 * race was chosen. Both act once their soft key animation has played.
 */
public final class RaceResultScreen {
    // display names by car id, for every screen; GameState.carNames are the cars' file names
    static String[] carTitles = {"疾风", "猎豹", "野马", "雷霆", "飓风", "烈焰", "天王警车", "暗夜魅影"};
    static String[] statLabels = {"速度", "加速", "操控", "液氮"};
    // a stat of statScale fills the bar
    private static int statScale = 250;
    public boolean finished;
    private GameState saveData;
    private int[] cars;
    private int selection;
    private Image background;
    private Image okSoftKey;
    private Image backSoftKey;
    private AnimSprite leftSoftSprite;
    private AnimSprite rightSoftSprite;
    private AnimSprite arrowLeftSprite;
    private AnimSprite arrowRightSprite;
    private boolean confirmPressed;
    private boolean backPressed;

    public RaceResultScreen(GameState saveData, boolean unused) {
        this.saveData = saveData;
        // The last carsUnlocked byte is the count of unlocked ids before it. The car raced last is
        // chosen again.
        this.cars = new int[saveData.carsUnlocked[saveData.carsUnlocked.length - 1]];
        // The screen needs at least one unlocked car, since cars[selection] and the wrap-around
        // both assume a non-empty list. If no id matches stageIndices[0], selection stays 0, the
        // first unlocked car.
        for (int i = 0; i < this.cars.length; i++) {
            this.cars[i] = saveData.carsUnlocked[i];
            if (this.cars[i] == MainCanvas.stageIndices[0]) {
                this.selection = i;
            }
        }
        this.background = AssetStore.loadImage("ui_screenbg");
        this.okSoftKey = DrawUtil.softKey("确定", false);
        this.backSoftKey = DrawUtil.softKey("返回", true);
        this.leftSoftSprite = AnimSprite.load("/UI_LeftSoft.anu", -1);
        this.rightSoftSprite = AnimSprite.load("/UI_RightSoft.anu", -1);
        this.arrowLeftSprite = AnimSprite.load("/arrow_left.anu", 0);
        this.arrowRightSprite = AnimSprite.load("/arrow_right.anu", 0);
    }

    public final void render(Graphics g, int keys) {
        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        // Anchors 36 (bottom-left) and 40 (bottom-right) pin the soft keys to the bottom corners.
        g.drawImage(this.okSoftKey, 0, MainCanvas.screenHeight - 1, 36);
        g.drawImage(this.backSoftKey, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
        this.leftSoftSprite.draw(g, 8, MainCanvas.screenHeight - 9);
        this.rightSoftSprite.draw(g, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
        if (this.confirmPressed) {
            // The choice is committed only once the key animation reaches its last frame. Until
            // then it stays pressed and further keys are ignored.
            if (this.leftSoftSprite.frame >= this.leftSoftSprite.frameCount - 1) {
                MainCanvas.stageIndices[0] = this.cars[this.selection];
                MainCanvas.nextState = -1;
                this.finished = true;
            }
            this.leftSoftSprite.update();
        }
        if (this.backPressed) {
            if (this.rightSoftSprite.frame >= this.rightSoftSprite.frameCount - 1) {
                // the death arena (stageKind 1) chooses its race in state 30
                MainCanvas.nextState = (byte) (MainCanvas.stageKind == 1 ? 30 : 7);
                this.finished = true;
            }
            this.rightSoftSprite.update();
        }
        int centerX = MainCanvas.screenWidth / 2;
        MainCanvas.fontResource.drawText(g, "选择赛车", centerX, 20, MainCanvas.screenWidth, 20, false, 0xFFFFFF, 17);
        this.arrowLeftSprite.draw(g, 40, 80);
        this.arrowRightSprite.draw(g, MainCanvas.screenWidth - 40, 80);
        this.arrowLeftSprite.update();
        this.arrowRightSprite.update();
        int car = this.cars[this.selection];
        MainCanvas.fontResource.drawText(g, carTitles[car], centerX, 72, 120, 20, false, 0xFFBF40, 17);
        // one row a stat: label, then a bar filled in proportion to the value
        int barX = 80;
        int barWidth = 120;
        for (int i = 0; i < statLabels.length; i++) {
            // Stat rows sit at y 130, 160, 190 and 220.
            int y = 130 + i * 30;
            MainCanvas.fontResource.drawText(g, statLabels[i], 30, y, 40, 20, false, 0xFFFFFF);
            g.setColor(0x404040);
            g.fillRect(barX, y + 3, barWidth, 10);
            g.setColor(0x40C040);
            // For example, a stat of 125 fills 125 * 120 / 250 = 60 of 120 pixels. Anything above
            // 250 is capped at the full bar.
            g.fillRect(barX, y + 3, Math.min(barWidth, this.saveData.carStats[car][i] * barWidth / statScale), 10);
        }
        this.handleKeys(keys);
    }

    private void handleKeys(int keys) {
        // once a soft key is pressed, keys are ignored until its animation has ended
        if (this.confirmPressed || this.backPressed) {
            return;
        }
        // The masks are key bits. A mask with several bits reacts to any of those keys.
        if ((keys & 0x4000) != 0) {
            GameCore.playClickSound();
            // Adding cars.length first keeps the remainder non-negative. With 5 cars, (0 + 5 - 1)
            // % 5 = 4 wraps to the last.
            this.selection = (this.selection + this.cars.length - 1) % this.cars.length;
            // Restarting the arrow's action replays it as feedback for the step.
            this.arrowLeftSprite.setAction(0);
        }
        if ((keys & 0x8000) != 0) {
            GameCore.playClickSound();
            this.selection = (this.selection + 1) % this.cars.length;
            this.arrowRightSprite.setAction(0);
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
     * Taps on the left or right third of the name row step like the left and right keys.
     */
    public final void onPointerPressed(int x, int y) {
        // The band 56..104 surrounds the car name drawn at y 72. Taps in the middle third do
        // nothing.
        if (y > 55 && y < 105) {
            if (x < MainCanvas.screenWidth / 3) {
                // Going through handleKeys means taps are also ignored while a soft key animates.
                this.handleKeys(0x4000);
            } else if (x > MainCanvas.screenWidth * 2 / 3) {
                this.handleKeys(0x8000);
            }
        }
    }
}
