// Stand-in for the maker's selected-bean display: a line that names the object selected in an object
// registry (the display name of its class, and the object), or says that none is.
package com.mathworks.ide.inspector;

import com.mathworks.services.ObjectRegistry;

import java.beans.IntrospectionException;
import java.beans.Introspector;

import javax.swing.JLabel;

public class SelectedBeanDisplay extends JLabel {
    private final ObjectRegistry fRegistry;

    public SelectedBeanDisplay(ObjectRegistry registry) {
        fRegistry = registry;
        registry.addItemListener(e -> refresh());
        refresh();
    }

    private void refresh() {
        Object[] selected = fRegistry.getSelectedObjects();
        if (selected == null || selected.length == 0 || selected[0] == null) {
            setText("No selection");
            return;
        }
        String kind;
        try {
            kind = Introspector.getBeanInfo(selected[0].getClass()).getBeanDescriptor().getDisplayName();
        } catch (IntrospectionException e) {
            kind = selected[0].getClass().getSimpleName();
        }
        setText(kind + ": " + selected[0]);
    }
}
