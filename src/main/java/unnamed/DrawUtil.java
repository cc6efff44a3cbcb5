package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    /**
     * How far drawWrappedText has scrolled a text taller than its box; reset it for a new text.
     */
    public static int scrollOffset;
    private static Image softkeyBg;

    public static void fillTiled(Graphics g, int x, int y, int w, int h, Image image) {
        if (image == null) {
            return;
        }
        g.setClip(x, y, w, h);
        for (int ty = y; ty < y + h; ty += image.getHeight()) {
            for (int tx = x; tx < x + w; tx += image.getWidth()) {
                g.drawImage(image, tx, ty, 20);
            }
        }
        // The clip is reset to the full screen, not to what it was before the call.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public static void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h, int anchor) {
        g.drawRegion(image, srcX, srcY, w, h, 0, x, y, anchor);
    }

    /**
     * Lines of text no wider than width, breaking at '\n' too.
     */
    static String[] wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                // measured as the line is drawn, in one piece
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // A trailing '\n' adds no empty line, and empty text gives no lines.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Wraps text to w in the current font inside the box (x, y, w, h); a text taller than the box
     * scrolls up one pixel a call and starts again once it has gone by.
     */
    public static void drawWrappedText(Graphics g, int x, int y, int w, int h, String text, int anchor) {
        Font font = g.getFont();
        String[] lines = wrap(text, font, w);
        int total = lines.length * font.getHeight();
        if (total > h) {
            scrollOffset++;
            // Once the text has scrolled fully past, it restarts h pixels low and rises in from
            // the box's bottom. For example, with h = 40 and a total of 60, the offset counts up
            // to 61, then goes to -40.
            if (scrollOffset > total) {
                scrollOffset = -h;
            }
        } else {
            scrollOffset = 0;
        }
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : x;
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            // Vertical anchor bits are replaced by TOP so the lines stack down from y.
            g.drawString(lines[i], lineX, y + i * font.getHeight() - scrollOffset, (anchor & ~Graphics.VCENTER & ~Graphics.BOTTOM) | Graphics.TOP);
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * A soft-key label baked on the soft-key background: the left (confirm) key, or with back the
     * right key on the mirrored background with its label to the right.
     */
    public static Image softKey(String label, boolean back) {
        if (softkeyBg == null) {
            softkeyBg = AssetStore.loadImage("softkeybg");
        }
        // Every soft key is a fixed 83 by 16 image.
        Image key = Image.createImage(83, 16);
        Graphics g = key.getGraphics();
        if (back) {
            // Transform 2 is Sprite.TRANS_MIRROR; the label ends 20 pixels from the key's right
            // edge.
            g.drawRegion(softkeyBg, 0, 0, softkeyBg.getWidth(), softkeyBg.getHeight(), 2, 0, 0, 20);
            MainCanvas.fontResource.drawText(g, label, key.getWidth() - 20 - BitmapFont.stringWidth(label), 2, 40, key.getHeight() - 2, false, 16777215);
        } else {
            // Anchor 40 (BOTTOM|RIGHT) lines the background up with the key's bottom-right corner.
            g.drawImage(softkeyBg, key.getWidth(), key.getHeight(), 40);
            MainCanvas.fontResource.drawText(g, label, 20, 2, key.getWidth() - 20, key.getHeight() - 2, false, 16777215);
        }
        return key;
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) {
        g.setColor(outlineColor);
        // Four copies, one pixel off each way in the outline colour, then the text itself over
        // them.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the digits of text from a strip of cells equal cells side by side, cell d holding digit d.
     */
    public static void drawNumber(Graphics g, Image strip, String text, int x, int y, int anchor, int cells) {
        int cw = strip.getWidth() / cells;
        if ((anchor & Graphics.HCENTER) != 0) {
            // Centring shifts by half the total width: three 8-pixel digits move 12 left.
            x -= cw * text.length() / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= cw * text.length();
        }
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            // A character outside the strip is not drawn but still takes up one cell of space.
            if (digit >= 0 && digit < cells) {
                g.drawRegion(strip, digit * cw, 0, cw, strip.getHeight(), 0, x + i * cw, y, 20);
            }
        }
    }

    public static int[] appendInt(int[] values, int value) {
        int[] result = new int[values.length + 1];
        System.arraycopy(values, 0, result, 0, values.length);
        result[values.length] = value;
        return result;
    }

    public static int ceilDiv(int a, int b) {
        // Rounds up only for a non-negative a and a positive b: 7 and 3 give 3.
        return (a + b - 1) / b;
    }

    public static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        // from must not be empty, or indexOf keeps finding the same place and the loop never ends.
        while ((found = text.indexOf(from, start)) >= 0) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        return result.append(text.substring(start)).toString();
    }
}
