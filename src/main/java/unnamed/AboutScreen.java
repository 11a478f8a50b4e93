/*
 * Shows the MIDlet's name, vendor and version from its descriptor over backdrop 1, and goes back
 * to the menu (scene 3) after a key. handleKey only sets a flag, and update switches scenes on the
 * next frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Scene;

/**
 * About: the MIDlet's name, vendor and version from its descriptor; any key goes back to the
 * menu.
 */
public final class AboutScreen implements Scene {
    private static final String[] PROPERTIES = { "MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version" };
    private boolean leaving;

    public final void handleKey(int keyCode) {
        // 1000 is the release code GameCanvas sends, so only a press leaves this screen, not a
        // release.
        if(keyCode != 1000) {
            leaving = true;
        }
    }

    public final void update() {
        if(leaving) {
            GameManager.instance.switchScreen(3);
        }
    }

    public final void draw(Graphics gfx) {
        GameManager.instance.gameData.drawBackdrop(gfx, 1);
        gfx.setColor(0xffffff);
        for(int i = 0; i < PROPERTIES.length; i++) {
            // The rows are centred at x 160 and stacked one lineHeight apart from y 90.
            gfx.drawString(PROPERTIES[i] + ": " + GameManager.instance.midlet.getAppProperty(PROPERTIES[i]), 160, 90 + i * UiMetrics.lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        GameManager.instance.gameData.drawSoftKeys(gfx, -1, 1, 0);
    }
}
