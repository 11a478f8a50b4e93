package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class SoundScreen implements Scene {
    /**
     * Horizontal jitter in pixels for the third icon, one step per drawn frame, looping after 12.
     */
    private int[] frameIndices = {
        0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1
    };
    private int frame;
    private boolean started;
    private int slideOffset = 50;
    private Image[] soundIcons;
    public SoundScreen() {
        SoundScreen sound = this;
        try {
            sound.soundIcons = new Image[3];
            sound.soundIcons[0] = Image.createImage("/sound0.png");
            sound.soundIcons[1] = Image.createImage("/sound1.png");
            sound.soundIcons[2] = Image.createImage("/sound2.png");
        } catch (Exception exception) {
        }
        Game.stage.display2.inputEnabled = true;
    }

    /**
     * Only the first choice counts; -7 clears returnToSound and resets the start mode, -6 sets it.
     */
    public final void handleKey(int keyCode) {
        if(started) {
            return;
        }
        switch(keyCode) {
        case -7: 
            Game.stage.returnToSound = false;
            Game.stage.node = SceneFactory.create();
            SceneFactory.startMode = 0;
            started  = true;
            return;
        case -6: 
            Game.stage.returnToSound = true;
            Game.stage.node = SceneFactory.create();
            started  = true;
            return;
        }
    }

    /**
     * After a choice the icons slide out, raising the fade timer by 10 each step, then the scene
     * switches to 2.
     */
    public final void update() {
        if(started && slideOffset < 50) {
            slideOffset += 10;
            Game.stage.display2.fadeTimer += 10;
            return;
        }
        if(started) {
            Game.stage.switchTo(2);
        }
    }

    public final void draw(Graphics gfx) {
        Game.stage.display2.drawBackdrop(gfx, 1);
        Game.stage.display2.setLayer(2);
        Game.stage.display2.drawIcon(gfx, -1, 2, slideOffset);
        Game.stage.display2.drawIcon(gfx, 6, -1, -slideOffset);
        if(!started && slideOffset > 0) {
            slideOffset -= 10;
        }
        gfx.drawImage(soundIcons[0], 160, 105, 33);
        gfx.drawImage(soundIcons[1], 160, 120, 3);
        gfx.drawImage(soundIcons[2], 160 + frameIndices[frame], 135, 3);
        frame++;
        if(frame >= frameIndices.length) {
            frame = 0;
        }
    }
}
