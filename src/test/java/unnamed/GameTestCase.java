/*
 * Base for the game's tests: boot builds one headless MicroEmulator per JVM, startGame clears the
 * record store and static game flags, and restart makes a fresh MyMIDlet and takes
 * GameManager.instance. Tests then alternate keys, handled on the emulator's event thread and
 * awaited with sync, with frames, which run update and paint on the test thread. toMenu, toPlay,
 * play and quickMenu chain these into longer flows. Private game state is read and written by
 * reflection through get and set.
 */
package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;
import J2ME.Scene;

/**
 * Starts the game, J2ME.MyMIDlet, on MicroEmulator's device without a window (record store in
 * memory, kept across restarts in one run), stops the canvas's own loop and runs its frames here:
 * update, then GameCanvas.paint into a 320x240 image. Keys go through MicroEmulator's display to
 * the canvas.
 */
public abstract class GameTestCase {
    /**
     * Set once by boot and kept for the JVM, so the in-memory record store outlives restart within
     * a run.
     */
    static Common common;
    /**
     * Filled by the platformRequest overrides below instead of opening anything; static, so
     * earlier tests' entries stay unless cleared.
     */
    static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by the notifyDestroyed override and never cleared, so tests look for their own
     * midlet.
     */
    static final List<MIDlet> destroyed = Collections.synchronizedList(new ArrayList<MIDlet>());
    protected MyMIDlet midlet;
    protected GameManager game;
    protected Image screen;

