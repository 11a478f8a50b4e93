package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    static {
        new TextWrapper();
    }
    /**
     * Splits text into lines no wider than width; an empty separator disables breaking on it. A
     * line can end early at the separator, which is then dropped, so "ab;cd" with ";" gives "ab"
     * and "cd".
     */
    public static Vector wrapText(String text, Font font, int width, String separator) {
        Vector wv  = new Vector();
        String  str = text;
        int end      = 0;
        boolean semicolon = false;
        while(!str.equals("")) {
            // At least one character is always taken per line, even if it alone is wider than
            // width, so the loop always progresses.
            do {
                if(!separator.equals("")) {
                    if(str.substring(end, end + 1).equals(separator)) {
                        end++;
                        semicolon = true;
                        break;
                    }
                    semicolon = false;
                }
                end++;
                if(end >= str.length()) {
                    break;
                }
            } while(font.substringWidth(str, 0, end + 1) <= width);
            if(semicolon) {
                // drop the separator that ends this line
                wv.addElement(str.substring(0, end - 1));
            } else {
                wv.addElement(str.substring(0, end));
            }
            if(end >= str.length()) {
                str = "";
            } else {
                str = str.substring(end);
            }
            end = 0;
        }
        return wv;
    }
}
