package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the help pages.
public final class InfoScreen {
    public boolean finished;
    public boolean leftSoftActive;
    public boolean rightSoftActive;

    public InfoScreen(boolean inPause) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void handlePointer(int x, int y) {
    }
}
