package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race results (state 13). The constructors decide what the race leads to (story progress, arena
 * trophies, achievements) and save it; the screen only shows it until fire or a tap.
 */
public final class GameState2 {
    public boolean finished;
    private boolean cleared;
    private byte next;
    private String[] lines;
    private Image background;
    private Image okSoftKey;
    private AnimSprite award;
    private static String[] bonusNames = {"漂移奖励", "撞车奖励", "液氮奖励", "超车奖励", "新纪录奖励"};

    /**
     * Story: a win opens the next story track and makes it the current one; after the last story
     * track comes the ending (27), otherwise stage select (7).
     */
    public GameState2(boolean cleared, int time, int previousRecord, int[] bonusMoney, int moneyWon, byte rewardCar, GameState saveData) {
        Vector text = new Vector();
        // Stage select unless a win on the last story track leads to the ending.
        this.next = 7;
        if (cleared) {
            // The story tracks are the first trackCount - defaultLimit. With 8 of them a win on
            // track 6 opens track 7, and a win on track 7 leads to the ending and leaves
            // storyTrack at 7.
            if (saveData.storyTrack + 1 < saveData.trackCount - GameState.defaultLimit) {
                saveData.storyTrack++;
                saveData.trackUnlocked[saveData.storyTrack] = 1;
                // Saved at once, before the results are shown.
                AssetStore.put("ff7_data", 3, saveData.trackUnlocked);
                AssetStore.store("ff7_data", 5, saveData.storyTrack);
            } else {
                this.next = 27;
            }
        }
        // A record needs a win and a strictly shorter time; a tie keeps the old record.
        boolean newRecord = cleared && time < previousRecord;
        int record = newRecord ? time : previousRecord;
        text.addElement("本次用时  " + MainCanvas.formatTime(time));
        // 180000 (three minutes) is no record yet
        text.addElement("赛道纪录  " + MainCanvas.formatTime(record == 180000 ? 0 : record) + (newRecord ? "  新纪录！" : ""));
        // -1 means no car was won.
        if (rewardCar != -1) {
            text.addElement("获得新赛车  " + RaceResultScreen.carTitles[rewardCar]);
        }
        init(cleared, bonusMoney, moneyWon, saveData, text);
    }

    /**
     * Quick race (stageKind 2) back to the menu, or the arena (stageKind 1), where a win counts
     * against that opponent, back to the arena.
     */
    public GameState2(boolean cleared, int[] bonusMoney, int moneyWon, GameState saveData) {
        // The menu, unless this was the arena.
        this.next = 6;
        if (MainCanvas.stageKind == 1) {
            this.next = 30;
            if (cleared) {
                // the arena's tracks follow the story's, one trophy row each
                saveData.trophies[saveData.raceTrack - (saveData.trackCount - GameState.defaultLimit)][0]++;
                AssetStore.put("ff7_data", 12, saveData.trophies);
            }
        }
        init(cleared, bonusMoney, moneyWon, saveData, new Vector());
    }

    private void init(boolean cleared, int[] bonusMoney, int moneyWon, GameState saveData, Vector text) {
        this.cleared = cleared;
        // Every race counts, won or lost, and is saved before the achievements are checked, so the
        // race-count achievement sees this race.
        saveData.raceCount++;
        AssetStore.store("ff7_data", 6, saveData.raceCount);
        for (int i = 0; i < bonusNames.length; i++) {
            // bonusMoney holds one amount for each bonusNames entry, in the order of achievement
            // kinds 4 to 8.
            text.addElement(bonusNames[i] + "  " + bonusMoney[i]);
        }
        text.addElement("获得金钱  $" + moneyWon);
        // Checked after the story progress and race count above are updated, so it sees them.
        int points = ModeMenuScreen.earn(saveData, cleared, bonusMoney, moneyWon);
        if (points > 0) {
            text.addElement("达成成就  成就点数+" + points);
        }
        this.lines = new String[text.size()];
        text.copyInto(this.lines);

        this.background = AssetStore.loadImage("ui_screenbg");
        this.okSoftKey = DrawUtil.softKey("确定", false);
        if (cleared) {
            // MainCanvas itself hands out the award's image
            this.award = new AnimSprite(ResourceLoader.loadModel("/UI_Award.anu", true, (Screen) Display.getDisplay(GameCore.midlet).getCurrent()), MainCanvas.screenWidth / 2, 70);
            this.award.setAction(0);
            this.award.loopCount = -1;
        }
    }

    public final void render(Graphics g, int keys) {
        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        if (this.award != null) {
            this.award.paint(g);
            this.award.update();
        }
        // Title in 0xFFC040; anchor 17 is top and horizontal centre.
        MainCanvas.fontResource.drawText(g, this.cleared ? "比赛胜利" : "比赛失败", MainCanvas.screenWidth / 2, 62, MainCanvas.screenWidth, 20, false, 16760640, 17);
        for (int i = 0; i < this.lines.length; i++) {
            // Lines are 16 pixels apart from y 138.
            MainCanvas.fontResource.drawText(g, this.lines[i], 20, 138 + i * 16, MainCanvas.screenWidth - 40, 16, false, 16777215);
        }
        g.drawImage(this.okSoftKey, 0, MainCanvas.screenHeight - 1, 36);
        // fire or the left soft key
        if ((keys & 0x410000) != 0) {
            confirm();
        }
    }

    /**
     * The key handling and the tap both lead here.
     */
    public final void confirm() {
        GameCore.playClickSound();
        MainCanvas.nextState = this.next;
        this.finished = true;
    }
}
