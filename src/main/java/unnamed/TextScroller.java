package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out tagged text into drawing commands and paints it with a wipe animation; all state is
 * static, so only one text block can be shown at a time.
 */
public final class TextScroller {

    /**
     * Splits text into line segments up to a character past width1, emitting type codes (0 colour, 1
     * segment, 2 line break) that paint replays in order; colour blocks come from "[Color:r,g,b]"
     * tags. Text must be non-empty, since the trailing separator is cut off at the end.
     */
    public static void layout(int x, int y, int unused1, int unused2, String text) {
        int colorSeg = 0;
        String colors = "";
        int textObj = 0;
        String type = "";
        String text2 = "";
        String text3 = "";
        // From x 5 in the 128-pixel panel, 108 leaves room for the character a line ends with.
        width1 = 108;
        yCoord1 = y;
        lines = 2;
        count1 = 0;
        iOffsetY = 0;
        int loopI = 0;
        while (loopI < text.length()) {

            // parsed is never changed here, so the search always starts at parsed + 1 (0 after
            // static init).
            int start = parsed + 1;
            textObjIndex = 0;

            // Reference comparison with "" only; an empty string built at runtime still passes.
            if ((text != null) && (text != "")) {
                textObjIndex = text.indexOf(COLOR_TAG, start);
            }
            // No tag left: wrap the rest of the text and stop the outer loop.
            if (textObjIndex < 0) {
                for (int l = 0; l < text.length(); l++) {
                    // Grows text3 one character at a time until adding its width to colorSeg
                    // (width already used on this line) reaches width1.
                    while ((font.stringWidth(text3) + colorSeg < width1) && (textObj < text.length())) {
                        text3 = new StringBuffer().append(text3).append(text.substring(textObj, textObj + 1)).toString();
                        textObj++;
                    }

                    if (font.stringWidth(text3) + colorSeg >= width1) {
                        text = text.substring(textObj, text.length());
                        text2 = new StringBuffer().append(text2).append(text3).append("~").toString();
                        type = new StringBuffer().append(type).append("1,2,").toString();
                        count1++;
                        // Resetting l to -1 restarts the inner loop on the shortened remainder
                        // after a line break.
                        l = -1;
                        text3 = "";
                        colorSeg = 0;
                    } else if (textObj <= text.length()) {
                        if (textObj <= text.length()) {
                            text = text.substring(textObj, text.length());
                        } else {
                            text = "";
                        }

                        text2 = new StringBuffer().append(text2).append(text3).append("~").toString();
                        colorSeg = font.stringWidth(text3);
                        text3 = "";
                        type = new StringBuffer().append(type).append("1,").toString();
                    } else {
                        text2 = new StringBuffer().append(text2).append(text3).append("~").toString();
                        text = "";
                    }
                    textObj = 0;
                }

                break;
            }
            // Tag at the very start: record its colour, emit a 0 code, and drop the tag using
            // skipLen set by getColorBlock.
            if (textObjIndex == 0) {
                if (colors == null) {
                    colors = new StringBuffer().append(colors).append("0,0,0;").toString();
                } else {
                    // getColorBlock can return null for a tag without "]", which is appended as
                    // "null" and later fails Integer.parseInt.
                    colors = new StringBuffer().append(colors).append(getColorBlock(text)).append(";").toString();
                }
                type = new StringBuffer().append(type).append("0,").toString();
                text = text.substring(skipLen, text.length());
                // loopI is set to -1 so the increment below leaves it at 0.
                loopI = -1;
            } else {
                // Text before the next tag is wrapped like the tail, but colorSeg accumulates so
                // the text after the tag continues on the same line.
                String segment = text.substring(0, textObjIndex);
                for (int k = 0; k < segment.length(); k++) {
                    while ((font.stringWidth(text3) + colorSeg < width1) && (textObj < segment.length())) {
                        text3 = new StringBuffer().append(text3).append(segment.substring(textObj, textObj + 1)).toString();
                        textObj++;
                    }

                    if (font.stringWidth(text3) + colorSeg >= width1) {
                        segment = segment.substring(textObj, segment.length());
                        text2 = new StringBuffer().append(text2).append(text3).append("~").toString();
                        type = new StringBuffer().append(type).append("1,2,").toString();
                        count1++;
                        k = -1;
                        text3 = "";
                        colorSeg = 0;
                    } else if (textObj <= segment.length()) {
                        if (textObj <= segment.length()) {
                            segment = segment.substring(textObj, segment.length());
                        } else {
                            segment = "";
                        }


                        text2 = new StringBuffer().append(text2).append(text3).append("~").toString();
                        colorSeg += font.stringWidth(text3);
                        text3 = "";
                        type = new StringBuffer().append(type).append("1,").toString();
                        k = -1;
                    } else {
                        segment = "";
                    }
                    textObj = 0;
                }

                // Keeps the tag at the front so the next pass takes the textObjIndex == 0 branch.
                text = text.substring(textObjIndex, text.length());
                loopI = 0;
            }

            loopI++;
        }

        // Drops the trailing comma; e.g. "0,1,1,2,1," becomes codes {0,1,1,2,1}.
        String[] typeParts = split(type.substring(0, type.length() - 1), ",");
        typeArray = new int[typeParts.length];
        for (int i = 0; i < typeParts.length; i++) {
            typeArray[i] = Integer.parseInt(typeParts[i]);
        }
        // Drops the trailing "~", giving one entry per code-1 segment in the same order.
        colorArray1 = split(text2.substring(0, text2.length() - 1), "~");
        if (colors.length() > 0) {
            String[] colorArray2 = split(colors.substring(0, colors.length() - 1), ";");
            colorsArray = new int[colorArray2.length][3];
            for (int j = 0; j < colorArray2.length; j++) {
                // Only the first three parts (r, g, b) are kept; extra parts are ignored.
                String[] rgbParts = split(colorArray2[j].substring(0, colorArray2[j].length()), ",");
                for (int j1 = 0; j1 < rgbParts.length; j1++) {
                    if (j1 < 3) {
                        colorsArray[j][j1] = Integer.parseInt(rgbParts[j1]);
                    }
                }

            }

        }
    }




