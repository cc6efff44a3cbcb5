package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The story's opening as MessageBox pages: each page is revealed one character a frame; confirm
 * first shows the rest of the page, then turns to the next one, and after the last sets finished.
 */
public final class DialogScreen {
    private static String[] speakers = {"斯麦尔", "吉尔", "神秘人"};
    // passage i is spoken by speakers[passageSpeakers[i]]
    private static int[] passageSpeakers = {0, 1, 2, 0, 2, 0};
    private static String[] passages = {
            "吉尔，你在哪里？车库的门被撬开了，地上全是陌生的轮胎印！",
            "斯麦尔，快来救我！他们把我塞进一辆黑色的车，正往城外开…",
            "想让你的搭档活命，就开着你的赛车来追吧。每一座城市都有我的车手在等你。",
            "不管你们躲到哪里，我都会一站一站追上去，把吉尔带回来！",
            "那就在赛道上见分晓。输掉一场，你就再也见不到她了。",
            "吉尔，等着我。发动引擎，出发！"
    };
    public boolean finished;
    private MessageBox box = new MessageBox();
    private Image background;
    private Image shade;
    private Image[] faces = new Image[speakers.length];
    // set by a tap, handled on the next frame like the fire key
    private boolean confirmed;
    private int tick;

    public DialogScreen(GameState saveData) {
        this.background = AssetStore.loadImage("ui_screenbg");
        this.shade = AssetStore.loadImage("alpha_block");
        for (int i = 0; i < this.faces.length; i++) {
            this.faces[i] = AssetStore.loadImage("dialog_face" + i);
        }
        for (int i = 0; i < passages.length; i++) {
            this.box.addText(speakers[passageSpeakers[i]], passages[i], this.faces[passageSpeakers[i]]);
        }
        openPage(this.box, 0);
    }

    public final void render(Graphics g, int keys) {
        g.drawImage(this.background, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        DrawUtil.fillTiled(g, 0, 186, MainCanvas.screenWidth, 114, this.shade);
        int speaker = 0;
        // The caption must match one of speakers, or the index runs past the array and throws.
        while (!speakers[speaker].equals(this.box.caption)) {
            speaker++;
        }
        g.drawImage(this.faces[speaker], 12, 193, 20);
        this.tick = drawPage(g, this.box, 115, 192, this.tick);
        // The fire key (0x10000) and a tap handled through confirm() act the same.
        if ((keys & 0x10000) != 0 || this.confirmed) {
            this.confirmed = false;
            GameCore.playClickSound();
            // Only after the last page is fully shown does the box get released and finished set.
            if (pageOn(this.box)) {
                this.box.release();
                this.finished = true;
            }
        }
    }

    public final void confirm() {
        this.confirmed = true;
    }

    /**
     * Makes page the current one, its text wrapped into lines and none of it revealed.
     */
    static void openPage(MessageBox box, int page) {
        box.currentLine = page;
        box.caption = (String) box.names.elementAt(page);
        box.lines = box.wrapText((String) box.texts.elementAt(page), box.boxWidth);
        box.revealLine = 0;
        box.revealChar = 0;
    }

    /**
     * Draws the speaker's name at x, y and the page below it, reveals one more character, and
     * blinks the prompt once the page is all shown; returns the blink tick for the next frame.
     */
    static int drawPage(Graphics g, MessageBox box, int x, int y, int tick) {
        MainCanvas.fontResource.drawText(g, box.caption, x, y, MainCanvas.screenWidth - x, 18, false, 0xFFBF40);
        g.setColor(0xFFFFFF);
        box.draw(g, x, y + 20);
        if (box.revealLine < box.lines.length) {
            // One character a frame; an empty line is passed over on its first frame, since 1 >=
            // 0.
            if (++box.revealChar >= box.lines[box.revealLine].length()) {
                box.revealLine++;
                box.revealChar = 0;
            }
            // Returning 0 while text is still appearing makes the prompt start visible when the
            // page completes.
            return 0;
        }
        // The prompt shows for 10 frames out of every 20.
        if (tick < 10) {
            g.setColor(0xFFFFFF);
            g.drawString("请按确定键继续", MainCanvas.screenWidth / 2, 303, 17);
        }
        return (tick + 1) % 20;
    }

    /**
     * Shows the rest of the current page, or turns to the next one; true when the last page was
     * already all shown.
     */
    static boolean pageOn(MessageBox box) {
        if (box.revealLine < box.lines.length) {
            // Jumping revealLine past the last line shows the whole page at once.
            box.revealLine = box.lines.length;
            box.revealChar = 0;
            return false;
        }
        // Only when box.isComplete() reports the last page does the dialog end; otherwise the next
        // page opens.
        if (box.isComplete()) {
            return true;
        }
        openPage(box, box.currentLine + 1);
        return false;
    }
}
