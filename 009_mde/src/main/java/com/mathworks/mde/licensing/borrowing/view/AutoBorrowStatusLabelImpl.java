package com.mathworks.mde.licensing.borrowing.view;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A single label whose visibility is the auto borrow indicator. It starts hidden and only the two
 * mode methods change that.
 */
public final class AutoBorrowStatusLabelImpl implements AutoBorrowStatusLabel {
    private JLabel fStatusLabel;
    public static final String STATUS_LABEL_NAME = "StatusLabel";
    
    // Creates the hidden status label from the resource bundle text
    public AutoBorrowStatusLabelImpl(ResourceBundle resBundle) {
        fStatusLabel = new JLabel(resBundle.getString("statusbar.text"));
        fStatusLabel.setName(STATUS_LABEL_NAME);
        fStatusLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        fStatusLabel.setVisible(false);
    }
    
    /**
     * Take an existing instance of a JPanel as container and add the status label created in constructor method
     *
     * @param statusBarPanel	The panel the status label is added to.
     */
    @Override
    public void setStatusPanel(JPanel statusBarPanel) {
        // The label can sit in one container at a time, so adding it to a second panel moves it
        // out of the first.
        // BorrowUI passes null until a status panel has been added.
        if (statusBarPanel != null) {
            statusBarPanel.add(fStatusLabel);
        }
    }
    
    // Turn Auto Borrow mode ON by showing the status label.
    @Override
    public void setAutoModeOn() {
        fStatusLabel.setVisible(true);
    }
    
    // Turn Auto Borrow mode OFF by hiding the status label.
    @Override
    public void setAutoModeOff() {
        fStatusLabel.setVisible(false);
    }
}
