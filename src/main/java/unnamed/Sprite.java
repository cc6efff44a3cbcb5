package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * loopCount: -1 the action repeats for ever; 0 it plays once and holds its last frame; n > 0 it
 * repeats n more times.
 */
public abstract class Sprite {
    /**
     * A new sprite loops for ever until loopCount is changed.
     */
    public int loopCount = -1;

    /**
     * Chooses action n and restarts at its first frame.
     */
    public abstract void setAction(int action);

    public abstract void paint(Graphics g);
}
