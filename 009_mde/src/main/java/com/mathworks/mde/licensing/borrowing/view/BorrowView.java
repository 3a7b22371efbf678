package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mde.licensing.borrowing.model.Feature;

import java.util.Collection;

/**
 * The panel that borrows the selected features for a number of days.
 */
public interface BorrowView extends SubPanelView {
    void enableBorrowButton();

    void disableBorrowButton();

    Collection<Feature> getSelectedFeatures();

    int getNumDaysSelected();
}
