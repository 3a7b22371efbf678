// Stand-in for the HTML renderer's layout box (the renderer's own classes are absent). Boxes form a
// tree like the document's nodes. A box of type 0 is inline: its content is a piece of its block's
// line strip, the row that the block breaks into lines (see BlockBox), and ox is where it starts
// on the strip, counted from the start of its parent. A box of type 1 is a block (BlockBox). A box
// without children is a leaf that the block breaks into chunks at its break positions; this one
// has none, an inline element without content.
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class CSSBox {
    CSSLayout cssLayout;
    CSSBox parentBox;
    DElement element;
    CSSStyle css;
    final Vector<CSSBox> children = new Vector<CSSBox>();
    int ox, oy;
    int numBreaks;
    /** Width: on the strip for an inline box, of the content for a block. */
    int totalWidth;
    int height;

    CSSBox(CSSLayout layout) {
        this.cssLayout = layout;
    }

    void dispose() {
        for (CSSBox child : children) {
            child.dispose();
        }
        children.clear();
        parentBox = null;
        element = null;
    }

    boolean isEmpty() {
        return children.isEmpty();
    }

    DNode getDomNode() {
        return element;
    }

    int getType() {
        return 0;
    }

    int calcBreaks() {
        return numBreaks;
    }

    int getBreaks(int[] breaksReceiver, int offset) {
        return 0;
    }

    int getChunkDescentAscent(int width, int height) {
        return 0;
    }

    void paintChunk(Graphics g, int ofs, int width, int asc, int dsc) {
    }

    int getCharacterIndex(int xofs, boolean backward) {
        return 0;
    }

    /** The box's top left corner, with the document's top left as origin. */
    public void findAbsolutePosition(Point point) {
        CSSBox box = this;
        int strip = 0;
        while (box.getType() == 0 && box.parentBox != null) {
            strip += box.ox;
            box = box.parentBox;
        }
        if (box != this) {
            ((BlockBox) box).addStripPosition(strip, point);
        }
        for (; box != null; box = box.parentBox) {
            point.x += box.ox;
            point.y += box.oy;
        }
    }

    void findBoundingBox(Rectangle rect) {
        Point p = new Point();
        findAbsolutePosition(p);
        rect.setBounds(p.x, p.y, totalWidth, height);
    }
}
