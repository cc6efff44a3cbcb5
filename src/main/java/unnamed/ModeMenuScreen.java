/*
 * Shows the achievements five at a time, two text lines each, and holds the table that race
 * results are scored against. The constructor builds the text once from names, hints, points and
 * the saved flags, so only the row colour reads the flags live. A TipDialog opened at construction
 * takes keys and taps until it finishes. After that, up and down move the window of rows, and the
 * right soft key plays its animation before the screen leaves for state 6. For each unflagged
 * achievement, earn compares a measure from progress with a threshold in rules; reaching it sets
 * the flag, adds the points and saves both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * My achievements (state 10): the 19 achievements of GameState.eventFlags, how each is earned, its
 * points and whether it is earned, and the points held (achievementPoints). The table is also what race
 * results are checked against (earn).
 */
public final class ModeMenuScreen {
    public boolean finished;
    private GameState saveData;
    private TipDialog tip;
    /**
     * Two lines an achievement: name, points and state, then how it is earned.
     */
    private String[] lines;
    // first achievement shown
    private int top;
    /**
     * Rows shown at once; top then runs 0..14 (19 achievements less 5), so top + r never passes
     * the last achievement.
     */
    private int rows = 5;
    private int rowHeight = 44;
    /**
     * Rows start at y 60, 104, 148, 192 and 236, each hint 18 below its name, which keeps the last
     * hint above the down arrow at 290.
     */
    private int listTop = 60;
    /**
     * Set by the right soft key; from then on render steps the soft key animation each frame until
     * its last frame.
     */
    private boolean backPressed;
    private Image background;
    private Image backSoftKey;
    private AnimSprite rightSoftSprite;
    private AnimSprite upArrow;
    private AnimSprite downArrow;

