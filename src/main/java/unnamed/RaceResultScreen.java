package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the car choice before a race.
public final class RaceResultScreen {
    public boolean finished;

    public RaceResultScreen(GameState saveData, boolean unused) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void onPointerPressed(int x, int y) {
    }
}
