/*
 * Sound choice scene: the first press of -7 or -6 sets musicOn, builds the sound object and locks
 * the screen; update then slides the soft keys out and raises fadeTimer before switching to screen
 * 2. Three icons are drawn each frame, with the third shaken sideways by a cycle of offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class SoundScreen implements Scene {
    /**
     * Horizontal pixel shift of the third icon, one step per draw, repeating every 12 frames.
     */
    private int[] jitterOffsets = {
        0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1
    };
    private int frame;
    private boolean started;
    private int slideOffset = 50;
    private Image[] soundIcons;
    public SoundScreen() {
        try {
            // A failed load is ignored, which can leave array slots null.
            soundIcons = new Image[3];
            soundIcons[0] = Image.createImage("/sound0.png");
            soundIcons[1] = Image.createImage("/sound1.png");
            soundIcons[2] = Image.createImage("/sound2.png");
        } catch (Exception exception) {
        }
        GameManager.instance.gameData.inputEnabled = true;
    }

    /**
     * Only the first choice counts; -7 clears musicOn and resets the start mode, -6 sets it.
     */
    public final void handleKey(int keyCode) {
        if(started) {
            return;
        }
        switch(keyCode) {
        case -7: 
            GameManager.instance.musicOn = false;
            GameManager.instance.sound = SceneFactory.create();
            SceneFactory.startMode = 0;
            started  = true;
            return;
        case -6: 
            GameManager.instance.musicOn = true;
            GameManager.instance.sound = SceneFactory.create();
            started  = true;
            return;
        }
    }

    public final void update() {
        // Starting from slideOffset 0 this runs five times, moving the keys out to 50 and adding
        // 50 to fadeTimer in total.
        if(started && slideOffset < 50) {
            slideOffset += 10;
            GameManager.instance.gameData.fadeTimer += 10;
            return;
        }
        if(started) {
            // Called on every update once the slide-out is complete.
            GameManager.instance.switchScreen(2);
        }
    }

    public final void draw(Graphics gfx) {
        GameManager.instance.gameData.drawBackdrop(gfx, 1);
        GameManager.instance.gameData.setLayer(2);
        GameManager.instance.gameData.drawSoftKeys(gfx, -1, 2, slideOffset);
        GameManager.instance.gameData.drawSoftKeys(gfx, 6, -1, -slideOffset);
        if(!started && slideOffset > 0) {
            slideOffset -= 10;
        }
        gfx.drawImage(soundIcons[0], 160, 105, Graphics.HCENTER | Graphics.BOTTOM);
        gfx.drawImage(soundIcons[1], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        gfx.drawImage(soundIcons[2], 160 + jitterOffsets[frame], 135, Graphics.HCENTER | Graphics.VCENTER);
        frame++;
        if(frame >= jitterOffsets.length) {
            frame = 0;
        }
    }
}
