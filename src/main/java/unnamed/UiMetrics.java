package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared small system font metrics.
 */
public final class UiMetrics {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int fontHeight = font.getHeight();

    /**
     * A text line's step: the font height and 2 pixels between lines.
     */
    public static int lineHeight = fontHeight + 2;

    public static int frameTime = 40;
}
