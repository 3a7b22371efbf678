// Stand-in for the maker's Swing extension ChildAction: an action that does what its parent action does and
// follows the parent's enabled state; a value may be set to NULL_VALUE to hide the parent's value.
package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;

public class ChildAction extends AbstractAction {
    /** Set as a value of the child to stand for "none", in place of the parent's value. */
    public static final Object NULL_VALUE = new Object();

    private final Action fParent;

    public ChildAction(Action parent) {
        fParent = parent;
        setEnabled(parent.isEnabled());
        parent.addPropertyChangeListener(e -> {
            if ("enabled".equals(e.getPropertyName())) {
                setEnabled(fParent.isEnabled());
            }
        });
    }

    public Object getValue(String key) {
        Object own = super.getValue(key);
        if (own == NULL_VALUE) {
            return null;
        }
        return own != null ? own : fParent.getValue(key);
    }

    public void actionPerformed(ActionEvent e) {
        fParent.actionPerformed(e);
    }
}
