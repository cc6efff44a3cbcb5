/*
 * Queues dialogue pages and reveals them character by character. addText wraps text to boxWidth
 * and groups the lines into pages that fit boxHeight. Each page is stored in three parallel
 * vectors: speaker name, text and portrait. draw and isComplete work from lines, currentLine,
 * revealLine and revealChar, package fields that this class reads but never assigns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{
    Vector names = new Vector();
    Vector texts = new Vector();
    private Vector portraits = new Vector();
    private int lineCount;
    int currentLine;
    private int boxHeight = 90;
    int revealLine;
    int revealChar;
    String caption = "";
    String[] lines;
    int pending;
    public int boxWidth = 110;
    private Font font = Font.getFont(0, 1, 8);
    public boolean finished;

    public MessageBox() {
        lineCount = 0;
        if(MainCanvas.screenWidth == 360) {
            boxWidth = 160;
        }
    }

    public final void release() {
        portraits = null;
        System.gc();
    }

    public final void addText(String name, String text, Image portrait) {
        text = DrawUtil.replace(text, "\u2026", "\u3002\u3002");
        int wrapWidth = boxWidth;
        // Lines per page. For example, a 16 px font gives (90 - 10) / 16 = 5.
        int numLines = (boxHeight - 10) / font.getHeight();
        String[] wrapped = wrapText(text, wrapWidth);
        // Page count rounded up, so 12 wrapped lines at 5 per page give 3 pages.
        int lineAlloc = DrawUtil.ceilDiv(wrapped.length, numLines);
        // group the wrapped lines into pages of numLines lines each
        String[] sorted = new String[lineAlloc];
        for(int i = 0; i < sorted.length; i++) {
            sorted[i] = "";
            // Joins up to numLines wrapped lines with "\n", adding no separator before a page's
            // first line.
            for(int j = (i * numLines); j < (i * numLines) + numLines && j < wrapped.length; j++)
				sorted[i] = (new StringBuffer()).append(sorted[i]).append(j > i * numLines ? "\n" : "").append(wrapped[j]).toString();

        }
        wrapped = sorted;
        for(int k = 0; k < wrapped.length; k++) {
            lineCount++;
            names.addElement(name);
            texts.addElement(wrapped[k]);
            // A null portrait is replaced by the placeholder image once, and that same image is
            // reused for the remaining pages.
            if(portrait == null) {
                portrait = AssetStore.loadImage("alpha_dot");
            }
            portraits.addElement(portrait);
        }
    }

    public final boolean isComplete() {
        if(lines == null) {
            return false;
        }
        // Complete only on the last queued page (lineCount - 1), once revealLine has passed its
        // final line.
        if(lineCount - 1 == currentLine)
        {
            return revealLine >= lines.length;
        } else
        {
            return false;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        int lineHeight = font.getHeight();
        g.setFont(font);
        for(int lineIdx = 0; lineIdx < lines.length; lineIdx++)
        {
            if(lineIdx > revealLine)
            {
                continue;
            }
            for(int charIdx = 0; charIdx < lines[lineIdx].length(); charIdx++)
            {
                // Uses the length of the first line as the row stride to turn (line, char) into
                // one position. A character is drawn only if its position is not beyond the reveal
                // cursor.
                if((lineIdx * lines[0].length()) + charIdx <= (revealLine * lines[0].length()) + revealChar)
                {
                    String s = lines[lineIdx].substring(charIdx, charIdx + 1);
                    // The x offset assumes every character has this character's width. Characters
                    // with a code below '9' have their offset doubled.
                    int ofsX = font.stringWidth(s) * charIdx;
                    if(s.charAt(0) < '9')
                    {
                        ofsX <<= 1;
                    }
                    g.drawString(s, x + ofsX, y + lineHeight * lineIdx, 20);
                }
            }

        }

    }


    /**
     * Grows a segment from segStart one character at a time. When the segment becomes wider than
     * width, the end steps back one character. A line is cut once the width is reached or a "\n"
     * follows, and the newline itself is skipped.
     */
    public final String[] wrapText(String text, int width)
    {
        Vector vector = new Vector();
        int currentWidth = 0;
        boolean flag = false;
        int segStart = 0;
        int segLen = 0;
        for(; segLen <= text.length(); segLen++)
        {
            currentWidth = font.stringWidth(text.substring(segStart, segLen));
            if(currentWidth > width)
            {
                segLen--;
            }
            if(segLen < text.length())
            {
                flag = text.substring(segLen, segLen + 1).equals("\n");
            }
            if(currentWidth >= width || flag)
            {
                vector.addElement(text.substring(segStart, segLen));
                segStart = segLen;
            }
            if(flag)
            {
                segStart++;
            }
        }

        // After the loop, segLen - 1 is the end of the text. The leftover segment is added only if
        // it is non-empty and the last measured width stayed below width.
        if(currentWidth < width && segLen > segStart + 1)
        {
            vector.addElement(text.substring(segStart, segLen - 1));
        }
        String lines[] = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
}
