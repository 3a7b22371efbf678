package com.mathworks.page.plottool;

import java.util.EventObject;
import java.util.Vector;

/** The objects now selected in a figure; the source is its SelectionManager. */
public class MatlabSelectionEvent extends EventObject {
    private final Vector fSelectedObjects;

    public MatlabSelectionEvent(Object source, Vector selectedObjects) {
        super(source);
        fSelectedObjects = selectedObjects;
    }

    public Vector getSelectedObjects() {
        return fSelectedObjects;
    }
}
