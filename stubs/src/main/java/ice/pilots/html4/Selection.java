// Stand-in for the HTML renderer's text selection (the renderer's own classes are absent): from a
// character of one text node to a character of another, in document order.
package ice.pilots.html4;

import java.util.Vector;

class Selection {
    DNode startContainer, endContainer;
    int startOffset, endOffset;

    Selection(DTextNode start, int startOffset, DTextNode end, int endOffset) {
        if (order(start) > order(end) || (start == end && startOffset > endOffset)) {
            set(end, endOffset, start, startOffset);
        } else {
            set(start, startOffset, end, endOffset);
        }
    }

    private void set(DNode start, int startOffset, DNode end, int endOffset) {
        this.startContainer = start;
        this.startOffset = startOffset;
        this.endContainer = end;
        this.endOffset = endOffset;
    }

    /** Whether the node lies between the start and the end node, both included. */
    boolean isInside(DNode node) {
        int at = order(node);
        return at >= order(startContainer) && at <= order(endContainer);
    }

    /** The node's place in document order. */
    private static int order(DNode node) {
        Vector<DNode> all = new Vector<DNode>();
        preorder(node.doc, all);
        return all.indexOf(node);
    }

    private static void preorder(DNode node, Vector<DNode> all) {
        all.addElement(node);
        for (DNode child : node.children) {
            preorder(child, all);
        }
    }
}