    private static String[] names = {"初出茅庐", "剧情新星", "死亡斗士", "快速出击", "漂移高手", "撞车狂人", "液氮达人", "超车能手", "打破纪录", "全能车手",
            "小有积蓄", "腰缠万贯", "一夜暴富", "渐入佳境", "极道车神", "收藏家", "车库满员", "竞技场霸主", "身经百战"};
    private static String[] hints = {"赢得第一场比赛", "在剧情模式中赢得比赛", "在死亡竞技场中击败对手", "在快速游戏中赢得比赛",
            "一场比赛中获得漂移奖励", "一场比赛中获得撞车奖励", "一场比赛中获得液氮奖励", "一场比赛中获得超车奖励", "刷新一条赛道的纪录",
            "一场比赛中获得全部五种奖励", "持有金钱达到10000", "持有金钱达到100000", "一场比赛赢得5000金钱", "剧情模式开启4条赛道",
            "通关剧情模式", "拥有4辆赛车", "拥有全部8辆赛车", "击败竞技场全部6名对手", "累计进行50场比赛"};
    private static int[] points = {10, 10, 20, 10, 10, 10, 10, 10, 20, 50, 10, 30, 20, 20, 50, 20, 50, 50, 30};
    /**
     * Per achievement: what is measured (see progress) and the least value that earns it.
     */
    private static int[][] rules = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {6, 1}, {7, 1}, {8, 1}, {9, 5},
            {10, 10000}, {10, 100000}, {11, 5000}, {12, 4}, {13, 1}, {14, 4}, {14, 8}, {15, 6}, {16, 50}};

    public ModeMenuScreen(GameState saveData) {
        this.saveData = saveData;
        // The tip is up from the first frame, so the list takes no keys until it is dismissed.
        this.tip = new TipDialog(2);
        this.lines = new String[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            // The earned state in this text is fixed here; an achievement earned later shows only
            // through the row colour.
            this.lines[i * 2] = names[i] + "  " + points[i] + "点  " + (GameState.eventFlags[i] != 0 ? "已达成" : "未达成");
            this.lines[i * 2 + 1] = hints[i];
        }
        this.background = AssetStore.loadImage("ui_screenbg");
        this.backSoftKey = DrawUtil.softKey("返回", true);
        this.rightSoftSprite = AnimSprite.load("/UI_RightSoft.anu", -1);
        // Arrows are centred at y 50 and 290; onPointerPressed's tap boxes sit around these
        // points.
        this.upArrow = new AnimSprite(ResourceLoader.loadModel("/arrow_up.anu", true, ResourceLoader.sharedSheets), MainCanvas.screenWidth / 2, 50);
        this.upArrow.setAction(0);
        this.upArrow.loopCount = 0;
        this.downArrow = new AnimSprite(ResourceLoader.loadModel("/arrow_down.anu", true, ResourceLoader.sharedSheets), MainCanvas.screenWidth / 2, 290);
        this.downArrow.setAction(0);
        this.downArrow.loopCount = 0;
    }

    /**
     * Checks every achievement not yet earned against a race's results and the saved progress;
     * each one reached sets its flag and adds its points once. Returns the points added.
     */
    static int earn(GameState s, boolean cleared, int[] bonusMoney, int moneyWon) {
        int added = 0;
        for (int i = 0; i < names.length; i++) {
            // The flag is tested first, so progress is not called for an earned achievement and
            // its points are never added twice.
            if (GameState.eventFlags[i] == 0 && progress(rules[i][0], s, cleared, bonusMoney, moneyWon) >= rules[i][1]) {
                GameState.eventFlags[i] = 1;
                added += points[i];
            }
        }
        // Nothing is saved unless something was earned; flags go to record 7 and the point total
        // to record 13 of ff7_data.
        if (added > 0) {
            s.achievementPoints += added;
            AssetStore.put("ff7_data", 7, GameState.eventFlags);
            AssetStore.store("ff7_data", 13, s.achievementPoints);
        }
        return added;
    }

    private static int progress(int kind, GameState s, boolean cleared, int[] bonusMoney, int moneyWon) {
        // Story track count: the tracks below trackCount - defaultLimit, the same split GameState2
        // uses, with the arena's tracks after them.
        int story = s.trackCount - GameState.defaultLimit;
        int count = 0;
        switch (kind) {
            case 0:
                return cleared ? 1 : 0;
            case 1:
            case 2:
            case 3:
                // a win in stage kind 0 (story), 1 (arena) or 2 (quick race)
                return cleared && MainCanvas.stageKind == kind - 1 ? 1 : 0;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Kinds 4..8 read bonusMoney[0..4], the order of the results screen's five
                // bonuses, so kind 8 is the new-record bonus and any positive amount meets its
                // threshold of 1.
                return bonusMoney[kind - 4];
            case 9:
                // Counts the bonuses with money above zero; the rule for kind 9 needs all 5.
                for (int i = 0; i < 5; i++) {
                    if (bonusMoney[i] > 0) {
                        count++;
                    }
                }
                return count;
            case 10:
                return s.gold;
            case 11:
                return moneyWon;
            case 12:
                for (int i = 0; i < story; i++) {
                    if (s.trackUnlocked[i] != 0) {
                        count++;
                    }
                }
                return count;
            case 13:
                // The last story track has index story - 1, so this is a story win that finishes
                // the story.
                return cleared && MainCanvas.stageKind == 0 && s.raceTrack == story - 1 ? 1 : 0;
            case 14:
                return s.carsUnlocked[s.carsUnlocked.length - 1];
            case 15:
                for (int i = 0; i < s.trophies.length; i++) {
                    if (s.trophies[i][0] > 0) {
                        count++;
                    }
                }
                return count;
            // Kind 16 lands here; GameState2 raises raceCount before calling earn, so the race
            // just run already counts toward 50.
            default:
                return s.raceCount;
        }
    }

    /**
     * Draws the list and then reads keys; while the tip is up it takes the keys.
     */
    public final void render(Graphics g, int keys) {
        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        MainCanvas.fontResource.drawText(g, "我的成就", MainCanvas.screenWidth / 2, 8, MainCanvas.screenWidth, 20, false, 16760640, 17);
        MainCanvas.fontResource.drawText(g, "成就点数：" + this.saveData.achievementPoints, MainCanvas.screenWidth / 2, 26, MainCanvas.screenWidth, 20, false, 16777215, 17);
        for (int r = 0; r < this.rows; r++) {
            int i = this.top + r;
            int y = this.listTop + r * this.rowHeight;
            // earned ones in orange
            MainCanvas.fontResource.drawText(g, this.lines[i * 2], 10, y, MainCanvas.screenWidth - 20, 20, false, GameState.eventFlags[i] != 0 ? 16746496 : 16777215);
            // Hints are in grey 0xC0C0C0, 18 pixels below the name.
            MainCanvas.fontResource.drawText(g, this.lines[i * 2 + 1], 10, y + 18, MainCanvas.screenWidth - 20, 20, false, 12632256);
        }
        this.upArrow.paint(g);
        this.downArrow.paint(g);
        this.upArrow.update();
        this.downArrow.update();
        g.drawImage(this.backSoftKey, MainCanvas.screenWidth, MainCanvas.screenHeight - 1, 40);
        this.rightSoftSprite.draw(g, MainCanvas.screenWidth - 8, MainCanvas.screenHeight - 9);
        if (this.backPressed) {
            // back once the soft key animation has reached its last frame
            if (this.rightSoftSprite.frame >= this.rightSoftSprite.frameCount - 1) {
                MainCanvas.nextState = 6;
                this.finished = true;
            }
            this.rightSoftSprite.update();
        }
        // The tip draws over the list, and the early return keeps keys from scrolling or leaving
        // beneath it; once finished it is dropped, and the next frame's keys reach handleKeys.
        if (this.tip != null) {
            this.tip.render(g, keys);
            if (this.tip.finished) {
                this.tip = null;
            }
            return;
        }
        handleKeys(keys);
    }

    private void handleKeys(int keys) {
        // 4096 is up and 8192 down; 8388608 is the right soft key bit 0x800000.
        if ((keys & 4096) != 0) {
            GameCore.playClickSound();
            if (this.top > 0) {
                this.top--;
            }
            this.upArrow.setAction(0);
        }
        if ((keys & 8192) != 0) {
            GameCore.playClickSound();
            // Stops at 14, when the last five achievements fill the rows.
            if (this.top < names.length - this.rows) {
                this.top++;
            }
            this.downArrow.setAction(0);
        }
        if ((keys & 8388608) != 0) {
            GameCore.playClickSound();
            this.backPressed = true;
        }
    }

    /**
     * The tip's button while it is up; then the two arrows, 20 pixels wide around the centre.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.tip != null) {
            this.tip.onPointerPressed(x, y);
        } else if (x > MainCanvas.screenWidth / 2 - 10 && x < MainCanvas.screenWidth / 2 + 10) {
            if (y > 40 && y < 58) {
                handleKeys(4096);
            } else if (y > 280 && y < 300) {
                handleKeys(8192);
            }
        }
    }
}
