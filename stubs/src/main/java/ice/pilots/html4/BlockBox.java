// Stand-in for the HTML renderer's block box (the renderer's own classes are absent). Its inline
// content is laid end to end on one strip, which is broken into lines as wide as the block: each
// leaf box is cut at its break positions into the longest chunks that fit, a negative break ends
// the line, and a chunk that fits nowhere gets a line of its own. Child blocks stack below the
// lines, at the block's left edge.
package ice.pilots.html4;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

class BlockBox extends CSSBox {

    /** A piece of a leaf box on a line: the box's pixels from ofs, ofs+width, drawn at x. */
    static class Chunk {
        final CSSBox box;
        final int ofs, width, x;

        Chunk(CSSBox box, int ofs, int width, int x) {
            this.box = box;
            this.ofs = ofs;
            this.width = width;
            this.x = x;
        }
    }

    static class Line {
        final int stripStart;
        int y, ascent, descent, width;
        final Vector<Chunk> chunks = new Vector<Chunk>();

        Line(int stripStart) {
            this.stripStart = stripStart;
        }
    }

    final Vector<Line> lines = new Vector<Line>();
    private Line line;
    private int strip;

    BlockBox(CSSLayout layout) {
        super(layout);
    }

    int getType() {
        return 1;
    }

    void layout(int width) {
        lines.clear();
        totalWidth = width;
        height = 0;
        strip = 0;
        line = null;
        for (CSSBox child : children) {
            if (child instanceof BlockBox) {
                endLine();
                child.ox = 0;
                child.oy = height;
                ((BlockBox) child).layout(width);
                height += child.height;
            } else {
                flow(child, 0);
            }
        }
        endLine();
    }

    private void flow(CSSBox box, int parentStart) {
        int start = strip;
        box.ox = start - parentStart;
        if (!box.children.isEmpty()) {
            for (CSSBox child : box.children) {
                flow(child, start);
            }
            box.totalWidth = strip - start;
            return;
        }
        int[] breaks = new int[box.calcBreaks()];
        box.getBreaks(breaks, 0);
        int descentAscent = box.getChunkDescentAscent(totalWidth, 0);
        int ofs = 0;
        while (ofs < box.totalWidth) {
            if (line == null) {
                line = new Line(strip);
            }
            int room = totalWidth - line.width;
            int end = -1;
            boolean lineEnds = false;
            for (int i = 0; i <= breaks.length; i++) {
                int at = i < breaks.length ? Math.abs(breaks[i]) : box.totalWidth;
                if (at <= ofs) {
                    continue;
                }
                if (at - ofs > room && (end >= 0 || line.width > 0)) {
                    break;
                }
                end = at;
                lineEnds = i < breaks.length && breaks[i] < 0;
                if (lineEnds || at - ofs > room) {
                    break;
                }
            }
            if (end < 0) {
                endLine();
                continue;
            }
            line.chunks.addElement(new Chunk(box, ofs, end - ofs, line.width));
            line.ascent = Math.max(line.ascent, descentAscent & 0xFFFF);
            line.descent = Math.max(line.descent, descentAscent >> 16);
            line.width += end - ofs;
            cssLayout.docWidth = Math.max(cssLayout.docWidth, line.width);
            strip += end - ofs;
            ofs = end;
            if (box instanceof ObjectBox) {
                ((ObjectBox) box).placed = true;
            }
            if (lineEnds) {
                endLine();
            }
        }
    }

    private void endLine() {
        if (line != null) {
            line.y = height;
            height += line.ascent + line.descent;
            lines.addElement(line);
            line = null;
        }
    }

    /** Adds to point the place of a strip position: on the line that holds it. */
    void addStripPosition(int at, Point point) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            Line l = lines.elementAt(i);
            if (l.stripStart <= at || i == 0) {
                point.x += at - l.stripStart;
                point.y += l.y;
                return;
            }
        }
    }

    /**
     * The box of the strip piece from abX, width wide: the lines it covers, with the block's
     * parent as origin; all 0 when no line holds it.
     */
    void recordBoundingBoxForInline(Rectangle rect, int abX, int width) {
        rect.setBounds(0, 0, 0, 0);
        Rectangle found = null;
        for (Line l : lines) {
            int from = Math.max(abX, l.stripStart);
            int to = Math.min(abX + width, l.stripStart + l.width);
            if (from < to) {
                Rectangle piece = new Rectangle(from - l.stripStart, l.y, to - from, l.ascent + l.descent);
                found = found == null ? piece : found.union(piece);
            }
        }
        if (found != null) {
            rect.setBounds(found.x + ox, found.y + oy, found.width, found.height);
        }
    }

    void paint(Graphics g) {
        Point origin = new Point();
        findAbsolutePosition(origin);
        for (Line l : lines) {
            for (Chunk c : l.chunks) {
                Graphics cg = g.create();
                cg.translate(c.x - c.ofs, l.y);
                cssLayout.outlinePainter.setOrigin(origin.x + c.x - c.ofs, origin.y + l.y);
                // the baseline lies the line's ascent below its top
                c.box.paintChunk(cg, c.ofs, c.width, l.descent, l.ascent);
                cg.dispose();
            }
        }
        for (CSSBox child : children) {
            if (child instanceof BlockBox) {
                Graphics cg = g.create();
                cg.translate(child.ox, child.oy);
                ((BlockBox) child).paint(cg);
                cg.dispose();
            }
        }
    }

    /** The chunk that covers a point given from the block's top left, or null. */
    Chunk chunkAt(int x, int y) {
        for (Line l : lines) {
            if (y >= l.y && y < l.y + l.ascent + l.descent) {
                for (Chunk c : l.chunks) {
                    if (x >= c.x && x < c.x + c.width) {
                        return c;
                    }
                }
            }
        }
        for (CSSBox child : children) {
            if (child instanceof BlockBox && y >= child.oy && y < child.oy + child.height) {
                return ((BlockBox) child).chunkAt(x - child.ox, y - child.oy);
            }
        }
        return null;
    }
}
