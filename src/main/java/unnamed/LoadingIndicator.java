package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated indicator: the image "/name.png" is a strip of square frames side by side; each draw
 * shows the current frame and steps to the next.
 */
public final class LoadingIndicator {
    private Image strip;
    private int frameCount;
    private int state;

    public LoadingIndicator(String name) {
        strip = AssetStore.loadImage(name);
        // Frames are square, e.g. a 96 by 16 strip gives 6 frames.
        frameCount = strip.getWidth() / strip.getHeight();
    }

    /**
     * The state is a frame index, 0 to frameCount - 1.
     */
    public final void setState(int state) {
        this.state = state;
    }

    public final void draw(Graphics g, int x, int y) {
        int size = strip.getHeight();
        DrawUtil.drawClipped(g, x, y, strip, state * size, 0, size, size, 3);
        // Wraps back to the first frame after the last.
        state = (state + 1) % frameCount;
    }
}
