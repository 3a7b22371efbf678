/*
 * Lays out paragraphs in a 200x100 DocPane through ThePilot and checks the positions and boxes
 * TheView reports. It covers wrapping, zoom, reflow after a pane resize, offset parents, newline
 * breaks and right-to-left override. Each test gets a fresh pane, pilot, document and view from
 * the instance fields, builds paragraphs in the body, and calls reqReflow before measuring.
 * lineHeight is the font height of a plain CSSStyle, and expected offsets are multiples of it.
 */
package ice.pilots.html4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ice.storm.DocPane;
import ice.storm.Storm;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Text runs laid out in the view through the box tree. */
public class TheViewTest {
    private final DocPane pane = new DocPane(200, 100);
    private final ThePilot pilot = new ThePilot(new Storm(), pane);
    private final DDocument doc = pilot.getDocument();
    private final TheView view = pilot.getView();
    private final int lineHeight = new CSSStyle(null, null, 100, null).getFontMetrics().getHeight();

    /**
     * Appends a new p to the body and puts the text node under whatever node part returns for it.
     * This lets a test nest the text in inline elements, and the lambda may add sibling nodes
     * first.
     */
    private DTextNode paragraph(DocumentPart part, String text) {
        DElement p = (DElement) doc.getBody().appendChild(doc.createElement("p"));
        return (DTextNode) part.parent(p).appendChild(doc.createTextNode(text));
    }

    private interface DocumentPart {
        DNode parent(DElement p);
    }

    private DTextNode paragraph(String text) {
        // The plain form puts the text directly inside the p.
        return paragraph(p -> p, text);
    }

    /**
     * findPosition fills in the point it is given instead of returning one.
     */
    private Point position(DNode node) {
        Point point = new Point();
        view.findPosition(node, point);
        return point;
    }

    @Test
    public void textIsBrokenIntoLinesThatZoomAndReflowChange() {
        DTextNode first = paragraph("one two three four five six seven eight nine ten eleven twelve");
        DTextNode last = paragraph("last");
        view.reqReflow();
        Point below = position(last);
        assertEquals(0, below.x);
        // The last paragraph sits at x 0 on the final line, so the view's height is its top plus
        // one line. At least two lines above it show that the long paragraph wrapped within 200
        // pixels.
        assertEquals(view.getHeight() - lineHeight, below.y);
        assertTrue("wrapped", below.y >= 2 * lineHeight);
        assertTrue(view.getWidth() <= 200);
        Rectangle run = new Rectangle();
        view.findBoundingBox(first, run);
        // The first paragraph's box starts at the origin, and its height reaches exactly the top
        // of the next paragraph, so there is no gap between them.
        assertEquals(new Rectangle(0, 0, run.width, below.y), run);

        // Raising the zoom moves the last paragraph down. Setting it back to 100 restores the
        // earlier position without an explicit reflow.
        view.setZoom(200);
        assertTrue(position(last).y > below.y);
        view.setZoom(100);
        assertEquals(below, position(last));

        // Halving the pane width and reflowing wraps the text into more lines within the new
        // width.
        pane.setPaneSize(100, 100);
        view.reqReflow();
        assertTrue(position(last).y > below.y);
        assertTrue(view.getWidth() <= 100);
    }

    @Test
    public void offsetsCountFromTheBodyAndBoxlessNodesGetADefaultBox() {
        Rectangle rect = new Rectangle();
        // The body gets the whole 200x100 pane, and an element not in the tree, so with no box,
        // gets a fixed default of 108x24.
        view.findBoundingBox2(doc.getBody(), rect);
        assertEquals(new Rectangle(0, 0, 200, 100), rect);
        view.findBoundingBox2(doc.createElement("span"), rect);
        assertEquals(new Rectangle(0, 0, 108, 24), rect);

        paragraph("a first paragraph long enough to take two lines");
        // The text sits in a b after a "then " run, which puts it away from the line start and
        // below the two-line first paragraph.
        DTextNode inBold = paragraph(p -> {
            p.appendChild(doc.createTextNode("then "));
            return p.appendChild(doc.createElement("b"));
        }, "bold");
        view.reqReflow();
        // The body is the offset parent, and offsetLeft and offsetTop equal the position from
        // findPosition, since both count from the body.
        assertSame(doc.getBody(), view.getOffsetParent(inBold));
        Point at = position(inBold);
        assertTrue(at.x > 0 && at.y > 0);
        assertEquals(at.x, view.getOffsetLeft(inBold));
        assertEquals(at.y, view.getOffsetTop(inBold));
    }

    @Test
    public void aNewlineEndsTheLineAndRightToLeftOverrideReversesText() {
        paragraph("ab\ncd");
        DTextNode next = paragraph("next");
        DTextNode reversed = paragraph(p -> {
            DElement bdo = (DElement) p.appendChild(doc.createElement("bdo"));
            bdo.setAttribute("dir", "rtl");
            return bdo;
        }, "abc");
        view.reqReflow();
        // The embedded newline splits the first paragraph into two lines, so next starts two line
        // heights down.
        assertEquals(2 * lineHeight, position(next).y);

        // A second pilot lays out "cba" with no override. The pixels at its origin must match
        // those where the rtl bdo text starts, which shows "abc" is drawn reversed.
        ThePilot plain = new ThePilot(new Storm(), new DocPane(200, 100));
        plain.getDocument().getBody().appendChild(plain.getDocument().createTextNode("cba"));
        plain.getView().reqReflow();
        Point at = position(reversed);
        assertArrayEquals(pixels(plain, 0, 0), pixels(pilot, at.x, at.y));
    }

    /**
     * Paints the pilot's layout into a 300x200 image and returns a 40x16 block of pixels starting
     * at (x, y), row by row with a scan width of 40.
     */
    private static int[] pixels(ThePilot pilot, int x, int y) {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        pilot.getLayout().paint(image.getGraphics(), null);
        return image.getRGB(x, y, 40, 16, null, 0, 40);
    }
}
