package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.util.Collection;

/**
 * The panel that returns the selected borrowed features.
 */
public interface ReturnView extends SubPanelView {
    void enableReturnButton();

    void disableReturnButton();

    Collection<Feature> getSelectedFeatures();
}
