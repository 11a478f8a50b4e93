/*
 * Shows a start picture with a blinking prompt, waits for a key, then flashes white and blinks the
 * prompt every other frame before calling switchScreen(3). draw drives it all: it sets timer to -1
 * on its second call, handleKey starts timer only while it is -1, and draw then advances timer
 * once per frame and switches at 20.
 */
package unnamed;

import J2ME.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene {
    private Image startImage;
    private Image promptImage;
    private int frameCount = 0;
    private int timer = -2;


    public SplashScreen() {
        GameManager.instance.sound.play(0);
        try {
            startImage = Image.createImage("/start.png");
            promptImage = Image.createImage("/renyijian.png");
        } catch (Exception e) {
        }
    }



    public final void update() {
    }




    public final void handleKey(int keyCode) {
        if (keyCode != 1000) {
            if (timer == -1) {
                timer = 0;
            }
        }
    }


    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.drawImage(startImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // timer is armed to -1 on the second draw, so keys on the first frame do nothing.
        if (frameCount == 1) {
            timer = -1;
        }

        frameCount++;

        if (timer < 0) {
            // While waiting, the prompt shows for 5 frames out of every 10.
            if (frameCount % 10 < 5) {
                g.drawImage(promptImage, 160, 213, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (timer % 2 == 0) {
            // Only timer 0 passes both checks, so the white flash lasts one frame.
            if (timer < 2) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 320, 240);
            }
            g.drawImage(promptImage, 160, 213, Graphics.HCENTER | Graphics.TOP);
            if (timer >= 20) {
                GameManager.instance.switchScreen(3);
            }
        }
        if (timer > -1) {
            timer++;
        }
    }
}
