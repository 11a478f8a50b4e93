/*
 * Draws the game's overlay panels and keeps their shared state: tip and hint boxes, the status and
 * skill screens, the save-slot sub-menu, soft-key labels, a backdrop fade, a flying reward dot and
 * a one-shot hit effect. It also restores a Hero and map fields from a stored save record. The
 * constructor loads the shared images and sprites and creates the Hero that every panel reads.
 * Each draw method is meant to be called once per frame and returns at once unless its own flag is
 * set (showTip, showHint, showStatus, showSkills, inSubMenu, animating, spriteActive). Callers
 * open a panel by raising that flag, and the status and skill screens clear it themselves when
 * they close. wrappedLines, scrollX, slideX and the cursor fields are shared between several
 * panels, so changing one panel's use of them affects the others.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{
    public static int mapWidth;

    /**
     * Read back from a single byte of the save record by loadSaveData, just before mapIndex.
     */
    public byte sceneType = 0;

    public byte mapIndex = 0;

    /**
     * hasSave, running and loaded are the last three values in a save record and are read in that
     * order.
     */
    public boolean hasSave = false;

    /**
     * addProgress opens its dialog only while this is false and sets it true when it does, so the
     * dialog cannot fire again until something else clears it.
     */
    public boolean running = true;

    public boolean loaded = false;

    public int hitMarkerType = -1;

    public int hitMarkerIndex = -1;

    /**
     * Four groups of nine titles, indexed [group][0..8]; all four groups hold the same nine
     * strings.
     */
    String levelTitles[][] = { { "\u8857\u90531", "\u8857\u90532", "\u8857\u90533", "\u8857\u90534", "\u8857\u90535", "\u8857\u90536", "\u8857\u90537", "\u8857\u90538", "\u8857\u90539" }, {
            "\u8857\u90531", "\u8857\u90532", "\u8857\u90533", "\u8857\u90534", "\u8857\u90535", "\u8857\u90536", "\u8857\u90537", "\u8857\u90538", "\u8857\u90539"
    }, {
            "\u8857\u90531", "\u8857\u90532", "\u8857\u90533", "\u8857\u90534", "\u8857\u90535", "\u8857\u90536", "\u8857\u90537", "\u8857\u90538", "\u8857\u90539"
    }, {
            "\u8857\u90531", "\u8857\u90532", "\u8857\u90533", "\u8857\u90534", "\u8857\u90535", "\u8857\u90536", "\u8857\u90537", "\u8857\u90538", "\u8857\u90539"
    }
            };

    /**
     * Indexed as [script][line][column]. Column 0 is the line's text with inline [Color:r,g,b]
     * tags that switch the colour partway through the text, and the other two columns hold "-1".
     * The table holds one script of three lines.
     */
    String dialogScript[][][] = { { {
            "[Color:255,255,0]\u6770\u68EE[Color:255,255,255]\uFF1A\u4F60\u5C31\u662F[Color:255,255,0]\u5F3A\u5C3C[Color:255,255,255]\u63A2\u957F\u5427\uFF01", "-1", "-1"
    },
    {
    "[Color:255,255,0]\u5F3A\u5C3C[Color:255,255,255]\uFF1A\u662F\u7684\uFF0C\u6211\u5C31\u662F\u3002", "-1", "-1"
    },
    {
    "[Color:255,255,0]\u6770\u68EE[Color:255,255,255]\uFF1A\u6211\u662F\u5B89\u5168\u5C40\u7684[Color:255,255,0]\u6770\u68EE[Color:255,255,255]\u4E0A\u6821\u3002\u5E0C\u671B\u4F60\u80FD\u5BF9\u6211\u4EEC\u4E4B\u95F4\u7684\u8FD9\u6B21\u8C08\u8BDD\u8FDB\u884C\u4FDD\u5BC6\u3002",
        "-1", "-1"
    }
}
        };

    /**
     * The two save slots' summaries, as drawSaveSlots prints them. Each month is shown plus one,
     * which matches Calendar's zero-based months.
     */
    public int firstSaveYear;

    /**
     * Raised by addProgress together with dialogIndex 0 when stamina first reaches its cap.
     */
    public boolean dialogOpen;

    public int secondSaveYear;

    public int firstSaveMonth;

    public boolean dialogClosing;

    public int secondSaveMonth;

    public int firstSaveDay;

    public int dialogIndex = 0;

    public int dialogLine = 0;

    public int secondSaveDay;

    public String firstSaveTitle;

    public String secondSaveTitle;

    /**
     * Starts at one text line's height from UiMetrics.
     */
    public int dialogSlide = UiMetrics.lineHeight;

    public int scrollOffset;

    public int arrowLift;

    Image arrowImage;

    /**
     * The single Hero that the status and skill screens read and that loadSaveData overwrites
     * field by field.
     */
    public Hero player;

    /**
     * Created in the constructor with the current date and time.
     */
    Calendar clock;

    /**
     * Source for randomBelow, which picks the random hint.
     */
    private Random random;

    /**
     * The texts drawTipBox shows, selected by tipIndex, so tipIndex must stay below this array's
     * length.
     */
    private String

    messages[] = { "\u672C\u5173\u6700\u5927\u53EA\u53EF\u9009\u62E9:", "\u4E3B\u89D2\u5DF2\u6B7B\u4EA1", "\u606D\u559C\u60A8,\u5347\u7EA7\u5566!", "\u8D2D\u4E70\u6210\u529F", "\u60A8\u7684\u91D1\u94B1\u4E0D\u8DB3", "\u80CC\u5305\u7A7A\u95F4\u4E0D\u8DB3",
            "\u5356\u51FA\u6210\u529F", "\u53D6\u51FA\u6210\u529F", "\u653E\u5165\u6210\u529F", "\u5DF2\u6709\u6B64\u7269\u54C1", "\u65E0\u6CD5\u79FB\u52A8", "\u88C5\u5907\u6210\u529F", "\u4F7F\u7528\u6210\u529F", "\u5B50\u5F39\u5DF2\u6EE1", "\u72B6\u6001\u5DF2\u6EE1", "\u5378\u4E0B\u6210\u529F", "\u4E22\u5F03\u6210\u529F",
            "\u83B7\u5F97\u751F\u9508\u7684\u94A5\u5319", "\u83B7\u5F97\u91D1\u5E011000G", "\u95E8\u88AB\u53CD\u9501\uFF0C\u9700\u8981\u7528\u94A5\u5319\u624D\u80FD\u6253\u5F00", "\u5C3D\u5FEB\u6551\u51FA\u4EBA\u8D28", "\u5DF2\u4F7F\u7528\u94A5\u5319\uFF0C\u95E8\u5DF2\u88AB\u6253\u5F00,\u8C8C\u4F3C\u94A5\u5319\u5DF2\u7ECF\u6CA1\u7528\u4E86", "\u5148\u6551\u4EBA\u518D\u8BF4",
            "\u5BC6\u7801\u6B63\u786E\uFF0C\u95E8\u5DF2\u88AB\u6253\u5F00", "\u5BC6\u7801\u9519\u8BEF", "\u6CA1\u6709\u84DD\u8272\u94A5\u5319\uFF0C\u4E0D\u80FD\u591F\u6253\u5F00\u8FD9\u6247\u95E8", "\u83B7\u5F97\u5BC6\u7801\uFF1A1317", "\u5BC6\u7801\uFF1A1317", "\u83B7\u5F97\u84DD\u8272\u94A5\u5319",
            "\u6B64\u5904\u4E3A\u60A8\u7684\u9053\u5177\u4ED3\u5E93\uFF0C\u5982\u679C\u6709\u6682\u65F6\u4E0D\u9700\u8981\u7528\u7684\u4E1C\u897F\uFF0C\u53EF\u50A8\u5B58\u5230\u6B64\u5904\uFF0C\u65B9\u4FBF\u60A8\u83B7\u5F97\u66F4\u591A\u7684\u9053\u5177\uFF01", "\u83B7\u5F97\u91D1\u6761", "\u83B7\u5F97\u533B\u836F\u5242\uFF08\u5927\uFF09", "\u83B7\u5F97\u6B66\u58EB\u5200",
            "\u83B7\u5F97USP\u624B\u67AA", "\u83B7\u5F97USP\u624B\u67AA\u5B50\u5F39", "\u8BF7\u5148\u88C5\u5907\u4E00\u4EF6\u6B66\u5668", "\u5B50\u5F39\u5DF2\u7528\u5B8C", "\u8C8C\u4F3C\u7EB8\u6761\u5DF2\u7ECF\u6CA1\u7528\u4E86", "\u83B7\u5F97\u8F66\u94A5\u5319", "\u5728\u6307\u5B9A\u7684\u6B65\u6570\u5185\uFF0C\u5C06\u6563\u4E71\u7684\u7535\u5B50\u7EBF\u8DEF\u62FC\u51D1\u6210\u5B8C\u6574\u7684\u4E00\u6761\u7EBF\u8DEF\uFF0C\u63A7\u5236\u65B9\u5411\u952E2\uFF0C4\uFF0C6\uFF0C8\u53EF\u8FDB\u884C\u79FB\u52A8\u64CD\u4F5C\uFF0C\u70B95\u952E\u9009\u62E9\u5F53\u524D\u7EBF\u8DEF\uFF01\u795D\u60A8\u597D\u8FD0\uFF01",
            "\u5728\u7A7A\u4F4D\u7F6E\u4E2D\u6DFB\u5165\u552F\u4E00\u7684\u6570\u5B57\uFF0C\u4F7F\u4E5D\u65B9\u683C\u4E2D\u6A2A\u7AD6\u6CA1\u6709\u76F8\u540C\u7684\u6570\u5B57\u3002\u63A7\u5236\u65B9\u5411\u952E2\uFF0C4\uFF0C6\uFF0C8\u53EF\u8FDB\u884C\u79FB\u52A8\u64CD\u4F5C\uFF0C\u70B95\u952E\u9009\u62E9\u5F53\u524D\u7A7A\u683C\uFF01\u795D\u60A8\u597D\u8FD0\uFF01",
            "\u5728\u7A7A\u4F4D\u7F6E\u4E2D\u8F93\u5165\u552F\u4E00\u7684\u5BC6\u7801\uFF0C\u6309\u6570\u5B57\u952E0-9\u53EF\u586B\u5165\u5BC6\u7801\u3002\u795D\u60A8\u597D\u8FD0\uFF01",
            "\u519B\u65B9\u5361\u8F66\u4E0A\u6709\u5168\u7403\u5B9A\u4F4D\u7CFB\u7EDF\uFF0C\u6B64\u5904\u5DF2\u7ECF\u66B4\u9732\uFF0C\u4E3A\u4E86\u4EE5\u540E\u7684\u80DC\u5229\u9700\u8981\u7ACB\u523B\u8F6C\u79FB\u6838\u5F39\u5230\u963F\u5C14\u6CD5\u8054\u7EDC\u7AD9\uFF0C\u6CE8\u610F\u8981\u6E05\u9664\u5C3E\u5DF4\u3002\u7F72\u540D\uFF1A\u5C06\u519B",
            "\u8FD9\u91CC\u770B\u8D77\u6765\u9700\u8981\u7528\u4E00\u4E2A\u4E09\u89D2\u5F62\u7684\u7269\u4EF6\u624D\u80FD\u6253\u5F00\u3002", "\u83B7\u5F97\u4E09\u89D2\u5F62\u94A5\u5319\u3002",
            "\u9053\u8DEF\u5DF2\u7ECF\u88AB\u5835\u6B7B\uFF0C\u9700\u8981\u7528\u70B8\u836F\u70B8\u5F00\u3002", "\u6CA1\u6709\u516D\u89D2\u77F3\u677F\uFF0C\u4E0D\u80FD\u5F00\u542F\u673A\u5173", "\u83B7\u5F97C4\u70B8\u836F\u3001\u7D2B\u5B9D\u77F3", "\u83B7\u5F97\u516D\u89D2\u77F3\u677F\u3002", "\u83B7\u5F97\u5F15\u7206\u5668\u3002", "\u83B7\u5F97\u94BB\u77F3", "\u83B7\u5F97\u9ED1\u73CD\u73E0" };

    /**
     * Cached output of TextWrapper for whichever box last wrapped text. drawTipBox and
     * drawHintPanel both fill this one field, and setting it to null makes the next call wrap
     * again.
     */
    Vector wrappedLines;

    public boolean showTip;

    public int tipIndex;

    /**
     * Remembers which message wrappedLines holds for the tip box, so changing tipIndex forces a
     * re-wrap.
     */
    private int lastTipIndex;

    /**
     * Box height in pixels: one line height per wrapped line plus 50. For example, 3 lines of 12
     * px give 86.
     */
    private int tipHeight;

    boolean fadeIn;

    int fadeOffset;

    boolean showHint;

    private int hintIndex;

    /**
     * Loading percentage on the hint panel. It goes up by 2 a frame, so it reaches 100 after 50
     * frames.
     */
    public int loadProgress;

    /**
     * Drives the blinking prompt: the prompt is visible on counts 0..6 of every 14 and hidden on
     * 7..13.
     */
    private int blinkCounter;

    /**
     * Five hints, from which drawHintPanel picks one at random each time it wraps new text.
     */
    private String hintTexts[] = { "\u9002\u5EA6\u7684\u6E38\u620F\u53EF\u5F00\u53D1\u60A8\u7684\u667A\u529B\uFF0C\u8BF7\u52FF\u957F\u65F6\u95F4\u6E38\u620F\uFF01",
            "\u6512\u6EE1\u80FD\u91CF\u69FD\u540E\uFF0C\u53EF\u70B9\u51FB0\u952E\u4F7F\u7528\u7206\u6C14\u6280\u80FD\u6765\u63D0\u9AD8\u653B\u51FB\u529B\u3002",
            "\u6E38\u620F\u4E2D\u83B7\u5F97\u7684\u9053\u5177\u53EF\u4EE5\u5728\u795E\u79D8\u5546\u4EBA\u5904\u5356\u6389\u6765\u6362\u5F97\u91D1\u94B1\u3002",
            "\u5728\u6E38\u620F\u4E2D\u53EF\u5728\u795E\u79D8\u5546\u4EBA\u5904\u8FDB\u884C\u89D2\u8272\u7684\u5347\u7EA7\u548C\u9053\u5177\u7684\u8D2D\u4E70\u3002",
            "\u6E38\u620F\u4E2D\u6240\u83B7\u5F97\u7684\u6280\u80FD\u503C\u53EF\u7528\u4E8E\u5728\u795E\u79D8\u5546\u4EBA\u5904\u63D0\u5347\u89D2\u8272\u6280\u80FD\u7B49\u7EA7\u3002" };

    public boolean animating;

    /**
     * Number of reward dots. Dot i is drawn offset by (i % 3) * 10 and (i / 3) * 10, so the dots
     * form rows of three.
     */
    private int ballCount;

    private int ballX[];

    private int ballY[];

    /**
     * Shared by every dot: each dot drawn while it is below 15 adds one, so with a single dot the
     * flight starts after 15 frames.
     */
    private int delayTicks;

    /**
     * Points each dot is worth; arrival pays ballValue * ballCount.
     */
    private int ballValue;

    /**
     * Current per-frame step in pixels toward the player, used by all dots alike.
     */
    private int velX;

    private int velY;

    public boolean gameOver;

    int marginX;

    /**
     * Floating number started by showDamage with kind 0.
     */
    public boolean floatTextVisible;

    int floatTextX;

    int floatTextY;

    int floatTextValue;

    int floatTextTimer;

    /**
     * Second floating number, started by showDamage with kind 1; each kind has one slot, so a new
     * hit replaces the one on screen.
     */
    public boolean popupVisible;

    int popupX;

    int popupY;

    int popupValue;

    int popupTimer;

    int menuIndex;

    int ragePulse;

    int ragePulseDirection;

    /**
     * Starts at -100, the value handleMenuNav writes back into menuCommand once a command has been
     * used.
     */
    int pendingKey = -100;

    public boolean selectionMade;

    public int bagSize;

    public boolean showStatus;

    /**
     * Loaded on first use by drawStatusScreen: seven icons, of which the tab headers use indexes
     * 1..2 for unselected tabs and 4..5 for the selected one.
     */
    private Image statusIcons[];

    private Image zIcons[];

    /**
     * Its length sets the number of skill rows on both skill panels and is the upper bound for
     * moveSelectionDown.
     */
    private Image skillImages[];

    private Image frameImage;

    private Image barImage;

    /**
     * Status screen page: 0 shows health, stamina and experience, and 1 shows the skill list.
     */
    int menuTab;

    /**
     * cursorRow, scrollTop and player.currentSkill move together through moveSelectionUp and
     * moveSelectionDown, and the panels reset all three when they close.
     */
    private int cursorRow;

    private int scrollTop;

    public boolean showSkills;

    /**
     * Horizontal slide offset for the status and skill panels' soft keys. Opening brings it from
     * 50 to 0 in five steps of 10, and slideBack sends it back to 50, which closes the panel.
     */
    int slideX = 50;

    public boolean slideBack;

    /**
     * Both id lists are replaced wholesale, with a length prefix, when a save record is loaded.
     */
    public int unlockedIds[] = { 0 };

    public int flagIds[] = new int[0];

    public boolean paintAnim;

    int panelY = -160;

    int savePhase;

    int saveSlot;

    int saveProgress;

    public boolean inputLocked;

    /**
     * Subtracted from most panel x positions. With 56, for example, the skill frame's x of 55
     * becomes -1, so its 130-pixel width overhangs both edges of the 128-pixel screen by one
     * pixel.
     */
    int scrollX = 56;

    public boolean moveSelected;

    public int selectedItem;

    private String confirmTexts[] = { "\u786E\u8BA4\u4E22\u5F03?" };

    /**
     * Banner fields; resetStatus clears the text, both timers and stepTotal together.
     */
    public boolean showBanner;

    public String bannerText = "";

    public int stepTotal;

    public int bannerLeaving;

    public int bannerTimer;

    public boolean spriteActive;

    /**
     * Seven soft-key captions set by the constructor; drawSoftKeys indexes them directly, and a
     * negative index means no label.
     */
    private String buttonLabels[];

    /**
     * Static, so the slot flags are shared by every instance; drawSaveSlots shows a slot's summary
     * only when its flag is set.
     */
    public static boolean firstSlotSaved;

    public static boolean secondSlotSaved;

    public boolean keysLocked;

    /**
     * handleMenuNav treats -3 as previous and -4 as next, and writes -100 afterwards so that each
     * command moves the selection only once.
     */
    int menuCommand;

    public int menuItemIndex;

    /**
     * Seven main-menu captions, filled in the constructor and cycled through by handleMenuNav.
     */
    private String menuItems[];

    /**
     * Twelve glyph images. Indexes 0..9 are drawn as the digits of a number, index 10 between a
     * current value and its maximum, and index 11 after the load percentage.
     */
    public Image digitImages[];

    public Image barBackground;

    /**
     * The reward dot sprite that updateBalls moves toward the player.
     */
    private Sprite dotSprite;

    /**
     * One-shot effect sprite played by drawSpriteEffect.
     */
    private Sprite enemySprite;

    /**
     * Four images loaded by loadImages.
     */
    Image arrowImages[];

    /**
     * The 320x240 screens' panels stand at 55 + width: half of what they have beyond a 240-pixel
     * wide layout.
     */
    public static int width = 40;

    /**
     * The main menu's 7 rows, each as [0] selected and [1] not.
     */
    public Image menuImages[][];

    public Image rowImage;

    /**
     * Raised while a 320x240 screen slides out; drawBackdrop lowers it by 10 a frame.
     */
    public int fadeTimer;

    public boolean inputEnabled;

    /**
     * inSubMenu, subIndex (0 or 1, the highlighted slot) and confirmed drive drawSaveSlots.
     */
    public boolean inSubMenu;

    public int subIndex;

    public int choice;

    public boolean confirmed;

    public boolean leaving;

    public int subState;

    public int modeFlag;

    int layer;

    public boolean rageMode;

    public int rageTicks;

    public boolean savePanelOpen;

    public boolean pausePanelOpen;

    public boolean gameStarted;

    public int arrowTimer;

    int popupFrame;

    public GameScreen2()
    {
        // A local list of ten longer texts, built while the object is constructed.
        String helpTexts[] = { "\u6570\u5B57\u952E4\u548C6\uFF0C\u4E3A\u5411\u5DE6\u79FB\u52A8\u548C\u5411\u53F3\u79FB\u52A8\u3002\u6570\u5B57\u952E2\u4E3A\u5411\u4E0A\u8DF3\u3002",
                "\u6E38\u620F\u4E2D\u70B9\u51FB5\u952E\uFF0C\u53EF\u8FDB\u884C\u5DE6\u76F4\u62F3\u653B\u51FB\uFF0C\u51FB\u4E2D\u654C\u4EBA\u540E\u4F1A\u51FA\u73B0\u7EC4\u5408\u62F3\u653B\u51FB\u3002",
                "\u5728\u6E38\u620F\u4E2D\u88C5\u5907\u6B66\u5668\u540E\uFF0C\u70B9\u51FB5\u952E\u53EF\u8FDB\u884C\u6B66\u5668\u653B\u51FB\u3002\u67AA\u68B0\u6B66\u5668\u6709\u5B50\u5F39\u6570\u7684\u9650\u5236\uFF0C\u5B50\u5F39\u7528\u5B8C\u65F6\uFF0C\u5982\u6709\u76F8\u5E94\u7684\u5F39\u5323\u8FDB\u884C\u88C5\u5F39\uFF0C\u5982\u6CA1\u6709\u5C06\u81EA\u52A8\u8F6C\u6362\u5230\u5F92\u624B\u653B\u51FB\u3002\u68CD\u68D2\u6B66\u5668\u6709\u8010\u4E45\u5EA6\u7684\u9650\u5236\uFF0C\u5F53\u8010\u4E45\u4E3A0\u65F6\uFF0C\u6B66\u5668\u6D88\u5931\u3002",
                "\u6E38\u620F\u4E2D\u5F53\u5DE6\u4E0A\u89D2\u80FD\u91CF\u69FD\u4E3A\u6EE1\u503C\u65F6\uFF0C\u70B9\u51FB0\u952E\u540E\uFF0C\u53EF\u4F7F\u7528\u7206\u6C14\u6280\u80FD\u3002\u7206\u6C14\u540E\u53EF\u5728\u77ED\u65F6\u95F4\u5185\u63D0\u9AD8\u4E3B\u89D2\u7684\u653B\u51FB\u529B\u3002",
                "\u5728\u6218\u6597\u4E2D\u5F53\u654C\u89D2\u8272\u51FA\u73B0\u7729\u6655\u72B6\u6001\u65F6\uFF0C\u9760\u8FD1\u654C\u7729\u6655\u89D2\u8272\u540E\uFF0C\u4F1A\u51FA\u73B0\u76F8\u5E94\u7684\u6309\u952E\u63D0\u793A\uFF0C\u70B9\u51FB\u76F8\u5E94\u7684\u6309\u952E\u53EF\u4F7F\u7528\u7279\u6B8A\u65B9\u5F0F\u653B\u51FB\u654C\u4EBA\u3002",
                "\u5728\u6E38\u620F\u4E2D\uFF0C\u70B9\u51FB\u53F3\u8F6F\u952E\u3002\u9009\u62E9\u80CC\u5305\u9009\u9879\u540E\uFF0C\u6253\u5F00\u80CC\u5305\u79FB\u52A8\u5149\u6807\u5230\u76F8\u5E94\u7684\u6B66\u5668\u88C5\u5907\u4E0A\u70B9\u51FB5\u952E\u6253\u5F00\u83DC\u5355\u540E\u53EF\u88C5\u5907\u6B66\u5668\u3002",
                "\u5728\u6E38\u620F\u4E2D\uFF0C\u70B9\u51FB\u53F3\u8F6F\u952E\u3002\u9009\u62E9\u80CC\u5305\u9009\u9879\u540E\uFF0C\u6253\u5F00\u80CC\u5305\u79FB\u52A8\u5149\u6807\u5230\u8981\u4F7F\u7528\u7684\u7269\u54C1\u4E0A\uFF0C\u70B9\u51FB5\u952E\u6253\u5F00\u83DC\u5355\u540E\u53EF\u4F7F\u7528\u7269\u54C1\u3002",
                "\u6E38\u620F\u4E2D\u6BCF\u51FB\u6BD9\u4E00\u4E2A\u654C\u4EBA\uFF0C\u90FD\u4F1A\u83B7\u5F97\u76F8\u5E94\u7684\u6280\u80FD\u503C\u3002\u73A9\u5BB6\u53EF\u4EE5\u5728\u795E\u79D8\u5546\u4EBA\u5904\u70B9\u51FB\u89D2\u8272\u5347\u7EA7\u9009\u9879\uFF0C\u8FDB\u884C\u5347\u7EA7\u3002",
                "\u6E38\u620F\u4E2D\u53EA\u80FD\u5728\u5BC6\u5BA4\u7684\u795E\u79D8\u5546\u4EBA\u5904\u8FDB\u884C\u7269\u54C1\u8D2D\u4E70\u3002",
                "\u5728\u6E38\u620F\u4E2D\u83B7\u5F97\u7684\u67AA\u68B0\uFF0C\u53EF\u4EE5\u5728\u795E\u79D8\u5546\u4EBA\u5904\u8FDB\u884C\u5347\u7EA7\u3002\u6BCF\u6B21\u5347\u7EA7\u90FD\u9700\u8981\u4ED8\u51FA\u4E00\u5B9A\u7684\u91D1\u94B1\u3002" };
        // Order matters: drawSoftKeys selects these captions by index, for example 0 on the left
        // and 1 on the right for the save slots.
        buttonLabels = new String[] { "\u786E\u5B9A", "\u8FD4\u56DE", "\u5173\u95ED", "\u8D2D\u4E70", "\u653E\u5165",
                "\u53D6\u51FA", "\u6253\u5F00" };
        menuItems = new String[] { "\u5267\u60C5\u6A21\u5F0F", "\u7EE7\u7EED\u6E38\u620F", "\u66F4\u591A\u6E38\u620F",
                "\u6E38\u620F\u8BBE\u7F6E", "\u6E38\u620F\u5E2E\u52A9", "\u6E38\u620F\u5173\u4E8E",
                "\u9000\u51FA\u6E38\u620F" };
        // clock and random are set before anything can call randomBelow, and the images load
        // before the Hero is created.
        clock = Calendar.getInstance();
        random = new Random();
        loadImages();
        player = new Hero();
    }

    /**
     * Tests two axis-aligned rectangles for overlap. Edges are inclusive, so touching counts:
     * (0,0,10,10) against (10,0,5,5) passes the vertical test, then 15 >= 0 and 10 <= 10, which
     * gives true.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (y2 + h2 < y1 || y2 > y1 + h1)
        {
            return false;
        } else
        {
            return x2 + w2 >= x1 && x2 <= x1 + w1;
        }
    }

    public final void drawNumberRight(Graphics g, int x, int y, int value)
    {
        // place picks out one decimal digit per pass. Digits are drawn from the least significant
        // one leftward, 5 px apart, with x as the right edge of the last digit. For 305 this draws
        // 5 at x, 0 at x-5 and 3 at x-10.
        int place = 1;
        // Negative values are drawn as a single 0.
        if (value < 0)
        {
            value = 0;
        }
        for (int digits = String.valueOf(value).length(); digits > 0; digits--)
        {
            g.drawImage(digitImages[value / place % 10], x, y, Graphics.TOP | Graphics.RIGHT);
            place *= 10;
            x -= 5;
        }

    }

    /**
     * Draws the decimal digits from x rightward, 5 px apart, so a value of n digits takes n*5 px.
     * Negative values show as 0.
     */
    public final void drawNumberLeft(Graphics g, int x, int y, int value)
    {
        if (value < 0)
        {
            value = 0;
        }
        String digits = String.valueOf(value);
        for (int l = 0; l < digits.length(); l++)
        {
            g.drawImage(digitImages[Integer.parseInt(digits.substring(l, l + 1))], x, y, Graphics.TOP | Graphics.LEFT);
            x += 5;
        }

    }

    public final void drawTipBox(Graphics g)
    {
        if (!showTip)
        {
            return;
        }
        // A new tipIndex drops the cached lines, so the box never shows the previous message's
        // text.
        if (lastTipIndex != tipIndex)
        {
            lastTipIndex = tipIndex;
            wrappedLines = null;
        }
        // The call that wraps the text sets tipHeight and returns without drawing; the box first
        // appears on the next call.
        if (wrappedLines == null)
        {
            wrappedLines = TextWrapper.wrapText(messages[tipIndex], UiMetrics.font, 140, "~");
            tipHeight = wrappedLines.size() * UiMetrics.lineHeight + 50;
            return;
        }
        // The box is vertically centred on y 80. For example, a tipHeight of 86 puts its top at
        // 37.
        drawFrame(g, 40 - scrollX, 80 - tipHeight / 2, 160, tipHeight, 0, 0);
        g.setColor(0xa08840);
        // A single line is centred at x 64, while longer text is drawn left-aligned inside the box
        // at 50 - scrollX.
        if (wrappedLines.size() == 1)
        {
            for (int j = 0; j < wrappedLines.size(); j++)
            {
                g.drawString((String)wrappedLines.elementAt(j), 64, 80 - tipHeight / 2 + 10 + j * UiMetrics.lineHeight, Graphics.HCENTER | Graphics.TOP);
            }

        } else
        {
            for (int i = 0; i < wrappedLines.size(); i++)
            {
                g.drawString((String)wrappedLines.elementAt(i), 50 - scrollX, 80 - tipHeight / 2 + 10 + i * UiMetrics.lineHeight, Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    public final void drawHintPanel(Graphics g, int mode)
    {
        // While hidden, the panel resets the load counter and the wrapped text every frame, so the
        // next time it shows it restarts at 0 percent with a new random hint.
        if (!showHint)
        {
            loadProgress = 0;
            hintIndex = 0;
            wrappedLines = null;
            return;
        }
        if (wrappedLines == null)
        {
            // A wrapping failure is swallowed here and wrappedLines stays null.
            try
            {
                hintIndex = randomBelow(hintTexts.length);
                wrappedLines = TextWrapper.wrapText(hintTexts[hintIndex], UiMetrics.font, 110, "~");
            }
            catch (Exception e) { }
        }
        g.setColor(0x14110d);
        g.fillRect(0, 0, 128, 160);
        // Only mode 0 draws the panel contents; any other mode leaves just the cleared background.
        if (mode == 0)
        {
            handleMenuNav(g, 2);
            g.setColor(0xffffff);
            g.drawString("\u5C0F\u63D0\u793A", 64, 26, Graphics.HCENTER | Graphics.BOTTOM);
            // Below 100 the panel shows the loading label and the percentage. The number is
            // right-aligned to end at x 89, and glyph 11 follows it from x 89.
            if (loadProgress < 100)
            {
                g.drawString("\u8BFB\u53D6\u4E2D", 54, 157, Graphics.HCENTER | Graphics.BOTTOM);
                drawNumberRight(g, 89, 150, loadProgress);
                g.drawImage(digitImages[11], 89, 150, Graphics.TOP | Graphics.LEFT);
                loadProgress += 2;
            } else
            {
                // After loading, the prompt blinks: seven frames on, then seven frames off.
                if (blinkCounter % 14 < 7)
                {
                    g.drawString("\u6309\u4EFB\u610F\u952E\u7EE7\u7EED\u6E38\u620F", 64, 157, Graphics.HCENTER | Graphics.BOTTOM);
                }
                blinkCounter++;
            }
            for (int j = 0; j < wrappedLines.size(); j++)
            {
                g.drawString((String)wrappedLines.elementAt(j), 67 - scrollX, 30 + j * UiMetrics.lineHeight, Graphics.TOP | Graphics.LEFT);
            }

            return;
        } else
        {
            return;
        }
    }

    // Dots fly toward the player after a short delay and add skill points to player.experience
    // when they arrive.
    public final void updateBalls(Graphics g)
    {
        // While not animating, this clears all dot state so that a later spawnBall starts fresh.
        if (!animating)
        {
            ballCount = 0;
            delayTicks = 0;
            ballX = null;
            ballY = null;
            ballValue = 0;
            return;
        }
        for (int i = 0; i < ballCount; i++)
        {
            // Dots are stored in world coordinates and drawn relative to the player's world
            // position; the target is the player sprite's x and a point 42 px above its y.
            dotSprite.setX((ballX[i] + (i % 3) * 10) - player.worldX);
            dotSprite.setY((ballY[i] + (i / 3) * 10) - player.worldY);
            dotSprite.draw(g);
            dotSprite.update();
            // Nothing moves until 15 draws have passed; continue skips the movement for this dot.
            if (delayTicks < 15)
            {
                delayTicks++;
                continue;
            }
            // Horizontal speed is bounded within 5 of player.moveX, while vertical speed below
            // is bounded to -5..5.
            if ((ballX[i] + (i % 3) * 10) - player.worldX < player.sprite.getX() && velX < player.moveX + 5)
            {
                velX++;
            }
            if ((ballX[i] + (i % 3) * 10) - player.worldX > player.sprite.getX() && velX > player.moveX - 5)
            {
                velX--;
            }
            if ((ballY[i] + (i / 3) * 10) - player.worldY < player.sprite.getY() - 42 && velY < 5)
            {
                velY++;
            }
            if ((ballY[i] + (i / 3) * 10) - player.worldY > player.sprite.getY() - 42 && velY > -5)
            {
                velY--;
            }
            // The speed becomes that many single-pixel steps, so the dot can stop exactly on the
            // target on each axis instead of jumping past it.
            int stepsX = Math.abs(velX);
            int stepsY = Math.abs(velY);
            do
            {
                if (stepsX <= 0 && stepsY <= 0)
                {
                    break;
                }
                if (velY < 0 && stepsY > 0)
                {
                    if (stepsY != 0)
                    {
                        ballY[i]--;
                    }
                } else
                if (velY > 0 && stepsY > 0 && stepsY != 0)
                {
                    ballY[i]++;
                }
                // When the dot lines up on an axis, that axis's speed and remaining steps are
                // zeroed, so the dot holds there while the other axis keeps closing.
                if ((ballY[i] + (i / 3) * 10) - player.worldY == player.sprite.getY() - 42)
                {
                    velY = 0;
                    stepsY = 0;
                }
                if (velX < 0 && stepsX > 0)
                {
                    if (stepsX != 0)
                    {
                        ballX[i]--;
                    }
                } else
                if (velX > 0 && stepsX > 0 && stepsX != 0)
                {
                    ballX[i]++;
                }
                if ((ballX[i] + (i % 3) * 10) - player.worldX == player.sprite.getX())
                {
                    velX = 0;
                    stepsX = 0;
                }
                // Arrival ends the animation and pays ballValue * ballCount into player.experience;
                // with spawnBall's values that is 10 * 1 = 10. The 9999 check happens before the
                // addition, so experience can end slightly above 9999.
                if ((ballY[i] + (i / 3) * 10) - player.worldY == player.sprite.getY() - 42 && (ballX[i] + (i % 3) * 10) - player.worldX == player.sprite.getX())
                {
                    animating = false;
                    if (player.experience < 9999)
                    {
                        player.experience += ballValue * ballCount;
                    }
                }
                // Each pass uses up one step per axis, and the loop ends when both counts reach
                // zero. For example, velX 3 and velY -1 give three 1-px moves on x and one on y.
                if (stepsX > 0)
                {
                    stepsX--;
                }
                if (stepsY > 0)
                {
                    stepsY--;
                }
            } while (true);
        }

    }

    public final void spawnBall(int unused1, int x, int y, int unused2)
    {
        // This always creates one ball at world position (x, y), worth 10 points. The caller sets
        // animating to start it; velX and velY are not reset here.
        ballCount = 1;
        ballX = new int[1];
        ballY = new int[1];
        for (int n = 0; n < ballCount; n++)
        {
            ballX[n] = x;
            ballY[n] = y;
        }
        ballValue = 10;
    }

    public final void addProgress(int amount)
    {
        // Once stamina is at staminaCap nothing is added, so repeated calls at full stamina never
        // retrigger the scene change.
        if (player.stamina < player.staminaCap)
        {
            player.stamina += amount;
            // The scene change fires when the addition reaches the maximum. With staminaCap 100 and
            // stamina 95, adding 5 or 10 gives 100 and, if not running, opens dialog script 0.
            if (player.stamina >= player.staminaCap)
            {
                player.stamina = player.staminaCap;
                if (!running)
                {
                    running = true;
                    dialogOpen = true;
                    dialogIndex = 0;
                    // The game screen may not exist yet, so the state switch to 2 happens only
                    // when one is present.
                    if (GameManager.instance.gameScreen != null)
                    {
                        GameManager.instance.gameScreen.state = 2;
                    }
                }
            }
        }
    }

    /**
     * kind 1 fills the popup slot and kind 0 the floating-text slot, each restarting its timer at
     * 0. Other kinds change nothing.
     */
    public final void showDamage(int x, int y, int value, int kind, int facing)
    {
        if (kind == 1)
        {
            popupVisible = true;
            popupTimer = 0;
            popupX = x;
            popupY = y;
            popupValue = value;
        } else
        if (kind == 0)
        {
            floatTextVisible = true;
            floatTextTimer = 0;
            floatTextX = x;
            floatTextY = y;
            floatTextValue = value;
        }
    }

    public final void moveSelectionUp()
    {
        // Mirrors moveSelectionDown. Above row 0 the window scrolls up, which keeps currentSkill
        // equal to scrollTop + cursorRow, and the cursor stops at item 0.
        if (player.currentSkill > 0)
        {
            if (cursorRow > 0)
            {
                cursorRow--;
            } else
            {
                scrollTop--;
            }
            player.currentSkill--;
        }
    }

    public final void moveSelectionDown()
    {
        // The bound comes from skillImages, so those images must be loaded before the cursor moves.
        // cursorRow is the cursor's row inside a 6-row window and scrollTop is the first visible
        // item. Together they keep player.currentSkill equal to scrollTop + cursorRow.
        if (player.currentSkill < skillImages.length - 1)
        {
            if (cursorRow < 5)
            {
                cursorRow++;
            } else
            {
                scrollTop++;
            }
            player.currentSkill++;
        }
    }

    public final void drawStatusScreen(Graphics g)
    {
        if (!showStatus)
        {
            return;
        }
        // The arrays are allocated before their images load. If a load throws, statusIcons is
        // already non-null, so the load is not retried and later images stay null.
        if (statusIcons == null)
        {
            try
            {
                statusIcons = new Image[7];
                zIcons = new Image[3];
                skillImages = new Image[3];
                for (int i = 0; i < statusIcons.length; i++)
                {
                    statusIcons[i] = Image.createImage("/kuaijie/zhuangtai" + i + ".png");
                }

                for (int j = 0; j < zIcons.length; j++)
                {
                    zIcons[j] = Image.createImage("/kuaijie/z" + j + ".png");
                }

                for (int k = 0; k < skillImages.length; k++)
                {
                    skillImages[k] = Image.createImage("/kuaijie/gedou" + k + ".png");
                }

                frameImage = Image.createImage("/kuaijie/kuang.png");
                barImage = Image.createImage("/kuaijie/lv.png");
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        handleMenuNav(g, 1);
        drawFrame(g, 0, 17, 128, 120, 0, 0);
        // Two tab headers 45 px apart, each drawn on the frame image; the selected tab uses its
        // highlighted icon.
        for (int tab = 0; tab < 2; tab++)
        {
            g.drawImage(frameImage, 74 + tab * 45 - scrollX, -3, Graphics.TOP | Graphics.LEFT);
            if (menuTab == tab)
            {
                g.drawImage(statusIcons[menuTab + 4], 85 + tab * 45 - scrollX, 0, Graphics.TOP | Graphics.LEFT);
            } else
            {
                g.drawImage(statusIcons[tab + 1], 85 + tab * 45 - scrollX, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (menuTab == 0)
        {
            for (int row = 0; row < zIcons.length; row++)
            {
                g.drawImage(zIcons[row], 65 - scrollX, (108 + (row << 4)) - 75, Graphics.TOP | Graphics.LEFT);
            }

            // Four nested rectangles (35x9, 33x7, 31x5 and 29x3) in alternating colours form the
            // bar border; the 29x3 inner area is where the filled part is drawn.
            g.setColor(0x282818);
            g.fillRect(97 - scrollX, 34, 35, 9);
            g.fillRect(97 - scrollX, 50, 35, 9);
            g.setColor(0x404030);
            g.fillRect(98 - scrollX, 35, 33, 7);
            g.fillRect(98 - scrollX, 51, 33, 7);
            g.setColor(0x282818);
            g.fillRect(99 - scrollX, 36, 31, 5);
            g.fillRect(99 - scrollX, 52, 31, 5);
            g.setColor(0x14110d);
            g.fillRect(100 - scrollX, 37, 29, 3);
            g.fillRect(100 - scrollX, 53, 29, 3);
            g.setColor(0xff0000);
            // Bar widths scale 29 px by current / maximum, so maxHealth and staminaCap must be
            // non-zero. The multiply comes first so integer division keeps precision; for example,
            // health 50 of 200 gives 1450 / 200 = 7 px.
            g.fillRect(100 - scrollX, 37, (29 * player.health) / player.maxHealth, 3);
            // Layout is current, separator, maximum: the maximum is drawn left-aligned from 160,
            // glyph 10 sits at 153, and the current value is right-aligned to end at 153.
            drawNumberLeft(g, 160 - scrollX, 35, player.maxHealth);
            g.drawImage(digitImages[10], 153 - scrollX, 35, Graphics.TOP | Graphics.LEFT);
            drawNumberRight(g, 153 - scrollX, 35, player.health);
            g.setColor(0x4eff00);
            g.fillRect(100 - scrollX, 53, (29 * player.stamina) / player.staminaCap, 3);
            drawNumberLeft(g, 160 - scrollX, 51, player.staminaCap);
            g.drawImage(digitImages[10], 153 - scrollX, 51, Graphics.TOP | Graphics.LEFT);
            drawNumberRight(g, 153 - scrollX, 51, player.stamina);
            drawNumberLeft(g, 130 - scrollX, 67, player.experience);
        } else
        if (menuTab == 1)
        {
            // Four white rules, 16 px apart, divide the list rows.
            for (int line = 0; line < 4; line++)
            {
                g.setColor(0xffffff);
                g.fillRect(6, 41 + (line << 4), 116, 1);
            }

            g.setColor(0x443726);
            // Shift binds looser than minus, so this is (player.currentSkill - scrollTop) * 16. The highlight
            // sits on the cursor's row inside the visible window, 16 px per row.
            g.fillRect(63 - scrollX, 42 + (player.currentSkill - scrollTop << 4), 114, 13);
            drawNumberLeft(g, 168 - scrollX, 31, skillImages.length);
            g.drawImage(digitImages[10], 161 - scrollX, 31, Graphics.TOP | Graphics.LEFT);
            drawNumberRight(g, 161 - scrollX, 31, player.currentSkill + 1);
            // Only the six rows from scrollTop onward are drawn; items past scrollTop + 5 are
            // skipped.
            for (int item = scrollTop; item < skillImages.length; item++)
            {
                if (item - scrollTop < 6)
                {
                    g.drawImage(skillImages[item], 72 - scrollX, 43 + (item - scrollTop << 4), Graphics.TOP | Graphics.LEFT);
                    drawNumberLeft(g, 116 - scrollX, 48 + (item - scrollTop << 4), player.skillLevels[item]);
                    g.setColor(0xffffff);
                    // Level bar: 3 px per level inside a 15 px box, so level 5 fills it. The four
                    // ticks at 124, 127, 130 and 133 split the box into five cells.
                    g.fillRect(122 - scrollX, 49 + (item - scrollTop << 4), player.skillLevels[item] * 3, 4);
                    g.setColor(0x282818);
                    g.drawRect(121 - scrollX, 48 + (item - scrollTop << 4), 15, 5);
                    for (int tick = 0; tick < 4; tick++)
                    {
                        g.fillRect((124 + tick * 3) - scrollX, 49 + (item - scrollTop << 4), 1, 4);
                    }

                    // At level 5 the price and stock are hidden, so player.skillCosts[item] only needs
                    // entries for levels 0..4.
                    if (player.skillLevels[item] < 5)
                    {
                        drawNumberLeft(g, 160 - scrollX, 48 + (item - scrollTop << 4), player.skillCosts[item][player.skillLevels[item]]);
                        g.drawImage(digitImages[10], 153 - scrollX, 48 + (item - scrollTop << 4), Graphics.TOP | Graphics.LEFT);
                        drawNumberRight(g, 153 - scrollX, 48 + (item - scrollTop << 4), player.skillProgress[item]);
                    }
                }
            }

        }
        // Soft-key labels are offset by slideX, so they slide in from the right as slideX falls to
        // 0.
        drawSoftKeys(g, -1, 1, slideX);
        // While opening, the method returns after each step, so the closing check does not run on
        // the same frame.
        if (!slideBack && slideX > 0)
        {
            slideX -= 10;
            return;
        }
        // Closing takes five frames of +10. At 50 the cursor and scroll reset, the panel hides,
        // and the game screen goes to state 3.
        if (slideBack && slideX < 50)
        {
            slideX += 10;
            if (slideX >= 50)
            {
                slideBack = false;
                cursorRow = 0;
                scrollTop = 0;
                player.currentSkill = 0;
                showStatus = false;
                if (GameManager.instance.gameScreen != null)
                {
                    GameManager.instance.gameScreen.state = 3;
                }
            }
        }
    }

    public final void drawSkillScreen(Graphics g)
    {
        if (!showSkills)
        {
            return;
        }
        // This reloads when either the skill images or the bar image is missing, so the screen
        // works even if the status screen never loaded them.
        if (skillImages == null || barImage == null)
        {
            try
            {
                skillImages = new Image[3];
                for (int i = 0; i < skillImages.length; i++)
                {
                    skillImages[i] = Image.createImage("/kuaijie/gedou" + i + ".png");
                }

                barImage = Image.createImage("/kuaijie/lv.png");
            }
            catch (Exception e) { }
        }
        // The skill panel uses the same row layout as the status screen's skill page, 10 px lower,
        // with a fixed copy of the bar image behind each of its three rows.
        handleMenuNav(g, 2);
        drawFrame(g, 55 - scrollX, 25, 130, 150, 0, 0);
        for (int j = 0; j < 4; j++)
        {
            g.setColor(0xffffff);
            g.fillRect(1, 50 + (j << 4), 128, 1);
        }

        g.setColor(0x443726);
        g.fillRect(63 - scrollX, 52 + (player.currentSkill - scrollTop << 4), 114, 13);
        drawNumberLeft(g, 168 - scrollX, 41, skillImages.length);
        g.drawImage(digitImages[10], 161 - scrollX, 41, Graphics.TOP | Graphics.LEFT);
        drawNumberRight(g, 161 - scrollX, 41, player.currentSkill + 1);
        for (int k = 0; k < 3; k++)
        {
            g.drawImage(barImage, 107 - scrollX, 58 + (k << 4), Graphics.TOP | Graphics.LEFT);
        }

        for (int item = scrollTop; item < skillImages.length; item++)
        {
            if (item - scrollTop < 6)
            {
                g.drawImage(skillImages[item], 72 - scrollX, 53 + (item - scrollTop << 4), Graphics.TOP | Graphics.LEFT);
                drawNumberLeft(g, 116 - scrollX, 58 + (item - scrollTop << 4), player.skillLevels[item]);
                g.setColor(0xffffff);
                g.fillRect(122 - scrollX, 59 + (item - scrollTop << 4), player.skillLevels[item] * 3, 4);
                g.setColor(0x282818);
                g.drawRect(121 - scrollX, 58 + (item - scrollTop << 4), 15, 5);
                for (int tick = 0; tick < 4; tick++)
                {
                    g.fillRect((124 + tick * 3) - scrollX, 59 + (item - scrollTop << 4), 1, 4);
                }

                if (player.skillLevels[item] < 5)
                {
                    drawNumberLeft(g, 160 - scrollX, 58 + (item - scrollTop << 4), player.skillCosts[item][player.skillLevels[item]]);
                    g.drawImage(digitImages[10], 153 - scrollX, 58 + (item - scrollTop << 4), Graphics.TOP | Graphics.LEFT);
                    drawNumberRight(g, 153 - scrollX, 58 + (item - scrollTop << 4), player.skillProgress[item]);
                }
            }
        }

        drawNumberLeft(g, 10, 41, player.experience);
        g.setColor(0xffffff);
        g.drawString("\u63095\u952E\u589E\u52A0\u7ECF\u9A8C", 64, 160 - UiMetrics.lineHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
        // The left label slides in from the left (-slideX) while the right one slides in from the
        // right.
        drawSoftKeys(g, 0, -1, -slideX);
        drawSoftKeys(g, -1, 1, slideX);
        if (!slideBack && slideX > 0)
        {
            slideX -= 10;
            return;
        }
        // Unlike the status screen, this resets the cursor on every closing frame, not only on the
        // last one.
        if (slideBack && slideX < 50)
        {
            slideX += 10;
            cursorRow = 0;
            scrollTop = 0;
            player.currentSkill = 0;
            if (slideX >= 50)
            {
                slideBack = false;
                showSkills = false;
                GameManager.instance.gameScreen.state = 3;
            }
        }
    }

    /**
     * Clears the banner text, both banner timers and stepTotal in one call.
     */
    public final void resetStatus()
    {
        stepTotal = 0;
        bannerLeaving = 0;
        bannerTimer = 0;
        bannerText = "";
    }

    // Non-negative random number below bound.
    public final int randomBelow(int bound)
    {
        // The unsigned shift clears the sign bit, so the dividend is never negative and the result
        // lies in 0..bound-1. For example, bound = 5 gives 0..4. A bound of zero throws
        // ArithmeticException.
        return (random.nextInt() >>> 1) % bound;
    }

    public final void drawSpriteEffect(Graphics g, int x, int y)
    {
        if (!spriteActive)
        {
            return;
        }
        // In both branches the effect plays once at (x, y), and spriteActive clears on the last
        // frame.
        if (!player.isMoving)
        {
            enemySprite.setX(x);
            enemySprite.setY(y);
            enemySprite.draw(g);
            enemySprite.update();
            if (enemySprite.getFrame() >= enemySprite.getFrameCount() - 1)
            {
                spriteActive = false;
            }
        } else
        {
            enemySprite.setX(x);
            enemySprite.setY(y);
            enemySprite.draw(g);
            enemySprite.update();
            if (enemySprite.getFrame() >= enemySprite.getFrameCount() - 1)
            {
                spriteActive = false;
            }
        }
    }

    public final void setLayer(int newLayer)
    {
        layer = newLayer;
    }

    /**
     * Clears the screen to the panels' background colour: mode 1 the 320x240 screens, any other
     * mode the 128x160 play screen. While fadeTimer is up the colour is darker, and it comes up
     * as fadeTimer falls by 10 a frame.
     */
    public final void drawBackdrop(Graphics g, int mode)
    {
        if (fadeTimer > 0)
        {
            fadeTimer = fadeTimer > 10 ? fadeTimer - 10 : 0;
        }
        // Brightness runs from 0 to 50 as fadeTimer falls from 50 to 0. For example, fadeTimer 30
        // becomes 20 after this frame's drop, which gives brightness 30 and a red of 29 * 30 / 50
        // = 17. At 0 the full colour 0x1d1911 returns.
        int brightness = fadeTimer < 50 ? 50 - fadeTimer : 0;
        g.setColor(0x1d * brightness / 50, 0x19 * brightness / 50, 0x11 * brightness / 50);
        if (mode == 1)
        {
            g.fillRect(0, 0, 320, 240);
        } else
        {
            g.fillRect(0, 0, 128, 160);
        }
    }

    /**
     * The main menu's continue sub-menu: the two save slots, each with its summary where one
     * exists, else its label. A confirm closes it; with leaving, MenuScreen goes on to load slot
     * choice, without it the menu list is back.
     */
    public final void drawSaveSlots(Graphics g)
    {
        if (!inSubMenu)
        {
            return;
        }
        // A confirm closes the sub-menu and clears confirmed and leaving in the same frame,
        // without drawing.
        if (confirmed)
        {
            inSubMenu = false;
            confirmed = false;
            leaving = false;
            return;
        }
        // With width 40 the frame spans x 95..225, centred on 160, where both slot lines are
        // drawn.
        drawFrame(g, 55 + width, 140, 130, 60, 0, 0);
        for (int i = 0; i < 2; i++)
        {
            g.setColor(subIndex == i ? 0xffffff : 0xa08840);
            String s = i == 0 ? "\u5B58\u6863\u4E00" : "\u5B58\u6863\u4E8C";
            // Without a stored summary, a slot shows its fixed label; with one, it shows its title
            // and a year/month/day date.
            if (i == 0 && firstSlotSaved)
            {
                s = firstSaveTitle + " " + firstSaveYear + "/" + (firstSaveMonth + 1) + "/" + firstSaveDay;
            } else if (i == 1 && secondSlotSaved)
            {
                s = secondSaveTitle + " " + secondSaveYear + "/" + (secondSaveMonth + 1) + "/" + secondSaveDay;
            }
            g.drawString(s, 160, 150 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        drawSoftKeys(g, 0, 1, 0);
    }

    /**
     * A negative index hides that label. The left label is anchored at 5 + slide and the right one
     * right-aligned at 123 + slide, both resting on y 158.
     */
    public final void drawSoftKeys(Graphics g, int leftLabel, int rightLabel, int slide)
    {
        g.setColor(0xffffff);
        if (leftLabel >= 0)
        {
            g.drawString(buttonLabels[leftLabel], 5 + slide, 158, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightLabel >= 0)
        {
            g.drawString(buttonLabels[rightLabel], 123 + slide, 158, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void handleMenuNav(Graphics g, int mode)
    {
        // Only mode 0 draws or moves the menu selection; any other mode does nothing.
        if (mode != 0)
        {
            return;
        }
        // Item 2 is drawn in red and every other item in white.
        if (menuItemIndex == 2)
        {
            g.setColor(0xff0000);
        } else
        {
            g.setColor(0xffffff);
        }
        // The caption is drawn before the command is applied, so a move shows from the next frame.
        g.drawString(menuItems[menuItemIndex], 64, 118, Graphics.HCENTER | Graphics.BOTTOM);
        if (menuCommand == -3)
        {
            // Previous wraps from the first item to the last (0 to 6 with seven items), and next
            // wraps from 6 back to 0.
            if (menuItemIndex > 0)
            {
                menuItemIndex--;
            } else
            {
                menuItemIndex = menuItems.length - 1;
            }
            menuCommand = -100;
            return;
        }
        if (menuCommand == -4)
        {
            if (menuItemIndex < menuItems.length - 1)
            {
                menuItemIndex++;
            } else
            {
                menuItemIndex = 0;
            }
            menuCommand = -100;
        }
    }

    /**
     * Draws a 1 px white border around a dark fill, with the offsets dx and dy added to the
     * position. Width and height below 2 leave no inner area.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int dx, int dy)
    {
        g.setColor(0xffffff);
        g.fillRect(x + dx, y + dy, width, height);
        g.setColor(0x14110d);
        g.fillRect(x + dx + 1, y + dy + 1, width - 2, height - 2);
    }

    public final void loadSaveData(int slot)
    {
        try
        {
            // A slot is read from record slot + 1. A record whose bytes spell the single character
            // "0" is skipped and leaves every field as it was.
            byte data[] = GameManager.instance.saveStore.getRecord(slot + 1);
            // Record n holds slot n - 1, so slot 0 reads record 1. The record is turned into a
            // String only to check for the one-character "0" marker.
            if (!(new String(data, 0, data.length)).equals("0"))
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The reading order must match the order the record was written in exactly; a
                // shift of one int would misplace every later field.
                player.localX = in.readInt();
                player.localY = in.readInt();
                player.jumpOffset = in.readInt();
                player.worldX = in.readInt();
                player.worldY = in.readInt();
                player.facing = in.readInt();
                player.animFrame = in.readInt();
                player.animTimer = in.readInt();
                player.attack = in.readInt();
                player.defense = in.readInt();
                player.speed = in.readInt();
                player.luck = in.readInt();
                player.magic = in.readInt();
                player.accuracy = in.readInt();
                player.chance = in.readInt();
                player.evasion = in.readInt();
                player.health = in.readInt();
                player.armor = in.readInt();
                player.healthTarget = in.readInt();
                player.shield = in.readInt();
                player.maxHealth = in.readInt();
                player.gold = in.readInt();
                player.kills = in.readInt();
                player.score = in.readInt();
                player.stamina = in.readInt();
                player.maxStamina = in.readInt();
                player.staminaCap = in.readInt();
                player.experience = in.readInt();
                // Each array is read as an int length followed by that many ints, and it replaces
                // the Hero's previous array.
                player.skillLevels = new int[in.readInt()];
                for (int i = 0; i < player.skillLevels.length; i++)
                {
                    player.skillLevels[i] = in.readInt();
                }

                player.skillProgress = new int[in.readInt()];
                for (int i = 0; i < player.skillProgress.length; i++)
                {
                    player.skillProgress[i] = in.readInt();
                }

                player.heroDamage = new int[in.readInt()];
                for (int i = 0; i < player.heroDamage.length; i++)
                {
                    player.heroDamage[i] = in.readInt();
                }

                // sceneType and mapIndex take one byte each, not four.
                sceneType = in.readByte();
                mapIndex = in.readByte();
                unlockedIds = new int[in.readInt()];
                for (int i = 0; i < unlockedIds.length; i++)
                {
                    unlockedIds[i] = in.readInt();
                }

                flagIds = new int[in.readInt()];
                for (int i = 0; i < flagIds.length; i++)
                {
                    flagIds[i] = in.readInt();
                }

                hasSave = in.readBoolean();
                running = in.readBoolean();
                loaded = in.readBoolean();
                in.close();
            }
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void loadImages()
    {
        try
        {
            // Images load in a fixed order inside one try block; a failure stops the loads that
            // follow and leaves those fields null.
            arrowImages = new Image[4];
            for (int i = 0; i < arrowImages.length; i++)
            {
                arrowImages[i] = Image.createImage("/menu/jiantou" + i + ".png");
            }

            digitImages = new Image[12];
            for (int j = 0; j < digitImages.length; j++)
            {
                digitImages[j] = Image.createImage("/num/shuzi" + j + ".png");
            }

            // Seven menu rows, each loaded as image _0 and image _1.
            menuImages = new Image[7][2];
            for (int k = 0; k < menuImages.length; k++)
            {
                for (int l = 0; l < 2; l++)
                {
                    menuImages[k][l] = Image.createImage("/menu/caidan" + k + "_" + l + ".png");
                }
            }

            rowImage = Image.createImage("/menu/tiao.png");
            barBackground = Image.createImage("/app/xuetiao.png");
            dotSprite = new Sprite("/spx/dian.sprite", "/spx/dian.png");
            enemySprite = new Sprite("/spx/beijizhong.sprite", "/spx/beijizhong.png");
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            System.out.println("MyApp loadImage Err");
        }
    }
}
