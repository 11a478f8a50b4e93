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
     * Splits text into line segments up to a character past wrapWidth, emitting codes (0 colour,
     * 1 segment, 2 line break) that paint replays in order; colour blocks come from "[Color:r,g,b]"
     * tags. Text must be non-empty, since the trailing separator is cut off at the end.
     */
    public static void layout(int x, int y, int unused1, int unused2, String text) {
        int usedWidth = 0;
        String colorList = "";
        int charIndex = 0;
        String codeList = "";
        String segmentList = "";
        String piece = "";
        // From x 5 in the 128-pixel panel, 108 leaves room for the character a line ends with.
        wrapWidth = 108;
        textY = y;
        lines = 2;
        lineBreaks = 0;
        scrollY = 0;
        int pos = 0;
        while (pos < text.length()) {

            // lastTag is never changed here, so the search always starts at lastTag + 1 (0 after
            // static init).
            int start = lastTag + 1;
            tagIndex = 0;

            // Reference comparison with "" only; an empty string built at runtime still passes.
            if ((text != null) && (text != "")) {
                tagIndex = text.indexOf(COLOR_TAG, start);
            }
            // No tag left: wrap the rest of the text and stop the outer loop.
            if (tagIndex < 0) {
                for (int l = 0; l < text.length(); l++) {
                    // Grows piece one character at a time until adding its width to usedWidth
                    // (width already used on this line) reaches wrapWidth.
                    while ((font.stringWidth(piece) + usedWidth < wrapWidth) && (charIndex < text.length())) {
                        piece = piece + text.substring(charIndex, charIndex + 1);
                        charIndex++;
                    }

                    if (font.stringWidth(piece) + usedWidth >= wrapWidth) {
                        text = text.substring(charIndex, text.length());
                        segmentList = segmentList + piece + "~";
                        codeList = codeList + "1,2,";
                        lineBreaks++;
                        // Resetting l to -1 restarts the inner loop on the shortened remainder
                        // after a line break.
                        l = -1;
                        piece = "";
                        usedWidth = 0;
                    } else if (charIndex <= text.length()) {
                        if (charIndex <= text.length()) {
                            text = text.substring(charIndex, text.length());
                        } else {
                            text = "";
                        }

                        segmentList = segmentList + piece + "~";
                        usedWidth = font.stringWidth(piece);
                        piece = "";
                        codeList = codeList + "1,";
                    } else {
                        segmentList = segmentList + piece + "~";
                        text = "";
                    }
                    charIndex = 0;
                }

                break;
            }
            // Tag at the very start: record its colour, emit a 0 code, and drop the tag using
            // skipLen set by getColorBlock.
            if (tagIndex == 0) {
                if (colorList == null) {
                    colorList = colorList + "0,0,0;";
                } else {
                    // getColorBlock can return null for a tag without "]", which is appended as
                    // "null" and later fails Integer.parseInt.
                    colorList = colorList + getColorBlock(text) + ";";
                }
                codeList = codeList + "0,";
                text = text.substring(skipLen, text.length());
                // pos is set to -1 so the increment below leaves it at 0.
                pos = -1;
            } else {
                // Text before the next tag is wrapped like the tail, but usedWidth accumulates so
                // the text after the tag continues on the same line.
                String segment = text.substring(0, tagIndex);
                for (int k = 0; k < segment.length(); k++) {
                    while ((font.stringWidth(piece) + usedWidth < wrapWidth) && (charIndex < segment.length())) {
                        piece = piece + segment.substring(charIndex, charIndex + 1);
                        charIndex++;
                    }

                    if (font.stringWidth(piece) + usedWidth >= wrapWidth) {
                        segment = segment.substring(charIndex, segment.length());
                        segmentList = segmentList + piece + "~";
                        codeList = codeList + "1,2,";
                        lineBreaks++;
                        k = -1;
                        piece = "";
                        usedWidth = 0;
                    } else if (charIndex <= segment.length()) {
                        if (charIndex <= segment.length()) {
                            segment = segment.substring(charIndex, segment.length());
                        } else {
                            segment = "";
                        }


                        segmentList = segmentList + piece + "~";
                        usedWidth += font.stringWidth(piece);
                        piece = "";
                        codeList = codeList + "1,";
                        k = -1;
                    } else {
                        segment = "";
                    }
                    charIndex = 0;
                }

                // Keeps the tag at the front so the next pass takes the tagIndex == 0 branch.
                text = text.substring(tagIndex, text.length());
                pos = 0;
            }

            pos++;
        }

        // Drops the trailing comma; e.g. "0,1,1,2,1," becomes codes {0,1,1,2,1}.
        String[] codeParts = split(codeList.substring(0, codeList.length() - 1), ",");
        codes = new int[codeParts.length];
        for (int i = 0; i < codeParts.length; i++) {
            codes[i] = Integer.parseInt(codeParts[i]);
        }
        // Drops the trailing "~", giving one entry per code-1 segment in the same order.
        segments = split(segmentList.substring(0, segmentList.length() - 1), "~");
        if (colorList.length() > 0) {
            String[] colorParts = split(colorList.substring(0, colorList.length() - 1), ";");
            colors = new int[colorParts.length][3];
            for (int c = 0; c < colorParts.length; c++) {
                // Only the first three parts (r, g, b) are kept; extra parts are ignored.
                String[] rgbParts = split(colorParts[c].substring(0, colorParts[c].length()), ",");
                for (int channel = 0; channel < rgbParts.length; channel++) {
                    if (channel < 3) {
                        colors[c][channel] = Integer.parseInt(rgbParts[channel]);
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
    private static String getColorBlock(String text) {
        String block = null;
        if (text != "" && text != null && text.indexOf(COLOR_TAG) >= 0) {
            int tagStart = text.indexOf(COLOR_TAG);
            int closeIndex = text.indexOf("]", tagStart + COLOR_TAG.length());
            if (closeIndex > 0) {
                block = text.substring(tagStart + COLOR_TAG.length(), closeIndex);
                skipLen = closeIndex - tagStart + 1;
            }
        }
        return block;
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
        // Scrolling stops once the offset reaches -(lineBreaks - lines + 1) line heights; e.g.
        // lineBreaks 3, lines 2 gives a limit of two lines.
        if (scrollY > -(lineBreaks - lines + 1) * lineHeight) {
            scrollY -= lineHeight * 2;
        } else {
            bOver = true;
        }
    }


    public static void paint(Graphics g) {
        drawX = (128 - wrapWidth) / 2 - 5;
        lineY = 0;
        segmentIndex = 0;
        colorIndex = 0;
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
        // Replays layout codes: colorIndex walks colors, segmentIndex walks segments, so both
        // arrays must match the code counts.
        for (int i = 0; i < codes.length; i++) {
            if (i < codes.length) {
                switch (codes[i]) {
                    case 0:
                        g.setColor(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2]);
                        colorIndex++;
                        break;

                    case 1:
                        g.drawString(segments[segmentIndex], drawX, textY + lineY + scrollY, Graphics.TOP | Graphics.LEFT);
                        drawX += font.stringWidth(segments[segmentIndex]);
                        segmentIndex++;
                        break;
                    case 2:
                        drawX = (128 - wrapWidth) / 2 - 5;
                        lineY += lineHeight;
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
     * Splits text on separator, keeping empty fields; "a,,b" gives {"a","","b"}.
     */
    private static String[] split(String text, String separator) {
        int index = 0;
        Vector vector = new Vector();
        int start = 0;
        String parts[] = null;
        for (int i = text.indexOf(separator); i < text.length() && i != -1; i = text.indexOf(separator, i)) {
            vector.addElement(text.substring(start, i));
            start = i + separator.length();
            i += separator.length();
        }

        // For a one-character separator start + (1 - 1) = start, so this is the text after the last
        // separator.
        vector.addElement(text.substring(start + (1 - separator.length())));
        parts = new String[vector.size()];
        for (index = 0; index < vector.size(); index++) {
            parts[index] = (String) vector.elementAt(index);
        }

        return parts;
    }

    private static int lineHeight;               //每行文本的行距
    public static int phase;                    //绘制文本时的动画阶段，0代表向右扩展，1代表遮罩收缩，2代表动画完成
    private static int wipeLen;                 //绘制文本时，逐步扩展和收缩的动画
    public static boolean bActive;
    public static boolean bOver;
    private static int tagIndex;
    private static int lastTag;
    private static int wrapWidth;
    private static int lineBreaks;
    private static int drawX;
    private static int lineY;
    private static int lines;
    private static int[] codes;                 //0: 切换颜色, 1: 绘制文本段, 2: 换行
    private static String[] segments;           //分段后的文本
    private static int[][] colors;
    private static int textY;
    private static int scrollY;
    private static int segmentIndex;
    private static int colorIndex;
    private static int skipLen;
    private static Font font;
    private static final String COLOR_TAG = "[Color:";

    static {
        tagIndex = -1;
        lastTag = -1;
        lineY = 0;
        drawX = 0;
        scrollY = 0;
        lineBreaks = 0;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight() + 2;
    }
}
