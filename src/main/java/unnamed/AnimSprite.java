package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one action of a Model2: the action's frames are the model's frames from colors[action] up
 * to colors[action + 1]; each frame draws its pieces from the model's image sheets.
 */
public class AnimSprite extends Sprite {
    private Model2 model;
    private int action;
    public int posX;
    public int posY;
    public int frame;
    public int frameCount;

    public AnimSprite(Model2 model, int x, int y) {
        this.model = model;
        this.posX = x;
        this.posY = y;
        setAction(0);
    }

    /**
     * One of the shared arrow or soft-key models, its first action, at the screen's centre.
     */
    public static AnimSprite load(String anu, int loopCount) {
        // The model's frames come from the shared sheets, and the sprite is centred on the screen.
        AnimSprite sprite = new AnimSprite(ResourceLoader.loadModel(anu, true, ResourceLoader.sharedSheets), MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2);
        sprite.loopCount = loopCount;
        return sprite;
    }

    public void setAction(int action) {
        this.action = action;
        this.frame = 0;
        // The action must be below the last index of colors. For example, colors {0, 4, 9} gives
        // action 1 five frames, 4 to 8.
        this.frameCount = model.colors[action + 1] - model.colors[action];
    }

    public void paint(Graphics g) {
        draw(g, posX, posY);
    }

    public final void draw(Graphics g, int x, int y) {
        // This is the frame's index across the whole model, not within the action.
        int f = model.colors[action] + frame;
        int first = model.faceIndices[f];
        // Frame f draws its pieces faceIndices[f] up to faceIndices[f] + faceCounts[f] - 1.
        for (int p = first; p < first + model.faceCounts[f]; p++) {
            Image sheet = (Image) model.children.elementAt(model.vertexZ[p]);
            // A piece whose sheet is null is skipped, and the frame's other pieces are still
            // drawn.
            if (sheet != null) {
                // normals hold each piece's width and height in pairs, faceFlags its transform,
                // and vertexX/vertexY its offset from x, y. Anchor 20 is top-left.
                g.drawRegion(sheet, model.texU[p], model.texV[p], model.normals[p * 2], model.normals[p * 2 + 1], model.faceFlags[p], x + model.vertexX[p], y + model.vertexY[p], 20);
            }
        }
    }

    /**
     * One frame on; at the action's end loopCount decides whether it starts again.
     */
    public final void update() {
        // At the last frame, loopCount 0 holds the action there, a negative value repeats it
        // forever, and a positive one repeats it that many more times.
        if (frame < frameCount - 1) {
            frame++;
        } else if (loopCount != 0) {
            frame = 0;
            if (loopCount > 0) {
                loopCount--;
            }
        }
    }
}
