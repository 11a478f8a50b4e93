/*
 * Runs the in-game screen on a 128 by 160 canvas. handleKey turns key codes into state changes.
 * update moves the hero pixel by pixel against a byte tile map and detects door markers. draw
 * renders the map, enemies, hero, HUD and overlays, and it also resolves the hero's hits on
 * enemies and advances their AI, the counters, the panels and the stripe wipe, so game logic
 * depends on draw running every frame. Door and fall events set doorState and transitioning, and
 * updateTransition then covers the screen, calls loadMap and uncovers it again. Most lasting data
 * lives in GameManager.instance.gameData, whose player is the same object held here as hero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Scene;

/**
 * The in-game screen. The byte state selects what keys and draw do: 11 loads the level, 1 is
 * play, 2 runs a dialog script, 3 is the quick menu, 4 is the scrolling story text, 5 the status
 * screen, 9 the bag and skill upgrade, 13 the two-item pause panel, and 17 the save panel. Enemy
 * hit handling and enemy AI run inside draw, not update, and only in state 1.
 */
public final class GameScreen implements Scene {
    /**
     * Starts at 11 so the first frames run the resource-loading steps before play begins.
     */
    public byte state = 11;
    /**
     * Valid only during draw: draw stores the frame's Graphics here and nulls it at the end, so
     * drawBackground, drawMenu, drawStory, drawHitMarker, drawSoldiers, drawHunhuns and
     * updateTransition must only be called from inside draw.
     */
    private Graphics graphics;
    /**
     * Taken from gameData.player in the constructor; draw and the save code reach the same object
     * through gameData.player.
     */
    private Hero hero;
    /**
     * Set when a map load has been decided; updateTransition performs the load once the covering
     * wipe finishes and then clears it. While it is set, update and updateTransition ignore the
     * door markers, so a second door action cannot start.
     */
    boolean loadPending;
    /**
     * Chooses the spawn marker that loadMap puts the hero on: 0 looks for marker 1 and 1 looks for
     * marker 3. updateTransition sets it back to 0 after every load.
     */
    byte mapDirection;
    /**
     * Experience points moved into the selected skill per tick during an upgrade. update raises it
     * by one each tick up to 5, so a held upgrade speeds up, and key 1000 or a finished level sets
     * it back to 0.
     */
    private int upgradeSpeed;
    /**
     * Set by a confirm key in state 9 when the hero has experience and cleared by key 1000; update
     * runs the upgrade loop only while it is true.
     */
    private boolean upgrading;
    /**
     * Set by the last quick-menu entry. While true, handleKey accepts only -6, which leaves for
     * screen 3, and -7, which closes it, and draw paints a full-screen prompt on top of
     * everything.
     */
    private boolean showQuitConfirm;
    /**
     * Screen shake displacement. draw adds offsetX and offsetY to the tile and hero positions and
     * subtracts them from the camera given to enemies, so the whole scene moves together.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Multiplies each shakePath step. A value of 0 switches update to a plain vertical jitter;
     * hits set 1 for a normal strike and 2 for a critical one.
     */
    private int shakeAmplitude = 2;
    /**
     * Current step in shakePath; it wraps to 0 after the last of the eight steps.
     */
    private int pathIndex;
    /**
     * Extra passes through shakePath before the shake stops; at 0 a shake lasts exactly one pass
     * of eight ticks.
     */
    private int shakeRepeats;
    /**
     * Non-zero while a shake runs. With a positive amplitude its value acts only as an on flag,
     * and update clears it after the path ends; with amplitude 0 it counts down one per tick.
     * Being static, it is shared by every instance and keeps its value across screens.
     */
    private static int shakeTimer;
    // screen shake steps, scaled by shakeAmplitude
    private int[][] shakePath = {{2, -2}, {4, 0}, {2, 2}, {0, 4}, {-2, 2}, {-4, 0}, {-2, -2}, {0, -4}};
    /**
     * Recomputed by drawHitMarker each frame; true when some soldier or hunhun in state 6 is
     * within grab range of the hero.
     */
    private boolean hitMarker;
    /**
     * While true the stripe wipe runs, handleKey drops keys after the quit and loading checks, and
     * enemies skip their AI step.
     */
    boolean transitioning;
    /**
     * 0 covers the screen with growing stripes and then loads any pending map; 1 uncovers it with
     * shrinking stripes and then starts the level title.
     */
    private int transitionMode;
    // 0 = not at a door, 1 = prompt shown, 2 = confirmed
    private int doorState;
    /**
     * Frames spent with low health; the red border is drawn on the first 5 of every 10.
     */
    private int warningTimer;
    /**
     * Set when an uncovering wipe ends; draw then plays the four-step level title and clears this
     * flag at its end.
     */
    private boolean showLevelTitle;
    /**
     * Level title step: 0 grows the rule, 1 reveals the text, 2 hides it again, 3 shrinks the
     * rule.
     */
    private int titleStep;
    /**
     * Width of the title rule in pixels, grown and shrunk by 10 per frame between 0 and 80.
     */
    private int titleWidth;
    /**
     * Visible height of the title text, one pixel per frame up to fontHeight; it sizes the clip
     * above the rule.
     */
    private int titleHeight;
    /**
     * Frames the fully shown title holds before hiding, up to 8.
     */
    private int titlePause;
    /**
     * Seven stripes of 20 pixels span 140 pixels, enough to cover the 128-pixel-wide screen.
     */
    private int stripeCount = 7;
    private int stripeWidth = 20;
    /**
     * Current width of each wipe stripe. Covering ends with every stripe at stripeWidth, which is
     * where uncovering starts; uncovering ends with all of them at 0, ready for the next cover.
     */
    private int[] stripeWidths = new int[stripeCount];
    /**
     * Rightward shift of each stripe while uncovering. It grows by the same 2 pixels the width
     * shrinks, so each stripe shrinks toward its right edge; it is replaced with zeros when
     * uncovering ends.
     */
    private int[] stripeOffsets = new int[stripeCount];
    /**
     * Selected quick-menu entry, 0 to 6. It always equals menuScroll plus menuCursor, because each
     * up or down key changes exactly one of those together with it; drawMenu acts on it after the
     * menu slides out.
     */
    private int menuIndex;
    /**
     * -1 when the menu was closed with -7, which makes drawMenu return to play instead of acting
     * on menuIndex.
     */
    private int menuAction;
    /**
     * Seven entry images from /kuaijie, loaded once by drawMenu and kept for the life of the
     * screen.
     */
    private Image[] menuImages;
    /**
     * Vertical offset of the quick menu: 140 is hidden and 0 fully shown, moved 20 per frame, so a
     * slide takes 7 frames. The HUD menu icon is drawn only at 140.
     */
    private int menuSlide = 140;
    /**
     * 0 slides the menu in; 1 slides it out and then performs the chosen action.
     */
    private int menuPhase;
    /**
     * Highlighted row within the five visible rows, 0 to 4.
     */
    private int menuCursor;
    /**
     * Index of the first visible entry; with 7 entries and 5 rows it ranges from 0 to 2.
     */
    private int menuScroll;
    /**
     * Rows shown at once; drawMenu skips entries at or beyond menuScroll plus this count.
     */
    private int menuVisible = 5;
    /**
     * Menu icon loaded in the loading step at progress 34 and drawn both in the HUD and on the
     * menu panel.
     */
    private Image menuIcon;
    /**
     * Bob direction of the menu arrows: 0 moves them apart and 1 back, so arrowOffset swings
     * between 0 and 4 one pixel per frame.
     */
    private int arrowDirection;
    private int arrowOffset;
    /**
     * Map read by loadMap as [layer][row][column], each cell a 32-pixel square. Layer 0 indexes
     * tileImages for drawing, the second-to-last layer holds door and spawn markers, and the last
     * holds the solid tiles that update probes.
     */
    private byte[][][] mapLayers;
    /**
     * Enemy lists built by loadMap from spawn markers; each stays null when the map has no marker
     * of its kind.
     */
    private Soldier[] soldiers;
    private Hunhun[] hunhuns;
    private Boss boss;
    private FinalBoss finalBoss;
    /**
     * Per-kind counters reused through loadMap: first the number of markers, then a fill index
     * starting at 0 that ends as the number placed; -1 means no enemy of that kind. drawSoldiers
     * and drawHunhuns do anything only when their count is above 0.
     */
    private int soldierCount;
    private int hunhunCount;
    private int bossCount;
    private int finalBossCount;
    /**
     * Story pages indexed by sceneType; the page for the current scene is wrapped into storyLines
     * when loading finishes.
     */
    public String[] storyTexts = {
            "在圣经中有这样的一段记载，当耶稣被钉死在十字架上后，其中的一名士兵将手中的枪刺入了耶稣的身体内。这支刺入耶稣身体内的枪因为染有耶稣鲜血的关系，便成为宗教的圣物朗基努斯之枪，后世有人称它为命运之矛。传说中持有命运之矛者更可主宰世界的命运。冒险者帕克在一次前往古代遗址的探险中，在一间古老的密室中找到一块刻有拉丁文字的石板。随后帕克将石板带回后，交给了考古学者梅里亚，希望可以解读出其中的信息。",
            "在解决掉兄弟会的探险队后。就如博士所说的一样，帕克在遗迹的深处找到了另一块石板。传说中的圣物朗基努斯之枪将很快浮出水面。带着这份兴奋的心情，帕克携带着石板踏上了返回中心研究室的路。然而此时，连续遭受失败的兄弟会也开始有所行动。",
            "帕克被神秘的头目击晕后，被抓了起来。同时两块石板也落入了兄弟会的手中。很快兄弟会的头目纳加爵士将两块石板上的古老文字解读出来，知道了命运之矛已经被分别放在两个不同的地点。之后爵士带领一队人前往找寻命运之矛的一部分。而帕克也被带往一同前去。",
            "帕克最终在太阳神殿中找到了被囚禁的梅里亚，同时也找到了命运之矛的另一部分。为了能将这件事情迅速的解决掉。帕克决定前往兄弟会的总部。",
            "经过最后的战斗，帕克终于将邪恶的兄弟会摧毁了，并找到了命运之矛的另一部分。经过这次事件后，帕克和梅里亚决定将完整的命运之矛送回到它应该属于的地方，以防止再有人找到它。随后，帕克和梅里亚回到家中。也许会有另一段冒险在等着他们……" };
    /**
     * Wrapped lines of the current story page, drawn by drawStory.
     */
    public Vector storyLines;
    /**
     * Starts just above the bottom strip that drawStory clips off, and is reset to this same
     * value each time the story ends.
     */
    private int scrollY = 160 - UiMetrics.fontHeight - 5;
    /**
     * When true, draw covers the map each frame with a full-screen fill that alternates between
     * two colours, counted by flashTimer.
     */
    public boolean flashing;
    private int flashTimer;
    /**
     * Tile images indexed by layer-0 values: 10 for scenes 0 and 2 and 6 for the others;
     * drawBackground skips values outside the array.
     */
    private Image[] tileImages;
    /**
     * Effect sprite loaded at progress 30; every enemy's effectSprite is created from it.
     */
    private Sprite effectTemplate;

    /**
     * Caches the shared player as hero and clears gameData.wrappedLines.
     */
    public GameScreen() {
        this.hero = GameManager.instance.gameData.player;
        GameManager.instance.gameData.wrappedLines = null;
    }

