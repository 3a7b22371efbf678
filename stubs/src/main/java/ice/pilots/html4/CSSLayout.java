// Stand-in for the HTML renderer's layout (the renderer's own classes are absent). It builds a box
// tree from the document (body, div and p are blocks, input an object box whose painter the
// viewer makes, text a TextBox, other elements inline boxes), lays it out as wide as the pane
// (see BlockBox), with the font scaled by the zoom, and paints it: the body's bgcolor, then its
// background image repeated (one tile of it made by TileProducer), then the boxes. Without a
// bgcolor the page is white.
package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;
import java.util.Hashtable;

public class CSSLayout {
    private final ThePilot pilot;
    DocPane docPane;
    boolean somethingSelected;
    Selection selection;
    final OutlinePainter outlinePainter = new OutlinePainter();
    private final FocusManager focusManager;
    private int zoom = 100;
    private BlockBox root;
    private final Hashtable<DNode, CSSBox> boxes = new Hashtable<DNode, CSSBox>();
    private final Hashtable<DElement, ObjectPainter> painters = new Hashtable<DElement, ObjectPainter>();
    int docWidth;
    Image backgroundTile;
    int tileWidth, tileHeight;

    CSSLayout(ThePilot pilot, DocPane docPane) {
        this.pilot = pilot;
        this.docPane = docPane;
        focusManager = new FocusManager(pilot);
    }

    /** Builds the boxes anew from the document and lays them out. */
    public void refresh() {
        if (root != null) {
            root.dispose();
        }
        boxes.clear();
        somethingSelected = false;
        selection = null;
        root = new BlockBox(this);
        root.css = new CSSStyle(null, null, zoom, null);
        Hashtable<DElement, ObjectPainter> unused = new Hashtable<DElement, ObjectPainter>(painters);
        build(pilot.getDocument().getBody(), root, unused);
        for (Enumeration<DElement> e = unused.keys(); e.hasMoreElements(); ) {
            painters.remove(e.nextElement()).dispose();
        }
        makeBackgroundTile(pilot.getDocument().getBody().getAttribute("background"));
        relayout();
        docPane.layoutChanged();
    }

    private void build(DNode node, CSSBox parent, Hashtable<DElement, ObjectPainter> unused) {
        CSSBox box;
        if (node instanceof DTextNode) {
            box = new TextBox((DTextNode) node, this);
        } else if (node instanceof DInputElement) {
            ObjectPainter painter = painters.get(node);
            if (painter == null && pilot.componentFactory != null) {
                painter = pilot.componentFactory.createObjectPainter((DElement) node);
            }
            if (painter == null) {
                return;
            }
            painters.put((DElement) node, painter);
            unused.remove(node);
            box = new ObjectBox(this, painter);
        } else {
            String tag = ((DElement) node).getTagName();
            boolean block = tag.equals("body") || tag.equals("div") || tag.equals("p");
            box = block ? new BlockBox(this) : new CSSBox(this);
        }
        box.parentBox = parent;
        if (node instanceof DElement) {
            box.element = (DElement) node;
            box.css = new CSSStyle(parent.css, box.element, zoom, focusManager.focused);
        } else {
            box.css = parent.css;
        }
        parent.children.addElement(box);
        boxes.put(node, box);
        if (box instanceof ObjectBox) {
            ((ObjectBox) box).getObjectPainter().setBox((ObjectBox) box);
        }
        for (DNode child : node.children) {
            build(child, box, unused);
        }
    }

    /** Lays the boxes out again, as wide as the pane is now. */
    public void relayout() {
        if (root == null) {
            refresh();
            return;
        }
        docWidth = 0;
        root.layout(docPane.getPaneWidth());
    }

    /**
     * One tile of the background image: the image repeated across and down often enough to cover
     * the pane. An image that cannot be read gives a tile in error, which paints nothing.
     */
    private void makeBackgroundTile(String source) {
        backgroundTile = null;
        if (source == null) {
            return;
        }
        Image image = Toolkit.getDefaultToolkit().getImage(source);
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, false);
        TileProducer producer;
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            grabber.abortGrabbing();
        }
        if ((grabber.getStatus() & ImageObserver.ALLBITS) != 0) {
            tileWidth = grabber.getWidth();
            tileHeight = grabber.getHeight();
            int repeatX = Math.max(1, (docPane.getPaneWidth() + tileWidth - 1) / tileWidth);
            int repeatY = Math.max(1, (docPane.getPaneHeight() + tileHeight - 1) / tileHeight);
            producer = new TileProducer(repeatX, repeatY);
            producer.makeTile(grabber.getPixels(), grabber.getColorModel(), tileWidth, tileHeight);
            tileWidth *= repeatX;
            tileHeight *= repeatY;
        } else {
            producer = new TileProducer(1, 1);
            producer.setError(ImageConsumer.IMAGEERROR);
        }
        backgroundTile = Toolkit.getDefaultToolkit().createImage(producer);
        // the producer hands its pixels over at once, so the tile is ready to draw from here on
        Toolkit.getDefaultToolkit().prepareImage(backgroundTile, -1, -1, null);
    }

    /** Paints the document, with its top left at 0, 0. */
    public void paint(Graphics g, ImageObserver observer) {
        if (root == null) {
            return;
        }
        Rectangle area = new Rectangle(0, 0, Math.max(getWidth(), docPane.getPaneWidth()),
                                       Math.max(getHeight(), docPane.getPaneHeight()));
        CSSBox body = boxes.get(pilot.getDocument().getBody());
        g.setColor(body.css.background != null ? body.css.background : Color.white);
        g.fillRect(area.x, area.y, area.width, area.height);
        if (backgroundTile != null && tileWidth > 0) {
            for (int y = 0; y < area.height; y += tileHeight) {
                for (int x = 0; x < area.width; x += tileWidth) {
                    g.drawImage(backgroundTile, x, y, observer);
                }
            }
        }
        root.paint(g);
        outlinePainter.paint(g);
    }

    /** Selects the text from the character at one point to the character at another. */
    public void setSelection(int x1, int y1, int x2, int y2) {
        BlockBox.Chunk from = root == null ? null : root.chunkAt(x1, y1);
        BlockBox.Chunk to = root == null ? null : root.chunkAt(x2, y2);
        somethingSelected = from != null && to != null
            && from.box instanceof TextBox && to.box instanceof TextBox;
        if (somethingSelected) {
            selection = new Selection((DTextNode) from.box.getDomNode(),
                                      from.box.getCharacterIndex(x1 - from.x + from.ofs, true),
                                      (DTextNode) to.box.getDomNode(),
                                      to.box.getCharacterIndex(x2 - to.x + to.ofs, false));
        }
    }

    public void clearSelection() {
        somethingSelected = false;
        selection = null;
    }

    FocusManager getFocusManager() {
        return focusManager;
    }

    int getWidth() {
        return docWidth;
    }

    int getHeight() {
        return root == null ? 0 : root.height;
    }

    void setLayoutZoom(int zoom) {
        this.zoom = zoom;
        refresh();
    }

    int getLayoutZoom() {
        return zoom;
    }

    CSSBox findCSSBox(DNode node) {
        return boxes.get(node);
    }

    ObjectBox getWrappedObjectBoxOrNull(CSSBox box) {
        return box instanceof ObjectBox ? (ObjectBox) box : null;
    }
}
