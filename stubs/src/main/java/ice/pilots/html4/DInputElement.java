// Stand-in for the HTML renderer's form input element (the renderer's own classes are absent): its
// type, checked and disabled attributes. A click toggles a check box (see DDocument.processEvent).
package ice.pilots.html4;

public class DInputElement extends DElement {

    DInputElement(DDocument doc) {
        super(doc, "input", 0);
    }

    public String getType() {
        String type = getAttribute("type");
        return type == null ? "text" : type.toLowerCase();
    }

    public boolean getChecked() {
        return getAttribute("checked") != null;
    }

    public void setChecked(boolean checked) {
        if (checked) {
            setAttribute("checked", "checked");
        } else {
            removeAttribute("checked");
        }
    }

    public boolean getDisabled() {
        return getAttribute("disabled") != null;
    }

    boolean isFocusable() {
        return !getDisabled();
    }
}
