// Stand-in for the maker's action browser widgets: what opens help on a selection, with the component the
// help pop-up belongs to.
package com.mathworks.mlwidgets.actionbrowser;

import javax.swing.JComponent;

public interface HelpPopupLauncher {
    JComponent getParentComponent();
}
