package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the death arena's opponents.
public final class CreditsScreen {
    public boolean exitRequested;

    public CreditsScreen(GameState saveData) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void onPointerPressed(int x, int y) {
    }
}
