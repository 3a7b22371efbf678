// Stand-in for the HTML renderer's computed style of a box (the renderer's own classes are absent):
// a sans-serif font sized by the layout's zoom, black text, no margins or decorations. An element
// sets its writing direction with dir="rtl" or "ltr" and its background colour with bgcolor; the
// element that has the focus gets its outline flag. The other values are the renderer's defaults.
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

class CSSStyle {
    /** Base font size, in pixels at zoom 100. */
    static final int FONT_SIZE = 14;
    private static final java.awt.Graphics MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

    /** 0 inherited, 1 right to left, 2 left to right. */
    byte directionFlag;
    /** Bit 1: shown; bit 2: has the focus; bit 4: no line breaks. */
    int misc = 1;
    int line_height;
    int percentage_flag;
    int font_style = Font.PLAIN;
    int font_size;
    Color color = Color.black;
    Color background;
    int vertical_align_type;
    int text_decoration;
    int margin_left;
    int border_left_width;
    int padding_left;
    int text_indent;
    int position;

    private Font font;

    CSSStyle(CSSStyle parent, DElement element, int zoom, DElement focused) {
        font_size = FONT_SIZE * zoom / 100;
        if (parent != null) {
            directionFlag = parent.directionFlag;
            background = parent.background;
        }
        if (element != null) {
            String dir = element.getAttribute("dir");
            if ("rtl".equalsIgnoreCase(dir)) {
                directionFlag = 1;
            } else if ("ltr".equalsIgnoreCase(dir)) {
                directionFlag = 2;
            }
            String bgcolor = element.getAttribute("bgcolor");
            if (bgcolor != null) {
                background = Color.decode(bgcolor);
            }
            if (element == focused) {
                misc |= 2;
            }
        }
    }

    Font getFont() {
        if (font == null) {
            font = new Font("SansSerif", font_style, font_size);
        }
        return font;
    }

    FontMetrics getFontMetrics() {
        return MEASURE.getFontMetrics(getFont());
    }

    int[] getFontCharWidths() {
        return getFontMetrics().getWidths();
    }

    String[] getAvailableFontFamilies() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
