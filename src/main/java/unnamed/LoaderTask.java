package unnamed;

/**
 * Runs the canvas's loading (records, settings) off the frame loop.
 */
public final class LoaderTask implements Runnable {
    private MainCanvas canvas;

    public LoaderTask(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        // initGame runs on the thread that runs this task, not in paint.
        canvas.initGame();
    }
}
