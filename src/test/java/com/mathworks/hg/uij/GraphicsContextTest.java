/*
 * Points a GraphicsContext at a 120 by 80 RGB image and reads pixels back after each drawing call.
 * The first test covers lines, framed and filled rectangles, left- and right-aligned text and a
 * 32-bit blit. The second covers clip regions and a draw mode in which drawing the same frame
 * twice restores the pixels. The image has no alpha channel, so getRGB always reports alpha FF and
 * white reads 0xFFFFFFFF.
 */
package com.mathworks.hg.uij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.hg.peer.FigurePeer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The renderer's drawing calls into a figure's canvas graphics. */
public class GraphicsContextTest {
    private static final int WHITE = 0xFFFFFFFF;
    private final BufferedImage fCanvas = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
    private final GraphicsContext fGc = new GraphicsContext();

    /**
     * Each call fills the canvas white with a fresh Graphics2D and attaches it, together with a
     * new figure, to the shared context.
     */
    private GraphicsContext drawing() {
        Graphics2D g = fCanvas.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 120, 80);
        fGc.setGraphics(g, new FigurePeer("Drawing", true));
        return fGc;
    }

    private int at(int x, int y) {
        return fCanvas.getRGB(x, y);
    }

    /**
     * Scans every pixel in the rectangle for an exact colour match. The small bands used below
     * tolerate a line landing a pixel off its nominal coordinate.
     */
    private boolean anyIn(Rectangle area, int rgb) {
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                if (at(x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void linesRectanglesTextAndImagesAreDrawnInTheForegroundColour() {
        GraphicsContext gc = drawing();
        gc.SetFGColor(0xFF0000FF);
        gc.SetLineWidth(1);
        gc.MoveTo(10, 10);
        gc.LineTo(50, 10);
        gc.LineTo(50, 30);
        // The path runs from (10, 10) to (50, 10) and on to (50, 30). The first band crosses the
        // horizontal segment at x 30, the second crosses the vertical one at y 20, and the point
        // (30, 20) lies between them.
        assertTrue(anyIn(new Rectangle(30, 9, 1, 3), 0xFF0000FF));
        assertTrue(anyIn(new Rectangle(49, 20, 3, 1), 0xFF0000FF));
        assertEquals(WHITE, at(30, 20));

        gc.SetFGColor(0xFFFF0000);
        gc.FrameRect(new Rectangle(60, 5, 20, 10));
        gc.PaintRect(new Rectangle(90, 5, 10, 10));
        assertTrue(anyIn(new Rectangle(59, 8, 3, 1), 0xFFFF0000));
        // FrameRect draws only the outline, so the centre (70, 10) stays white, while PaintRect
        // fills (95, 10).
        assertEquals(WHITE, at(70, 10));
        assertEquals(0xFFFF0000, at(95, 10));

        gc.SetWindowFont("Dialog", Font.BOLD, 14, 14);
        gc.SetFGColor(0xFF000000);
        gc.MoveTo(10, 60);
        gc.DrawString("Hi");
        // Text sits on the baseline at y 60, so a 14-point glyph lies within y 46 to 59 to the
        // right of x 10.
        assertTrue(anyIn(new Rectangle(10, 46, 20, 14), 0xFF000000));
        assertEquals(WHITE, at(5, 70));
        // right-aligned text ends at the current point
        gc.SetTextAlignment(GraphicsContext.TEXT_RIGHT, GraphicsContext.TEXT_BASELINE);
        gc.MoveTo(100, 60);
        gc.DrawString("Hi");
        assertTrue(anyIn(new Rectangle(80, 46, 20, 14), 0xFF000000));
        // Right-aligned at x 100, no glyph pixel lies beyond it.
        assertFalse(anyIn(new Rectangle(101, 40, 19, 30), 0xFF000000));

        // The 2 by 2 source is taken row by row, so its fourth value lands at (111, 71); values
        // without an alpha byte read back opaque.
        gc.BlitTrue32(new int[] {0x00FF00, 0x00FF00, 0x00FF00, 0x80FF00}, new Rectangle(110, 70, 2, 2));
        assertEquals(0xFF00FF00, at(110, 70));
        assertEquals(0xFF80FF00, at(111, 71));
    }

    @Test
    public void clipLimitsDrawingAndXorDrawingTwiceRestoresThePixels() {
        GraphicsContext gc = drawing();
        Area clip = gc.CreateClipRegion();
        // The clip is the union of one 10 by 10 square, so a 30-wide fill only marks x below 10.
        gc.UnionRectRegion(new Rectangle(0, 40, 10, 10), clip);
        gc.SetClipRegion(clip);
        gc.SetFGColor(0xFFFF0000);
        gc.PaintRect(new Rectangle(0, 40, 30, 10));
        assertEquals(0xFFFF0000, at(5, 45));
        assertEquals(WHITE, at(20, 45));
        // A null clip removes clipping, so the same fill now reaches x 20.
        gc.SetClipRegion(null);
        gc.PaintRect(new Rectangle(0, 40, 30, 10));
        assertEquals(0xFFFF0000, at(20, 45));

        gc.SetBGColor(WHITE);
        // In mode 2 the first frame changes the white pixel at (75, 20) and an identical second
        // frame restores it.
        gc.SetDrawMode(2);
        gc.SetFGColor(0xFF00FF00);
        Rectangle band = new Rectangle(60, 20, 30, 20);
        gc.FrameRect(band);
        assertNotEquals(WHITE, at(75, 20));
        gc.FrameRect(band);
        assertEquals(WHITE, at(75, 20));
        // back in the normal mode, drawing paints the colour again
        gc.SetDrawMode(0);
        gc.PaintRect(new Rectangle(60, 60, 10, 10));
        assertEquals(0xFF00FF00, at(65, 65));
    }
}
