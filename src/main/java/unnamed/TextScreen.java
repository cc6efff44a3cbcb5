package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the track's story text.
public final class TextScreen {
    public boolean exitRequested;

    public TextScreen(int track, GameState saveData) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void handlePointer(int y) {
    }
}