    /**
     * Returns the text between the first "[Color:" and the following "]", and sets skipLen to the
     * whole tag length including both brackets. Returns null if either is missing; skipLen then
     * keeps its old value.
     */
    private static String getColorBlock(String s) {
        String s1 = null;
        if (s != "" && s != null && s.indexOf(COLOR_TAG) >= 0) {
            int i = s.indexOf(COLOR_TAG);
            int j = s.indexOf("]", i + COLOR_TAG.length());
            if (j > 0) {
                s1 = s.substring(i + COLOR_TAG.length(), j);
                skipLen = j - i + 1;
            }
        }
        return s1;
    }

    /**
     * Called per advance: the first call only finishes the current animation (phase 2); the next
     * restarts the wipe and moves up two lines until the last lines are visible, then sets bOver.
     */
    public static void scroll(int i) {
        bOver = false;
        if (phase < 2) {
            phase = 2;
            return;
        }
        phase = 0;
        wipeLen = 0;
        // Scrolling stops once the offset reaches -(count1 - lines + 1) line heights; e.g. count1
        // 3, lines 2 gives a limit of two lines.
        if (iOffsetY > -(count1 - lines + 1) * lineHeight) {
            iOffsetY -= lineHeight * 2;
        } else {
            bOver = true;
        }
    }


    public static void paint(Graphics g) {
        xCoord1 = (128 - width1) / 2 - 5;
        iCoord1 = 0;
        str1Index = 0;
        str2Index = 0;
        g.setFont(font);
        g.setColor(255, 255, 255);
        if (phase == 0) {
            // Phase 0 reveals the line at fontHeight * 2 + 15 above the bottom of the 160-pixel
            // screen by widening the clip 5 pixels per frame up to 128.
            g.setClip(0, 160 - UiMetrics.fontHeight * 2 - 15, wipeLen, UiMetrics.fontHeight);
            wipeLen += 5;
            if (wipeLen >= 128) {
                phase = 1;
                wipeLen = 0;
            }
        }
        // Replays layout codes: str2Index walks colorsArray, str1Index walks colorArray1, so both
        // arrays must match the code counts.
        for (int i = 0; i < typeArray.length; i++) {
            if (i < typeArray.length) {
                switch (typeArray[i]) {
                    case 0:
                        g.setColor(colorsArray[str2Index][0], colorsArray[str2Index][1], colorsArray[str2Index][2]);
                        str2Index++;
                        break;

                    case 1:
                        g.drawString(colorArray1[str1Index], xCoord1, yCoord1 + iCoord1 + iOffsetY, 20);
                        xCoord1 += font.stringWidth(colorArray1[str1Index]);
                        str1Index++;
                        break;
                    case 2:
                        xCoord1 = (128 - width1) / 2 - 5;
                        iCoord1 += lineHeight;
                        break;
                    default:
                        break;
                }
            }
        }

        // Phase 1 draws a background-coloured bar over the lower line that shrinks from the left
        // by 5 pixels per frame; reaching 118 ends the animation in phase 2.
        if (phase == 1) {
            g.setColor(0x1d1911);
            g.fillRect(5 + wipeLen, 160 - UiMetrics.fontHeight - 15, 123 - wipeLen, UiMetrics.fontHeight);
            wipeLen += 5;
            if (wipeLen >= 118) {
                phase = 2;
                wipeLen = 0;
            }
        }
    }

    /**
     * Splits s on s1, keeping empty fields; "a,,b" gives {"a","","b"}.
     */
    private static String[] split(String s, String s1) {
        int j = 0;
        Vector vector = new Vector();
        int k = 0;
        String as[] = null;
        for (int i = s.indexOf(s1); i < s.length() && i != -1; i = s.indexOf(s1, i)) {
            vector.addElement(s.substring(k, i));
            k = i + s1.length();
            i += s1.length();
        }

        // For a one-character separator k + (1 - 1) = k, so this is the text after the last
        // separator.
        vector.addElement(s.substring(k + (1 - s1.length())));
        as = new String[vector.size()];
        for (j = 0; j < vector.size(); j++) {
            as[j] = (String) vector.elementAt(j);
        }

        return as;
    }

    private static int lineHeight;               //每行文本的行距
    public static int phase;                    //绘制文本时的动画阶段，0代表向右扩展，1代表遮罩收缩，2代表动画完成
    private static int wipeLen;                 //绘制文本时，逐步扩展和收缩的动画
    public static boolean bActive;
    public static boolean bOver;
    private static int textObjIndex;
    private static int parsed;
    private static int width1;
    private static int count1;
    private static int xCoord1;
    private static int iCoord1;
    private static int lines;
    private static int[] typeArray;             //0: 切换颜色, 1: 绘制文本段, 2: 换行
    private static String[] colorArray1;        //分段后的文本
    private static int[][] colorsArray;
    private static int yCoord1;
    private static int iOffsetY;
    private static int str1Index;
    private static int str2Index;
    private static int skipLen;
    private static Font font;
    private static final String COLOR_TAG = "[Color:";

    static {
        textObjIndex = -1;
        parsed = -1;
        iCoord1 = 0;
        xCoord1 = 0;
        iOffsetY = 0;
        count1 = 0;
        font = Font.getFont(64, 0, 8);
        lineHeight = font.getHeight() + 2;
    }
}
