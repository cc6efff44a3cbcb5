package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the story's opening dialogue.
public final class DialogScreen {
    public boolean finished;

    public DialogScreen(GameState saveData) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void confirm() {
    }
}