    /**
     * The order of checks matters: the quit-confirm overlay, then leaving the load screen, then
     * the wipe, then a tip box each swallow the key before the state switch sees it. Code 1000 is
     * not a device key; this class sends it to itself to end held actions, and in state 9 it stops
     * a running upgrade. Digit keys are Canvas.KEY_NUM0 to KEY_NUM9.
     */
    public final void handleKey(int keyCode) {
        // The confirm overlay takes every key: -6 resets the hero and leaves for screen 3, -7
        // closes the overlay, and any other key does nothing.
        if (this.showQuitConfirm) {
            if (keyCode == -6) {
                this.hero.reset();
                GameManager.instance.switchScreen(3);
                return;
            }
            if (keyCode == -7) {
                this.showQuitConfirm = false;
            }
            return;
        }
        // loadProgress reaching 100 ends the loading screen. This is checked before the state
        // switch, so the first key of any kind after that starts the story, and resetting the
        // progress to 0 makes the branch fire once.
        if (GameManager.instance.gameData.loadProgress >= 100) {
            this.state = 4;
            GameManager.instance.gameData.loadProgress = 0;
            GameManager.instance.gameData.wrappedLines = null;
            GameManager.instance.sound.play(0);
            // The 118-pixel wrap width plus the 5-pixel left margin in drawStory stays inside
            // the 128-pixel screen.
            this.storyLines = TextWrapper.wrapText(this.storyTexts[GameManager.instance.gameData.sceneType], UiMetrics.font, 118, "~");
            return;
        }
        if (this.transitioning) {
            return;
        }
        // A tip box eats all keys until one of the four close keys arrives. Tip 1 also ends the
        // game and returns to screen 3; any other tip just closes.
        if (GameManager.instance.gameData.showTip) {
            if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -7) {
                GameManager.instance.gameData.showTip = false;
                GameManager.instance.gameData.wrappedLines = null;
                if (GameManager.instance.gameData.tipIndex == 1) {
                    this.hero.reset();
                    GameManager.instance.switchScreen(3);
                }
            }
            return;
        }
        // Confirms the ">5<" door prompt that draw shows (key 5). It is accepted only while the
        // hero's airborne flag is false. update then sees doorState 2 and starts the wipe.
        if (this.doorState == 1 && this.state == 1 && !this.hero.airborne && (keyCode == -5 || keyCode == Canvas.KEY_NUM5)) {
            this.doorState = 2;
            return;
        }
        switch (this.state) {
            // -7 opens the quick menu, but the same key is still passed on to the hero.
            case 1: {
                if (keyCode == -7) {
                    this.state = 3;
                }
                this.hero.handleKey(keyCode);
                break;
            }
            case 2: {
                if (GameManager.instance.gameData.dialogOpen) {
                    final GameScreen2 gameData = GameManager.instance.gameData;
                    switch (keyCode) {
                        case -5:
                        case Canvas.KEY_NUM5: {
                            // dialogSlide 0 means the dialog panel has finished opening. Keys are
                            // ignored while it opens or after dialogClosing is set.
                            if (gameData.dialogSlide <= 0 && !gameData.dialogClosing) {
                                TextScroller.scroll(1);
                                if (TextScroller.bOver) {
                                    // dialogLine walks the lines of dialogScript[dialogIndex].
                                    // After the last line the panel closes and the counter goes
                                    // back to 0 for the next script. Clearing TextScroller.bActive makes
                                    // draw show the next line.
                                    if (gameData.dialogLine < gameData.dialogScript[gameData.dialogIndex].length - 1) {
                                        ++gameData.dialogLine;
                                        TextScroller.bActive = false;
                                    }
                                    else {
                                        gameData.dialogClosing = true;
                                        TextScroller.bActive = false;
                                        gameData.dialogLine = 0;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                else {
                    // Once the dialog has closed, any key returns to play. Because state is
                    // already 1, the recursive 1000 reaches hero.handleKey to end held actions.
                    this.state = 1;
                    this.handleKey(1000);
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    // -7 closes the menu without an action; menuAction -1 tells drawMenu to go
                    // back to play.
                    case -7: {
                        this.menuPhase = 1;
                        this.menuAction = -1;
                        break;
                    }
                    // Confirm only starts the slide-out; drawMenu runs the entry at menuIndex once
                    // the panel is hidden.
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        this.menuPhase = 1;
                        break;
                    }
                    // Left is accepted but has no effect in the menu.
                    case -3:
                    case Canvas.KEY_NUM4: {
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        // menuImages is filled by drawMenu on the first draw of state 3. Example
                        // with 7 entries: moving down from index 4 (cursor 4) scrolls, ending at
                        // index 6 with cursor 4 and scroll 2.
                        if (this.menuIndex < this.menuImages.length - 1) {
                            ++this.menuIndex;
                            if (this.menuCursor < 4) {
                                ++this.menuCursor;
                            }
                            else {
                                ++this.menuScroll;
                            }
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (this.menuIndex > 0) {
                            --this.menuIndex;
                            if (this.menuCursor > 0) {
                                --this.menuCursor;
                            }
                            else {
                                --this.menuScroll;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Only -7 is handled while the story scrolls; every other key is dropped.
            case 4: {
                switch (keyCode) {
                    case -7: {
                        // Skipping is offered only before the last scene, matching the skip label
                        // drawn in drawStory. In scene 4 the text must scroll out.
                        if (GameManager.instance.gameData.sceneType < 4) {
                            this.transitioning = true;
                            this.transitionMode = 1;
                            this.state = 1;
                            this.scrollY = 160 - UiMetrics.fontHeight - 5;
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (keyCode) {
                    // Only sets slideBack; nothing in this method leaves state 5.
                    case -7: {
                        GameManager.instance.gameData.slideBack = true;
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        break;
                    }
                    // The status screen has two tabs, 0 and 1, and right or left wraps between
                    // them: right on tab 1 goes to 0, and left on tab 0 goes to 1.
                    case -4:
                    case Canvas.KEY_NUM6: {
                        if (GameManager.instance.gameData.menuTab < 1) {
                            ++GameManager.instance.gameData.menuTab;
                            break;
                        }
                        GameManager.instance.gameData.menuTab = 0;
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM4: {
                        if (GameManager.instance.gameData.menuTab > 0) {
                            --GameManager.instance.gameData.menuTab;
                            break;
                        }
                        GameManager.instance.gameData.menuTab = 1;
                        break;
                    }
                    // Up and down move the selection only while tab 1 is shown.
                    case -2:
                    case Canvas.KEY_NUM8: {
                        if (GameManager.instance.gameData.menuTab == 1) {
                            GameManager.instance.gameData.moveSelectionDown();
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (GameManager.instance.gameData.menuTab == 1) {
                            GameManager.instance.gameData.moveSelectionUp();
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (keyCode) {
                    case -7: {
                        GameManager.instance.gameData.slideBack = true;
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // The upgrade starts only if there is experience to spend; update then
                        // moves points every tick until a level is gained, experience runs out, or
                        // key 1000 arrives.
                        if (this.hero.experience > 0) {
                            this.upgrading = true;
                        }
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        GameManager.instance.gameData.moveSelectionDown();
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        GameManager.instance.gameData.moveSelectionUp();
                        break;
                    }
                    // Sent by update after a level-up; it stops the upgrade and resets the ramp,
                    // so the next upgrade starts slowly again.
                    case 1000: {
                        this.upgrading = false;
                        this.upgradeSpeed = 0;
                        break;
                    }
                }
                break;
            }
            case 13: {
                switch (keyCode) {
                    // -7 has no effect on the pause panel; only -6 closes it.
                    case -7: {
                        break;
                    }
                    case -6: {
                        // This only starts the slide-out; draw acts on selectedItem when the
                        // slide finishes.
                        GameManager.instance.gameData.slideBack = true;
                        break;
                    }
                    // Down and up move between the two items, clamped to 0 and 1 without wrapping.
                    case -2:
                    case Canvas.KEY_NUM8: {
                        if (GameManager.instance.gameData.selectedItem < 1) {
                            ++GameManager.instance.gameData.selectedItem;
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (GameManager.instance.gameData.selectedItem > 0) {
                            --GameManager.instance.gameData.selectedItem;
                        }
                        break;
                    }
                }
                break;
            }
            case 17: {
                switch (keyCode) {
                    case -7: {
                        GameManager.instance.gameData.slideBack = true;
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // savePhase 0 means choosing a slot and 1 means the saving bar is running. The
                        // first confirm starts the bar. The second is accepted only once draw has
                        // raised saveProgress to 100, at 2 per frame, so 50 frames later.
                        if (GameManager.instance.gameData.savePhase == 0) {
                            ++GameManager.instance.gameData.savePhase;
                        }
                        else if (GameManager.instance.gameData.savePhase == 1 && GameManager.instance.gameData.saveProgress == 100) {
                            final GameScreen2 gameData = GameManager.instance.gameData;
                            final int slot = GameManager.instance.gameData.saveSlot;
                            // The record is a fixed sequence: 28 hero ints, three length-prefixed
                            // int arrays, scene and map as single bytes, two more length-prefixed
                            // arrays and three booleans. Anything reading it must consume the
                            // fields in exactly this order.
                            try {
                                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                final DataOutputStream out = new DataOutputStream(buffer);
                                out.writeInt(gameData.player.localX);
                                out.writeInt(gameData.player.localY);
                                out.writeInt(gameData.player.jumpOffset);
                                out.writeInt(gameData.player.worldX);
                                out.writeInt(gameData.player.worldY);
                                out.writeInt(gameData.player.facing);
                                out.writeInt(gameData.player.animFrame);
                                out.writeInt(gameData.player.animTimer);
                                out.writeInt(gameData.player.attack);
                                out.writeInt(gameData.player.defense);
                                out.writeInt(gameData.player.speed);
                                out.writeInt(gameData.player.luck);
                                out.writeInt(gameData.player.magic);
                                out.writeInt(gameData.player.accuracy);
                                out.writeInt(gameData.player.chance);
                                out.writeInt(gameData.player.evasion);
                                out.writeInt(gameData.player.health);
                                out.writeInt(gameData.player.armor);
                                out.writeInt(gameData.player.healthTarget);
                                out.writeInt(gameData.player.shield);
                                out.writeInt(gameData.player.maxHealth);
                                out.writeInt(gameData.player.gold);
                                out.writeInt(gameData.player.kills);
                                out.writeInt(gameData.player.score);
                                out.writeInt(gameData.player.stamina);
                                out.writeInt(gameData.player.maxStamina);
                                out.writeInt(gameData.player.staminaCap);
                                out.writeInt(gameData.player.experience);
                                out.writeInt(gameData.player.skillLevels.length);
                                for (int i = 0; i < gameData.player.skillLevels.length; ++i) {
                                    out.writeInt(gameData.player.skillLevels[i]);
                                }
                                out.writeInt(gameData.player.skillProgress.length);
                                for (int i = 0; i < gameData.player.skillProgress.length; ++i) {
                                    out.writeInt(gameData.player.skillProgress[i]);
                                }
                                out.writeInt(gameData.player.heroDamage.length);
                                for (int i = 0; i < gameData.player.heroDamage.length; ++i) {
                                    out.writeInt(gameData.player.heroDamage[i]);
                                }
                                // sceneType and mapIndex are written as single bytes, so they must
                                // fit in a signed byte.
                                out.writeByte(gameData.sceneType);
                                out.writeByte(gameData.mapIndex);
                                out.writeInt(gameData.unlockedIds.length);
                                for (int i = 0; i < gameData.unlockedIds.length; ++i) {
                                    out.writeInt(gameData.unlockedIds[i]);
                                }
                                out.writeInt(gameData.flagIds.length);
                                for (int i = 0; i < gameData.flagIds.length; ++i) {
                                    out.writeInt(gameData.flagIds[i]);
                                }
                                out.writeBoolean(gameData.hasSave);
                                out.writeBoolean(gameData.running);
                                out.writeBoolean(gameData.loaded);
                                final byte[] record = buffer.toByteArray();
                                // Slot 0 goes to record 1 and slot 1 to record 2.
                                // RecordStore.setRecord replaces an existing record and throws if
                                // that ID does not exist, which lands in the catch below.
                                GameManager.instance.saveStore.setRecord(slot + 1, record, 0, record.length);
                                out.close();
                                buffer.close();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                                // Not saved: the slot keeps its summary and flag, and the panel
                                // goes back to slot choice.
                                GameManager.instance.gameData.savePhase = 0;
                                GameManager.instance.gameData.saveProgress = 0;
                                break;
                            }
                            // After a successful save the slot's summary is refreshed. Record 4
                            // holds slot 0's summary and record 5 slot 1's, each as year, month
                            // and day ints followed by the title in modified UTF-8.
                            if (slot == 0) {
                                // Summary for the slot: the three clock fields, the level title
                                // from levelTitles, and a flag that makes the save panel draw
                                // this summary instead of the placeholder label. The panel shows
                                // the month field plus one and pads values below ten with a zero.
                                gameData.firstSaveYear = gameData.clock.get(Calendar.YEAR);
                                gameData.firstSaveMonth = gameData.clock.get(Calendar.MONTH);
                                gameData.firstSaveDay = gameData.clock.get(Calendar.DAY_OF_MONTH);
                                gameData.firstSaveTitle = gameData.levelTitles[gameData.sceneType][gameData.mapIndex];
                                // In this class firstSlotSaved and secondSlotSaved only decide
                                // whether slot 0 and slot 1 show their summary.
                                GameScreen2.firstSlotSaved = true;
                                // A failure writing the summary is only printed; the in-memory
                                // summary and its flag stay set, so the panel still shows it for
                                // the rest of the session.
                                try {
                                    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                    final DataOutputStream out = new DataOutputStream(buffer);
                                    out.writeInt(gameData.firstSaveYear);
                                    out.writeInt(gameData.firstSaveMonth);
                                    out.writeInt(gameData.firstSaveDay);
                                    out.writeUTF(gameData.firstSaveTitle);
                                    final byte[] record = buffer.toByteArray();
                                    GameManager.instance.saveStore.setRecord(4, record, 0, record.length);
                                    out.close();
                                    buffer.close();
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            else if (slot == 1) {
                                gameData.secondSaveYear = gameData.clock.get(Calendar.YEAR);
                                gameData.secondSaveMonth = gameData.clock.get(Calendar.MONTH);
                                gameData.secondSaveDay = gameData.clock.get(Calendar.DAY_OF_MONTH);
                                gameData.secondSaveTitle = gameData.levelTitles[gameData.sceneType][gameData.mapIndex];
                                GameScreen2.secondSlotSaved = true;
                                try {
                                    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                    final DataOutputStream out = new DataOutputStream(buffer);
                                    out.writeInt(gameData.secondSaveYear);
                                    out.writeInt(gameData.secondSaveMonth);
                                    out.writeInt(gameData.secondSaveDay);
                                    out.writeUTF(gameData.secondSaveTitle);
                                    final byte[] record = buffer.toByteArray();
                                    GameManager.instance.saveStore.setRecord(5, record, 0, record.length);
                                    out.close();
                                    buffer.close();
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // Returns the panel to slot choice with the bar empty, ready for
                            // another save.
                            GameManager.instance.gameData.savePhase = 0;
                            GameManager.instance.gameData.saveProgress = 0;
                        }
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        // Slot choice is locked once the saving bar has started, and the slot is
                        // clamped to 0 and 1.
                        if (GameManager.instance.gameData.savePhase == 0 && GameManager.instance.gameData.saveSlot < 1) {
                            ++GameManager.instance.gameData.saveSlot;
                        }
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        if (GameManager.instance.gameData.savePhase == 0 && GameManager.instance.gameData.saveSlot > 0) {
                            --GameManager.instance.gameData.saveSlot;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Per-tick logic for play, dialog and the skill upgrade. Enemy logic is not here; it runs in
     * draw.
     */
    public final void update() {
        // health climbs 5 per tick toward healthTarget, and then healthTarget becomes -1, which
        // keeps this test false for any health of -1 or more. Example: health 88 with target 100
        // gives 93, 98, then 100 on the third tick.
        if (this.hero.health < this.hero.healthTarget) {
            this.hero.health += 5;
            if (this.hero.health >= this.hero.healthTarget) {
                this.hero.health = this.hero.healthTarget;
                this.hero.healthTarget = -1;
            }
        }
        // In play the hero animates every tick. In dialog the hero and enemies advance only while
        // on animation 0, so any other animation holds its frame until the dialog ends.
        if (this.state == 1 || this.state == 2) {
            if (this.state == 2 && this.hero.sprite.getAnim() == 0) {
                this.hero.sprite.update();
            }
            else if (this.state == 1) {
                this.hero.sprite.update();
            }
            if (this.state == 2) {
                if (this.boss != null && this.boss.sprite.getAnim() == 0) {
                    this.boss.sprite.update();
                }
                if (this.finalBoss != null && this.finalBoss.sprite.getAnim() == 0) {
                    this.finalBoss.sprite.update();
                }
                if (this.soldiers != null) {
                    for (int i = 0; i < this.soldiers.length; ++i) {
                        if (this.soldiers[i].sprite.getAnim() == 0) {
                            this.soldiers[i].sprite.update();
                        }
                    }
                }
                if (this.hunhuns != null) {
                    for (int j = 0; j < this.hunhuns.length; ++j) {
                        if (this.hunhuns[j].sprite.getAnim() == 0) {
                            this.hunhuns[j].sprite.update();
                        }
                    }
                }
            }
        }
        if (this.state == 1) {
            if (shakeTimer > 0) {
                // Each tick takes the next path step times the amplitude; with amplitude 2 the
                // step {4, 0} gives offsetX 8. After the eighth step the shake ends unless
                // shakeRepeats is above 0. The last step has x 0, so offsetX is 0 when it stops,
                // and the check below zeroes offsetY.
                if (this.shakeAmplitude > 0) {
                    this.offsetX = this.shakePath[this.pathIndex][0] * this.shakeAmplitude;
                    this.offsetY = this.shakePath[this.pathIndex][1] * this.shakeAmplitude;
                    ++this.pathIndex;
                    if (this.pathIndex > this.shakePath.length - 1) {
                        if (this.shakeRepeats == 0) {
                            shakeTimer = 0;
                            this.pathIndex = 0;
                        }
                        else {
                            --this.shakeRepeats;
                            this.pathIndex = 0;
                        }
                    }
                }
                else {
                    // Amplitude 0 gives a plain vertical jitter of ±2 for shakeTimer ticks.
                    --shakeTimer;
                    if (this.offsetY >= 0) {
                        this.offsetY = -2;
                    }
                    else {
                        this.offsetY = 2;
                    }
                }
                if (shakeTimer == 0) {
                    this.offsetY = 0;
                }
            }
            // Gravity and status run before the step loop, so the moveX and moveY it reads are
            // this tick's values.
            this.hero.applyGravity();
            this.hero.updateStatus();
            final GameScreen2 gameData = GameManager.instance.gameData;
            // Rage drains one stamina point every third tick; when stamina reaches 0 it is
            // refilled to maxStamina and rage ends. Example: stamina 30 lasts 90 ticks.
            if (gameData.rageMode) {
                ++gameData.rageTicks;
                if (gameData.rageTicks % 3 == 0) {
                    gameData.player.stamina--;
                }
                if (gameData.player.stamina <= 0) {
                    gameData.player.stamina = gameData.player.maxStamina;
                    gameData.rageMode = false;
                    gameData.player.enraged = false;
                    gameData.rageTicks = 0;
                }
            }
            // Movement is split into one-pixel steps: stepsX and stepsY count down from the
            // speeds, and every loop pass re-probes the tiles before moving, so a fast hero cannot
            // pass through a 32-pixel tile. A break ends the whole move for this tick.
            int stepsX = Math.abs(this.hero.moveX);
            int stepsY = Math.abs(this.hero.moveY);
            while (true) {
                // getTile reads the last map layer (solid tiles) and getMarker the
                // second-to-last (markers). Probes sit 8 pixels left and right of the feet, 24
                // pixels above them at mid-body, and 48 above them at the head.
                this.hero.tileHere = this.getTile(this.hero.worldX + this.hero.localX, this.hero.worldY + this.hero.localY);
                this.hero.tileAbove = this.getTile(this.hero.worldX + this.hero.localX, this.hero.worldY + this.hero.localY - 48);
                this.hero.tileUpLeft = this.getTile(this.hero.worldX + this.hero.localX - 8, this.hero.worldY + this.hero.localY - 24);
                this.hero.tileUpRight = this.getTile(this.hero.worldX + this.hero.localX + 8, this.hero.worldY + this.hero.localY - 24);
                this.hero.tileRight = this.getTile(this.hero.worldX + this.hero.localX + 8, this.hero.worldY + this.hero.localY);
                this.hero.tileLeft = this.getTile(this.hero.worldX + this.hero.localX - 8, this.hero.worldY + this.hero.localY);
                this.hero.tileFeet = this.getMarker(this.hero.worldX + this.hero.localX, this.hero.worldY + this.hero.localY);
                this.hero.tileHead = this.getMarker(this.hero.worldX + this.hero.localX, this.hero.worldY + this.hero.localY - 48);
                // Door markers 9 and 13: the first tick on one shows the prompt, and once
                // handleKey has set doorState 2 the next tick stops held actions and starts the
                // covering wipe. Standing on neither marker clears doorState. The two blocks
                // differ only in the marker they test.
                if ((this.hero.tileFeet == 9 || this.hero.tileHead == 9) && !this.loadPending) {
                    if (this.doorState == 0) {
                        this.doorState = 1;
                    }
                    else if (this.doorState == 2) {
                        this.handleKey(1000);
                        this.transitioning = true;
                        this.transitionMode = 0;
                        break;
                    }
                }
                else if (this.hero.tileFeet != 9 && this.hero.tileHead != 9 && this.hero.tileFeet != 13 && this.hero.tileHead != 13) {
                    this.doorState = 0;
                }
                if ((this.hero.tileFeet == 13 || this.hero.tileHead == 13) && !this.loadPending) {
                    if (this.doorState == 0) {
                        this.doorState = 1;
                    }
                    else if (this.doorState == 2) {
                        this.handleKey(1000);
                        this.transitioning = true;
                        this.transitionMode = 0;
                        break;
                    }
                }
                else if (this.hero.tileFeet != 9 && this.hero.tileHead != 9 && this.hero.tileFeet != 13 && this.hero.tileHead != 13) {
                    this.doorState = 0;
                }
                // The exit comes after the probes, so the tile fields are refreshed even when the
                // hero does not move.
                if (stepsX <= 0 && stepsY <= 0) {
                    break;
                }
                // Rising: a solid tile 48 pixels above the feet ends the jump. Otherwise the hero
                // moves up on screen while localY is above 160, and the camera moves up in all
                // other cases.
                if (this.hero.moveY < 0 && stepsY > 0) {
                    if (stepsY != 0) {
                        if (this.hero.tileAbove == 1) {
                            this.hero.actionState = 1;
                            this.hero.jumpTimer = 0;
                            this.hero.moveY = 0;
                            break;
                        }
                        if (this.hero.localY > 160) {
                            --this.hero.localY;
                        }
                        else {
                            --this.hero.worldY;
                        }
                    }
                }
                else if (this.hero.moveY > 0 && stepsY > 0 && stepsY != 0) {
                    // While falling, facing a solid side tile cancels horizontal motion for the
                    // rest of this tick and beyond. Facing 3 tests the right probe and facing 2
                    // the left one.
                    if ((this.hero.facing == 3 && this.hero.tileRight > 0) || (this.hero.facing == 2 && this.hero.tileLeft > 0)) {
                        this.hero.moveX = 0;
                        stepsX = 0;
                    }
                    // Landing happens only on a tile row boundary, where the feet y is a multiple
                    // of 32; elsewhere a fall through a solid tile goes on one more pixel.
                    // Example: feet at 95 keep falling and at 96 they land. Some tile ids then
                    // shift x by the distance past the tile edge: world x 70 becomes 64 when
                    // facing 3 and 76 when facing 2.
                    if (this.hero.tileHere > 0 && (this.hero.worldY + this.hero.localY) % 32 == 0) {
                        this.hero.actionState = 5;
                        this.hero.setAction(7);
                        this.hero.airborne = false;
                        if (this.hero.facing == 3 && (this.hero.tileHere == 3 || this.hero.tileHere == 5 || this.hero.tileHere == 7 || this.hero.tileHere == 8) && (this.hero.worldX + this.hero.localX) % 32 != 0) {
                            this.hero.localX -= (this.hero.worldX + this.hero.localX) % 32;
                        }
                        if (this.hero.facing == 2 && (this.hero.tileHere == 4 || this.hero.tileHere == 5 || this.hero.tileHere == 6 || this.hero.tileHere == 8) && (this.hero.worldX + this.hero.localX) % 32 != 0) {
                            this.hero.localX += (this.hero.worldX + this.hero.localX) % 32;
                        }
                        break;
                    }
                    // Vertical camera: the hero moves on screen down to localY 64, then the camera
                    // follows until worldY reaches rows × 32 − 160, the lowest view; 10 rows allow
                    // worldY up to 160. Past that the hero moves on screen, and below localY 180
                    // actionState becomes 13, which updateTransition treats as a fall out of the
                    // map.
                    if (this.hero.localY < 64) {
                        ++this.hero.localY;
                    }
                    else if (this.hero.localY > 64 && this.hero.worldY < (this.mapLayers[0].length << 5) - 160) {
                        ++this.hero.worldY;
                        --this.hero.localY;
                    }
                    else if (this.hero.worldY < (this.mapLayers[0].length << 5) - 160) {
                        ++this.hero.worldY;
                    }
                    else {
                        ++this.hero.localY;
                        if (this.hero.localY > 180) {
                            this.hero.actionState = 13;
                        }
                    }
                }
                // An enemy blocks when it is alive, not in states 4, 5 or 6, has the same sprite
                // y, and the hero is less than 30 pixels to its right. A block sends key 1000 to
                // the hero instead of moving.
                if (this.hero.moveX < 0 && stepsX > 0) {
                    // an enemy standing just to the left blocks the move
                    boolean blocked;
                    leftCheck: {
                        if (this.state == 1) {
                            if (this.soldiers != null && this.soldierCount > 0) {
                                for (int i = 0; i < this.soldiers.length; ++i) {
                                    if (this.soldiers[i].dead == 0 && this.soldiers[i].state != 6 && this.soldiers[i].state != 4 && this.soldiers[i].state != 5 && this.soldiers[i].sprite.getY() == this.hero.sprite.getY() && this.hero.sprite.getX() < this.soldiers[i].sprite.getX() + 30 && this.hero.sprite.getX() > this.soldiers[i].sprite.getX()) {
                                        blocked = true;
                                        break leftCheck;
                                    }
                                }
                            }
                            if (this.hunhuns != null && this.hunhunCount > 0) {
                                for (int i = 0; i < this.hunhuns.length; ++i) {
                                    if (this.hunhuns[i].dead == 0 && this.hunhuns[i].state != 6 && this.hunhuns[i].state != 4 && this.hunhuns[i].state != 5 && this.hunhuns[i].sprite.getY() == this.hero.sprite.getY() && this.hero.sprite.getX() < this.hunhuns[i].sprite.getX() + 30 && this.hero.sprite.getX() > this.hunhuns[i].sprite.getX()) {
                                        blocked = true;
                                        break leftCheck;
                                    }
                                }
                            }
                            if (this.boss != null && this.boss.dead == 0 && this.boss.state != 6 && this.boss.state != 4 && this.boss.state != 5 && this.boss.sprite.getY() == this.hero.sprite.getY() && this.hero.sprite.getX() < this.boss.sprite.getX() + 30 && this.hero.sprite.getX() > this.boss.sprite.getX()) {
                                blocked = true;
                                break leftCheck;
                            }
                            if (this.finalBoss != null && this.finalBoss.dead == 0 && this.finalBoss.state != 6 && this.finalBoss.state != 4 && this.finalBoss.state != 5 && this.finalBoss.sprite.getY() == this.hero.sprite.getY() && this.hero.sprite.getX() < this.finalBoss.sprite.getX() + 30 && this.hero.sprite.getX() > this.finalBoss.sprite.getX()) {
                                blocked = true;
                                break leftCheck;
                            }
                        }
                        blocked = false;
                    }
                    if (!blocked) {
                        // A wall at mid-body stops horizontal motion entirely, while a wall at the
                        // feet during a jump only cancels the remaining steps this tick. Walking
                        // onto empty ground, unless actionState is 0, makes the hero airborne with
                        // actionState 1 so gravity takes over.
                        if (this.hero.tileUpLeft == 1) {
                            this.hero.moveX = 0;
                            stepsX = 0;
                        }
                        if (this.hero.airborne && this.hero.tileLeft == 1) {
                            stepsX = 0;
                        }
                        if (!this.hero.airborne && this.hero.tileHere == 0 && this.hero.actionState != 0) {
                            this.hero.actionState = 1;
                            stepsX = 0;
                            this.hero.moveX = 0;
                            this.hero.airborne = true;
                        }
                        if (stepsX != 0) {
                            // The horizontal camera mirrors the vertical one: the hero drifts to
                            // screen x 64, then the camera scrolls while worldX is above 0, and at
                            // the map's left edge the hero walks on down to x 7. Example: localX
                            // 70 steps to 69, 68 … 64 before the camera starts to move.
                            if (this.hero.localX > 64) {
                                --this.hero.localX;
                            }
                            else if (this.hero.localX < 64 && this.hero.worldX > 0) {
                                --this.hero.worldX;
                                ++this.hero.localX;
                            }
                            else if (this.hero.worldX > 0) {
                                --this.hero.worldX;
                            }
                            else if (this.hero.localX > 7) {
                                --this.hero.localX;
                            }
                        }
                    }
                    else {
                        this.handleKey(1000);
                    }
                }
                else if (this.hero.moveX > 0 && stepsX > 0) {
                    // an enemy standing just to the right blocks the move
                    boolean blocked;
                    // Same test as on the left, with the hero less than 30 pixels to the enemy's
                    // left; only soldiers and hunhuns are checked on this side.
                    rightCheck: {
                        if (this.state == 1) {
                            if (this.soldiers != null && this.soldierCount > 0) {
                                for (int i = 0; i < this.soldiers.length; ++i) {
                                    if (this.soldiers[i].dead == 0 && this.soldiers[i].state != 6 && this.soldiers[i].state != 4 && this.soldiers[i].state != 5 && this.soldiers[i].sprite.getY() == this.hero.sprite.getY() && this.hero.sprite.getX() > this.soldiers[i].sprite.getX() - 30 && this.hero.sprite.getX() < this.soldiers[i].sprite.getX()) {
                                        blocked = true;
                                        break rightCheck;
                                    }
                                }
                            }
                            if (this.hunhuns != null && this.hunhunCount > 0) {
                                for (int i = 0; i < this.hunhuns.length; ++i) {
                                    if (this.hunhuns[i].dead == 0 && this.hunhuns[i].state != 6 && this.hunhuns[i].state != 4 && this.hunhuns[i].state != 5 && this.hunhuns[i].sprite.getY() == this.hero.sprite.getY() && this.hero.sprite.getX() > this.hunhuns[i].sprite.getX() - 30 && this.hero.sprite.getX() < this.hunhuns[i].sprite.getX()) {
                                        blocked = true;
                                        break rightCheck;
                                    }
                                }
                            }
                        }
                        blocked = false;
                    }
                    if (!blocked) {
                        if (this.hero.tileUpRight == 1) {
                            this.hero.moveX = 0;
                            stepsX = 0;
                        }
                        if (this.hero.airborne && this.hero.tileRight == 1) {
                            stepsX = 0;
                        }
                        if (!this.hero.airborne && this.hero.tileHere == 0 && this.hero.actionState != 0) {
                            this.hero.actionState = 1;
                            stepsX = 0;
                            this.hero.moveX = 0;
                            this.hero.airborne = true;
                        }
                        if (stepsX != 0) {
                            // At the right edge the camera stops at mapWidth − 128, and the hero
                            // then walks on to screen x 121, leaving 7 pixels as on the left.
                            if (this.hero.localX < 64) {
                                ++this.hero.localX;
                            }
                            else if (this.hero.localX > 64 && this.hero.worldX < GameScreen2.mapWidth - 128) {
                                ++this.hero.worldX;
                                --this.hero.localX;
                            }
                            else if (this.hero.worldX < GameScreen2.mapWidth - 128) {
                                ++this.hero.worldX;
                            }
                            else if (this.hero.localX < 121) {
                                ++this.hero.localX;
                            }
                        }
                    }
                    else {
                        this.handleKey(1000);
                    }
                }
                if (stepsX > 0) {
                    --stepsX;
                }
                if (stepsY > 0) {
                    --stepsY;
                }
            }
        }
        // Upgrade: each tick upgradeSpeed rises by one up to 5 and that many steps run. A step
        // moves one experience point into skillProgress until it reaches skillCosts[skill][level],
        // and the next step raises the level. Example: cost 10 from a fresh start gives progress
        // 1, 3, 6 and 10 over four ticks and the level-up on the first step of the fifth.
        if (this.state == 9 && this.upgrading) {
            if (this.upgradeSpeed < 5) {
                ++this.upgradeSpeed;
            }
            int steps = Math.abs(this.upgradeSpeed);
            while (steps > 0) {
                // Nothing happens once the skill's level equals the number of entries in skillCosts
                // for that skill.
                if (this.upgradeSpeed > 0 && steps > 0 && steps != 0 && this.hero.skillLevels[this.hero.currentSkill] < this.hero.skillCosts[this.hero.currentSkill].length) {
                    if (this.hero.skillProgress[this.hero.currentSkill] < this.hero.skillCosts[this.hero.currentSkill][this.hero.skillLevels[this.hero.currentSkill]]) {
                        // Out of experience, the tick ends at once. upgrading stays set, so each
                        // later tick ramps to 1 and stops here again until key 1000 arrives.
                        if (this.hero.experience <= 0) {
                            this.upgradeSpeed = 0;
                            return;
                        }
                        ++this.hero.skillProgress[this.hero.currentSkill];
                        --this.hero.experience;
                    }
                    else {
                        // heroDamage is indexed by hero animation in the hit code, so skills 0, 1
                        // and 2 set the damage of animations 28, 17 and 27, three of the attack
                        // animations that canAttackSprite tests.
                        switch (this.hero.currentSkill) {
                            case 0: {
                                this.hero.heroDamage[28] = this.hero.skillEffects[this.hero.currentSkill][this.hero.skillLevels[this.hero.currentSkill]];
                                break;
                            }
                            case 1: {
                                this.hero.heroDamage[17] = this.hero.skillEffects[this.hero.currentSkill][this.hero.skillLevels[this.hero.currentSkill]];
                                break;
                            }
                            case 2: {
                                this.hero.heroDamage[27] = this.hero.skillEffects[this.hero.currentSkill][this.hero.skillLevels[this.hero.currentSkill]];
                                break;
                            }
                        }
                        // The level-up ends the upgrade: progress restarts at 0 for the next
                        // level, key 1000 clears upgrading, and tip 2 is shown.
                        this.hero.skillLevels[this.hero.currentSkill]++;
                        this.hero.skillProgress[this.hero.currentSkill] = 0;
                        this.upgradeSpeed = 0;
                        steps = 0;
                        this.handleKey(1000);
                        GameManager.instance.gameData.showTip = true;
                        GameManager.instance.gameData.tipIndex = 2;
                    }
                }
                if (steps > 0) {
                    --steps;
                }
            }
        }
    }

    /**
     * Clears with one of two colours chosen by scene, then draws layer-0 tiles over a window one
     * tile wider than the view on each side: columns worldX / 32 − 1 to worldX / 32 + 5, so 2 to 8
     * for worldX 100, and rows worldY / 32 − 1 to worldY / 32 + 6. Negative tile values and values
     * past tileImages stay blank, and every tile moves with the shake offset.
     */
    private void drawBackground() {
        if (GameManager.instance.gameData.sceneType != 1 && GameManager.instance.gameData.sceneType != 3) {
            this.graphics.setColor(986895);
        }
        else {
            this.graphics.setColor(255);
        }
        this.graphics.fillRect(0, 0, 128, 160);
        for (int row = this.hero.worldY / 32 - 1; row < this.hero.worldY / 32 + 5 + 2; ++row) {
            for (int column = this.hero.worldX / 32 - 1; column < this.hero.worldX / 32 + 4 + 2; ++column) {
                if (row > -1 && column > -1 && row < this.mapLayers[0].length && column < this.mapLayers[0][row].length && this.mapLayers[0][row][column] > -1 && this.mapLayers[0][row][column] < this.tileImages.length) {
                    this.graphics.drawImage(this.tileImages[this.mapLayers[0][row][column]], (column << 5) - this.hero.worldX + this.offsetX, (row << 5) - this.hero.worldY + this.offsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Shows the marker string 80 pixels above the hero when any live soldier or hunhun in state 6
     * is within grab range, the same range test that lets the attack key grab it in drawSoldiers
     * and drawHunhuns. Bosses are not checked here.
     */
    private void drawHitMarker() {
        this.hitMarker = false;
        if (this.soldiers != null) {
            for (int i = 0; i < this.soldiers.length; ++i) {
                if (this.soldiers[i].dead == 0 && this.soldiers[i].state == 6 && inGrabRange(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, this.soldiers[i].sprite, 40, 50)) {
                    this.hitMarker = true;
                }
            }
        }
        if (this.hunhuns != null) {
            for (int j = 0; j < this.hunhuns.length; ++j) {
                if (this.hunhuns[j].dead == 0 && this.hunhuns[j].state == 6 && inGrabRange(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, this.hunhuns[j].sprite, 40, 50)) {
                    this.hitMarker = true;
                }
            }
        }
        if (this.hitMarker) {
            this.graphics.setColor(16777215);
            this.graphics.drawString(">8<", this.hero.sprite.getX(), this.hero.sprite.getY() - 80, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * In state 1, each live soldier inside a window from 100 pixels left to 228 right and from 100
     * above to 260 below the camera gets its camera, its hit and grab handling and its AI step;
     * the others are skipped entirely, drawing included. Outside state 1 every live soldier is
     * only drawn.
     */
    private void drawSoldiers() {
        if (this.soldiers != null && this.soldierCount > 0) {
            for (int i = 0; i < this.soldiers.length; ++i) {
                if (this.state == 1) {
                    if (this.soldiers[i].dead != 0 || this.soldiers[i].worldX - this.hero.worldX <= -100 || this.soldiers[i].worldX - this.hero.worldX >= 228 || this.soldiers[i].worldY - this.hero.worldY <= -100 || this.soldiers[i].worldY - this.hero.worldY >= 260) {
                        continue;
                    }
                    // Camera position, with the same 12-pixel lift and shake offset that draw
                    // applies to the hero sprite.
                    this.soldiers[i].setScreenPos(this.hero.worldX - this.offsetX, this.hero.worldY - 12 - this.offsetY);
                    // States 6 and 9: holding attack within grab range claims the enemy. The first
                    // soldier found while hitMarkerIndex is -1 is recorded with type 1, and only
                    // that soldier moves to state 9 while the hero enters actionState 16.
                    // Releasing attack drops the soldier back to 6.
                    if (this.soldiers[i].state == 6 || this.soldiers[i].state == 9) {
                        if (this.hero.attackPressed) {
                            if (inGrabRange(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, this.soldiers[i].sprite, 40, 50)) {
                                if (GameManager.instance.gameData.hitMarkerIndex == -1) {
                                    GameManager.instance.gameData.hitMarkerIndex = i;
                                    GameManager.instance.gameData.hitMarkerType = 1;
                                }
                                if (GameManager.instance.gameData.hitMarkerType == 1 && i == GameManager.instance.gameData.hitMarkerIndex) {
                                    this.hero.actionState = 16;
                                    this.soldiers[i].state = 9;
                                }
                            }
                        }
                        else {
                            this.soldiers[i].state = 6;
                        }
                    }
                    else if (this.soldiers[i].hp > 0 && this.soldiers[i].state != 4 && this.soldiers[i].state != 5 && this.canAttackSprite(this.soldiers[i].sprite, 40, 50)) {
                        if (this.hero.attackLevel() == 0) {
                            this.soldiers[i].state = 3;
                        }
                        else if (this.hero.attackLevel() == 1) {
                            this.soldiers[i].state = 4;
                            this.soldiers[i].actionTimer = 60;
                            this.soldiers[i].actionFrame = 6;
                        }
                        else if (this.hero.attackLevel() == 2) {
                            this.soldiers[i].state = 4;
                            this.soldiers[i].actionTimer = 90;
                            this.soldiers[i].actionFrame = 9;
                        }
                        // A hit on the enemy's back turns it toward the hero and doubles the
                        // damage: facing 3 with the hero to its left, or facing 2 with the hero to
                        // its right.
                        int multiplier = 1;
                        if (this.soldiers[i].facing == 3) {
                            if (this.hero.sprite.getX() < this.soldiers[i].sprite.getX()) {
                                this.soldiers[i].turnAround();
                                multiplier = 2;
                            }
                        }
                        else if (this.soldiers[i].facing == 2 && this.hero.sprite.getX() > this.soldiers[i].sprite.getX()) {
                            this.soldiers[i].turnAround();
                            multiplier = 2;
                        }
                        // Damage is heroDamage for the hero's current animation. A roll of
                        // randomBelow(100) under chance doubles it and starts a strong shake. Rage
                        // adds a fifth before doubling, since + binds tighter than <<. Example
                        // base 50: 50, critical 100, enraged 60, enraged critical 120, and 240 for
                        // that last one from behind.
                        if (!this.hero.enraged) {
                            if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                                shakeTimer = 6;
                                this.shakeAmplitude = 2;
                                GameManager.instance.gameData.showDamage(this.soldiers[i].worldX, this.soldiers[i].worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier, 1, this.hero.facing);
                                this.soldiers[i].takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier);
                            }
                            else {
                                GameManager.instance.gameData.showDamage(this.soldiers[i].worldX, this.soldiers[i].worldY - 40, this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier, 0, this.hero.facing);
                                this.soldiers[i].takeDamage(this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier);
                            }
                        }
                        else if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                            shakeTimer = 6;
                            this.shakeAmplitude = 2;
                            GameManager.instance.gameData.showDamage(this.soldiers[i].worldX, this.soldiers[i].worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.hero.facing);
                            this.soldiers[i].takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier);
                        }
                        else {
                            GameManager.instance.gameData.showDamage(this.soldiers[i].worldX, this.soldiers[i].worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier, 0, this.hero.facing);
                            this.soldiers[i].takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier);
                        }
                        // Hits outside rage call addProgress with 5 per soldier hit; hunhuns and
                        // both bosses give 10.
                        if (!this.hero.enraged) {
                            GameManager.instance.gameData.addProgress(5);
                        }
                    }
                    // AI is paused during a wipe; the soldier's update is given the camera x.
                    if (!this.transitioning) {
                        this.soldiers[i].update(this.hero.worldX);
                    }
                }
                // Drawing: soldiers in states 6 and 9 show their effect sprite at effectFrame
                // instead of the body, and nothing when effectFrame is -1 or less.
                final Soldier soldier = this.soldiers[i];
                final Graphics graphics = this.graphics;
                if (soldier.dead == 0) {
                    if (soldier.state != 6 && soldier.state != 9) {
                        soldier.sprite.draw(graphics);
                    }
                    else if (soldier.effectFrame > -1) {
                        soldier.effectSprite.setAnim(soldier.effectFrame);
                        soldier.effectSprite.draw(graphics);
                        soldier.effectSprite.update();
                    }
                    // The 40-pixel HP bar: green is hp × 40 / maxHp, so 450 of 900 gives 20. After
                    // damage, red shows shownHp − hpTimer on the same scale; hpTimer grows by one
                    // per frame, and on the 31st frame shownHp catches up with hp and the red
                    // vanishes under the green.
                    if (soldier.hp > 0) {
                        graphics.drawImage(GameManager.instance.gameData.barBackground, soldier.sprite.getX() - 24 - 4, soldier.sprite.getY() - 50 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                        if (soldier.shownHp != soldier.hp) {
                            graphics.setColor(248, 17, 76);
                            graphics.fillRect(soldier.sprite.getX() - 25, soldier.sprite.getY() - 50 - 8, (soldier.shownHp - soldier.hpTimer) * 40 / soldier.maxHp, 3);
                            ++soldier.hpTimer;
                            if (soldier.hpTimer > 30) {
                                soldier.shownHp = soldier.hp;
                                soldier.hpTimer = 0;
                            }
                        }
                        graphics.setColor(156, 255, 0);
                        graphics.fillRect(soldier.sprite.getX() - 25, soldier.sprite.getY() - 50 - 8, soldier.hp * 40 / soldier.maxHp, 3);
                        GameManager.instance.gameData.drawNumberLeft(graphics, soldier.sprite.getX() + 1, soldier.sprite.getY() - 50 - 19, soldier.maxHp);
                        GameManager.instance.gameData.drawNumberRight(graphics, soldier.sprite.getX() - 8, soldier.sprite.getY() - 50 - 19, soldier.hp);
                        graphics.drawImage(GameManager.instance.gameData.digitImages[10], soldier.sprite.getX() - 7, soldier.sprite.getY() - 50 - 19, Graphics.TOP | Graphics.LEFT);
                    }
                    // Both facings draw the effect at the same spot, 33 pixels above the soldier's
                    // feet.
                    if (soldier.showIcon) {
                        if (soldier.facing == 2) {
                            GameManager.instance.gameData.drawSpriteEffect(graphics, soldier.sprite.getX(), soldier.sprite.getY() - 33);
                        }
                        else if (soldier.facing == 3) {
                            GameManager.instance.gameData.drawSpriteEffect(graphics, soldier.sprite.getX(), soldier.sprite.getY() - 33);
                        }
                        // The icon stays only while spriteActive is set.
                        if (!GameManager.instance.gameData.spriteActive) {
                            soldier.showIcon = false;
                        }
                    }
                    // chargeTime is zeroed in every state except 9, so it only builds up over
                    // consecutive frames spent in state 9.
                    if (soldier.state != 9) {
                        soldier.chargeTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Same flow as drawSoldiers with these differences for hunhuns: grabs are claimed with
     * hitMarkerType 8, every hit level just sets state 3, only state 5 shields against hits, each
     * hit gives progress 10, the AI step is moveAi, and the HP bar sits 60 pixels above the feet.
     */
    private void drawHunhuns() {
        if (this.hunhuns != null && this.hunhunCount > 0) {
            for (int i = 0; i < this.hunhuns.length; ++i) {
                if (this.state == 1) {
                    if (this.hunhuns[i].dead != 0 || this.hunhuns[i].worldX - this.hero.worldX <= -100 || this.hunhuns[i].worldX - this.hero.worldX >= 228 || this.hunhuns[i].worldY - this.hero.worldY <= -100 || this.hunhuns[i].worldY - this.hero.worldY >= 260) {
                        continue;
                    }
                    this.hunhuns[i].setScreenPos(this.hero.worldX - this.offsetX, this.hero.worldY - 12 - this.offsetY);
                    if (this.hunhuns[i].state == 6 || this.hunhuns[i].state == 9) {
                        if (this.hero.attackPressed) {
                            if (inGrabRange(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, this.hunhuns[i].sprite, 40, 50)) {
                                if (GameManager.instance.gameData.hitMarkerIndex == -1) {
                                    GameManager.instance.gameData.hitMarkerIndex = i;
                                    GameManager.instance.gameData.hitMarkerType = 8;
                                }
                                if (GameManager.instance.gameData.hitMarkerType == 8 && i == GameManager.instance.gameData.hitMarkerIndex) {
                                    this.hero.actionState = 16;
                                    this.hunhuns[i].state = 9;
                                }
                            }
                        }
                        else {
                            this.hunhuns[i].state = 6;
                        }
                    }
                    else if (this.hunhuns[i].hp > 0 && this.hunhuns[i].state != 5 && this.canAttackSprite(this.hunhuns[i].sprite, 40, 50)) {
                        if (this.hero.attackLevel() == 0) {
                            this.hunhuns[i].state = 3;
                        }
                        else if (this.hero.attackLevel() == 1) {
                            this.hunhuns[i].state = 3;
                        }
                        else if (this.hero.attackLevel() == 2) {
                            this.hunhuns[i].state = 3;
                        }
                        int multiplier = 1;
                        if (this.hunhuns[i].facing == 3) {
                            if (this.hero.sprite.getX() < this.hunhuns[i].sprite.getX()) {
                                this.hunhuns[i].turnAround();
                                multiplier = 2;
                            }
                        }
                        else if (this.hunhuns[i].facing == 2 && this.hero.sprite.getX() > this.hunhuns[i].sprite.getX()) {
                            this.hunhuns[i].turnAround();
                            multiplier = 2;
                        }
                        if (!this.hero.enraged) {
                            if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                                shakeTimer = 6;
                                this.shakeAmplitude = 2;
                                GameManager.instance.gameData.showDamage(this.hunhuns[i].worldX, this.hunhuns[i].worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier, 1, this.hero.facing);
                                this.hunhuns[i].takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier);
                            }
                            else {
                                GameManager.instance.gameData.showDamage(this.hunhuns[i].worldX, this.hunhuns[i].worldY - 40, this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier, 0, this.hero.facing);
                                this.hunhuns[i].takeDamage(this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier);
                            }
                        }
                        else if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                            shakeTimer = 6;
                            this.shakeAmplitude = 2;
                            GameManager.instance.gameData.showDamage(this.hunhuns[i].worldX, this.hunhuns[i].worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.hero.facing);
                            this.hunhuns[i].takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier);
                        }
                        else {
                            GameManager.instance.gameData.showDamage(this.hunhuns[i].worldX, this.hunhuns[i].worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier, 0, this.hero.facing);
                            this.hunhuns[i].takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier);
                        }
                        if (!this.hero.enraged) {
                            GameManager.instance.gameData.addProgress(10);
                        }
                    }
                    if (!this.transitioning) {
                        this.hunhuns[i].moveAi();
                    }
                }
                final Hunhun hunhun = this.hunhuns[i];
                final Graphics graphics = this.graphics;
                if (hunhun.dead == 0) {
                    if (hunhun.state != 6 && hunhun.state != 9) {
                        hunhun.sprite.draw(graphics);
                    }
                    else if (hunhun.effectFrame > -1) {
                        hunhun.effectSprite.setAnim(hunhun.effectFrame);
                        hunhun.effectSprite.draw(graphics);
                        hunhun.effectSprite.update();
                    }
                    if (hunhun.hp > 0) {
                        graphics.drawImage(GameManager.instance.gameData.barBackground, hunhun.sprite.getX() - 24 - 4, hunhun.sprite.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                        if (hunhun.shownHp != hunhun.hp) {
                            graphics.setColor(248, 17, 76);
                            graphics.fillRect(hunhun.sprite.getX() - 25, hunhun.sprite.getY() - 60 - 8, (hunhun.shownHp - hunhun.hpTimer) * 40 / hunhun.maxHp, 3);
                            ++hunhun.hpTimer;
                            if (hunhun.hpTimer > 30) {
                                hunhun.shownHp = hunhun.hp;
                                hunhun.hpTimer = 0;
                            }
                        }
                        graphics.setColor(156, 255, 0);
                        graphics.fillRect(hunhun.sprite.getX() - 25, hunhun.sprite.getY() - 60 - 8, hunhun.hp * 40 / hunhun.maxHp, 3);
                        GameManager.instance.gameData.drawNumberLeft(graphics, hunhun.sprite.getX() + 1, hunhun.sprite.getY() - 60 - 19, hunhun.maxHp);
                        GameManager.instance.gameData.drawNumberRight(graphics, hunhun.sprite.getX() - 8, hunhun.sprite.getY() - 60 - 19, hunhun.hp);
                        graphics.drawImage(GameManager.instance.gameData.digitImages[10], hunhun.sprite.getX() - 7, hunhun.sprite.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
                    }
                    if (hunhun.showIcon) {
                        if (hunhun.facing == 2) {
                            GameManager.instance.gameData.drawSpriteEffect(graphics, hunhun.sprite.getX(), hunhun.sprite.getY() - 33);
                        }
                        else if (hunhun.facing == 3) {
                            GameManager.instance.gameData.drawSpriteEffect(graphics, hunhun.sprite.getX(), hunhun.sprite.getY() - 33);
                        }
                        if (!GameManager.instance.gameData.spriteActive) {
                            hunhun.showIcon = false;
                        }
                    }
                    // hitFlash is zeroed in every state except 9.
                    if (hunhun.state != 9) {
                        hunhun.hitFlash = 0;
                    }
                }
            }
        }
    }

    /**
     * Builds the soldier array from the marker count. The first soldier loads its sprite from
     * resources and is set to frame 0 of every animation before animation 0 is chosen; the others
     * use the Sprite copy constructor on it, each with 900 HP. soldierCount then becomes 0 as the
     * fill index for loadMap's placement pass, or -1 with no soldiers so that pass never indexes
     * the null array.
     */
    private void loadSoldiers() {
        if (this.soldierCount > 0) {
            this.soldiers = new Soldier[this.soldierCount];
            this.soldiers[0] = new Soldier();
            this.soldiers[0].sprite = new Sprite("/spx/diren1.sprite", "/spx/diren1.png");
            this.soldiers[0].effectSprite = new Sprite(this.effectTemplate);
            this.soldiers[0].state = 0;
            this.soldiers[0].facing = 3;
            this.soldiers[0].hp = 900;
            this.soldiers[0].maxHp = 900;
            for (int i = 0; i < this.soldiers[0].sprite.getAnimCount(); ++i) {
                this.soldiers[0].sprite.setAnim(i);
                this.soldiers[0].sprite.setFrame(0);
            }
            this.soldiers[0].sprite.setAnim(0);
            for (int j = 1; j < this.soldierCount; ++j) {
                this.soldiers[j] = new Soldier();
                this.soldiers[j].sprite = new Sprite(this.soldiers[0].sprite);
                this.soldiers[j].effectSprite = new Sprite(this.effectTemplate);
                this.soldiers[j].state = 0;
                this.soldiers[j].facing = 3;
                this.soldiers[j].hp = 900;
                this.soldiers[j].maxHp = 900;
            }
            this.soldierCount = 0;
            return;
        }
        this.soldierCount = -1;
    }

    /**
     * Same as loadSoldiers for hunhuns, with 1500 HP and their own sprite resources.
     */
    private void loadHunhuns() {
        if (this.hunhunCount > 0) {
            this.hunhuns = new Hunhun[this.hunhunCount];
            this.hunhuns[0] = new Hunhun();
            this.hunhuns[0].sprite = new Sprite("/spx/hunhun5.sprite", "/spx/hunhun5.png");
            this.hunhuns[0].effectSprite = new Sprite(this.effectTemplate);
            this.hunhuns[0].state = 0;
            this.hunhuns[0].facing = 3;
            this.hunhuns[0].hp = 1500;
            this.hunhuns[0].maxHp = 1500;
            for (int i = 0; i < this.hunhuns[0].sprite.getAnimCount(); ++i) {
                this.hunhuns[0].sprite.setAnim(i);
                this.hunhuns[0].sprite.setFrame(0);
            }
            this.hunhuns[0].sprite.setAnim(0);
            for (int j = 1; j < this.hunhunCount; ++j) {
                this.hunhuns[j] = new Hunhun();
                this.hunhuns[j].sprite = new Sprite(this.hunhuns[0].sprite);
                this.hunhuns[j].effectSprite = new Sprite(this.effectTemplate);
                this.hunhuns[j].state = 0;
                this.hunhuns[j].facing = 3;
                this.hunhuns[j].hp = 1500;
                this.hunhuns[j].maxHp = 1500;
            }
            this.hunhunCount = 0;
            return;
        }
        this.hunhunCount = -1;
    }

    /**
     * True when the hero is on the active frame of an attack and the target's box overlaps the
     * strike box. Facing 3 strikes to the right (+10), otherwise to the left (-30), with a
     * 20-pixel box. The wide boxes are 60 pixels, and animation 19 frame 5 is centred on the hero.
     * targetWidth and targetHeight are not read; every test is given a 40 by 50 target.
     */
    private boolean canAttackSprite(final Sprite sprite, final int targetWidth, final int targetHeight) {
        // Airborne attack: animation 3 on frame 0 tests the narrow box on the facing side.
        if (this.hero.airborne && this.hero.sprite.getAnim() == 3 && this.hero.sprite.getFrame() == 0) {
            if (this.hero.facing == 3) {
                return narrowStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), 10, 40, sprite, 40, 50);
            }
            return narrowStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, sprite, 40, 50);
        }
        // actionState 8 covers the ground attacks; each animation hits only on one listed frame,
        // so the test passes only while the sprite shows that frame.
        if (this.hero.actionState == 8) {
            if ((this.hero.sprite.getAnim() == 20 && this.hero.sprite.getFrame() == 6) || (this.hero.sprite.getAnim() == 21 && this.hero.sprite.getFrame() == 6) || (this.hero.sprite.getAnim() == 22 && this.hero.sprite.getFrame() == 6)) {
                if (this.hero.facing == 3) {
                    return wideStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), 0, 40, sprite, 40, 50);
                }
                return wideStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), -60, 40, sprite, 40, 50);
            }
            if ((this.hero.sprite.getAnim() == 28 && this.hero.sprite.getFrame() == 3) || (this.hero.sprite.getAnim() == 17 && this.hero.sprite.getFrame() == 5) || (this.hero.sprite.getAnim() == 18 && this.hero.sprite.getFrame() == 5) || (this.hero.sprite.getAnim() == 30 && this.hero.sprite.getFrame() == 5) || (this.hero.sprite.getAnim() == 10 && this.hero.sprite.getFrame() == 5) || (this.hero.sprite.getAnim() == 27 && this.hero.sprite.getFrame() == 5) || (this.hero.sprite.getAnim() == 16 && this.hero.sprite.getFrame() == 14)) {
                if (this.hero.facing == 3) {
                    return narrowStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), 10, 40, sprite, 40, 50);
                }
                return narrowStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, sprite, 40, 50);
            }
            if (this.hero.sprite.getAnim() == 19 && this.hero.sprite.getFrame() == 5) {
                return wideStrikeTest(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, sprite, 40, 50);
            }
        }
        // Any other action, or actionState 8 on a frame that does not hit, hits nothing.
        return false;
    }

    /**
     * The strike box is 20 by 40 (strikeHeight is not read), with its bottom at the hero's y and
     * its left edge at heroX + strikeOffset. The target box is targetWidth by targetHeight,
     * centred horizontally on the sprite x with its bottom at the sprite y. A hit starts a
     * one-tick shake of amplitude 1 and sets hitEnemy.
     */
    private boolean narrowStrikeTest(final int heroX, final int heroY, final int strikeOffset, final int strikeHeight, final Sprite sprite, final int targetWidth, final int targetHeight) {
        if (GameScreen2.intersects(heroX + strikeOffset, heroY - 40, 20, 40, sprite.getX() - targetWidth / 2, sprite.getY() - targetHeight, targetWidth, targetHeight)) {
            // A critical hit handled by the caller afterwards sets shakeTimer 6 and amplitude 2,
            // replacing this shake.
            shakeTimer = 1;
            this.shakeAmplitude = 1;
            this.hero.hitEnemy = true;
            return true;
        }
        return false;
    }

    /**
     * Same as narrowStrikeTest, with a 60-pixel-wide strike box.
     */
    private boolean wideStrikeTest(final int heroX, final int heroY, final int strikeOffset, final int strikeHeight, final Sprite sprite, final int targetWidth, final int targetHeight) {
        if (GameScreen2.intersects(heroX + strikeOffset, heroY - 40, 60, 40, sprite.getX() - targetWidth / 2, sprite.getY() - targetHeight, targetWidth, targetHeight)) {
            shakeTimer = 1;
            this.shakeAmplitude = 1;
            this.hero.hitEnemy = true;
            return true;
        }
        return false;
    }

    /**
     * Compares a 60 by 40 box centred on the hero with a 40 by 50 box centred on the enemy, both
     * anchored at the bottom. Only heroX, heroY and sprite are read.
     */
    private static boolean inGrabRange(final int heroX, final int heroY, final int strikeOffset, final int strikeHeight, final Sprite sprite, final int targetWidth, final int targetHeight) {
        if (GameScreen2.intersects(heroX - 30, heroY - 40, 60, 40, sprite.getX() - 20, sprite.getY() - 50, 40, 50)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the solid layer at a pixel position, 32 pixels per tile. Off-map positions and a
     * missing map read as 0, empty. Division truncates toward zero, so x from −31 to −1 still
     * reads column 0, and the column bound uses row 0's width.
     */
    public final byte getTile(final int x, final int y) {
        byte tile = 0;
        final int row = y / 32;
        final int column = x / 32;
        if (this.mapLayers != null && row >= 0 && row < this.mapLayers[0].length && column >= 0 && column < this.mapLayers[0][0].length) {
            tile = this.mapLayers[this.mapLayers.length - 1][row][column];
        }
        return tile;
    }

    /**
     * Same lookup on the marker layer, where update looks for door markers 9 and 13.
     */
    private byte getMarker(final int x, final int y) {
        byte tile = 0;
        final int row = y / 32;
        final int column = x / 32;
        if (this.mapLayers != null && row >= 0 && row < this.mapLayers[0].length && column >= 0 && column < this.mapLayers[0][0].length) {
            tile = this.mapLayers[this.mapLayers.length - 2][row][column];
        }
        return tile;
    }

    /**
     * Picks the tile set by scene with the same split as the map paths: scenes 0 and 2 load ten
     * images numbered from 1, and the others six numbered from 0. A missing image throws
     * IOException to the caller.
     */
    private void loadTiles() throws IOException {
        if (GameManager.instance.gameData.sceneType != 0 && GameManager.instance.gameData.sceneType != 2) {
            this.tileImages = new Image[6];
            for (int j = 0; j < this.tileImages.length; ++j) {
                this.tileImages[j] = Image.createImage("/guanka4/xiagu_" + j + ".png");
            }
        }
        else {
            this.tileImages = new Image[10];
            for (int i = 0; i < this.tileImages.length; ++i) {
                this.tileImages[i] = Image.createImage("/guanka1/name-" + (i + 1) + ".png");
            }
        }
    }

    /**
     * Paints one frame and advances most timers and the enemy logic while doing so. Layers go from
     * bottom to top: map, flash, floating numbers, soldiers, hunhuns, final boss, boss, hero,
     * prompts, HUD, banner, state panels, dialog, low-health border, tip box, story, level title,
     * wipe and quit prompt. In state 11 only the loading panel and loading steps run instead of
     * the scene.
     */
    public final void draw(final Graphics graphics) {
        this.graphics = graphics;
        this.graphics.setColor(66, 51, 49);
        this.graphics.fillRect(0, 0, 128, 160);
        if (this.state == 11) {
            GameManager.instance.gameData.paintAnim = true;
            GameManager.instance.gameData.drawHintPanel(this.graphics, 0);
            try {
                // The loading work runs only on frames where loadProgress equals exactly 30 or 34,
                // so progress has to pass through those values. Any exception is printed and
                // loading goes on.
                if (GameManager.instance.gameData.loadProgress == 30) {
                    this.hero.clear();
                    // The effect template must exist before loadMap, since every enemy's effect sprite
                    // is built from it.
                    this.effectTemplate = new Sprite("/spx/daoju.sprite", "/spx/daoju.png");
                    // A pending sprite effect is settled here: its floatTextTimer value is passed
                    // to addProgress and both fields are cleared before the new map loads.
                    if (GameManager.instance.gameData.spriteActive) {
                        GameManager.instance.gameData.addProgress(GameManager.instance.gameData.floatTextTimer);
                        GameManager.instance.gameData.spriteActive = false;
                        GameManager.instance.gameData.floatTextTimer = 0;
                    }
                    // Scenes 0 and 2 use "/map/1-N.map" and the rest use "/map/2-N.map", with N =
                    // mapIndex + 1; scene 2 with mapIndex 0 loads "/map/1-1.map".
                    if (GameManager.instance.gameData.sceneType != 0 && GameManager.instance.gameData.sceneType != 2) {
                        this.loadMap("/map/2-" + (GameManager.instance.gameData.mapIndex + 1) + ".map");
                    }
                    else {
                        this.loadMap("/map/1-" + (GameManager.instance.gameData.mapIndex + 1) + ".map");
                    }
                }
                if (GameManager.instance.gameData.loadProgress == 34) {
                    this.loadTiles();
                    this.menuIcon = Image.createImage("/kuaijie/caidan.png");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // The hero's screen position is its local position plus the shake offset, lowered 12
            // pixels and moved by jumpOffset; the enemies' camera subtracts the same 12 and offset
            // so everything lines up.
            this.hero.sprite.setX(this.hero.localX + this.offsetX);
            this.hero.sprite.setY(this.hero.localY + 12 + this.offsetY + this.hero.jumpOffset);
            this.drawBackground();
            if (this.flashing) {
                ++this.flashTimer;
                if (this.flashTimer % 2 == 0) {
                    this.graphics.setColor(16711680);
                }
                else {
                    this.graphics.setColor(16777215);
                }
                this.graphics.fillRect(0, 0, 128, 160);
            }
            final GameScreen2 gameData = GameManager.instance.gameData;
            // Floating number at a world position: it rises 2 pixels a frame for the first 5
            // frames, holds until frame 30, then hides.
            if (gameData.floatTextVisible) {
                gameData.drawNumberLeft(this.graphics, gameData.floatTextX - gameData.player.worldX, gameData.floatTextY - gameData.player.worldY - 30, gameData.floatTextValue);
                if (gameData.floatTextTimer < 5) {
                    ++gameData.floatTextTimer;
                    gameData.floatTextY -= 2;
                }
                else if (gameData.floatTextTimer < 30) {
                    ++gameData.floatTextTimer;
                }
                else {
                    gameData.floatTextVisible = false;
                    gameData.floatTextTimer = 0;
                }
            }
            // Second number popup, drawn 10 pixels left and 40 up from its world position for 15
            // frames.
            if (gameData.popupVisible) {
                gameData.drawNumberLeft(this.graphics, gameData.popupX - gameData.player.worldX - 10, gameData.popupY - gameData.player.worldY - 40, gameData.popupValue);
                if (gameData.popupTimer < 15) {
                    ++gameData.popupTimer;
                }
                else {
                    gameData.popupVisible = false;
                    gameData.popupTimer = 0;
                    gameData.popupFrame = 0;
                }
            }
            this.drawSoldiers();
            this.drawHunhuns();
            // Final boss: no distance culling and no grab handling. At attack level 0 a roll of
            // randomBelow(40) under 20 puts it in state 8, which blocks the damage below while any
            // critical shake still plays. Levels 1 and 2 give state 4 with a 140-tick timer and
            // frames 7 and 11.
            finalBossBlock: {
                if (this.finalBoss != null) {
                    if (this.state == 1) {
                        if (this.finalBoss.dead != 0) {
                            break finalBossBlock;
                        }
                        this.finalBoss.setScreenPos(this.hero.worldX - this.offsetX, this.hero.worldY - 12 - this.offsetY);
                        if (this.finalBoss.hp > 0 && this.finalBoss.state != 4 && this.finalBoss.state != 5 && this.canAttackSprite(this.finalBoss.sprite, 40, 50)) {
                            if (this.hero.attackLevel() == 0) {
                                if (GameManager.instance.gameData.randomBelow(40) < 20) {
                                    this.finalBoss.state = 8;
                                }
                                else {
                                    this.finalBoss.state = 3;
                                }
                            }
                            else if (this.hero.attackLevel() == 1) {
                                this.finalBoss.state = 4;
                                this.finalBoss.actionTimer = 140;
                                this.finalBoss.actionFrame = 7;
                            }
                            else if (this.hero.attackLevel() == 2) {
                                this.finalBoss.state = 4;
                                this.finalBoss.actionTimer = 140;
                                this.finalBoss.actionFrame = 11;
                            }
                            int multiplier = 1;
                            if (this.finalBoss.facing == 3) {
                                if (this.hero.sprite.getX() < this.finalBoss.sprite.getX()) {
                                    this.finalBoss.turnAround();
                                    multiplier = 2;
                                }
                            }
                            else if (this.finalBoss.facing == 2 && this.hero.sprite.getX() > this.finalBoss.sprite.getX()) {
                                this.finalBoss.turnAround();
                                multiplier = 2;
                            }
                            if (!this.hero.enraged) {
                                if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                                    shakeTimer = 6;
                                    this.shakeAmplitude = 2;
                                    if (this.finalBoss.state != 8) {
                                        GameManager.instance.gameData.showDamage(this.finalBoss.worldX, this.finalBoss.worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier, 1, this.hero.facing);
                                        this.finalBoss.takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier);
                                    }
                                }
                                else if (this.finalBoss.state != 8) {
                                    GameManager.instance.gameData.showDamage(this.finalBoss.worldX, this.finalBoss.worldY - 40, this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier, 0, this.hero.facing);
                                    this.finalBoss.takeDamage(this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier);
                                }
                            }
                            else if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                                shakeTimer = 6;
                                this.shakeAmplitude = 2;
                                if (this.finalBoss.state != 8) {
                                    GameManager.instance.gameData.showDamage(this.finalBoss.worldX, this.finalBoss.worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.hero.facing);
                                    this.finalBoss.takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier);
                                }
                            }
                            else if (this.finalBoss.state != 8) {
                                GameManager.instance.gameData.showDamage(this.finalBoss.worldX, this.finalBoss.worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier, 0, this.hero.facing);
                                this.finalBoss.takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier);
                            }
                            if (!this.hero.enraged) {
                                GameManager.instance.gameData.addProgress(10);
                            }
                        }
                        if (!this.transitioning) {
                            this.finalBoss.moveAi();
                        }
                    }
                    // Drawn in every state while alive, with the HP bar 60 pixels above its feet.
                    final FinalBoss finalBoss = this.finalBoss;
                    if (finalBoss.dead == 0) {
                        finalBoss.sprite.draw(graphics);
                        if (finalBoss.hp > 0) {
                            graphics.drawImage(GameManager.instance.gameData.barBackground, finalBoss.sprite.getX() - 24 - 4, finalBoss.sprite.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                            if (finalBoss.shownHp != finalBoss.hp) {
                                graphics.setColor(248, 17, 76);
                                graphics.fillRect(finalBoss.sprite.getX() - 25, finalBoss.sprite.getY() - 60 - 8, (finalBoss.shownHp - finalBoss.hpTimer) * 40 / finalBoss.maxHp, 3);
                                ++finalBoss.hpTimer;
                                if (finalBoss.hpTimer > 30) {
                                    finalBoss.shownHp = finalBoss.hp;
                                    finalBoss.hpTimer = 0;
                                }
                            }
                            graphics.setColor(156, 255, 0);
                            graphics.fillRect(finalBoss.sprite.getX() - 25, finalBoss.sprite.getY() - 60 - 8, finalBoss.hp * 40 / finalBoss.maxHp, 3);
                            GameManager.instance.gameData.drawNumberLeft(graphics, finalBoss.sprite.getX() + 1, finalBoss.sprite.getY() - 60 - 19, finalBoss.maxHp);
                            GameManager.instance.gameData.drawNumberRight(graphics, finalBoss.sprite.getX() - 8, finalBoss.sprite.getY() - 60 - 19, finalBoss.hp);
                            graphics.drawImage(GameManager.instance.gameData.digitImages[10], finalBoss.sprite.getX() - 7, finalBoss.sprite.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
                        }
                        if (finalBoss.showIcon) {
                            if (finalBoss.facing == 2) {
                                GameManager.instance.gameData.drawSpriteEffect(graphics, finalBoss.sprite.getX(), finalBoss.sprite.getY() - 45);
                            }
                            else if (finalBoss.facing == 3) {
                                GameManager.instance.gameData.drawSpriteEffect(graphics, finalBoss.sprite.getX(), finalBoss.sprite.getY() - 45);
                            }
                            if (!GameManager.instance.gameData.spriteActive) {
                                finalBoss.showIcon = false;
                            }
                        }
                        // In state 9 a white bar over the HP bar fills across 60 ticks of
                        // chargeTime: 30 gives 20 of 40 pixels. Any other state zeroes chargeTime.
                        if (finalBoss.state == 9) {
                            graphics.drawImage(GameManager.instance.gameData.barBackground, finalBoss.sprite.getX() - 24 - 4, finalBoss.sprite.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(16777215);
                            graphics.fillRect(finalBoss.sprite.getX() - 25, finalBoss.sprite.getY() - 60 - 8, finalBoss.chargeTime * 40 / 60, 3);
                        }
                        else {
                            finalBoss.chargeTime = 0;
                        }
                    }
                }
            }
            // Boss: culled like soldiers, and its grab needs no marker claim. At attack level 0 a
            // roll of randomBelow(50) under 20 gives state 11, which blocks the damage; levels 1
            // and 2 give state 4 for 70 or 110 ticks with frames 7 and 11.
            bossBlock: {
                if (this.boss != null && this.bossCount > 0) {
                    if (this.state == 1) {
                        if (this.boss.dead != 0 || this.boss.worldX - this.hero.worldX <= -100 || this.boss.worldX - this.hero.worldX >= 228 || this.boss.worldY - this.hero.worldY <= -100 || this.boss.worldY - this.hero.worldY >= 260) {
                            break bossBlock;
                        }
                        this.boss.setScreenPos(this.hero.worldX - this.offsetX, this.hero.worldY - 12 - this.offsetY);
                        if (this.boss.state == 6 || this.boss.state == 9) {
                            if (this.hero.attackPressed) {
                                if (inGrabRange(this.hero.sprite.getX(), this.hero.sprite.getY(), -30, 40, this.boss.sprite, 40, 50)) {
                                    this.hero.actionState = 16;
                                    this.boss.state = 9;
                                }
                            }
                            else {
                                this.boss.state = 6;
                            }
                        }
                        else if (this.boss.hp > 0 && this.boss.state != 4 && this.boss.state != 5 && this.canAttackSprite(this.boss.sprite, 40, 50)) {
                            if (this.hero.attackLevel() == 0) {
                                if (GameManager.instance.gameData.randomBelow(50) < 20) {
                                    this.boss.state = 11;
                                }
                                else {
                                    this.boss.state = 3;
                                }
                            }
                            else if (this.hero.attackLevel() == 1) {
                                this.boss.state = 4;
                                this.boss.actionTimer = 70;
                                this.boss.actionFrame = 7;
                            }
                            else if (this.hero.attackLevel() == 2) {
                                this.boss.state = 4;
                                this.boss.actionTimer = 110;
                                this.boss.actionFrame = 11;
                            }
                            int multiplier = 1;
                            if (this.boss.facing == 3) {
                                if (this.hero.sprite.getX() < this.boss.sprite.getX()) {
                                    this.boss.turnAround();
                                    multiplier = 2;
                                }
                            }
                            else if (this.boss.facing == 2 && this.hero.sprite.getX() > this.boss.sprite.getX()) {
                                this.boss.turnAround();
                                multiplier = 2;
                            }
                            if (!this.hero.enraged) {
                                if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                                    shakeTimer = 6;
                                    this.shakeAmplitude = 2;
                                    if (this.boss.state != 11) {
                                        GameManager.instance.gameData.showDamage(this.boss.worldX, this.boss.worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier, 1, this.hero.facing);
                                        this.boss.takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] << 1) * multiplier);
                                    }
                                }
                                else if (this.boss.state != 11) {
                                    GameManager.instance.gameData.showDamage(this.boss.worldX, this.boss.worldY - 40, this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier, 0, this.hero.facing);
                                    this.boss.takeDamage(this.hero.heroDamage[this.hero.sprite.getAnim()] * multiplier);
                                }
                            }
                            else if (GameManager.instance.gameData.randomBelow(100) < this.hero.chance) {
                                shakeTimer = 6;
                                this.shakeAmplitude = 2;
                                if (this.boss.state != 11) {
                                    GameManager.instance.gameData.showDamage(this.boss.worldX, this.boss.worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier, 1, this.hero.facing);
                                    this.boss.takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5 << 1) * multiplier);
                                }
                            }
                            else if (this.boss.state != 11) {
                                GameManager.instance.gameData.showDamage(this.boss.worldX, this.boss.worldY - 40, (this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier, 0, this.hero.facing);
                                this.boss.takeDamage((this.hero.heroDamage[this.hero.sprite.getAnim()] + this.hero.heroDamage[this.hero.sprite.getAnim()] / 5) * multiplier);
                            }
                            if (!this.hero.enraged) {
                                GameManager.instance.gameData.addProgress(10);
                            }
                        }
                        if (!this.transitioning) {
                            this.boss.moveAi();
                        }
                    }
                    final Boss boss = this.boss;
                    if (boss.dead == 0) {
                        boss.sprite.draw(graphics);
                        if (boss.hp > 0) {
                            graphics.drawImage(GameManager.instance.gameData.barBackground, boss.sprite.getX() - 24 - 4, boss.sprite.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                            if (boss.shownHp != boss.hp) {
                                graphics.setColor(248, 17, 76);
                                graphics.fillRect(boss.sprite.getX() - 25, boss.sprite.getY() - 60 - 8, (boss.shownHp - boss.hpTimer) * 40 / boss.maxHp, 3);
                                ++boss.hpTimer;
                                if (boss.hpTimer > 30) {
                                    boss.shownHp = boss.hp;
                                    boss.hpTimer = 0;
                                }
                            }
                            graphics.setColor(156, 255, 0);
                            graphics.fillRect(boss.sprite.getX() - 25, boss.sprite.getY() - 60 - 8, boss.hp * 40 / boss.maxHp, 3);
                            GameManager.instance.gameData.drawNumberLeft(graphics, boss.sprite.getX() + 1, boss.sprite.getY() - 60 - 19, boss.maxHp);
                            GameManager.instance.gameData.drawNumberRight(graphics, boss.sprite.getX() - 8, boss.sprite.getY() - 60 - 19, boss.hp);
                            graphics.drawImage(GameManager.instance.gameData.digitImages[10], boss.sprite.getX() - 7, boss.sprite.getY() - 60 - 19, Graphics.TOP | Graphics.LEFT);
                        }
                        if (boss.showIcon) {
                            if (boss.facing == 2) {
                                GameManager.instance.gameData.drawSpriteEffect(graphics, boss.sprite.getX(), boss.sprite.getY() - 45);
                            }
                            else if (boss.facing == 3) {
                                GameManager.instance.gameData.drawSpriteEffect(graphics, boss.sprite.getX(), boss.sprite.getY() - 45);
                            }
                            if (!GameManager.instance.gameData.spriteActive) {
                                boss.showIcon = false;
                            }
                        }
                        if (boss.state == 9) {
                            graphics.drawImage(GameManager.instance.gameData.barBackground, boss.sprite.getX() - 24 - 4, boss.sprite.getY() - 60 - 7 - 4, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(16777215);
                            graphics.fillRect(boss.sprite.getX() - 25, boss.sprite.getY() - 60 - 8, boss.chargeTime * 40 / 60, 3);
                        }
                        else {
                            boss.chargeTime = 0;
                        }
                    }
                }
            }
            // The hero is drawn after all enemies, then the grab and door prompts above it.
            this.hero.draw(graphics);
            this.drawHitMarker();
            if (this.doorState == 1) {
                this.graphics.setColor(16777215);
                this.graphics.drawString(">5<", this.hero.sprite.getX(), this.hero.sprite.getY() - 80, Graphics.HCENTER | Graphics.TOP);
            }
            // HUD in play and dialog: three stacked outlined bars at the top, each filled over 99
            // pixels. Experience is scaled by 9999, so 5000 gives 49 pixels; stamina is scaled by
            // staminaCap and health by maxHealth.
            if (this.state == 1 || this.state == 2) {
                graphics.setColor(1084219);
                graphics.drawRect(0, 0, 100, 5);
                graphics.drawRect(0, 5, 100, 5);
                graphics.drawRect(0, 10, 100, 5);
                graphics.setColor(12045281);
                graphics.fillRect(1, 1, gameData.player.experience * 99 / 9999, 4);
                // In rage, the stamina bar pulses its green channel from 0 to 250 and back in
                // steps of 25, 10 frames each way. ragePulse holds the value and ragePulseDirection the
                // direction.
                if (!gameData.rageMode) {
                    graphics.setColor(12538396);
                }
                else {
                    graphics.setColor(255, gameData.ragePulse, 0);
                    if (gameData.ragePulseDirection == 0) {
                        if (gameData.ragePulse < 250) {
                            gameData.ragePulse += 25;
                        }
                        else {
                            gameData.ragePulseDirection = 1;
                        }
                    }
                    else if (gameData.ragePulseDirection == 1) {
                        if (gameData.ragePulse > 0) {
                            gameData.ragePulse -= 25;
                        }
                        else {
                            gameData.ragePulseDirection = 0;
                        }
                    }
                }
                // A full stamina bar sends Canvas.KEY_NUM0 to the hero.
                if (gameData.player.stamina >= gameData.player.staminaCap) {
                    gameData.player.handleKey(Canvas.KEY_NUM0);
                }
                graphics.fillRect(1, 6, gameData.player.stamina * 99 / gameData.player.staminaCap, 4);
                graphics.setColor(5177088);
                graphics.fillRect(1, 11, gameData.player.health * 99 / gameData.player.maxHealth, 4);
                // While bagSize is above zero it counts down one per frame, and at zero
                // selectionMade is cleared. pendingKey then moves by 20 a frame toward 0 while
                // selectionMade holds and back toward −100 otherwise, five frames each way.
                if (gameData.bagSize > 0) {
                    --gameData.bagSize;
                }
                else {
                    gameData.selectionMade = false;
                }
                if (gameData.selectionMade) {
                    if (gameData.pendingKey < 0) {
                        gameData.pendingKey += 20;
                    }
                }
                else if (gameData.pendingKey > -100) {
                    gameData.pendingKey -= 20;
                }
                // The menu icon is drawn only while the quick menu is fully hidden; drawMenu draws
                // its own copy on the panel.
                if (this.state == 1 && this.menuSlide == 140) {
                    this.graphics.drawImage(this.menuIcon, 112, 18 + this.menuSlide, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            GameManager.instance.gameData.updateBalls(this.graphics);
            // Banner: it slides in from the right edge 4 pixels a frame until its whole width plus
            // 4 shows, holds 50 frames, slides out at the same speed and then resets its fields.
            // Example: text 60 pixels wide slides in over 16 frames.
            if (gameData.showBanner) {
                graphics.setColor(2631704);
                graphics.fillRect(128 - gameData.scrollX, 50, UiMetrics.font.stringWidth(gameData.bannerText) + 4, UiMetrics.fontHeight + 4);
                graphics.setColor(4210736);
                graphics.fillRect(129 - gameData.scrollX, 51, UiMetrics.font.stringWidth(gameData.bannerText) + 2, UiMetrics.fontHeight + 2);
                graphics.setColor(16777215);
                graphics.drawString(gameData.bannerText, 130 - gameData.scrollX, 52, Graphics.TOP | Graphics.LEFT);
                if (gameData.bannerLeaving == 0) {
                    if (gameData.scrollX < UiMetrics.font.stringWidth(gameData.bannerText) + 4) {
                        gameData.scrollX += 4;
                        if (gameData.scrollX > UiMetrics.font.stringWidth(gameData.bannerText) + 4) {
                            gameData.scrollX = UiMetrics.font.stringWidth(gameData.bannerText) + 4;
                        }
                    }
                    else if (gameData.bannerTimer < 50) {
                        ++gameData.bannerTimer;
                    }
                    else {
                        gameData.bannerLeaving = 1;
                    }
                }
                else if (gameData.scrollX > 0) {
                    gameData.scrollX -= 4;
                    if (gameData.scrollX <= 0) {
                        gameData.scrollX = 0;
                        gameData.bannerLeaving = 0;
                        gameData.bannerTimer = 0;
                        gameData.showBanner = false;
                    }
                }
            }
            // The status and skill screens are drawn by gameData over the play field.
            if (this.state == 5) {
                GameManager.instance.gameData.drawStatusScreen(this.graphics);
            }
            if (this.state == 3) {
                this.drawMenu();
            }
            if (this.state == 9) {
                GameManager.instance.gameData.drawSkillScreen(this.graphics);
            }
            if (this.state == 17) {
                // Save panel: it slides down 20 pixels a frame to panelY 0 while the soft keys
                // come in 10 a frame. Closing takes 5 frames and returns to state 3, so the quick
                // menu slides in again.
                if (gameData.savePanelOpen) {
                    gameData.drawBackdrop(graphics, 2);
                    GameScreen2.drawFrame(graphics, 0, 0, 128, 160, 0, gameData.panelY);
                    if (gameData.savePhase == 0) {
                        graphics.setColor(10520640);
                        graphics.fillRect(63 - gameData.scrollX, 87 + gameData.panelY, 116, 1);
                        // Without a summary flag, the slot shows its placeholder label. With one,
                        // it shows the title and the three clock values, the month plus one, each
                        // as two digits. Example: a stored 2 is drawn as "03".
                        if (!GameScreen2.firstSlotSaved) {
                            if (gameData.saveSlot == 0) {
                                graphics.setColor(16777215);
                            }
                            else {
                                graphics.setColor(10520640);
                            }
                            graphics.drawString("存档一", 64, 77 + gameData.panelY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        else {
                            if (gameData.saveSlot == 0) {
                                graphics.setColor(16777215);
                            }
                            else {
                                graphics.setColor(10520640);
                            }
                            graphics.drawString(gameData.firstSaveTitle, 64, 77 + gameData.panelY, Graphics.HCENTER | Graphics.BOTTOM);
                            gameData.drawNumberLeft(graphics, 92 - gameData.scrollX, 78 + gameData.panelY, gameData.firstSaveYear);
                            graphics.drawImage(gameData.digitImages[10], 112 - gameData.scrollX, 78 + gameData.panelY, Graphics.TOP | Graphics.LEFT);
                            // Calendar.MONTH counts from 0, so a stored 9 to 11 already gives a
                            // two-digit month after adding one; lower values get a leading 0 drawn
                            // separately.
                            if (gameData.firstSaveMonth > 8) {
                                gameData.drawNumberLeft(graphics, 119 - gameData.scrollX, 78 + gameData.panelY, gameData.firstSaveMonth + 1);
                            }
                            else {
                                gameData.drawNumberRight(graphics, 124 - gameData.scrollX, 78 + gameData.panelY, 0);
                                gameData.drawNumberRight(graphics, 129 - gameData.scrollX, 78 + gameData.panelY, gameData.firstSaveMonth + 1);
                            }
                            graphics.drawImage(gameData.digitImages[10], 129 - gameData.scrollX, 78 + gameData.panelY, Graphics.TOP | Graphics.LEFT);
                            if (gameData.firstSaveDay > 9) {
                                gameData.drawNumberLeft(graphics, 136 - gameData.scrollX, 78 + gameData.panelY, gameData.firstSaveDay);
                            }
                            else {
                                gameData.drawNumberRight(graphics, 141 - gameData.scrollX, 78 + gameData.panelY, 0);
                                gameData.drawNumberRight(graphics, 146 - gameData.scrollX, 78 + gameData.panelY, gameData.firstSaveDay);
                            }
                        }
                        if (!GameScreen2.secondSlotSaved) {
                            if (gameData.saveSlot == 1) {
                                graphics.setColor(16777215);
                            }
                            else {
                                graphics.setColor(10520640);
                            }
                            graphics.drawString("存档二", 64, 97 + gameData.panelY, Graphics.HCENTER | Graphics.TOP);
                        }
                        else {
                            if (gameData.saveSlot == 1) {
                                graphics.setColor(16777215);
                            }
                            else {
                                graphics.setColor(10520640);
                            }
                            graphics.drawString(gameData.secondSaveTitle, 64, 97 + gameData.panelY, Graphics.HCENTER | Graphics.TOP);
                            gameData.drawNumberLeft(graphics, 92 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, gameData.secondSaveYear);
                            graphics.drawImage(gameData.digitImages[10], 112 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, Graphics.TOP | Graphics.LEFT);
                            if (gameData.secondSaveMonth > 8) {
                                gameData.drawNumberLeft(graphics, 119 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, gameData.secondSaveMonth + 1);
                            }
                            else {
                                gameData.drawNumberRight(graphics, 124 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, 0);
                                gameData.drawNumberRight(graphics, 129 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, gameData.secondSaveMonth + 1);
                            }
                            graphics.drawImage(gameData.digitImages[10], 129 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, Graphics.TOP | Graphics.LEFT);
                            if (gameData.secondSaveDay > 9) {
                                gameData.drawNumberLeft(graphics, 136 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, gameData.secondSaveDay);
                            }
                            else {
                                gameData.drawNumberRight(graphics, 141 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, 0);
                                gameData.drawNumberRight(graphics, 146 - gameData.scrollX, 98 + UiMetrics.fontHeight + gameData.panelY, gameData.secondSaveDay);
                            }
                        }
                    }
                    else if (gameData.savePhase == 1) {
                        graphics.setColor(16777215);
                        // The text changes once saveProgress reaches 100, which is also when
                        // handleKey accepts the second confirm.
                        if (gameData.saveProgress < 100) {
                            graphics.drawString("保存中...", 64, 70 + gameData.panelY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        else {
                            graphics.drawString("保存完毕", 64, 70 + gameData.panelY, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        if (gameData.saveProgress < 100) {
                            gameData.saveProgress += 2;
                        }
                    }
                    gameData.drawSoftKeys(graphics, 0, -1, -gameData.slideX);
                    gameData.drawSoftKeys(graphics, -1, 1, gameData.slideX);
                    if (!gameData.slideBack && gameData.panelY < 0) {
                        gameData.panelY += 20;
                    }
                    if (!gameData.slideBack && gameData.slideX > 0) {
                        gameData.slideX -= 10;
                    }
                    else if (gameData.slideBack && gameData.slideX < 50) {
                        gameData.slideX += 10;
                        if (gameData.panelY > -160) {
                            gameData.panelY -= 40;
                        }
                        // At the end of the close the panel flags and savePhase are reset, so
                        // reopening starts from slot choice.
                        if (gameData.slideX >= 50) {
                            gameData.slideBack = false;
                            gameData.savePanelOpen = false;
                            gameData.savePhase = 0;
                            if (GameManager.instance.gameScreen != null) {
                                GameManager.instance.gameScreen.state = 3;
                            }
                        }
                    }
                }
            }
            // Pause panel: its items and slide are handled only while savePhase is 0.
            if (this.state == 13) {
                if (gameData.pausePanelOpen) {
                    gameData.drawBackdrop(graphics, 2);
                    GameScreen2.drawFrame(graphics, 55 - gameData.scrollX, 35, 130, 100, 0, gameData.panelY);
                    if (gameData.savePhase == 0) {
                        graphics.setColor(10520640);
                        graphics.fillRect(63 - gameData.scrollX, 87 + gameData.panelY, 114, 1);
                        if (gameData.selectedItem == 0) {
                            graphics.setColor(16777215);
                        }
                        else {
                            graphics.setColor(10520640);
                        }
                        graphics.drawString("继续游戏", 64, 77 + gameData.panelY, Graphics.HCENTER | Graphics.BOTTOM);
                        if (gameData.selectedItem == 1) {
                            graphics.setColor(16777215);
                        }
                        else {
                            graphics.setColor(10520640);
                        }
                        graphics.drawString("返回菜单", 64, 97 + gameData.panelY, Graphics.HCENTER | Graphics.TOP);
                        gameData.drawSoftKeys(graphics, 0, -1, -gameData.slideX);
                        if (!gameData.slideBack && gameData.panelY < 0) {
                            gameData.panelY += 20;
                        }
                        if (!gameData.slideBack && gameData.slideX > 0) {
                            gameData.slideX -= 10;
                        }
                        else if (gameData.slideBack && gameData.slideX < 50) {
                            gameData.slideX += 10;
                            if (gameData.panelY > -160) {
                                gameData.panelY -= 40;
                            }
                            if (gameData.slideX >= 50) {
                                gameData.slideBack = false;
                                gameData.savePanelOpen = false;
                                gameData.pausePanelOpen = false;
                                // Continue: with loadPending set and transitionMode at its resting
                                // 0, updateTransition covers the screen, skips the door checks and
                                // reloads the current map with the hero on spawn marker 1.
                                if (gameData.selectedItem == 0) {
                                    if (GameManager.instance.gameScreen != null) {
                                        GameManager.instance.gameScreen.transitioning = true;
                                        GameManager.instance.gameScreen.loadPending = true;
                                        GameManager.instance.gameScreen.mapDirection = 0;
                                        GameManager.instance.gameScreen.state = 1;
                                    }
                                }
                                else {
                                    // Return to menu: gameStarted is cleared and the hero reset
                                    // before switching to screen 3.
                                    gameData.gameStarted = false;
                                    gameData.player.reset();
                                    GameManager.instance.switchScreen(3);
                                }
                            }
                        }
                    }
                }
            }
            if (this.state == 2) {
                // The dialog closes itself once its slide finishes; the next frame returns to play
                // and sends 1000 to the hero.
                if (!GameManager.instance.gameData.dialogOpen) {
                    this.state = 1;
                    this.handleKey(1000);
                }
                else {
                    if (gameData.dialogOpen) {
                        // TextScroller.bActive makes sure each script line is passed to TextScroller.layout only
                        // once.
                        if (!gameData.dialogClosing && !TextScroller.bActive) {
                            TextScroller.bActive = true;
                            TextScroller.layout(88, 160 - (UiMetrics.fontHeight << 1) - 15, 2, 1, gameData.dialogScript[gameData.dialogIndex][gameData.dialogLine][0]);
                        }
                        // The arrow image is loaded on first use; a load failure is ignored and
                        // retried next frame, because the field stays null.
                        if (gameData.arrowImage == null) {
                            try {
                                gameData.arrowImage = Image.createImage("/app/xyy.png");
                            }
                            catch (Exception ex) {}
                        }
                        // The panel is 2 × fontHeight + 30 tall when dialogSlide is 0 and shrinks
                        // by 2 pixels per dialogSlide step. dialogSlide falls by 2 a frame to open
                        // the panel, and rises to fontHeight - 1 to close it, after which the
                        // script ends.
                        GameScreen2.drawFrame(graphics, 0, 160 - (UiMetrics.fontHeight << 1) - 30 + gameData.dialogSlide, 128, (UiMetrics.fontHeight << 1) + 30 - (gameData.dialogSlide << 1), 0, 0);
                        // arrowTimer wraps to 0 at 10,000,000, so the counter cannot overflow.
                        if (gameData.arrowTimer < 10000000) {
                            ++gameData.arrowTimer;
                        }
                        else {
                            gameData.arrowTimer = 0;
                        }
                        if (gameData.dialogSlide > 0 && !gameData.dialogClosing) {
                            gameData.dialogSlide -= 2;
                            if (gameData.dialogSlide <= 0) {
                                gameData.dialogSlide = 0;
                            }
                        }
                        else if (gameData.dialogClosing) {
                            if (gameData.dialogSlide < UiMetrics.fontHeight - 1) {
                                gameData.dialogSlide += 2;
                            }
                            else {
                                gameData.dialogOpen = false;
                                gameData.dialogClosing = false;
                            }
                        }
                        // Text and arrow appear only when the panel is fully open. The arrow shows
                        // while TextScroller.phase is 2 and toggles a 2-pixel lift every 6 frames.
                        if (gameData.dialogSlide <= 0) {
                            if (TextScroller.phase == 2) {
                                graphics.drawImage(gameData.arrowImage, 120, 150 - gameData.arrowLift, Graphics.BOTTOM | Graphics.RIGHT);
                            }
                            if (gameData.arrowTimer % 6 == 0 && gameData.arrowLift == 0) {
                                gameData.arrowLift = 2;
                            }
                            else if (gameData.arrowTimer % 6 == 0) {
                                gameData.arrowLift = 0;
                            }
                            // The clip limits the text to the two-line area of the panel and is
                            // restored to the full screen afterwards.
                            graphics.setClip(0, 160 - (UiMetrics.fontHeight << 1) - 15, 128, (UiMetrics.fontHeight << 1) + 4);
                            TextScroller.paint(graphics);
                            graphics.setClip(0, 0, 128, 160);
                        }
                    }
                }
            }
        }
        if (this.state == 1) {
            // Low-health border: / binds tighter than <<, so the limit is (maxHealth / 10) × 2,
            // and maxHealth 250 warns below 50. It flashes 5 frames on and 5 off, and not after a
            // fall out of the map.
            if (this.hero.actionState != 13 && this.hero.health < this.hero.maxHealth / 10 << 1) {
                ++this.warningTimer;
                graphics.setColor(16711680);
                if (this.warningTimer % 10 < 5) {
                    graphics.fillRect(0, 0, 128, 2);
                    graphics.fillRect(0, 158, 128, 2);
                    graphics.fillRect(0, 0, 2, 160);
                    graphics.fillRect(126, 0, 2, 160);
                }
            }
            else {
                this.warningTimer = 0;
            }
        }
        // Drawn over the play field and panels but under the story, title, wipe and quit prompt.
        GameManager.instance.gameData.drawTipBox(this.graphics);
        if (this.state == 4) {
            this.drawStory();
        }
        // Title animation, shown only when no wipe runs and loading is over: the rule grows 10
        // pixels a frame to 80, the title is revealed upward one pixel a frame through a clip,
        // holds 8 frames, hides the same way, the rule shrinks, and the fields reset for the next
        // time.
        if (this.showLevelTitle && !this.transitioning && this.state != 11) {
            this.graphics.setColor(16777215);
            if (this.titleStep == 0) {
                this.graphics.fillRect(24, 80, this.titleWidth, 1);
                if (this.titleWidth < 80) {
                    this.titleWidth += 10;
                }
                else {
                    this.titleStep = 1;
                }
            }
            else if (this.titleStep == 1) {
                this.graphics.setColor(16777215);
                this.graphics.fillRect(24, 80, 80, 1);
                this.graphics.setClip(0, 78 - this.titleHeight, 128, 2 + this.titleHeight);
                this.graphics.drawString(GameManager.instance.gameData.levelTitles[GameManager.instance.gameData.sceneType][GameManager.instance.gameData.mapIndex], 64, 78, Graphics.HCENTER | Graphics.BOTTOM);
                if (this.titleHeight < UiMetrics.fontHeight) {
                    ++this.titleHeight;
                }
                else if (this.titlePause < 8) {
                    ++this.titlePause;
                }
                else {
                    this.titleStep = 2;
                }
            }
            else if (this.titleStep == 2) {
                this.graphics.setColor(16777215);
                this.graphics.fillRect(24, 80, 80, 1);
                this.graphics.setClip(0, 78 - this.titleHeight, 128, 2 + this.titleHeight);
                this.graphics.drawString(GameManager.instance.gameData.levelTitles[GameManager.instance.gameData.sceneType][GameManager.instance.gameData.mapIndex], 64, 78, Graphics.HCENTER | Graphics.BOTTOM);
                if (this.titleHeight > 0) {
                    --this.titleHeight;
                }
                else {
                    this.titleStep = 3;
                }
            }
            else if (this.titleStep == 3) {
                this.graphics.setColor(16777215);
                this.graphics.fillRect(24, 80, this.titleWidth, 1);
                if (this.titleWidth > 0) {
                    this.titleWidth -= 10;
                }
                else {
                    this.titleStep = 0;
                    this.titleWidth = 0;
                    this.titleHeight = 0;
                    this.titlePause = 0;
                    this.showLevelTitle = false;
                }
            }
        }
        // The wipe comes after every other layer except the quit prompt, so it covers the HUD and
        // panels too.
        this.updateTransition();
        if (this.showQuitConfirm) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 160);
            graphics.setColor(16777215);
            graphics.drawString("确定返回主菜单", 64, 50, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("确定", 0, 160, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("返回", 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
        }
        this.graphics = null;
    }

    /**
     * Advances the stripe wipe by one frame. Covering: stripe 0 grows 2 pixels a frame and each
     * later stripe starts once its left neighbour is wider than 4, two frames behind it; stripe k
     * starts on frame 1 + 2k, so the last reaches 20 on frame 22. Uncovering shrinks the stripes
     * with the same stagger, each starting once its neighbour is below 16.
     */
    private void updateTransition() {
        if (this.transitioning) {
            // jumpOffset is forced to 0 on every frame of a wipe.
            this.hero.jumpOffset = 0;
            this.graphics.setColor(0);
            if (this.transitionMode == 0) {
                for (int i = 0; i < this.stripeCount; ++i) {
                    if (i == 0) {
                        this.graphics.fillRect(i * this.stripeWidth, 0, this.stripeWidths[i], 160);
                        if (this.stripeWidths[i] < this.stripeWidth) {
                            this.stripeWidths[i] += 2;
                        }
                    }
                    else {
                        this.graphics.fillRect(i * this.stripeWidth, 0, this.stripeWidths[i], 160);
                        if (this.stripeWidths[i - 1] > 4 && this.stripeWidths[i] < this.stripeWidth) {
                            this.stripeWidths[i] += 2;
                        }
                    }
                }
                if (this.stripeWidths[this.stripeCount - 1] == this.stripeWidth) {
                    this.transitioning = false;
                    this.transitionMode = 0;
                    // actionState 13 is set by update when the hero falls below the map; otherwise
                    // the door markers decide the next map.
                    if (this.hero.actionState != 13) {
                        // Marker 9 moves to the next map (mapIndex + 1), entering at spawn marker
                        // 1. Marker 13 moves to the previous map, entering at marker 3
                        // (mapDirection 1).
                        if ((this.hero.tileFeet == 9 || this.hero.tileHead == 9) && !this.loadPending) {
                            if (this.doorState == 2) {
                                this.handleKey(1000);
                                this.loadPending = true;
                                this.mapDirection = 0;
                                GameManager.instance.gameData.mapIndex++;
                                this.doorState = 0;
                            }
                        }
                        else if (this.hero.tileFeet != 9 && this.hero.tileHead != 9 && this.hero.tileFeet != 13 && this.hero.tileHead != 13) {
                            this.doorState = 0;
                        }
                        if ((this.hero.tileFeet == 13 || this.hero.tileHead == 13) && !this.loadPending) {
                            if (this.doorState == 2) {
                                this.handleKey(1000);
                                this.loadPending = true;
                                this.mapDirection = 1;
                                GameManager.instance.gameData.mapIndex--;
                                this.doorState = 0;
                            }
                        }
                        else if (this.hero.tileFeet != 9 && this.hero.tileHead != 9 && this.hero.tileFeet != 13 && this.hero.tileHead != 13) {
                            this.doorState = 0;
                        }
                    }
                    else {
                        // Back to the hero's starting values and the first map, as at a new game.
                        this.hero.reset();
                        this.loadPending = true;
                        GameManager.instance.gameData.sceneType = 0;
                        GameManager.instance.gameData.mapIndex = 0;
                        // The tile set for scene 0 is reloaded; a loading failure is ignored.
                        try {
                            this.loadTiles();
                        }
                        catch (IOException ex) {}
                        // Progress resets: only id 0 stays unlocked and every flag is cleared, and
                        // the hero is put in actionState 5 with no movement.
                        GameManager.instance.gameData.unlockedIds = new int[] { 0 };
                        GameManager.instance.gameData.flagIds = new int[0];
                        GameManager.instance.gameData.running = false;
                        GameManager.instance.gameData.rageMode = false;
                        this.hero.actionState = 5;
                        this.hero.moveX = 0;
                        this.hero.moveY = 0;
                        if (GameManager.instance.gameScreen != null) {
                            this.hero.setAction(0);
                            GameManager.instance.gameScreen.state = 1;
                        }
                        GameManager.instance.sound.play(0);
                        GameManager.instance.gameData.showTip = false;
                    }
                    // The new map loads at full cover and uncovering starts at once, from the
                    // stripe widths covering left at full size. The title fields are reset so the
                    // title replays after the uncover.
                    if (this.loadPending) {
                        if (GameManager.instance.gameData.sceneType != 0 && GameManager.instance.gameData.sceneType != 2) {
                            this.loadMap("/map/2-" + (GameManager.instance.gameData.mapIndex + 1) + ".map");
                        }
                        else {
                            this.loadMap("/map/1-" + (GameManager.instance.gameData.mapIndex + 1) + ".map");
                        }
                        this.transitioning = true;
                        this.transitionMode = 1;
                        this.loadPending = false;
                        this.mapDirection = 0;
                        this.showLevelTitle = false;
                        this.titleStep = 0;
                        this.titleWidth = 0;
                        this.titleHeight = 0;
                        this.titlePause = 0;
                        return;
                    }
                }
            }
            else if (this.transitionMode == 1) {
                for (int i = 0; i < this.stripeCount; ++i) {
                    if (i == 0) {
                        this.graphics.fillRect(i * this.stripeWidth + this.stripeOffsets[i], 0, this.stripeWidths[i], 160);
                        if (this.stripeWidths[i] > 0) {
                            this.stripeWidths[i] -= 2;
                            this.stripeOffsets[i] += 2;
                        }
                    }
                    else {
                        this.graphics.fillRect(i * this.stripeWidth + this.stripeOffsets[i], 0, this.stripeWidths[i], 160);
                        if (this.stripeWidths[i - 1] < 16 && this.stripeWidths[i] > 0) {
                            this.stripeWidths[i] -= 2;
                            this.stripeOffsets[i] += 2;
                        }
                    }
                }
                // Ends with fresh zero offsets and the title request. If uncovering starts with
                // every stripe already at 0, as on a freshly created screen, it ends on its first
                // frame.
                if (this.stripeWidths[this.stripeCount - 1] == 0) {
                    this.transitioning = false;
                    this.stripeOffsets = new int[this.stripeCount];
                    this.transitionMode = 0;
                    this.showLevelTitle = true;
                }
            }
        }
    }

    /**
     * Draws the quick menu at vertical offset menuSlide and moves it. The highlight bar sits at 50
     * + 16 × menuCursor, the separators are clipped to the panel, five entries from menuScroll are
     * drawn, and the header shows menuIndex + 1, digit image 10 and the entry count. The up and
     * down arrows appear only when the menu is fully shown.
     */
    private void drawMenu() {
        if (this.menuImages == null) {
            try {
                this.menuImages = new Image[7];
                for (int i = 0; i < this.menuImages.length; ++i) {
                    this.menuImages[i] = Image.createImage("/kuaijie/kuaijiecaidan_" + i + ".png");
                }
            }
            catch (IOException ex) {}
        }
        GameScreen2.drawFrame(this.graphics, 28, 20, 100, 140, 0, this.menuSlide);
        this.graphics.setColor(68, 55, 38);
        this.graphics.fillRect(36, 50 + (this.menuCursor << 4) + this.menuSlide, 84, 13);
        this.graphics.setClip(35, 0, 86, 320);
        for (int j = 0; j < 6; ++j) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(20, 47 + (j << 4) + this.menuSlide, 116, 1);
        }
        this.graphics.setClip(0, 0, 128, 160);
        for (int k = this.menuScroll; k < this.menuImages.length; ++k) {
            if (k - this.menuScroll < this.menuVisible) {
                this.graphics.drawImage(this.menuImages[k], 78, 51 + (k - this.menuScroll << 4) + this.menuSlide, Graphics.HCENTER | Graphics.TOP);
            }
        }
        this.graphics.drawImage(this.menuIcon, 112, 17 + this.menuSlide, Graphics.BOTTOM | Graphics.RIGHT);
        GameManager.instance.gameData.drawNumberRight(this.graphics, 49, 10 + this.menuSlide, this.menuIndex + 1);
        this.graphics.drawImage(GameManager.instance.gameData.digitImages[10], 49, 10 + this.menuSlide, Graphics.TOP | Graphics.LEFT);
        GameManager.instance.gameData.drawNumberLeft(this.graphics, 55, 10 + this.menuSlide, this.menuImages.length);
        if (this.menuSlide == 0) {
            this.graphics.drawImage(GameManager.instance.gameData.arrowImages[2], 78, 29 + this.arrowOffset, Graphics.HCENTER | Graphics.TOP);
            this.graphics.drawImage(GameManager.instance.gameData.arrowImages[3], 78, 136 - this.arrowOffset, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.arrowDirection == 0) {
            if (this.arrowOffset < 4) {
                ++this.arrowOffset;
            }
            else {
                this.arrowDirection = 1;
            }
        }
        else if (this.arrowDirection == 1) {
            if (this.arrowOffset > 0) {
                --this.arrowOffset;
            }
            else {
                this.arrowDirection = 0;
            }
        }
        // Sliding takes 7 frames each way. After the slide-out, entry 0 returns to play; 1, 2 and
        // 3 open states 5, 9 and 17; 4 and 5 switch to screens 6 and 4; 6 raises the quit prompt
        // with state left at 3. menuPhase returns to 0, so whenever state 3 is shown again the
        // menu slides back in with the same entry selected.
        if (this.menuPhase == 0) {
            if (this.menuSlide > 0) {
                this.menuSlide -= 20;
                return;
            }
        }
        else if (this.menuPhase == 1) {
            if (this.menuSlide < 140) {
                this.menuSlide += 20;
                return;
            }
            // Closing with -7 resets the selection to the top, while closing through an entry
            // keeps it; entry 0 is the top already.
            if (this.menuAction == -1) {
                this.state = 1;
                this.menuAction = 0;
                this.menuIndex = 0;
                this.menuCursor = 0;
                this.menuScroll = 0;
            }
            else {
                switch (this.menuIndex) {
                    case 0: {
                        this.state = 1;
                        this.menuAction = 0;
                        this.menuIndex = 0;
                        break;
                    }
                    case 1: {
                        this.state = 5;
                        GameManager.instance.gameData.showStatus = true;
                        break;
                    }
                    case 2: {
                        this.state = 9;
                        GameManager.instance.gameData.showSkills = true;
                        break;
                    }
                    case 3: {
                        this.state = 17;
                        GameManager.instance.gameData.savePanelOpen = true;
                        break;
                    }
                    case 4: {
                        GameManager.instance.switchScreen(6);
                        break;
                    }
                    case 5: {
                        GameManager.instance.switchScreen(4);
                        break;
                    }
                    case 6: {
                        this.showQuitConfirm = true;
                        break;
                    }
                }
            }
            this.menuPhase = 0;
        }
    }

    /**
     * Replaces the current map: frees the old enemies' sprites, reads the layers from the
     * resource, counts spawn markers and places the hero during the read, then builds the enemies
     * and places them in a second pass. effectTemplate must be loaded first. At the end the hero
     * is turned to face the map's centre.
     */
    private void loadMap(final String path) {
        this.mapLayers = null;
        if (this.soldiers != null) {
            for (int i = 0; i < this.soldiers.length; ++i) {
                this.soldiers[i].sprite.release();
                this.soldiers[i].sprite.dispose();
            }
            this.soldiers = null;
        }
        if (this.hunhuns != null) {
            for (int j = 0; j < this.hunhuns.length; ++j) {
                this.hunhuns[j].sprite.release();
                this.hunhuns[j].sprite.dispose();
            }
            this.hunhuns = null;
        }
        if (this.boss != null) {
            this.boss.sprite.release();
            this.boss.sprite.dispose();
            this.boss = null;
        }
        if (this.finalBoss != null) {
            this.finalBoss.sprite.release();
            this.finalBoss.sprite.dispose();
            this.finalBoss = null;
        }
        this.soldierCount = 0;
        this.hunhunCount = 0;
        this.bossCount = 0;
        this.finalBossCount = 0;
        final InputStream stream = this.getClass().getResourceAsStream(path);
        final DataInputStream in = new DataInputStream(stream);
        try {
            // Header: the first byte is the layer count minus 2, then width and height in tiles
            // and two bytes that are skipped. Width and height are signed bytes, so a side above
            // 127 tiles reads as negative.
            final byte layerCount = (byte) (in.readByte() + 2);
            final byte width = in.readByte();
            final byte height = in.readByte();
            this.mapLayers = new byte[layerCount][height][width];
            in.readByte();
            in.readByte();
            // Map width in pixels, read by update's right-edge camera limit: 40 tiles give 1280.
            GameScreen2.mapWidth = width << 5;
            for (int layer = 0; layer < this.mapLayers.length; ++layer) {
                for (int row = 0; row < height; ++row) {
                    for (int column = 0; column < width; ++column) {
                        this.mapLayers[layer][row][column] = in.readByte();
                        // the second-to-last layer holds spawn markers
                        if (layer == this.mapLayers.length - 2) {
                            // Markers 25, 28, 31 and 33 count soldiers, bosses, hunhuns and final
                            // bosses.
                            switch (this.mapLayers[layer][row][column]) {
                                case 25: {
                                    ++this.soldierCount;
                                    break;
                                }
                                case 28: {
                                    ++this.bossCount;
                                    break;
                                }
                                case 31: {
                                    ++this.hunhunCount;
                                    break;
                                }
                                case 33: {
                                    ++this.finalBossCount;
                                    break;
                                }
                            }
                            // Spawn placement sets the camera so the hero appears at screen (32,
                            // 96) on marker 1 and (96, 96) on marker 3. Example: marker 1 at row
                            // 5, column 3 gives camera (64, 64) and local (32, 96). With several
                            // matching markers the last one read wins.
                            switch (this.mapDirection) {
                                case 0: {
                                    if (this.mapLayers[layer][row][column] == 1) {
                                        this.hero.localY = row << 5;
                                        this.hero.localX = column << 5;
                                        this.hero.worldY = this.hero.localY - 160 + 64;
                                        this.hero.worldX = this.hero.localX - 32;
                                        this.hero.localX -= this.hero.worldX;
                                        this.hero.localY -= this.hero.worldY;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (this.mapLayers[layer][row][column] == 3) {
                                        this.hero.localY = row << 5;
                                        this.hero.localX = column << 5;
                                        this.hero.worldY = this.hero.localY - 160 + 64;
                                        this.hero.worldX = this.hero.localX - 128 + 32;
                                        this.hero.localX -= this.hero.worldX;
                                        this.hero.localY -= this.hero.worldY;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // A read error is only printed; the enemy setup below still runs on whatever was read.
            ex.printStackTrace();
        }
        try {
            stream.close();
            in.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each loader turns its count into a fill index of 0, or -1 when there is no enemy of that
        // kind.
        this.loadSoldiers();
        this.loadHunhuns();
        if (this.bossCount > 0) {
            this.boss = new Boss();
            this.boss.sprite = new Sprite("/spx/boss1.sprite", "/spx/boss1.png");
            this.boss.effectSprite = new Sprite(this.effectTemplate);
            this.boss.state = 0;
            this.boss.facing = 3;
            this.boss.hp = 3000;
            this.boss.maxHp = 3000;
            // The boss starts facing 3 and is turned once; the final boss keeps facing 3.
            this.boss.turnAround();
            this.boss.setAction(0);
            // As with the other kinds, 0 here becomes the placement index and -1 means no boss.
            this.bossCount = 0;
        }
        else {
            this.bossCount = -1;
        }
        if (this.finalBossCount > 0) {
            this.finalBoss = new FinalBoss();
            this.finalBoss.sprite = new Sprite("/spx/boss5.sprite", "/spx/boss5.png");
            this.finalBoss.effectSprite = new Sprite(this.effectTemplate);
            this.finalBoss.state = 0;
            this.finalBoss.facing = 3;
            this.finalBoss.hp = 8000;
            this.finalBoss.maxHp = 8000;
            this.finalBoss.setAction(0);
            this.finalBossCount = 0;
        }
        else {
            this.finalBossCount = -1;
        }
        // Placement pass: each spawn marker gives the next enemy of its kind a world position of
        // column × 32 and row × 32 in reading order, and the counts end equal to the number
        // placed. With several boss markers only the last position is kept.
        for (int layer = 0; layer < this.mapLayers.length; ++layer) {
            for (int row = 0; row < this.mapLayers[0].length; ++row) {
                for (int column = 0; column < this.mapLayers[0][0].length; ++column) {
                    if (layer == this.mapLayers.length - 2) {
                        switch (this.mapLayers[layer][row][column]) {
                            case 25: {
                                if (this.soldierCount >= 0) {
                                    this.soldiers[this.soldierCount].worldX = column << 5;
                                    this.soldiers[this.soldierCount].worldY = row << 5;
                                    ++this.soldierCount;
                                }
                                break;
                            }
                            case 28: {
                                if (this.bossCount >= 0) {
                                    this.boss.worldX = column << 5;
                                    this.boss.worldY = row << 5;
                                    ++this.bossCount;
                                }
                                break;
                            }
                            case 31: {
                                if (this.hunhunCount >= 0) {
                                    this.hunhuns[this.hunhunCount].worldX = column << 5;
                                    this.hunhuns[this.hunhunCount].worldY = row << 5;
                                    ++this.hunhunCount;
                                }
                                break;
                            }
                            case 33: {
                                if (this.finalBossCount >= 0) {
                                    this.finalBoss.worldX = column << 5;
                                    this.finalBoss.worldY = row << 5;
                                    ++this.finalBossCount;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The hero faces toward the map's centre: facing 2 on the left half or facing 3 on the
        // right half is turned around and set to action 0.
        if (this.hero.localX + this.hero.worldX < GameScreen2.mapWidth / 2) {
            if (this.hero.facing == 2) {
                this.hero.turnAround();
                this.hero.setAction(0);
                return;
            }
        }
        else if (this.hero.facing == 3) {
            this.hero.turnAround();
            this.hero.setAction(0);
        }
    }

    /**
     * Scrolls the wrapped story up one pixel a frame inside a clip that keeps the bottom strip
     * free for the skip label. Example: 12 lines of 12 pixels starting at 143 scroll for 287
     * frames. When the last line leaves the top, scenes below 4 uncover into play and scene 4
     * resets the hero and returns to screen 3.
     */
    private void drawStory() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 128, 160);
        this.graphics.setClip(0, 0, 128, 160 - UiMetrics.fontHeight - 5);
        this.graphics.setColor(16777215);
        for (int i = 0; i < this.storyLines.size(); ++i) {
            this.graphics.drawString((String) this.storyLines.elementAt(i), 5, i * UiMetrics.fontHeight + this.scrollY, Graphics.TOP | Graphics.LEFT);
        }
        if (this.storyLines.size() * UiMetrics.fontHeight + this.scrollY > 0) {
            --this.scrollY;
        }
        else if (GameManager.instance.gameData.sceneType < 4) {
            this.transitioning = true;
            this.transitionMode = 1;
            this.state = 1;
            this.scrollY = 160 - UiMetrics.fontHeight - 5;
        }
        else {
            this.hero.reset();
            GameManager.instance.switchScreen(3);
        }
        this.graphics.setClip(0, 0, 128, 160);
        if (GameManager.instance.gameData.sceneType < 4) {
            this.graphics.drawString("跳过", 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
