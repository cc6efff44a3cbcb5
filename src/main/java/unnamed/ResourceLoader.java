package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads .anu animation models and the image sheets they draw from.
 */
public final class ResourceLoader implements Screen {
    /**
     * Hands out the sheets of the models the screens share: the arrows and the soft keys.
     */
    static final Screen sharedSheets = new ResourceLoader();

    /**
     * The constructor is private, so sharedSheets is the only instance.
     */
    private ResourceLoader() {
    }

    /**
     * Each pair of mirrored models shares one sheet. Any other model gets null, which loadImages
     * passes on as a missing sheet.
     */
    private static String sharedSheet(String anu) {
        if (anu.equals("/arrow_left.anu") || anu.equals("/arrow_right.anu")) {
            return "/arrow.png";
        } else if (anu.equals("/arrow_up.anu") || anu.equals("/arrow_down.anu")) {
            return "/arrow_down.png";
        } else if (anu.equals("/UI_LeftSoft.anu") || anu.equals("/UI_RightSoft.anu")) {
            return "/UI_Module.png";
        }
        return null;
    }

    public final Image[] loadImages(String anu, int imageIndex, int flags) {
        // imageIndex is not used, so every sheet of these models is the same image.
        return loadImages(sharedSheet(anu));
    }

    public final Image[] loadImages(String anu, int imageIndex, int x, int y, int w, int h, int flags) {
        return loadImageRegion(sharedSheet(anu), x, y, w, h);
    }

    /**
     * Reads the .anu file and asks the screen for each sheet, whole (wholeSheets) or cut to its
     * sheetN region. The file is key=value: sheets (count), sheetN (x,y,w,h), frames (count),
     * frameN (pieces of 8 ints: sheet, source x, y, w, h, offset dx, dy from the sprite position,
     * transform), actions (the first frame of each action, then the frame count). In the model:
     * children the sheets; faceIndices/faceCounts each frame's pieces; vertexZ, texU, texV,
     * normals (w, h pairs), vertexX, vertexY, faceFlags the pieces; colors the actions.
     */
    public static Model2 loadModel(String anu, boolean wholeSheets, Screen screen) {
        ConfigFile cfg = new ConfigFile(anu);
        Model2 model = new Model2(false);
        int sheets = cfg.getInt("sheets");
        for (int i = 0; i < sheets; i++) {
            Image[] images;
            if (wholeSheets) {
                images = screen.loadImages(anu, i, 0);
            } else {
                int[] r = cfg.getInts("sheet" + i);
                images = screen.loadImages(anu, i, r[0], r[1], r[2], r[3], 0);
            }
            // A missing sheet is stored as null so the sheet numbers used by frame pieces stay
            // aligned with the file.
            model.children.addElement(images == null ? null : images[0]);
        }
        int frames = cfg.getInt("frames");
        int[][] pieces = new int[frames][];
        int total = 0;
        for (int f = 0; f < frames; f++) {
            pieces[f] = cfg.getInts("frame" + f);
            // Each frameN must hold a multiple of 8 ints. The copy loop below reads k + 7 for
            // every piece it starts.
            total += pieces[f].length / 8;
        }
        model.faceIndices = new int[frames];
        model.faceCounts = new short[frames];
        model.vertexX = new short[total];
        model.vertexY = new short[total];
        model.vertexZ = new short[total];
        model.texU = new int[total];
        model.texV = new int[total];
        // normals holds the w, h pair of each piece, at p * 2 and p * 2 + 1.
        model.normals = new short[total * 2];
        model.faceFlags = new short[total];
        int p = 0;
        for (int f = 0; f < frames; f++) {
            // faceIndices[f] is the first piece of frame f in the flat arrays. For frames of 3 and
            // 2 pieces, faceIndices is {0, 3} and faceCounts is {3, 2}.
            model.faceIndices[f] = p;
            model.faceCounts[f] = (short) (pieces[f].length / 8);
            for (int k = 0; k < pieces[f].length; k += 8, p++) {
                // Casting to short wraps values outside -32768..32767.
                model.vertexZ[p] = (short) pieces[f][k];
                model.texU[p] = pieces[f][k + 1];
                model.texV[p] = pieces[f][k + 2];
                model.normals[p * 2] = (short) pieces[f][k + 3];
                model.normals[p * 2 + 1] = (short) pieces[f][k + 4];
                model.vertexX[p] = (short) pieces[f][k + 5];
                model.vertexY[p] = (short) pieces[f][k + 6];
                model.faceFlags[p] = (short) pieces[f][k + 7];
            }
        }
        model.colors = cfg.getInts("actions");
        return model;
    }

    public static Image[] loadImages(String path) {
        if (path == null) {
            return null;
        }
        try {
            // A failed load is logged to errorLog and returns null instead of throwing.
            return new Image[] { Image.createImage(path) };
        } catch (Exception e) {
            GameCore.errorLog = GameCore.errorLog + "e=" + e.toString();
            return null;
        }
    }

    public static Image[] loadImageRegion(String path, int x, int y, int w, int h) {
        Image[] images = loadImages(path);
        if (images == null) {
            return null;
        }
        // The region must lie inside the image; otherwise Image.createImage throws
        // IllegalArgumentException, which is not caught here.
        return new Image[] { Image.createImage(images[0], x, y, w, h, 0) };
    }
}
