// Stand-in for the maker's Swing extension StrikeThroughPainter: a highlight painter that draws a line
// through the text, in the text's colour (or a given one).
package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Rectangle;

public class StrikeThroughPainter extends UnderlinePainter {
    public StrikeThroughPainter() {
        this(null);
    }

    public StrikeThroughPainter(Color color) {
        super(color);
    }

    /** Through the middle of the text. */
    protected int lineY(Rectangle r) {
        return r.y + r.height / 2;
    }
}
