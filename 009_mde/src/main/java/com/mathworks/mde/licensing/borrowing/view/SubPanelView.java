package com.mathworks.mde.licensing.borrowing.view;

import javax.swing.JPanel;

/**
 * A view that the main view shows in its data panel.
 */
public interface SubPanelView {
    JPanel createSubPanelView();
}
