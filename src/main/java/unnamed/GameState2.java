package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the results screen and what it decides (story progress, arena trophies, next state).
public final class GameState2 {
    public boolean finished;

    public GameState2(boolean cleared, int time, int previousRecord, int[] bonusCounts, int score, byte rewardCar, GameState saveData) {
    }

    public GameState2(boolean cleared, int[] bonusCounts, int score, GameState saveData) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void confirm() {
    }
}
