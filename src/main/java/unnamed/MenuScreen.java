/*
 * Main menu scene driven by the canvas loop. handleKey only records intent in flags and in the
 * shared gameData fields. draw animates the title slide, the panel opening and closing and the
 * scrolling list, and also advances menuIndex when a scroll finishes. update acts on the chosen
 * entry only after draw has closed the panel and set ready, so a confirm takes several frames:
 * confirmPressed shrinks the panel, ready follows, update slides the title out and then switches
 * screen or exits.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class MenuScreen implements Scene {
    /**
     * Set on confirm; makes update run its slide-out and action, and stops draw from sliding the
     * title in.
     */
    private boolean selecting;
    /**
     * 50 is fully out, 0 fully in; draw lowers it by 10 per frame (five frames to 0) and update
     * raises it back while selecting.
     */
    private int slideOffset   = 50;
    private Image titleImage;
    /**
     * Half the panel's height around y 170; grows by 2 per frame to 30 and shrinks by 3 once
     * confirmPressed is set.
     */
    private int panelHeight    = 0;
    /**
     * Vertical shift of the list during a scroll, from 0 toward +20 or -20, reset to 0 when the
     * step completes.
     */
    private int scrollOffset;
    /**
     * Only one of upPressed and downPressed is set at a time, because handleKey refuses the second
     * while the first is active.
     */
    private boolean upPressed;
    private boolean downPressed;
    public boolean confirmPressed;
    /**
     * Set by draw once the closing panel has reached zero height; update waits for it.
     */
    public boolean ready;

    public MenuScreen() {
      
            try {
            this.titleImage = Image.createImage("/menu/biaoti.png");
            Image.createImage("/logo/tuichu.png");
        } catch (Exception exception) {
            System.out.println("menu  Err");
        }
        // Resets shared state for the menu; fadeTimer at 40 keeps handleKey ignoring keys while it
        // stays positive.
        GameManager.instance.sceneState = 0;
        GameManager.instance.gameData.inputEnabled = true;
        GameManager.instance.gameData.fadeTimer = 40;
    }

    public final void handleKey(int keyCode) {
        // Keys are dropped entirely while the fade runs, so no scroll or confirm can start during
        // it.
        if(GameManager.instance.gameData.fadeTimer > 0) {
            return;
        }
        switch(keyCode) {
        default:
            break;

        // In the submenu subIndex is capped at 1 and choice moves with it; in the main list this
        // only starts a downward scroll for draw to finish.
        case -2:
            if(GameManager.instance.gameData.inSubMenu) {
                if(GameManager.instance.gameData.subIndex < 1) {
                    GameManager.instance.gameData.subIndex++;
                    GameManager.instance.gameData.choice++;
                }
            } else if(!upPressed) {
                downPressed = true;
            }
            break;

        // Mirror of the case above: subIndex stops at 0, and an upward scroll starts only when no
        // downward one is running.
        case -1:
            if(GameManager.instance.gameData.inSubMenu) {
                if(GameManager.instance.gameData.subIndex > 0) {
                    GameManager.instance.gameData.subIndex--;
                    GameManager.instance.gameData.choice--;
                }
            } else if(!downPressed) {
                upPressed = true;
            }
            break;

        case -3:
        case Canvas.KEY_NUM4:
            if(!GameManager.instance.gameData.inSubMenu) {
            }
            break;

        case -4:
        case Canvas.KEY_NUM6:
            if(!GameManager.instance.gameData.inSubMenu) {
            }
            break;

        // Menu index 1 opens the two-entry submenu instead of confirming; in the submenu an entry
        // is taken only when its static saved flag is set.
        case Canvas.KEY_NUM5:
        case -5:
        case -6:
            if(!GameManager.instance.gameData.inSubMenu) {
                if(GameManager.instance.gameData.menuIndex == 1) {
                    GameManager.instance.gameData.inSubMenu = true;
                } else {
                    confirmPressed = true;
                    selecting      = true;
                }
                
            } else if(GameManager.instance.gameData.subIndex == 0 && GameScreen2.firstSlotSaved) {
                GameManager.instance.gameData.choice   = 0;
                GameManager.instance.gameData.confirmed = true;
                GameManager.instance.gameData.leaving   = true;
                selecting      = true;
                confirmPressed = true;
            } else if(GameManager.instance.gameData.subIndex == 1 && GameScreen2.secondSlotSaved) {
                GameManager.instance.gameData.choice   = 1;
                GameManager.instance.gameData.confirmed = true;
                GameManager.instance.gameData.leaving   = true;
                selecting      = true;
                confirmPressed = true;
            }
            break;

        case -7:
            // In the submenu this only sets confirmed; nothing happens in the main list.
            if(GameManager.instance.gameData.inSubMenu) {
                GameManager.instance.gameData.confirmed = true;
                
            }
            break;
        }
        
    }

    public final void update() {
        // Idle until a confirm; after that each frame first slides the title out by 10 until
        // slideOffset is 50.
        if(!selecting) {
            return;
        }
        if(slideOffset < 50) {
            slideOffset += 10;
            return;
        }
        // Waits until draw has closed the panel; a submenu that is still open also blocks the
        // action.
        if(GameManager.instance.gameData.inSubMenu || !ready) {
            return;
        }
        // Cleared before acting so the chosen entry is handled once, even though the screen switch
        // happens in the same call.
        selecting = false;
        switch(GameManager.instance.gameData.menuIndex) {
        case 0:
            GameManager.instance.sceneState = 1;
            GameManager.instance.gameData.sceneType    = 0;
            GameManager.instance.gameData.mapIndex = 0;
            GameManager.instance.gameData.subState = 0;
            GameManager.instance.switchScreen(7);
            return;

        case 1:
            // Loads the save slot picked in the submenu (choice 0 or 1), then resets choice before
            // moving on.
            GameManager.instance.gameData.loadSaveData(GameManager.instance.gameData.choice);
            GameManager.instance.sceneState = 1;
            GameManager.instance.gameData.modeFlag = 0;
            GameManager.instance.gameData.choice   = 0;
            GameManager.instance.switchScreen(7);
            return;

        case 2:
            // Any exception from the platform request is ignored so the exit below still runs.
            try {
                GameManager.instance.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (Exception exception) {}
            GameManager.instance.sound.pause();
            // With no screen set, the canvas skips painting and key handling while the MIDlet is
            // shutting down.
            GameManager.instance.canvas.setScreen(null);
            GameManager.instance.midlet.notifyDestroyed();
            return;

        // Entries 3 and 4 also reset sceneState to 0; entries 5 and 6 switch screens without
        // touching it.
        case 3:
            GameManager.instance.sceneState = 0;
            GameManager.instance.switchScreen(6);
            return;

        case 4:
            GameManager.instance.sceneState = 0;
            GameManager.instance.switchScreen(4);
            return;

        case 5:
            GameManager.instance.switchScreen(5);
            return;

        case 6:
            GameManager.instance.switchScreen(12);
            return;
        }
    }

    public final void draw(Graphics gfx) {
        GameManager.instance.gameData.drawBackdrop(gfx, 1);
        boolean scrolling = false;
        boolean highlight = true;

        gfx.setColor(0x1d1911);
        // Outer rectangle is 2 px larger on each side than the black inner one, giving a border;
        // both are centred on y 170.
        gfx.fillRect(10, 170 - this.panelHeight - 2, 300, (this.panelHeight << 1) + 4);
        gfx.setColor(0);
        gfx.fillRect(10, 170 - this.panelHeight, 300, this.panelHeight << 1);
        // While the panel grows, a confirm also makes the shrink below apply in the same frame.
        if(!this.confirmPressed && this.panelHeight < 30) {
            this.panelHeight += 2;
        }
        // Shrinking by 3 from 30 reaches 0 after ten frames; from a value not divisible by 3 it
        // passes below 0, and ready is set on the next frame either way.
        if(this.confirmPressed && this.panelHeight > 0) {
            this.panelHeight -= 3;
        } else if(this.confirmPressed) {
            this.ready = true;
        }
         // Clip spans y 142 to 198, so the rows at 150, 170 and 190 show fully and the rows at 130
         // and 210 appear only as they scroll in.
         gfx.setClip(10, 142, 300, 56);
        
        // Both scroll blocks turn off the highlight for the frame, so no entry is drawn as
        // selected while the list moves.
        if(this.upPressed) {
            scrolling = true;
            highlight = false;
            this.scrollOffset += 2;
            // At 2 px per frame the offset passes 20 on the eleventh frame, when menuIndex steps
            // back one and wraps from -1 to the last entry.
            if(this.scrollOffset > 20) {
                this.scrollOffset = 0;
                GameManager.instance.gameData.menuIndex--;
                if(GameManager.instance.gameData.menuIndex < 0) {
                    GameManager.instance.gameData.menuIndex = GameManager.instance.gameData.menuImages.length - 1;
                }
                this.upPressed = false;
            }
        }
        if(this.downPressed) {
            scrolling = true;
            highlight = false;
            this.scrollOffset -= 2;
            if(-1 * this.scrollOffset > 20) {
                this.scrollOffset = 0;
                GameManager.instance.gameData.menuIndex++;
                // The downward wrap compares against 6 and not the array length, so menuIndex goes
                // from 6 back to 0.
                if(GameManager.instance.gameData.menuIndex > 6) {
                    GameManager.instance.gameData.menuIndex = 0;
                }
                this.downPressed = false;
            }
        }
        // Entries appear only once the panel is fully open.
        if(this.panelHeight >= 30) {
            // Second index of menuImages picks the look: 0 for the selected entry, 1 for the
            // others.
            if(GameManager.instance.gameData.menuIndex == 0) {
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 2][1], 160, 130 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 1][1], 160, 150 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                // Index 0 sits at y 170 with entries 1 and 2 below it, and the last two entries
                // fill the rows above.
                for(int i = 0; i < 3; i++) {
                    int state = 1;
                    if(i == GameManager.instance.gameData.menuIndex && highlight) {
                        state = 0;
                    }
                    gfx.drawImage(GameManager.instance.gameData.menuImages[i][state], 160, 170 + i * 20 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if(GameManager.instance.gameData.menuIndex > 0 && GameManager.instance.gameData.menuIndex < GameManager.instance.gameData.menuImages.length - 1) {
                // With four or fewer entries twoAbove and twoBelow can overlap the shown rows.
                int twoAbove;
                // Example with 7 entries: menuIndex 1 gives twoAbove -1, wrapped to 6, so the rows
                // are 6, 0, 1, 2, 3; menuIndex 5 gives twoBelow 7, wrapped to 0, so the rows are
                // 3, 4, 5, 6, 0.
                if((twoAbove = GameManager.instance.gameData.menuIndex - 2) < 0) {
                    twoAbove = GameManager.instance.gameData.menuImages.length - 1;
                }
                int twoBelow;
                if((twoBelow = GameManager.instance.gameData.menuIndex + 2) > GameManager.instance.gameData.menuImages.length - 1) {
                    twoBelow = 0;
                }
                gfx.drawImage(GameManager.instance.gameData.menuImages[twoAbove][1], 160, 130 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuIndex - 1][1], 160, 150 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuIndex][scrolling ? 1 : 0], 160, 170 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuIndex + 1][1], 160, 190 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[twoBelow][1], 160, 210 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // Reached for the last index: the three final entries end at y 170 and entries 0
                // and 1 wrap in below.
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 3][1], 160, 130 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 2][1], 160, 150 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 1][scrolling ? 1 : 0], 160, 170 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[0][1], 160, 190 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
                gfx.drawImage(GameManager.instance.gameData.menuImages[1][1], 160, 210 + this.scrollOffset, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
         // Clip is reset to the full 320 by 240 screen so the title and soft keys are not cut off
         // by the list clip.
         gfx.setClip(0, 0, 320, 240);
         // Title y is 20 minus twice slideOffset, so it moves from -80 to 20 as the offset falls
         // from 50 to 0.
         gfx.drawImage(this.titleImage, 160, 20 - (slideOffset << 1), Graphics.HCENTER | Graphics.TOP);
        GameManager.instance.gameData.drawSaveSlots(gfx);
        GameManager.instance.gameData.setLayer(0);
        GameManager.instance.gameData.drawSoftKeys(gfx, 0, -1, -slideOffset);
        // The slide-in lives in draw, the slide-out in update; selecting decides which one runs.
        if(!selecting && slideOffset > 0) {
            slideOffset -= 10;
        }
    }
}
