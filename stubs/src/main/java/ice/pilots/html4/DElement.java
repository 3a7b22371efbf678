// Stand-in for the HTML renderer's DOM element (the renderer's own classes are absent): a tag with
// its attributes. A changed attribute is handed to the painter that shows the element.
package ice.pilots.html4;

import java.util.Hashtable;

public class DElement extends DNode {
    private final String tagName;
    private final Hashtable<String, String> attributes = new Hashtable<String, String>();

    DElement(DDocument doc, String tagName, int tagId) {
        super(doc);
        this.tagName = tagName;
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
        attrChanged(new DAttr(name, value));
    }

    public void removeAttribute(String name) {
        if (attributes.remove(name) != null) {
            attrChanged(new DAttr(name, null));
        }
    }

    private void attrChanged(DAttr attr) {
        ThePilot pilot = doc.getPilot();
        ObjectPainter painter = pilot == null ? null : pilot.getView().getNodePainter(this);
        if (painter != null) {
            painter.onElementAttrChange(this, attr);
        }
    }

    boolean isFocusable() {
        return false;
    }

    /** A click on the element, as a script's click() or the user's makes it. */
    public void click() {
        doc.getPilot().getView().processClickCall(this);
    }
}
