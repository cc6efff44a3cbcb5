package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the achievements list.
public final class ModeMenuScreen {
    public boolean finished;

    public ModeMenuScreen(GameState saveData) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void onPointerPressed(int x, int y) {
    }
}
