package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn glyph by glyph: each character is drawn once with the device font (face, style and
 * size from the .dat file) into a transparent image kept in glyphCache per character and colour.
 */
public final class BitmapFont {
    public Hashtable glyphCache = new Hashtable();
    private Font font;
    /**
     * Set by the first BitmapFont constructed and never replaced, so every stringWidth call
     * measures in that font.
     */
    private static Font measureFont;

    public BitmapFont(String path) {
        ConfigFile cfg = new ConfigFile(path);
        font = Font.getFont(cfg.getInt("face"), cfg.getInt("style"), cfg.getInt("size"));
        if (measureFont == null) {
            measureFont = font;
        }
    }

    /**
     * Width of text in the first font loaded, the one every screen lays its labels out with.
     */
    public static int stringWidth(String text) {
        return measureFont.stringWidth(text);
    }

    public final void reset() {
        glyphCache.clear();
    }

    final int charWidth(char c) {
        return font.charWidth(c);
    }

    final int height() {
        return font.getHeight();
    }

    final void drawChar(Graphics g, char c, int x, int y, int color) {
        // The colour is part of the key, so one character drawn in two colours is cached as two
        // images.
        String key = c + ":" + color;
        Image glyph = (Image) glyphCache.get(key);
        if (glyph == null) {
            // Image.createImage rejects a zero width, so a character with no width still gets a
            // 1-pixel image.
            int w = Math.max(1, font.charWidth(c));
            int h = font.getHeight();
            // The fill must differ from the text colour so the glyph's pixels can be told apart:
            // white behind black text, black behind any other.
            int back = (color & 0xffffff) == 0 ? 0xffffff : 0;
            Image canvas = Image.createImage(w, h);
            Graphics cg = canvas.getGraphics();
            cg.setColor(back);
            cg.fillRect(0, 0, w, h);
            cg.setFont(font);
            cg.setColor(color);
            cg.drawChar(c, 0, 0, 20);
            int[] rgb = new int[w * h];
            canvas.getRGB(rgb, 0, w, 0, 0, w, h);
            for (int i = 0; i < rgb.length; i++) {
                // Pixels left at the fill colour become fully transparent; every other pixel, edge
                // pixels included, is forced opaque.
                rgb[i] = (rgb[i] & 0xffffff) == back ? 0 : (rgb[i] | 0xff000000);
            }
            glyph = Image.createRGBImage(rgb, w, h, true);
            glyphCache.put(key, glyph);
        }
        g.drawImage(glyph, x, y, 20);
    }

    public final void drawText(Graphics g, String text, int x, int y, int w, int h, boolean wrap, int color) {
        drawText(g, text, x, y, w, h, wrap, color, 20);
    }

    /**
     * Draws text in the box from y down h pixels, wrapped to w when wrap is set; the anchor places
     * each line on x as Graphics.drawString does (LEFT, HCENTER or RIGHT). The first line is always
     * drawn.
     */
    public final void drawText(Graphics g, String text, int x, int y, int w, int h, boolean wrap, int color, int anchor) {
        String[] lines = wrap ? DrawUtil.wrap(text, font, w) : new String[] { text };
        int lineY = y;
        // Lines after the first are drawn only if they fit wholly inside y + h; the first is drawn
        // even when taller than h.
        for (int i = 0; i < lines.length && (i == 0 || lineY + font.getHeight() <= y + h); i++) {
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                // For example, a 40-pixel line centred on x = 120 starts at 100.
                lineX -= font.stringWidth(lines[i]) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lineX -= font.stringWidth(lines[i]);
            }
            for (int k = 0; k < lines[i].length(); k++) {
                char c = lines[i].charAt(k);
                drawChar(g, c, lineX, lineY, color);
                lineX += font.charWidth(c);
            }
            lineY += font.getHeight();
        }
    }
}
