package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameManager;
import unnamed.SceneFactory;
import unnamed.UiMetrics;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running    = true;
    private volatile boolean paused = false;
    private long    frameStart = 0L;
    private long    frameEnd   = 0L;
    private long    elapsed      = 0L;
    private long    sleepTime   = 0L;
    private Scene   screen;
    private boolean hasScreen;
    private boolean showingPause;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final synchronized void setScreen(Scene scene) {
        if(scene != null) {
            screen = scene;
            hasScreen = true;
            return;
        }
        hasScreen = false;
    }

    protected final void paint(Graphics gfx) {
        if(!hasScreen) {
            return;
        }
        gfx.setFont(UiMetrics.font);
        screen.draw(gfx);
        // The pause overlay covers a fixed 320x240 area over the scene and waits for any key.
        if(showingPause) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 320, 240);
            gfx.setColor(16777215);
            gfx.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed\u6e38\u620f", 160, 90, Graphics.HCENTER | Graphics.TOP);
        }
    }

    protected final void keyPressed(int keyCode) {
        if(!hasScreen) {
            return;
        }
        // While the overlay shows, any nonzero key only dismisses it and, if musicOn is set,
        // rebuilds and re-starts the sound; the key never reaches the scene.
        if(showingPause) {
            if(keyCode != 0) {
                paused = false;
                showingPause = false;
                if(GameManager.instance.musicOn) {
                    GameManager.instance.sound = SceneFactory.create();
                    GameManager.instance.sound.play(GameManager.instance.sound.track);
                }
            }
            return;
        }
        screen.handleKey(keyCode);
    }

    // 1000 tells the scene that the key was released
    protected final void keyReleased(int keyCode) {
        if(hasScreen) {
            screen.handleKey(1000);
        }
    }

    public final void pointerPressed(int x, int y) {}

    /**
     * Unlike keyReleased this does not check hasScreen, so screen must already be set.
     */
    public final void pointerReleased(int x, int y) {
        screen.handleKey(1000);
    }

    public final void run() {
        while(running) {
            try {
                // While paused the loop spins without sleeping until showNotify or a key clears
                // the flag.
                if(!paused) {
                    frameStart = System.currentTimeMillis();
                    if(hasScreen && !showingPause) {
                        screen.update();
                    }
                    if(running && isShown()) {
                        repaint();
                    }
                    frameEnd   = System.currentTimeMillis();
                    elapsed    = frameEnd - frameStart;
                    // Frame pacing: the budget is UiMetrics.frameTime ms minus the time
                    // spent, but never under 3 ms, so the loop always yields to other threads.
                    sleepTime  = UiMetrics.frameTime - elapsed;
                    if(sleepTime < 3L) {
                        sleepTime = 3L;
                    }
                    Thread.sleep(sleepTime);
                }
            } catch (Exception exception) {
                System.out.println(getClass().getName());
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows the overlay first and then stops updates and pauses the sound.
     */
    protected final void hideNotify() {
        showingPause = true;
        repaint();
        paused = true;
        GameManager.instance.sound.pause();
    }

    protected final void showNotify() {
        paused = false;
    }
}
