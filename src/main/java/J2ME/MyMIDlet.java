/*
 * Lifecycle entry point: the first startApp call gets the Display and builds the GameManager,
 * later calls show the manager's canvas, and pauseApp lets the canvas show its pause overlay and
 * pause the sound.
 */
package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameManager;

public class MyMIDlet extends MIDlet {
    public Display m_display;
    protected void startApp() {
        try {
            if(m_display == null) {
                m_display = Display.getDisplay(this);
                new GameManager(this);
                return;
            }
            // Reached only on later calls, such as a resume after pauseApp, when the canvas
            // already exists.
            m_display.setCurrent(GameManager.instance.canvas);
        } catch (Exception exception) {
            // Any exception during start shuts the MIDlet down.
            destroyApp(false);
            notifyDestroyed();
        }
        
    }

    protected void pauseApp() {
        if(GameManager.instance.canvas != null) {
            GameManager.instance.canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {}
}
