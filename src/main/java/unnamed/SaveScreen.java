package unnamed;

import javax.microedition.lcdui.Image;

// Still lacks its images, sprites, keys and taps (continue or restart).
public final class SaveScreen {
    public Image background;
    public Image shade;
    public Image footerImage;
    public AnimSprite okButton;
    public boolean okPressed;
    public int selection;
    public AnimSprite leftCursor;
    public AnimSprite rightCursor;
    public int[][] optionPositions;
    public int flashTimer;
    public boolean finished;

    public final void handleKeys(int keys) {
    }

    public final void selectAtY(int y) {
    }
}
