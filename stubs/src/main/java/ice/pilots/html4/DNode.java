// Stand-in for the HTML renderer's DOM node (the renderer's own classes are absent): a node of a
// document tree, with its parent and children.
package ice.pilots.html4;

import java.util.Vector;

public class DNode {
    DDocument doc;
    /** The element's tag number (see DDocument.createElement); 0 for text and other tags. */
    int tagId;
    DNode parent;
    final Vector<DNode> children = new Vector<DNode>();

    DNode(DDocument doc) {
        this.doc = doc;
    }

    /** The number of the node's DOM interface; only an image-map area has one here (6). */
    int getNameId() {
        return 0;
    }

    public DNode appendChild(DNode child) {
        child.parent = this;
        children.addElement(child);
        return child;
    }

    public DNode getParentNode() {
        return parent;
    }
}
