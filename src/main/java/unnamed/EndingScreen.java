package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the ending text.
public final class EndingScreen {
    public boolean exitRequested;

    public final void render(Graphics g, int keys) {
    }
}
