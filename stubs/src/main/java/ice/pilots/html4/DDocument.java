// Stand-in for the HTML renderer's document (the renderer's own classes are absent): a tree of
// nodes under its body, built with createElement, createTextNode and appendChild. Events run their
// default action: a click on a check box input toggles it.
package ice.pilots.html4;

import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

public class DDocument extends DNode implements DocumentView {
    /** The tag numbers that the renderer's classes test: the body, and the bidi override. */
    static final int TAG_BDO = 10;
    static final int TAG_BODY = 13;

    ThePilot pilot;
    /** The document's character set; other than 0, text is drawn in bidirectional order. */
    public int charsetId = 0;
    private final DElement body;

    DDocument(ThePilot pilot) {
        super(null);
        doc = this;
        this.pilot = pilot;
        body = (DElement) appendChild(createElement("body"));
    }

    public ThePilot getPilot() {
        return pilot;
    }

    public AbstractView getDefaultView() {
        return pilot.getView();
    }

    public DElement getBody() {
        return body;
    }

    public DElement createElement(String tagName) {
        String name = tagName.toLowerCase();
        if (name.equals("input")) {
            return new DInputElement(this);
        } else if (name.equals("area")) {
            return new DAreaElement(this);
        }
        int tagId = name.equals("body") ? TAG_BODY : name.equals("bdo") ? TAG_BDO : 0;
        return new DElement(this, name, tagId);
    }

    public DTextNode createTextNode(String data) {
        return new DTextNode(this, data);
    }

    DOMEvent createDOMEvent(int type, DNode target) {
        return new DOMEvent(type, target);
    }

    void processEvent(DOMEvent evt) {
        if (evt.type == DOMEvent.CLICK && evt.target instanceof DInputElement) {
            DInputElement input = (DInputElement) evt.target;
            if (input.getType().equals("checkbox") && !input.getDisabled()) {
                input.setChecked(!input.getChecked());
            }
        }
    }

    void processEventLater(DOMEvent evt, long delay) {
        pilot.getStorm().runOnEventThreadLater(() -> processEvent(evt), delay);
    }
}
