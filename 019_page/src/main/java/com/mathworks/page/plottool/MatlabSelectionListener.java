package com.mathworks.page.plottool;

import java.util.EventListener;

/** Hears the selection of a figure's objects change (see SelectionManager). */
public interface MatlabSelectionListener extends EventListener {
    void selectionChanged(MatlabSelectionEvent event);
}
