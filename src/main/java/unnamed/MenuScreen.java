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
        Game.stage.sceneState = 0;
        Game.stage.display2.inputEnabled = true;
        Game.stage.display2.fadeTimer = 40;
    }

    /**
     * Keys are ignored until the fade timer set by the constructor reaches zero.
     */
    public final void handleKey(int keyCode) {
        if(Game.stage.display2.fadeTimer > 0) {
            return;
        }
        switch(keyCode) {
        default:
            break;

        case -2:
            if(Game.stage.display2.inSubMenu) {
                if(Game.stage.display2.subIndex < 1) {
                    Game.stage.display2.subIndex++;
                    Game.stage.display2.choice++;
                }
            } else if(!upPressed) {
                downPressed = true;
            }
            break;

        case -1:
            if(Game.stage.display2.inSubMenu) {
                if(Game.stage.display2.subIndex > 0) {
                    Game.stage.display2.subIndex--;
                    Game.stage.display2.choice--;
                }
            } else if(!downPressed) {
                upPressed = true;
            }
            break;

        case -3:
        case 52: //'4'
            if(!Game.stage.display2.inSubMenu) {
            }
            break;

        case -4:
        case 54: // '6'
            if(!Game.stage.display2.inSubMenu) {
            }
            break;

        // Menu index 1 opens the two-entry submenu instead of confirming; in the submenu an entry
        // is taken only when its static enabled flag is set.
        case 53: // '5'
        case -5:
        case -6:
            if(!Game.stage.display2.inSubMenu) {
                if(Game.stage.display2.menuIndex == 1) {
                    Game.stage.display2.inSubMenu = true;
                } else {
                    confirmPressed = true;
                    selecting      = true;
                }
                
            } else if(Game.stage.display2.subIndex == 0 && Display2.firstEnabled) {
                Game.stage.display2.choice   = 0;
                Game.stage.display2.confirmed = true;
                Game.stage.display2.leaving   = true;
                selecting      = true;
                confirmPressed = true;
            } else if(Game.stage.display2.subIndex == 1 && Display2.secondEnabled) {
                Game.stage.display2.choice   = 1;
                Game.stage.display2.confirmed = true;
                Game.stage.display2.leaving   = true;
                selecting      = true;
                confirmPressed = true;
            }
            break;

        case -7:
            if(Game.stage.display2.inSubMenu) {
                Game.stage.display2.confirmed = true;
                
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
        if(Game.stage.display2.inSubMenu || !ready) {
            return;
        }
        selecting = false;
        switch(Game.stage.display2.menuIndex) {
        case 0:
            Game.stage.sceneState = 1;
            Game.stage.display2.phase    = 0;
            Game.stage.display2.subPhase = 0;
            Game.stage.display2.subState = 0;
            Game.stage.switchTo(7);
            return;

        case 1:
            Game.stage.display2.startLevel(Game.stage.display2.choice);
            Game.stage.sceneState = 1;
            Game.stage.display2.modeFlag = 0;
            Game.stage.display2.choice   = 0;
            Game.stage.switchTo(7);
            return;

        case 2:
            try {
                Game.stage.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (Exception exception) {}
            Game.stage.node.pause();
            Game.stage.canvas.setScreen(null);
            Game.stage.midlet.notifyDestroyed();
            return;

        case 3:
            Game.stage.sceneState = 0;
            Game.stage.switchTo(6);
            return;

        case 4:
            Game.stage.sceneState = 0;
            Game.stage.switchTo(4);
            return;

        case 5:
            Game.stage.switchTo(5);
            return;

        case 6:
            Game.stage.switchTo(12);
            return;
        }
    }

    public final void draw(Graphics gfx) {
        Game.stage.display2.drawBackdrop(gfx, 1);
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
                Game.stage.display2.menuIndex--;
                if(Game.stage.display2.menuIndex < 0) {
                    Game.stage.display2.menuIndex = Game.stage.display2.menuImages.length - 1;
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
                Game.stage.display2.menuIndex++;
                // Downward wrap uses the fixed bound 6, while upward wrap uses menuImages.length -
                // 1; they agree only with seven entries.
                if(Game.stage.display2.menuIndex > 6) {
                    Game.stage.display2.menuIndex = 0;
                }
                menu.downPressed = false;
            }
        }
        // Five rows are drawn 20 pixels apart around the selection at y=170, wrapping at both ends
        // of menuImages.
        if(menu.panelHeight >= 30) {
            if(Game.stage.display2.menuIndex == 0) {
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuImages.length - 2][1], 160, 130 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuImages.length - 1][1], 160, 150 + menu.scrollOffset, 3);
                for(int i = 0; i < 3; i++) {
                    int state = 1;
                    if(i == Game.stage.display2.menuIndex && textBlur) {
                        state = 0;
                    }
                    g.drawImage(Game.stage.display2.menuImages[i][state], 160, 170 + i * 20 + menu.scrollOffset, 3);
                }
            } else if(Game.stage.display2.menuIndex > 0 && Game.stage.display2.menuIndex < Game.stage.display2.menuImages.length - 1) {
                // With four or fewer entries the neighbours j and k can overlap the shown rows.
                int j;
                if((j = Game.stage.display2.menuIndex - 2) < 0) {
                    j = Game.stage.display2.menuImages.length - 1;
                }
                int k;
                if((k = Game.stage.display2.menuIndex + 2) > Game.stage.display2.menuImages.length - 1) {
                    k = 0;
                }
                g.drawImage(Game.stage.display2.menuImages[j][1], 160, 130 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuIndex - 1][1], 160, 150 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuIndex][textNormal ? 1 : 0], 160, 170 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuIndex + 1][1], 160, 190 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[k][1], 160, 210 + menu.scrollOffset, 3);
            } else {
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuImages.length - 3][1], 160, 130 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuImages.length - 2][1], 160, 150 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[Game.stage.display2.menuImages.length - 1][textNormal ? 1 : 0], 160, 170 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[0][1], 160, 190 + menu.scrollOffset, 3);
                g.drawImage(Game.stage.display2.menuImages[1][1], 160, 210 + menu.scrollOffset, 3);
            }
        }
         gfx.setClip(0, 0, 320, 240);
         // slideOffset 50 puts the title 100 pixels above its rest position; it steps by 10 per
         // frame while idle.
         gfx.drawImage(menu.titleImage, 160, 20 - (slideOffset << 1), 17);
        Game.stage.display2.drawFooter(gfx);
        Game.stage.display2.setLayer(0);
        Game.stage.display2.drawIcon(gfx, 0, -1, -slideOffset);
        if(!selecting && slideOffset > 0) {
            slideOffset -= 10;
        }
    }
}
