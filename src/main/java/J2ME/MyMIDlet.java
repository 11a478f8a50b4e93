package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

/**
 * The first startApp call only obtains the display and builds the Game; later calls, after a
 * pause, reshow the existing canvas. Any exception during start ends the MIDlet.
 */
public class MyMIDlet extends MIDlet {
    public Display m_display;
    protected void startApp() {
        try {
            if(m_display == null) {
                m_display = Display.getDisplay(this);
                new Game(this);
                return;
            }
            m_display.setCurrent(Game.stage.canvas);
        } catch (Exception exception1) {
            destroyApp(false);
            notifyDestroyed();
        }
        
    }

    protected void pauseApp() {
        if(Game.stage.canvas != null) {
            Game.stage.canvas.hideNotify();
        }
    }

    protected void destroyApp(boolean flag) {}
}
