/*
 * Answers document view queries about a laid-out document, such as size, zoom, node bounds, offset
 * properties, focus, blur, select and click, by handing them to a CSSLayout and its doc pane. Most
 * node queries first find the node's CSSBox through cssLayout.findCSSBox and do nothing, or return
 * null, when the node has no box. getOffsetLeft and getOffsetTop combine findBoundingBox2 with
 * getOffsetParent. Click events are queued when the call does not come from the event thread. On
 * the event thread, a click for a node is not dispatched again while that node's click is still
 * being processed.
 */
package ice.pilots.html4;

import ice.storm.DocPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

/**
* Implementation of a document view,
* backed by a CSSLayout instance.
**/
public class TheView implements AbstractView {

    private DDocument doc;
    CSSLayout cssLayout;


    TheView(DDocument doc, CSSLayout cssLayout) {
        this.doc = doc;
        this.cssLayout = cssLayout;
    }

    /**
     * Asks the layout to refresh, which redoes the layout for the document.
     */
    public void reqReflow() {
        cssLayout.refresh();
    }

    // Document View interface ----------------------------------------------------

    public DocumentView getDocument() {
        return doc;
    }

    // -----------------------------------------

    public DocPane getDocPane() {
        return cssLayout.docPane;
    }

    public FocusManager getFocusManager() {
        return cssLayout.getFocusManager();
    }

    public int getWidth() {
        return cssLayout.getWidth();
    }

    public int getHeight() {
        return cssLayout.getHeight();
    }

    public void setZoom(int zoom) {
        cssLayout.setLayoutZoom(zoom);
    }

    public int getZoom() {
        return cssLayout.getLayoutZoom();
    }

    int getViewWidth() {
        return getDocPane().getPaneWidth();
    }

    int getViewHeight() {
        return getDocPane().getPaneHeight();
    }



    /**
    * Find the bounding box for the layout created for this node,
    * using the window as origin.
    **/
    public void findBoundingBox(DNode node, Rectangle rect) {
        // Nodes with name id 6 are cast to DAreaElement and measure themselves. Any other node
        // without a layout box leaves rect untouched.
        if (node.getNameId() == 6) {
            DAreaElement area = (DAreaElement) node;
            area.findBoundingBox(rect);
        } else {
            CSSBox box = cssLayout.findCSSBox(node);
            if (box != null) {
                box.findBoundingBox(rect);
            }
        }
    }

    /** Used for retrieve a viewer specific rendering for a complex
        object painter. */
    public ObjectPainter getNodePainter(DNode elem) {
        // Returns the painter of the object box the layout wraps around the node's box, or null
        // when the node has no box or no such wrapper.
        CSSBox box = cssLayout.findCSSBox(elem);
        if (box != null) {
            ObjectBox oBox = cssLayout.getWrappedObjectBoxOrNull(box);
            if (oBox != null) {
                return oBox.getObjectPainter();
            }
        }
        return null;
    }

    /**
    * Allow retrieval of the underlying awt component
    * used to render this object painter.
    **/
    public static Object getToolkitComponent(DNode elem) {
        // Goes through the document's pilot and its view. It returns the painter only when the
        // painter is an AWT Component, and null otherwise.
        Object found = null;
        ThePilot pilot = elem.doc.getPilot();
        if (pilot != null) {
            ObjectPainter painter = pilot.getView().getNodePainter(elem);
            if (painter instanceof Component) {
                found = painter;
            }
        }
        return found;
    }

    /** For supporting nested objects: return the object painter acting
        as top level viewer for the specified node (do searching if necessary) */
    public ObjectPainter getNodeScroller(DNode elem) {
        // Starts at the node's own box and walks up through the parent boxes, returning the object
        // painter of the first ScrollBox found.
        CSSBox box = cssLayout.findCSSBox(elem);
        while (box != null) {
            if (box instanceof ScrollBox) {
                return ((ScrollBox)box).getObjectBox().getObjectPainter();
            }
            box = box.parentBox;
        }
        return null;
    }

    /**
    * Offset properties.
    **/

