package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

public final class MenuScreen implements Scene {
    private boolean selecting;
    private int slideOffset   = 50;
    private Image titleImage;
    private int panelHeight    = 0;
    private int scrollOffset;
    private boolean upPressed;
    private boolean downPressed;
    public boolean confirmPressed;
    public boolean ready;

    public MenuScreen() {
        MenuScreen menu = this;
      
            try {
            menu.titleImage = Image.createImage("/menu/biaoti.png");
            Image.createImage("/logo/tuichu.png");
        } catch (Exception exception) {
            System.out.println("menu  Err");
        }
        GameManager.instance.sceneState = 0;
        GameManager.instance.gameData.inputEnabled = true;
        GameManager.instance.gameData.fadeTimer = 40;
    }

    /**
     * Keys are ignored until the fade timer set by the constructor reaches zero.
     */
    public final void handleKey(int keyCode) {
        if(GameManager.instance.gameData.fadeTimer > 0) {
            return;
        }
        switch(keyCode) {
        default:
            break;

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
        case 52: //'4'
            if(!GameManager.instance.gameData.inSubMenu) {
            }
            break;

        case -4:
        case 54: // '6'
            if(!GameManager.instance.gameData.inSubMenu) {
            }
            break;

        // Menu index 1 opens the two-entry submenu instead of confirming; in the submenu an entry
        // is taken only when its static enabled flag is set.
        case 53: // '5'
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
            if(GameManager.instance.gameData.inSubMenu) {
                GameManager.instance.gameData.confirmed = true;
                
            }
            break;
        }
        
    }

    /**
     * Waits for the title to slide back in and for draw to collapse the panel and set ready before
     * acting on menuIndex.
     */
    public final void update() {
        if(!selecting) {
            return;
        }
        if(slideOffset < 50) {
            slideOffset += 10;
            return;
        }
        if(GameManager.instance.gameData.inSubMenu || !ready) {
            return;
        }
        selecting = false;
        switch(GameManager.instance.gameData.menuIndex) {
        case 0:
            GameManager.instance.sceneState = 1;
            GameManager.instance.gameData.sceneType    = 0;
            GameManager.instance.gameData.subMode = 0;
            GameManager.instance.gameData.subState = 0;
            GameManager.instance.switchScreen(7);
            return;

        case 1:
            GameManager.instance.gameData.loadSaveData(GameManager.instance.gameData.choice);
            GameManager.instance.sceneState = 1;
            GameManager.instance.gameData.modeFlag = 0;
            GameManager.instance.gameData.choice   = 0;
            GameManager.instance.switchScreen(7);
            return;

        case 2:
            try {
                GameManager.instance.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (Exception exception) {}
            GameManager.instance.sound.pause();
            GameManager.instance.canvas.setScreen(null);
            GameManager.instance.midlet.notifyDestroyed();
            return;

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
        Graphics g  = gfx;
        MenuScreen menu   = this;
        boolean textNormal = false;
        boolean textBlur   = true;

        g.setColor(0x1d1911);
        // The panel is centred on y=170 and 2*panelHeight tall, with a 2-pixel border drawn first;
        // it grows by 2 per frame up to 30 and shrinks by 3 after confirm.
        g.fillRect(10, 170 - menu.panelHeight - 2, 300, (menu.panelHeight << 1) + 4);
        g.setColor(0);
        g.fillRect(10, 170 - menu.panelHeight, 300, menu.panelHeight << 1);
        if(!menu.confirmPressed && menu.panelHeight < 30) {
            menu.panelHeight += 2;
        }
        if(menu.confirmPressed && menu.panelHeight > 0) {
            menu.panelHeight -= 3;
        } else if(menu.confirmPressed) {
            menu.ready = true;
        }
         g.setClip(10, 142, 300, 56);
        
        if(menu.upPressed) {
            textNormal = true;
            textBlur    = false;
            // A scroll moves the list 2 pixels per frame; after passing 20, one full row, the
            // index steps and wraps.
            menu.scrollOffset += 2;
            if(menu.scrollOffset > 20) {
                menu.scrollOffset = 0;
                GameManager.instance.gameData.menuIndex--;
                if(GameManager.instance.gameData.menuIndex < 0) {
                    GameManager.instance.gameData.menuIndex = GameManager.instance.gameData.menuImages.length - 1;
                }
                menu.upPressed = false;
            }
        }
        if(menu.downPressed) {
            textNormal = true;
            textBlur    = false;
            menu.scrollOffset -= 2;
            if(-1 * menu.scrollOffset > 20) {
                menu.scrollOffset = 0;
                GameManager.instance.gameData.menuIndex++;
                // Downward wrap uses the fixed bound 6, while upward wrap uses menuImages.length -
                // 1; they agree only with seven entries.
                if(GameManager.instance.gameData.menuIndex > 6) {
                    GameManager.instance.gameData.menuIndex = 0;
                }
                menu.downPressed = false;
            }
        }
        // Five rows are drawn 20 pixels apart around the selection at y=170, wrapping at both ends
        // of menuImages.
        if(menu.panelHeight >= 30) {
            if(GameManager.instance.gameData.menuIndex == 0) {
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 2][1], 160, 130 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 1][1], 160, 150 + menu.scrollOffset, 3);
                for(int i = 0; i < 3; i++) {
                    int state = 1;
                    if(i == GameManager.instance.gameData.menuIndex && textBlur) {
                        state = 0;
                    }
                    g.drawImage(GameManager.instance.gameData.menuImages[i][state], 160, 170 + i * 20 + menu.scrollOffset, 3);
                }
            } else if(GameManager.instance.gameData.menuIndex > 0 && GameManager.instance.gameData.menuIndex < GameManager.instance.gameData.menuImages.length - 1) {
                // With four or fewer entries the neighbours j and k can overlap the shown rows.
                int j;
                if((j = GameManager.instance.gameData.menuIndex - 2) < 0) {
                    j = GameManager.instance.gameData.menuImages.length - 1;
                }
                int k;
                if((k = GameManager.instance.gameData.menuIndex + 2) > GameManager.instance.gameData.menuImages.length - 1) {
                    k = 0;
                }
                g.drawImage(GameManager.instance.gameData.menuImages[j][1], 160, 130 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuIndex - 1][1], 160, 150 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuIndex][textNormal ? 1 : 0], 160, 170 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuIndex + 1][1], 160, 190 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[k][1], 160, 210 + menu.scrollOffset, 3);
            } else {
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 3][1], 160, 130 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 2][1], 160, 150 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[GameManager.instance.gameData.menuImages.length - 1][textNormal ? 1 : 0], 160, 170 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[0][1], 160, 190 + menu.scrollOffset, 3);
                g.drawImage(GameManager.instance.gameData.menuImages[1][1], 160, 210 + menu.scrollOffset, 3);
            }
        }
         gfx.setClip(0, 0, 320, 240);
         // slideOffset 50 puts the title 100 pixels above its rest position; it steps by 10 per
         // frame while idle.
         gfx.drawImage(menu.titleImage, 160, 20 - (slideOffset << 1), 17);
        GameManager.instance.gameData.drawSaveSlots(gfx);
        GameManager.instance.gameData.setLayer(0);
        GameManager.instance.gameData.drawSoftKeys(gfx, 0, -1, -slideOffset);
        if(!selecting && slideOffset > 0) {
            slideOffset -= 10;
        }
    }
}
