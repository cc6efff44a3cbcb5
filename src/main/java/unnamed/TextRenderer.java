package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays text out in lines of a BitmapFont; each '#' toggles the highlight colour on or off.
 */
public final class TextRenderer {
    private BitmapFont font;
    private Vector glyphs = new Vector();

    public TextRenderer(BitmapFont font) {
        this.font = font;
    }

    /**
     * Places each character from (x, y) in lines of width w, at most maxLines lines.
     */
    public final void layout(String text, int x, int y, int w, int maxLines) {
        // Each layout replaces the previous one, so render shows only the latest text.
        glyphs.removeAllElements();
        boolean highlight = false;
        int cx = x;
        int line = 0;
        for (int i = 0; i < text.length() && line < maxLines; i++) {
            char c = text.charAt(i);
            // '#' takes no width and is never drawn, so a literal '#' cannot be shown.
            if (c == '#') {
                highlight = !highlight;
                continue;
            }
            int cw = font.charWidth(c);
            // Lines break at whichever character would cross the right edge, with no word
            // breaking; newline characters get no special handling.
            if (cx + cw > x + w) {
                cx = x;
                line++;
                // Text that does not fit in maxLines is dropped.
                if (line >= maxLines) {
                    break;
                }
            }
            // Each glyph record is char, x, y and a highlight flag of 1 or 0.
            glyphs.addElement(new int[] { c, cx, y + line * font.height(), highlight ? 1 : 0 });
            cx += cw;
        }
    }

    public final void render(Graphics g, int color, int highlightColor) {
        for (int i = 0; i < glyphs.size(); i++) {
            int[] glyph = (int[]) glyphs.elementAt(i);
            font.drawChar(g, (char) glyph[0], glyph[1], glyph[2], glyph[3] == 1 ? highlightColor : color);
        }
    }

    public final void release() {
        glyphs.removeAllElements();
    }
}
