// Stand-in for the maker's HTML renderer context menu: a pop-up menu over the pane that shows the page.
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJPopupMenu;

import javax.swing.JEditorPane;

public class HTMLPopupMenu extends MJPopupMenu {
    public HTMLPopupMenu(JEditorPane browser) {
        setInvoker(browser);
    }
}
