package unnamed;

import J2ME.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene {
    private Image startImage;
    private Image reniyijianImage;
    private int s = 0;
    private int timer = -2;


    /**
     * Starts sound 0 at once; image load failures are swallowed.
     */
    public SplashScreen() {
        GameManager.instance.sound.play(0);
        try {
            startImage = Image.createImage("/start.png");
            reniyijianImage = Image.createImage("/renyijian.png");
        } catch (Exception e) {
        }
    }



    public final void update() {
    }




    /**
     * Code 1000 is ignored; other keys start the countdown only after the first frame.
     */
    public final void handleKey(int i) {
        if (i != 1000) {
            if (timer == -1) {
                timer = 0;
            }
        }
    }


    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.drawImage(startImage, 0, 0, 20);
        // timer is armed to -1 on the second paint, so keys on the first frame do nothing.
        if (s == 1) {
            timer = -1;
        }

        s++;

        if (timer < 0) {
            // Prompt blinks: shown 5 of every 10 frames while waiting.
            if (s % 10 < 5) {
                g.drawImage(reniyijianImage, 160, 213, 17);
            }
        } else if (timer % 2 == 0) {
            if (timer < 2) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 320, 240);
            }
            g.drawImage(reniyijianImage, 160, 213, 17);
            if (timer >= 20) {
                GameManager.instance.switchScreen(3);
            }
        }
        if (timer > -1) {
            timer++;
        }
    }
}
