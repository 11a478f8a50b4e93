package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

/**
 * Settings: the left soft key turns the music on and the right one off, the switch that the sound
 * question sets; then the scene goes back where it was opened from (sceneState).
 */
public final class SettingsScreen implements Scene {
    private boolean chosen;
    private Image[] soundIcons;

    public SettingsScreen() {
        try {
            soundIcons = new Image[2];
            soundIcons[0] = Image.createImage("/sound0.png");
            soundIcons[1] = Image.createImage("/sound1.png");
        } catch (Exception exception) {
        }
    }

    public final void handleKey(int keyCode) {
        switch(keyCode) {
        case -6:
            GameManager.instance.musicOn = true;
            SceneFactory.startMode = 1;
            GameManager.instance.sound.play(GameManager.instance.sound.track);
            chosen = true;
            return;
        case -7:
            GameManager.instance.musicOn = false;
            SceneFactory.startMode = 0;
            GameManager.instance.sound.pause();
            chosen = true;
            return;
        }
    }

    public final void update() {
        if(chosen) {
            GameManager.instance.switchScreen(GameManager.instance.sceneState == 1 ? 7 : 3);
        }
    }

    public final void draw(Graphics gfx) {
        GameManager.instance.gameData.drawBackdrop(gfx, 1);
        GameManager.instance.gameData.drawSoftKeys(gfx, 6, 2, 0);
        gfx.drawImage(soundIcons[0], 160, 105, Graphics.HCENTER | Graphics.BOTTOM);
        gfx.drawImage(soundIcons[1], 160, 120, Graphics.HCENTER | Graphics.VCENTER);
    }
}
