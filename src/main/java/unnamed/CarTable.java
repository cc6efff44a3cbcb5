package unnamed;

import javax.microedition.lcdui.Graphics;

// Still lacks the garage: choosing a car and part and buying upgrades.
public final class CarTable {
    public static boolean done;
    public static int[][] partBonuses = new int[7][4];

    public CarTable(GameState saveData) {
    }

    public final void render(Graphics g, int keys) {
    }

    public final void onPointerPressed(int x, int y) {
    }
}
