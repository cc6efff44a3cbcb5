package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A screen that loads .anu models hands out their image sheets: ResourceLoader.loadModel asks for
 * sheet imageIndex of the named model, whole or cut to a region.
 */
public interface Screen {
    /**
     * loadModel uses only element 0. A null return stores the sheet as missing.
     */
    Image[] loadImages(String anu, int imageIndex, int flags);

    Image[] loadImages(String anu, int imageIndex, int x, int y, int w, int h, int flags);
}
