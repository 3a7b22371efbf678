// Stand-in for the HTML renderer's focus-outline painter (the renderer's own classes are absent):
// the boxes queue the rectangles to outline while they paint, and the layout draws them, dotted,
// once the document is painted.
package ice.pilots.html4;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

class OutlinePainter {
    private final Vector<Rectangle> rectangles = new Vector<Rectangle>();
    private int originX, originY;

    /** Where, in the document, the next box paints its 0, 0. */
    void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    void addRectangle(CSSBox box, int x, int y, int width, int height) {
        rectangles.addElement(new Rectangle(originX + x, originY + y, width, height));
    }

    void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.black);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {1, 1}, 0));
        for (Rectangle r : rectangles) {
            g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
        g2.dispose();
        rectangles.clear();
    }
}
