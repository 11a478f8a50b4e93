/*
 * Splits text into lines for a font and pixel width, also breaking at a given separator character,
 * which is left out of the line it ends. Each pass of the outer loop cuts one line from the front
 * of the remaining text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    public static Vector wrapText(String text, Font font, int width, String separator) {
        Vector lines  = new Vector();
        String  rest = text;
        int end      = 0;
        boolean endedAtSeparator = false;
        while(!rest.equals("")) {
            // Extends end one character at a time while the next prefix fits; for example, "ab|cd"
            // with separator "|" and room enough yields "ab" with the separator dropped, then
            // "cd". end always grows by at least one, so each pass shortens the text.
            do {
                if(!separator.equals("")) {
                    if(rest.substring(end, end + 1).equals(separator)) {
                        end++;
                        endedAtSeparator = true;
                        break;
                    }
                    endedAtSeparator = false;
                }
                end++;
                if(end >= rest.length()) {
                    break;
                }
            } while(font.substringWidth(rest, 0, end + 1) <= width);
            if(endedAtSeparator) {
                // drop the separator that ends this line
                lines.addElement(rest.substring(0, end - 1));
            } else {
                lines.addElement(rest.substring(0, end));
            }
            if(end >= rest.length()) {
                rest = "";
            } else {
                rest = rest.substring(end);
            }
            end = 0;
        }
        return lines;
    }
}
