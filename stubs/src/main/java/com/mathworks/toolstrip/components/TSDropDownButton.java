// Stand-in for the maker's tool strip framework (not rebuilt): a button that, pressed, shows the popup its
// listener gives, under itself.
package com.mathworks.toolstrip.components;

import javax.swing.JButton;

public class TSDropDownButton extends JButton {
    private PopupListener fPopupListener;

    public TSDropDownButton() {
        addActionListener(e -> {
            if (fPopupListener != null) {
                fPopupListener.onPopupEvent(this, popup -> popup.show(this, 0, getHeight()));
            }
        });
    }

    public void setPopupListener(PopupListener listener) {
        fPopupListener = listener;
    }
}
