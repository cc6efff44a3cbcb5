package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the sound option.
public final class ListScreen {
    public boolean finished;
    public boolean leftSoftActive;
    public boolean rightSoftActive;

    public ListScreen(boolean inPause) {
    }

    public final void paint(Graphics g, int keys) {
    }

    public final void handlePointer(int x, int y) {
    }
}
