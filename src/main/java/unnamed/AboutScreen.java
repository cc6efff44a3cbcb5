/*
 * Shows a fixed block of text that scrolls one page at a time over a background drawn in advance.
 * The constructor wraps the text into lines once and paints the layout sprite and the back label
 * into an off-screen image. It also loads the arrow and right softkey sprites. handleKey moves
 * scrollOffset by pageStep, and onPointerPressed turns taps on two small zones into the same key
 * masks. The two loadImages overloads map each animation path used here to its image file through
 * imagePathFor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements Screen {
    public int headerHeight;
    public int margin;
    public int footerHeight = 60;
    /**
     * Height left for text once the 36-pixel header and the 60-pixel footer are removed from the
     * screen height.
     */
    public int viewHeight;
    public String[] lines;
    /**
     * Pixel offset into the wrapped text; it starts at 0 and only ever changes by pageStep.
     */
    public int scrollOffset = 0;
    /**
     * MIDP system face, plain style, small size; its height is the line height used for scrolling.
     */
    public Font font = Font.getFont(0, 0, 8);
    public int lineHeight;
    public int lineCount = 0;
    // scroll distance of one page, a whole number of lines
    private int pageStep = 0;
    public Image aboutImage;
    public AnimSprite arrowUpSprite;
    public AnimSprite arrowDownSprite;
    public AnimSprite rightSoftSprite;
    public int pressedArrow;
    public boolean finished;
    public boolean exitRequested;
    public int pressTimer;

    public AboutScreen() {
        this.headerHeight = 36;
        this.margin = 5;
        this.viewHeight = MainCanvas.screenHeight - this.headerHeight - this.footerHeight;
        if (MainCanvas.screenWidth == 360) {
            this.margin = 15;
        }

        // wrapText stops filling once all 300 slots are used, so longer text is cut off there.
        this.lines = new String[300];
        String aboutText = "游戏名称：终极杀阵II\r\n开发商：示例工作室\r\n发行商：演示发行\r\n客服电话：000-00000000\r\n客服email：support@studio.example\r\n公司网站：www.studio.example";
        this.lineCount = this.wrapText(aboutText, MainCanvas.screenWidth - 2 * this.margin, 0, this.lines);
        this.lineHeight = this.font.getHeight();
        // Rounds the view height down to whole lines. For example, a 224-pixel view with a
        // 15-pixel font gives 224 / 15 = 14 lines, so pageStep is 210 and no line is shown cut in
        // half.
        this.pageStep = this.viewHeight / this.font.getHeight() * this.font.getHeight();
        AboutScreen screen = this;
        Model2 aboutModel = ResourceLoader.loadModel("/UI_About.anu", false, screen);
        Sprite layout;
        (layout = new AnimSprite(aboutModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2)).setAction(0);
        layout.loopCount = -1;
        // The static layout is painted only once, here, into a screen-sized image.
        screen.aboutImage = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        Graphics g = screen.aboutImage.getGraphics();
        layout.paint(g);
        int textX = 190;
        int textY = 306;
        // On 360-pixel-wide screens the back label moves from (190, 306) to (310, 626).
        if (MainCanvas.screenWidth == 360) {
            textX = 310;
            textY = 626;
        }

        MainCanvas.fontResource.drawText(g, "返回", textX, textY, 40, 14, false, 16777215);
        AssetStore.loadImage("alpha_block");
        Model2 arrowUpModel = ResourceLoader.loadModel("/arrow_up.anu", true, screen);
        screen.arrowUpSprite = new AnimSprite(arrowUpModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        screen.arrowUpSprite.setAction(0);
        screen.arrowUpSprite.loopCount = 0;
        Model2 arrowDownModel = ResourceLoader.loadModel("/arrow_down.anu", true, screen);
        screen.arrowDownSprite = new AnimSprite(arrowDownModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        screen.arrowDownSprite.setAction(0);
        screen.arrowDownSprite.loopCount = 0;
        Model2 rightModel = ResourceLoader.loadModel("/UI_RightSoft.anu", true, screen);
        screen.rightSoftSprite = new AnimSprite(rightModel, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        screen.rightSoftSprite.setAction(0);
        screen.rightSoftSprite.loopCount = -1;
    }

    /**
     * Key bit 4096 scrolls back one page and bit 8192 scrolls forward one page, and each records
     * which arrow was pressed. Bit 8388608 only sets exitRequested. Every recognised bit plays the
     * click sound, even when the scroll is already at its limit.
     */
    public void handleKey(int keys) {
        if ((keys & 4096) != 0) {
            GameCore.playClickSound();
            // Checking for a positive offset keeps it from going below 0, since it only ever moves
            // in whole pageStep units from 0.
            if (this.scrollOffset > 0) {
                this.scrollOffset -= this.pageStep;
            }

            this.pressedArrow = 1;
        }

        if ((keys & 8192) != 0) {
            GameCore.playClickSound();
            // Forward scrolling is allowed only while another page starts inside the text. For
            // example, 20 lines of 16 pixels (320) with a pageStep of 224 allow 0 to 224, but not
            // 224 to 448.
            if (this.scrollOffset + this.pageStep < this.lineCount * this.lineHeight) {
                this.scrollOffset += this.pageStep;
            }

            this.pressedArrow = 2;
        }

        if ((keys & 8388608) != 0) {
            GameCore.playClickSound();
            this.exitRequested = true;
        }

    }

    public final void onPointerPressed(int x, int y) {
        // Both tap zones are a 20-pixel-wide strip around the horizontal centre of the screen.
        int left = MainCanvas.screenWidth / 2 - 10;
        int right = MainCanvas.screenWidth / 2 + 10;
        int downArrowY = 295;
        if (MainCanvas.screenWidth == 360) {
            downArrowY = 615;
        }

        // Bounds are exclusive: the top zone covers y 31 to 54, and the bottom zone covers the 24
        // pixels just below downArrowY. A tap anywhere else does nothing.
        if (x > left && x < right && y > 30 && y < 55) {
            this.handleKey(4096);
        } else if (x > left && x < right && y > downArrowY && y < downArrowY + 25) {
            this.handleKey(8192);
        }

    }

    /**
     * Greedy wrap: end grows one character at a time, and the line start..end is emitted when it
     * reaches maxWidth or the next character is a newline. Carriage returns count as spaces.
     * Returns the number of lines written to out. The offset parameter is not read.
     */
    private int wrapText(String text, int maxWidth, int offset, String[] out) {
        int width = 0;
        int start = 0;
        int end = 0;
        int count = 0;

        for(boolean newline = false; end <= text.length() && end >= 0; ++end) {
            String line = text.substring(start, end);
            line = line.replace('\r', ' ');
            width = this.font.stringWidth(line);
            // The extra character is dropped and end steps back, so after the loop increment the
            // same end is tried again and that character starts the next line.
            if (width > maxWidth) {
                --end;
                line = line.substring(0, line.length() - 1);
            }

            if (end < text.length()) {
                // When end has reached the text length, newline keeps its value from the previous
                // pass.
                newline = text.substring(end, end + 1).equals("\n");
            }

            if (width >= maxWidth || newline) {
                out[count] = line;
                start = end;
                ++count;
            }

            if (newline) {
                // The newline itself is skipped. After the loop increment, end is start + 1.
                start = end + 1;
                end = start;
            }

            if (count >= out.length) {
                return count;
            }
        }

        // The loop exits with end two past the last character, hence end - 1. For example,
        // "ab\ncd" emits "ab", leaves start at 3 and exits with end 6, so the tail is substring(3,
        // 5) = "cd".
        if (width < maxWidth && end > start + 1) {
            out[count] = text.substring(start, end - 1);
            ++count;
        }

        return count;
    }

    /**
     * Returns null for any other path, or for an About image index outside 0 to 2. Both arrow
     * animations share one image.
     */
    private static String imagePathFor(String animationPath, int imageIndex) {
        String imagePath = null;
        if (animationPath.equals("/UI_About.anu")) {
            switch(imageIndex) {
                case 0:
                    imagePath = "/ui_screenbg.png";
                    break;
                case 1:
                    imagePath = "/UI_Module.png";
                    break;
                case 2:
                    imagePath = "/UI_Title.png";
            }
        } else if (animationPath.equals("/arrow_up.anu") || animationPath.equals("/arrow_down.anu")) {
            imagePath = "/arrow_down.png";
        } else if (animationPath.equals("/UI_RightSoft.anu")) {
            imagePath = "/UI_Module.png";
        }

        return imagePath;
    }

    /**
     * Both overloads ignore flags; this one loads the whole mapped image, and the other loads only
     * the given region of it.
     */
    public final Image[] loadImages(String animationPath, int imageIndex, int flags) {
        return ResourceLoader.loadImages(imagePathFor(animationPath, imageIndex));
    }

    public final Image[] loadImages(String animationPath, int imageIndex, int x, int y, int width, int height, int flags) {
        return ResourceLoader.loadImageRegion(imagePathFor(animationPath, imageIndex), x, y, width, height);
    }
}
