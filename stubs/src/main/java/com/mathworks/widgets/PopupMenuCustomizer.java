// Stand-in for the maker's widgets library: fills a popup menu just before it shows.
package com.mathworks.widgets;

import javax.swing.JPopupMenu;

public interface PopupMenuCustomizer {
    void customize(JPopupMenu menu);
}
