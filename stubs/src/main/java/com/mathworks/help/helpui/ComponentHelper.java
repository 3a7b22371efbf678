// Stand-in for the maker's help library: makes the tool bar and buttons of a help browser's tool bar.
package com.mathworks.help.helpui;

import com.mathworks.html.StandardHtmlActionId;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public interface ComponentHelper {
    JToolBar createToolbar();

    JButton createButton(Action action);

    Icon getIcon(StandardHtmlActionId actionId, String altText);
}
