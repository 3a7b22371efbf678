package com.mathworks.mde.help.search;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * A view of the search results in the search results panel: a flat list or groups of results.
 */
public interface SearchResultsDisplay {
    JComponent getComponent();

    int getNumResults();

    /** Shows the results again after their order was reversed. */
    void afterReversal();

    SearchPanelActionFactory getActionFactory();

    HelpBrowserSearchResult getSelectedResult();

    void selectResult(int index);

    void scrollToSelectedResult();

    boolean requestFocusInWindow();

    void setForeground(Color foreground);

    void setBackground(Color background);

    void setFont(Font font);

    void addMouseListener(MouseListener listener);
}
