// Stand-in for the maker's tool strip framework (not rebuilt): what a drop-down button shows when pressed.
package com.mathworks.toolstrip.components;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public interface PopupListener {
    interface PopupCallback {
        void show(JPopupMenu popup);
    }

    void onPopupEvent(JComponent component, PopupCallback callback);
}
