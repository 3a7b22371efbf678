// Stand-in for the HTML renderer's focus manager (the renderer's own classes are absent): it keeps
// the element that has the focus, whose text the layout outlines, and hands the keyboard focus to
// its component when it is shown by one.
package ice.pilots.html4;

import java.awt.Component;

public class FocusManager {
    private final ThePilot pilot;
    DElement focused;

    FocusManager(ThePilot pilot) {
        this.pilot = pilot;
    }

    void setFocusedBox(DElement element) {
        focused = element;
        pilot.getLayout().refresh();
    }

    /** Asks the focused element's component for the keyboard focus; false when there is none. */
    public boolean requestFocus() {
        Object component = focused == null ? null : TheView.getToolkitComponent(focused);
        if (component == null) {
            return false;
        }
        ((Component) component).requestFocus();
        return true;
    }
}
