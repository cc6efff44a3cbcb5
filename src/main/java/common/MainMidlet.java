/*
 * Starts the game canvas on its own thread as soon as the MIDlet is built. The first startApp
 * makes the canvas current, and later starts resume it through showNotify. Pauses call hideNotify,
 * and destroyApp ends the game.
 */
package common;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;
import unnamed.MainCanvas;

public class MainMidlet extends MIDlet {

    private MainCanvas canvas;
    private boolean started;
    private Display display = Display.getDisplay(this);

    public  MainMidlet() {
        canvas = new MainCanvas(this);
        Thread t = new Thread(canvas);
        t.start();
    }
    
    public void startApp() {
        // started tells a resume after a pause apart from the first start, so setCurrent runs only
        // once.
        if(started) {
            canvas.showNotify();
        } else {
            display.setCurrent(canvas);
            started = true;
        }
    }
    
    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean bln) {
        GameCore.exitGame();
        canvas = null;
    }
}