    DElement getOffsetParent(DNode elem) {
        // Walks up the ancestor boxes to the first element that has a PositionedBox or tag id 13,
        // 79 or 81. A box with no element stops the walk and null is returned.
        DElement parent = null;
        CSSBox box = cssLayout.findCSSBox(elem);
        if (box != null) {
            CSSBox pbox = box.parentBox;
            while (pbox != null) {
                DElement pelem = pbox.element;
                if (pelem != null) {
                    if (pbox instanceof PositionedBox || pelem.tagId == 13) {
                        parent = pelem;
                        break;
                    }
                    if (pelem.tagId == 79 || pelem.tagId == 81) {
                        parent = pelem;
                        break;
                    }
                } else {
                    break;
                }
                pbox = pbox.parentBox;
            }
        }
        return parent;
    }

    int getOffsetLeft(DNode elem) {
        return getOffsetLeftOrTop(elem, true);
    }

    int getOffsetTop(DNode elem) {
        return getOffsetLeftOrTop(elem, false);
    }

    /**
     * Takes the element's window-based bounds minus its offset parent's. When there is no offset
     * parent, or the parent has tag id 13, the absolute value is kept. An element at x 120 inside
     * a parent at x 100 gives 20.
     */
    private int getOffsetLeftOrTop(DNode elem, boolean computeLeft) {
        int offset = 0;
        Rectangle rect = new Rectangle();
        findBoundingBox2(elem, rect);
        if (computeLeft) {
            offset = rect.x;
        } else {
            offset = rect.y;
        }
        DElement parent = getOffsetParent(elem);
        if (parent != null && parent.tagId != 13) {
            findBoundingBox2(parent, rect);
            if (computeLeft) {
                offset -= rect.x;
            } else {
                offset -= rect.y;
            }
        }
        return offset;
    }

    /** like findBoundingBox, but always fills in a size: the view size
        for the body, a default size when no box exists */
    void findBoundingBox2(DNode node, Rectangle rect) {
        if (node.getNameId() == 6) {
            DAreaElement area = (DAreaElement) node;
            area.findBoundingBox(rect);
        } else {
            CSSBox box = cssLayout.findCSSBox(node);
            if (box != null) {
                box.findBoundingBox(rect);
            } else if (node.tagId == 13) {
                rect.width = getViewWidth();
                rect.height = getViewHeight();
            } else {
                rect.width = 108;
                rect.height = 24;
            }
        }
    }

    /**
     * Leaves point unchanged when the node has no layout box.
     */
    public void findPosition(DNode elem, Point point) {
        CSSBox box = cssLayout.findCSSBox(elem);
        if (box != null) {
            box.findAbsolutePosition(point);
        }
    }



    //---------------------------- Non public protocol ---------------------------------------------

    void processFocusCall(DElement node) {
        // Only focusable elements take focus, and nothing happens when there is no focus manager.
        if (node.isFocusable()) {
            FocusManager fm = getFocusManager();
            if (fm != null) {
                fm.setFocusedBox(node);
            }
        }
    }

    /**
     * Clears the focus no matter which node was passed.
     */
    void processBlurCall(DNode node) {
        FocusManager fm = getFocusManager();
        if (fm != null) {
            fm.setFocusedBox(null);
        }
    }

    void processSelectCall(DNode node) {
        cssLayout.docPane.onNodeSelectCall(node);
    }

    /**
     * Nodes whose click event is being dispatched on the event thread right now, used as a guard
     * against re-entry.
     */
    private final Vector<DNode> clickTargets = new Vector<DNode>(5);

    void processClickCall(DNode node) {
        DOMEvent evt = doc.createDOMEvent(1, node);
        // Off the event thread, the event is queued with no delay and the re-entry guard is not
        // consulted.
        if (!doc.pilot.getStorm().isEventThread()) {
            doc.processEventLater(evt, 0L);
        } else if (!clickTargets.contains(node)) {
            clickTargets.addElement(node);
            try {
                doc.processEvent(evt);
            } finally {
                // Nested dispatches finish in reverse order, so the last element is this call's
                // node, and it is removed even if dispatch throws.
                clickTargets.removeElementAt(clickTargets.size()-1);
            }
        }
    }

}
