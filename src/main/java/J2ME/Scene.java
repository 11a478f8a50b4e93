package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * A scene of the program: GameCanvas sends it the keys (1000 when a key is released), calls
 * update once a frame and draw when it repaints.
 */
public interface Scene {
    void handleKey(int keyCode);

    void update();

    void draw(Graphics g);
}
