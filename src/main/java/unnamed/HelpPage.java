/*
 * Shows a help list of five image rows on a sliding panel; selecting a row opens a three-line
 * window of wrapped text below it, and the text scrolls on its own. handleKey only changes state.
 * update advances the row spreading, the text scroll and the closing animation. draw renders
 * everything and also advances the slide-in and the soft-key fade. The open flag, scrollOffset and
 * ready set the order of steps: the rows must finish moving apart before draw wraps and shows the
 * text, and after closing, update picks the next screen from GameManager's sceneState.
 */
package unnamed;

import java.util.Vector;

import J2ME.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpPage implements Scene {
   private boolean closing = false;
   private Image titleImage;
   private Image[] helpImages;
   private int selectedIndex = 0;
   /**
    * Row of the selection within the visible list; handleKey keeps selectedIndex equal to topIndex
    * + cursorRow, with cursorRow in 0..visibleCount-1.
    */
   private int cursorRow = 0;
   private int scrollState = 0; // 0 is steady auto-scroll, 1 is scroll down, 2 is scroll up
   /**
    * Vertical offset of the whole panel, where -200 is out of view and 0 is in place; draw adds 20
    * per frame while opening and update subtracts 20 while closing, so each takes 10 steps.
    */
   private int slideY = -200;
   private int panelX = 55 + GameScreen2.width;
   private int panelY = 35;
   /**
    * How far the rows without the selection are pushed to make room for the text window: up to
    * +fontHeight*3 (later rows move down) when cursorRow < 3, otherwise down to -fontHeight*3 (the
    * selected row and those above move up).
    */
   private int scrollOffset = 0;
   private int fadeOffset = 50;
   private boolean open = false;
   private Vector wrappedLines;
   private int lineCount;
   /**
    * Offset of the text inside its window; starting at fontHeight*3 puts the first line just below
    * the three-line window, so it scrolls up into view.
    */
   private int textScroll = UiMetrics.fontHeight * 3;
   private int topIndex = 0;
   private int visibleCount = 5;
   /**
    * Pixels the text moves per update: 1 for steady scrolling, rising by 1 per update up to 6
    * while scrollState is 1 or 2.
    */
   private int scrollSpeed = 1;
   /**
    * Set by update once scrollOffset reaches its full ±fontHeight*3; draw shows no text until
    * then.
    */
   private boolean ready;

   /**
    * One text per help image, indexed by selectedIndex, so it needs at least as many entries as
    * helpImages.
    */
   private String[] helpTexts = new String[] {
      "数字键4和6，为向左移动和向右移动。数字键2为向上跳，数字键8为拾取。",
      "游戏中点击5键，可进行左直拳攻击，击中敌人后会出现组合拳攻击。",
      "在游戏中捡取武器后，点击5键可进行武器攻击。枪械武器有子弹数的限制，子弹数为0时，武器消失。捡到棍棒武器有耐久度的限制，当耐久为0时，武器消失。武器消失后自动转换到徒手攻击。当主角持有武器时，再去捡去其它武器时，会自动替换当前武器，原有武器消失。",
      "游戏中当左上角能量槽为满值时，会自动使用爆气技能。爆气后可在短时间内提高主角的攻击力。",
      "游戏中每击毙一个敌人，都会获得相应的技能值。玩家可以点击右软键打开菜单，点击角色升级选项，进行升级。"
   };

   public HelpPage() {
      loadImages();
      GameManager.instance.gameData.paintAnim = true;
   }

   public final void handleKey(int key) {
      switch(key) {
      case -7:
         // Soft key: close the open entry, otherwise leave the page
         if (open) {
            // Same reset as closing with key 5, so the next opening rewraps and starts the text
            // below the window; the two blocks must stay matched.
            open = false;
            ready = false;
            wrappedLines = null;
            scrollState = 0;
            scrollSpeed = 1;
            textScroll = UiMetrics.fontHeight * 3;
         } else {
            closing = true;
         }
         break;
      case -5:
      case Canvas.KEY_NUM5:
         // Select or keypad 5
         open = !open;
         if (!open) {
            wrappedLines = null;
            ready = false;
            scrollState = 0;
            scrollSpeed = 1;
            textScroll = UiMetrics.fontHeight * 3;
         }
         break;
      case -2:
      case Canvas.KEY_NUM8:
         // Down or keypad 8
         if (open) {
            // While an entry is open, down and up only set the scroll direction and leave the
            // selection alone.
            scrollState = 1;
            return;
         }
         if (selectedIndex < helpImages.length - 1) {
            selectedIndex++;
            // The cursor moves down until row visibleCount - 1, after which topIndex advances and
            // the list scrolls instead.
            if (cursorRow < visibleCount - 1) {
               cursorRow++;
            } else {
               topIndex++;
            }
         }
         break;
      case -1:
      case Canvas.KEY_NUM2:
         // Up or keypad 2
         if (open) {
            scrollState = 2;
            return;
         }
         if (selectedIndex > 0) {
            selectedIndex--;
            if (cursorRow > 0) {
               cursorRow--;
            } else {
               topIndex--;
            }
         }
         break;
      // Code 1000 returns the text to its steady one-pixel upward scroll.
      case 1000:
         scrollState = 0;
         scrollSpeed = 1;
      }
   }

   public final void update() {
      if (open) {
         if (cursorRow < 3) {
            // Example with fontHeight 16: the target is 48, and the offset goes 10, 20, 30, 40,
            // then 50, which clamps to 48 and sets ready on the fifth update.
            if (scrollOffset < UiMetrics.fontHeight * 3) {
               scrollOffset += 10;
               if (scrollOffset >= UiMetrics.fontHeight * 3) {
                  scrollOffset = UiMetrics.fontHeight * 3;
                  ready = true;
               }
            }
         } else if (scrollOffset > -(UiMetrics.fontHeight * 3)) {
            scrollOffset -= 10;
            if (scrollOffset <= -(UiMetrics.fontHeight * 3)) {
               scrollOffset = -(UiMetrics.fontHeight * 3);
               ready = true;
            }
         }

         // States 0 and 1 both move the text up; only state 1 speeds up.
         if (scrollState < 2) {
            if (scrollState == 1 && scrollSpeed < 6) {
               scrollSpeed++;
            }
            // Once the bottom of the last line passes the window top (fontHeight*lineCount +
            // textScroll <= 0), the text restarts below the window, so the scroll loops.
            if (UiMetrics.fontHeight * lineCount + textScroll > 0) {
               textScroll -= scrollSpeed;
            } else {
               textScroll = UiMetrics.fontHeight * 3;
            }
         } else if (scrollState == 2) {
            if (scrollSpeed < 6) {
               scrollSpeed++;
            }
            if (textScroll < UiMetrics.fontHeight * 3) {
               textScroll += scrollSpeed;
            } else {
               // Scrolling down past the start jumps to where the last line has just left the
               // window top, so the reverse direction loops as well.
               textScroll = -(UiMetrics.fontHeight * lineCount);
            }
         }
      } else {
         // Closed, the rows slide back from either side, whichever row the cursor is on now.
         if (scrollOffset > 0) {
            scrollOffset -= 10;
            if (scrollOffset < 0) {
               scrollOffset = 0;
            }
         } else if (scrollOffset < 0) {
            scrollOffset += 10;
            if (scrollOffset > 0) {
               scrollOffset = 0;
            }
         }
      }

      if (closing) {
         // The panel rises 20 px per update while fadeOffset climbs back toward 50 and fadeTimer
         // grows by 12 per step; the screen switch waits until slideY reaches -200.
         if (slideY > -200) {
            slideY -= 20;
            if (fadeOffset < 50) {
               GameManager.instance.gameData.fadeTimer += 12;
               fadeOffset += 10;
            }
         } else if (GameManager.instance.sceneState == 1) {
            // In state 1 nothing changes until gameScreen exists, so the page stays on its closed
            // frame until then.
            if (GameManager.instance.gameScreen != null) {
               GameManager.instance.switchScreen(7);
            }
         } else if (GameManager.instance.sceneState == 0) {
            GameManager.instance.switchScreen(3);
            GameManager.instance.menuScreen.ready = false;
            GameManager.instance.menuScreen.confirmPressed = false;
         }
      }
   }

   /**
    * Every y position includes slideY, so the frame, the title, the counter, the rows and the text
    * all slide together.
    */
   public final void draw(Graphics gfx) {
      GameManager.instance.gameData.drawBackdrop(gfx, 1);
      GameManager.instance.gameData.setLayer(0);
      gfx.setClip(0, 23, 320, 240);
      
      GameManager.instance.gameData.drawFrame(gfx, panelX, panelY, 130, 150, 0, slideY);
      gfx.drawImage(titleImage, 160, 38 + slideY, Graphics.HCENTER | Graphics.TOP);
      // Counter: the selected number is right-aligned ending at x 156, the total is left-aligned
      // from 163, and digit image 10 is centred at 160 between them.
      GameManager.instance.gameData.drawNumberRight(gfx, 156, 40 + slideY, selectedIndex + 1);
      gfx.drawImage(GameManager.instance.gameData.digitImages[10], 160, 40 + slideY, Graphics.HCENTER | Graphics.TOP);
      GameManager.instance.gameData.drawNumberLeft(gfx, 163, 40 + slideY, helpImages.length);
      
      if (scrollOffset != 0) {
         // While rows are pushed apart, drawing is clipped to a band under the title so that
         // shifted rows are cut at its edges.
         gfx.setClip(0, 65, 320, 4 + (18 + UiMetrics.fontHeight) * 3);
      }

      // Draws visibleCount + 1 row backgrounds; the extra bottom row gets no help image.
      for (int i = topIndex; i < topIndex + visibleCount + 1; i++) {
         // With cursorRow < 3, rows up to the selection stay put and later rows shift down by
         // scrollOffset; otherwise the selected row and those above shift up, so either way the
         // gap opens just below the selection.
         if (cursorRow < 3) {
            if (i <= selectedIndex) {
               // Row i sits at 67 + 18*(i - topIndex), so rows are 18 px apart; the highlight bar
               // starts 2 px lower and the label 4 px lower.
               gfx.drawImage(GameManager.instance.gameData.rowImage, 160, 67 + (i - topIndex) * 18 + slideY, Graphics.HCENTER | Graphics.TOP);
               gfx.setColor(0x443726);
               if (selectedIndex == i) {
                  gfx.fillRect(panelX + 8, 69 + cursorRow * 18 + slideY, 114, 16);
               }
               if (i < topIndex + visibleCount) {
                  gfx.drawImage(helpImages[i], 160, 71 + (i - topIndex) * 18 + slideY, Graphics.HCENTER | Graphics.TOP);
               }
            } else {
               gfx.drawImage(GameManager.instance.gameData.rowImage, 160, 67 + (i - topIndex) * 18 + slideY + scrollOffset, Graphics.HCENTER | Graphics.TOP);
               if (i < topIndex + visibleCount) {
                  gfx.drawImage(helpImages[i], 160, 71 + (i - topIndex) * 18 + slideY + scrollOffset, Graphics.HCENTER | Graphics.TOP);
               }
            }
         } else if (i > selectedIndex) {
            gfx.drawImage(GameManager.instance.gameData.rowImage, 160, 67 + (i - topIndex) * 18 + slideY, Graphics.HCENTER | Graphics.TOP);
            if (i < topIndex + visibleCount) {
               gfx.drawImage(helpImages[i], 160, 71 + (i - topIndex) * 18 + slideY, Graphics.HCENTER | Graphics.TOP);
            }
         } else {
            gfx.drawImage(GameManager.instance.gameData.rowImage, 160, 67 + (i - topIndex) * 18 + slideY + scrollOffset, Graphics.HCENTER | Graphics.TOP);
            gfx.setColor(0x443726);
            if (selectedIndex == i) {
               gfx.fillRect(panelX + 8, 69 + cursorRow * 18 + slideY + scrollOffset, 114, 16);
            }
            if (i < topIndex + visibleCount) {
               gfx.drawImage(helpImages[i], 160, 71 + (i - topIndex) * 18 + slideY + scrollOffset, Graphics.HCENTER | Graphics.TOP);
            }
         }
      }

      if (open && ready) {
         gfx.setColor(0xffffff);
         if (wrappedLines == null) {
            // Wrapped once per opening, to the same 114 px width as the highlight bar; lineCount
            // then sets update's scroll limits.
            wrappedLines = TextWrapper.wrapText(helpTexts[selectedIndex], UiMetrics.font, 114, "");
            lineCount = wrappedLines.size();
         }
         if (cursorRow < 3) {
            for (int i = 0; i < lineCount; i++) {
               // Clips to the three-line window 18 px below the selected row's highlight,
               // resetting the clip after each line, so lines outside the window are cut off.
               gfx.setClip(0, 69 + cursorRow * 18 + 18, 320, UiMetrics.fontHeight * 3);
               gfx.drawString(
                  (String)wrappedLines.elementAt(i),
                  panelX + 8,
                  69 + cursorRow * 18 + 18 + UiMetrics.fontHeight * i + textScroll,
                  Graphics.TOP | Graphics.LEFT
               );
               gfx.setClip(0, 0, 320, 240);
            }
         } else {
            for (int i = 0; i < lineCount; i++) {
               // Same window, moved by scrollOffset because the selected row has moved up by that
               // amount.
               gfx.setClip(0, 69 + cursorRow * 18 + 18 + scrollOffset, 320, UiMetrics.fontHeight * 3);
               gfx.drawString(
                  (String)wrappedLines.elementAt(i),
                  panelX + 8,
                  69 + cursorRow * 18 + 18 + UiMetrics.fontHeight * i + scrollOffset + textScroll,
                  Graphics.TOP | Graphics.LEFT
               );
               gfx.setClip(0, 0, 320, 240);
            }
         }
      }
      
      // The slide-in and fade-out advance in draw, so they run at the drawing rate, not the
      // update rate.
      if (!closing && slideY < 0) {
         slideY += 20;
      }
      gfx.setClip(0, 0, 320, 240);
      GameManager.instance.gameData.drawSoftKeys(gfx, -1, 1, fadeOffset);
      if (!closing && fadeOffset > 0) {
         fadeOffset -= 10;
      }
   }

   /**
    * The length of helpImages decides how many entries handleKey lets the user select and how the
    * counter's total reads.
    */
   private void loadImages() {
      try {
         // Any load failure is swallowed, leaving null images or a null array, which draw then
         // uses.
         titleImage = Image.createImage("/menu/shezhi1.png");
         helpImages = new Image[5];
         for (int i = 0; i < helpImages.length; i++) {
            helpImages[i] = Image.createImage("/menu/helpStr" + i + ".png");
         }
      } catch (Exception e) {
      }
   }
}
