// Stand-in for the HTML renderer's box of a replaced element (the renderer's own classes are
// absent): one unbreakable chunk the size of its painter, set on the line's top.
package ice.pilots.html4;

import java.awt.Color;
import java.awt.Graphics;

public class ObjectBox extends CSSBox {
    private final ObjectPainter painter;
    boolean placed;

    ObjectBox(CSSLayout layout, ObjectPainter painter) {
        super(layout);
        this.painter = painter;
    }

    public ObjectPainter getObjectPainter() {
        return painter;
    }

    int calcBreaks() {
        totalWidth = painter.getPrefWidth();
        height = painter.getPrefHeight();
        painter.setPainterSize(totalWidth, height);
        return 0;
    }

    int getChunkDescentAscent(int width, int height) {
        return this.height;
    }

    void paintChunk(Graphics g, int ofs, int width, int asc, int dsc) {
        Graphics og = g.create();
        og.translate(ofs, 0);
        painter.draw(og);
        og.dispose();
    }

    /** Whether the layout has placed the box on a line. */
    public boolean checkIfVisible() {
        return placed && (css.misc & 1) != 0;
    }

    public Color getBackgroundColor() {
        return css.background;
    }
}
