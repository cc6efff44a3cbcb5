package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A story track's text before its first race, as MessageBox pages (DialogScreen's paging); at its
 * end the track is marked as told (recordFlags, record 10) and the car choice (state 15) follows.
 */
public final class TextScreen {
    /**
     * stageTitles and stories are indexed by track, so the track must be 0..7.
     */
    private static String[] stageTitles = {"第一站", "第二站", "第三站", "第四站", "第五站", "第六站", "第七站", "第八站"};
    private static String[] stories = {
            "雨夜的公路上，绑走吉尔的车队正向城外逃窜。斯麦尔踩下油门追了上去，只有把这些打手统统撞下公路，才能问出吉尔的下落。",
            "打手招供，吉尔被带进了废弃的矿山。黄昏的矿洞里岔路纵横，斯麦尔必须看清每一个路口的提示，稍有迟疑就会翻进深坑。",
            "矿洞尽头只留下一张字条：想见吉尔，先赢下雪原上的比赛。清晨的大雪中，恶人的车手们已在起跑线上等候。",
            "雪原的胜利换来新的线索，吉尔被转移到另一座矿场。傍晚的坑道里障碍重重，只有看准时机才能冲过去。",
            "晴朗的白天，恶人派出整支车队拦截。斯麦尔不再躲闪，正面迎了上去，要让他们知道惹错了人。",
            "暴雪封住了通往北方的道路。只有在冻土上赢下这场竞速，才能拿到关押吉尔的地址。",
            "关押吉尔的据点藏在一条布满陷阱的隧道后面。斯麦尔握紧方向盘，每一次换挡都关系到生死。",
            "深夜，恶人的头目亲自出场，吉尔就在终点等着。这是最后一场比赛，斯麦尔只能赢，不能输。"
    };
    public boolean exitRequested;
    private int track;
    private GameState saveData;
    private MessageBox box = new MessageBox();
    private Image background;
    private Image shade;
    // set by a tap, handled on the next frame like the fire key
    private boolean tapped;
    private int tick;

    public TextScreen(int track, GameState saveData) {
        this.track = track;
        this.saveData = saveData;
        this.background = AssetStore.loadImage("ui_screenbg");
        this.shade = AssetStore.loadImage("alpha_block");
        // no portrait here, so the text takes the panel's width
        this.box.boxWidth = MainCanvas.screenWidth - 40;
        this.box.addText(stageTitles[track], stories[track], null);
        DialogScreen.openPage(this.box, 0);
    }

    public final void render(Graphics g, int keys) {
        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        // The shade is tiled over y 100..230 behind the text.
        DrawUtil.fillTiled(g, 0, 100, MainCanvas.screenWidth, 130, this.shade);
        // The returned tick is kept here and passed back on every frame.
        this.tick = DialogScreen.drawPage(g, this.box, 20, 108, this.tick);
        if ((keys & 0x10000) != 0 || this.tapped) {
            this.tapped = false;
            GameCore.playClickSound();
            // The track is marked and the screen left only when pageOn returns true. Otherwise
            // fire only acts on the pages.
            if (DialogScreen.pageOn(this.box)) {
                this.box.release();
                this.saveData.recordFlags[this.track] = 1;
                // The flags are written to record 10 before the state changes.
                AssetStore.put("ff7_data", 10, this.saveData.recordFlags);
                MainCanvas.nextState = 15;
                this.exitRequested = true;
            }
        }
    }

    /**
     * Any tap counts wherever it lands, since y is not read.
     */
    public final void handlePointer(int y) {
        this.tapped = true;
    }
}
