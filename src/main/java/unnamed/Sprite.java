package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from a sprite file beside its image. The file is text: one animation a
 * line, each frame six numbers (x y w h of its rectangle in the image, then the anchor x and y
 * inside that rectangle); lines starting with '#' are comments. A copy shares the loaded frames
 * and image and keeps its own position, animation and frame.
 */
public final class Sprite {
    private Image image;
    private int[][][] frames;
    private int x;
    private int y;
    private int anim;
    private int frame;

    public Sprite(String spriteFile, String imageFile) {
        try {
            image = Image.createImage(imageFile);
            InputStream in = getClass().getResourceAsStream(spriteFile);
            Vector anims = new Vector();
            Vector numbers = new Vector();
            int number = -1;
            boolean comment = false;
            for(int c = in.read(); ; c = in.read()) {
                if(c >= '0' && c <= '9' && !comment) {
                    number = (number < 0 ? 0 : number * 10) + c - '0';
                    continue;
                }
                if(number >= 0) {
                    numbers.addElement(new Integer(number));
                    number = -1;
                }
                if(c == '#') {
                    comment = true;
                }
                if(c == '\n' || c == -1) {
                    comment = false;
                    if(numbers.size() >= 6) {
                        int[][] animFrames = new int[numbers.size() / 6][6];
                        for(int j = 0; j < animFrames.length * 6; j++) {
                            animFrames[j / 6][j % 6] = ((Integer) numbers.elementAt(j)).intValue();
                        }
                        anims.addElement(animFrames);
                    }
                    numbers.removeAllElements();
                    if(c == -1) {
                        break;
                    }
                }
            }
            in.close();
            frames = new int[anims.size()][][];
            anims.copyInto(frames);
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("Sprite " + spriteFile + " Err");
        }
    }

    public Sprite(Sprite sprite) {
        image = sprite.image;
        frames = sprite.frames;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setX(int newX) {
        x = newX;
    }

    public final void setY(int newY) {
        y = newY;
    }

    public final int getAnim() {
        return anim;
    }

    public final void setAnim(int newAnim) {
        anim = newAnim;
        if(frame >= getFrameCount()) {
            frame = 0;
        }
    }

    public final int getAnimCount() {
        return frames.length;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int newFrame) {
        frame = newFrame;
    }

    public final int getFrameCount() {
        return frames[anim].length;
    }

    /**
     * Draws the current frame with its anchor at the sprite's position.
     */
    public final void draw(Graphics g) {
        int[] f = frames[anim][frame];
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x - f[4], y - f[5], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Steps to the next frame, looping to the first after the last.
     */
    public final void update() {
        frame++;
        if(frame >= getFrameCount()) {
            frame = 0;
        }
    }

    public final void release() {
        image = null;
    }

    public final void dispose() {
        frames = null;
    }
}