    /**
     * Returns at once after the first call, so the emulator is configured only once per JVM;
     * synchronized so two callers cannot both build it.
     */
    static synchronized void boot() {
        if (common != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        org.microemu.log.Logger.removeAllAppenders();
        final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return MyMIDlet.class.getResourceAsStream(name); }
            // Records the URL and answers false.
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
        };
        common = new Common(context) {
            public String getAppProperty(String key) {
                // Answers every key beginning "MIDlet-" with "test " plus the key, e.g. "test
                // MIDlet-Name"; other keys go to Common.
                return key.startsWith("MIDlet-") ? "test " + key : super.getAppProperty(key);
            }
            public void notifyDestroyed(MIDletContext c) {
                // Only records the MIDlet, so a test can see that the game asked to end.
                destroyed.add(c.getMIDlet());
            }
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
        };
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        common.initParams(new ArrayList<String>(), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    @Before
    public void startGame() throws Exception {
        boot();
        // Static game fields keep their values between tests in one JVM, so the save flags and
        // start mode are reset with the stores.
        MIDletBridge.getRecordStoreManager().deleteStores();
        GameScreen2.firstSlotSaved = false;
        GameScreen2.secondSlotSaved = false;
        SceneFactory.startMode = 1;
        restart();
    }

    /**
     * Starts the MIDlet anew, as the phone does: a new manager on the same record store.
     */
    protected void restart() throws Exception {
        // A fresh context is bound to this thread while the MIDlet is built and started, and
        // unbound in finally even when the start fails.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            midlet = new MyMIDlet();
            MIDletBridge.getMIDletAccess(midlet).startApp();
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        game = GameManager.instance;
        set(game.canvas, "running", Boolean.FALSE);
        // With the canvas's own loop stopped, frames is the only thing that advances the game;
        // sync first lets events queued by startApp run.
        sync();
        screen = Image.createImage(320, 240);
    }

    @After
    public void stopGame() throws Exception {
        // SaveTest calls this itself before restart and JUnit calls it again afterwards; this
        // check decides whether destroyApp runs.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    protected Scene scene() throws Exception {
        // Null when the canvas has no screen; tests read that as the game having ended.
        return (Boolean) get(game.canvas, "hasScreen") ? (Scene) get(game.canvas, "screen") : null;
    }

    /**
     * n frames of GameCanvas.run: the scene's update unless the pause overlay shows, then paint.
     */
    protected void frames(int n) throws Exception {
        // paint is not public, so it is called by reflection into the same screen image each
        // frame, which keeps the last frame there for pixel checks.
        Method paint = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        for (int i = 0; i < n; i++) {
            Scene scene = scene();
            if (scene != null && !(Boolean) get(game.canvas, "showingPause")) {
                scene.update();
            }
            try {
                paint.invoke(game.canvas, screen.getGraphics());
            } catch (InvocationTargetException e) {
                // Unwraps the reflective call so an assertion or exception raised in paint reaches
                // the test as itself.
                throw (Exception) e.getCause();
            }
        }
    }

    /**
     * Frames until the condition holds, at most max; fails past it.
     */
    protected void framesUntil(int max, Condition condition) throws Exception {
        // Checks before each frame, so a condition already true costs no frame; with max 40 at
        // most 40 frames run, and the condition is checked once more after the last.
        for (int i = 0; i < max; i++) {
            if (condition.holds()) {
                return;
            }
            frames(1);
        }
        if (!condition.holds()) {
            throw new AssertionError("not reached in " + max + " frames");
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected void press(int key) throws Exception {
        // Each key waits for the event thread, so the canvas has handled it before the test goes
        // on; no frame runs between press and release.
        display().keyPressed(key);
        sync();
    }

    protected void release(int key) throws Exception {
        display().keyReleased(key);
        sync();
    }

    protected void tap(int key) throws Exception {
        press(key);
        release(key);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits until the MIDlet's event thread has handled what is queued.
     */
    protected void sync() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opening means those were
        // handled; ten seconds without it fails the test.
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not answer");
        }
    }

    /**
     * From the sound question (music on) through the splash to the menu.
     */
    protected void toMenu() throws Exception {
        // Key -6 answers with music on; -5 then leaves the splash.
        tap(-6);
        frames(8);
        tap(-5);
        framesUntil(40, new Condition() {
            public boolean holds() throws Exception {
                return scene() instanceof MenuScreen;
            }
        });
        // Menu keys are ignored while gameData.fadeTimer runs (MenuScreenTest); these frames come
        // before the caller's first key.
        frames(6);
    }

    /**
     * From the menu's story entry (or continue) through loading and the story text into play.
     */
    protected GameScreen toPlay() throws Exception {
        framesUntil(40, new Condition() {
            public boolean holds() throws Exception {
                return scene() instanceof GameScreen;
            }
        });
        framesUntil(60, new Condition() {
            public boolean holds() {
                return game.gameData.loadProgress >= 100;
            }
        });
        // After loading, -5 opens the story text and -7 skips it into play (PlayScreenTest).
        tap(-5);
        tap(-7);
        frames(3);
        return game.gameScreen;
    }

    /**
     * A new story, played from the menu up to the hero standing in the first map.
     */
    protected GameScreen play() throws Exception {
        toMenu();
        // The menu opens on row 0, so -5 starts the story.
        tap(-5);
        final GameScreen play = toPlay();
        framesUntil(60, new Condition() {
            public boolean holds() {
                return !play.transitioning && play.state == 1 && game.gameData.player.actionState == 5;
            }
        });
        return play;
    }

    /**
     * Puts the hero's feet at a map x on the floor it stands on, the camera following as the game's.
     */
    protected void placeHero(int feetX) {
        Hero hero = game.gameData.player;
        // Keeps the hero 64 pixels into the view, clamped to the map: feetX 128 gives worldX 64,
        // localX 64; feetX 32 gives worldX 0, localX 32.
        hero.worldX = Math.max(0, Math.min(feetX - 64, GameScreen2.mapWidth - 128));
        hero.localX = feetX - hero.worldX;
    }

    /**
     * In play: opens the quick menu and takes a row.
     */
    protected void quickMenu(int row) throws Exception {
        tap(-7);
        frames(8);
        // Rows count from 0: each -2 moves one row down before -5 takes it.
        for (int i = 0; i < row; i++) {
            tap(-2);
        }
        tap(-5);
        frames(8);
    }
}
