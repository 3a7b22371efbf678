// Stand-in for the maker's older toolkit tool tip: the tip text of a component (the area given is the whole
// component here).
package com.mathworks.mwt;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class MWToolTip {
    private final Component fOwner;
    private String fText;

    public MWToolTip(Component owner, String text) {
        fOwner = owner;
        setText(text);
    }

    public MWToolTip(Component owner, String text, int x, int y, int width, int height) {
        this(owner, text);
    }

    public String getText() {
        return fText;
    }

    public void setText(String text) {
        fText = text;
        if (fOwner instanceof JComponent) {
            ((JComponent) fOwner).setToolTipText(text);
        }
    }

    /** Hides the tip if it shows; it shows again at the next hover. */
    public void collapse() {
        ToolTipManager.sharedInstance().mouseExited(
                new MouseEvent(fOwner, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
    }

    public void setVisible(boolean visible) {
        if (!visible) {
            collapse();
        }
    }

    public void disposeToolTip() {
        collapse();
        if (fOwner instanceof JComponent) {
            ((JComponent) fOwner).setToolTipText(null);
        }
    }
}
