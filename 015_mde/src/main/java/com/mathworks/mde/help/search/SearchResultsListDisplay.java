/*
 * Shows search results as a flat list by adapting the list class to the display contract that the
 * results panel swaps in and out. The list is its own Swing component. A reversal only needs a
 * fresh layout and paint, because the list's model is the same container that was reversed. Expand
 * and collapse actions are withheld, since a flat list has nothing to expand.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;

import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.JComponent;

public class SearchResultsListDisplay extends SearchResultsList implements
        SearchResultsDisplay {

    public SearchResultsListDisplay(SearchCriteria criteria, SearchResultsContainer results, HelpPageDisplayHandler displayHandler) {
        super(criteria, results, displayHandler);
        setName("SearchResultsSimpleList");
    }
    
    public JComponent getComponent() {
        return this;
    }

    public void afterReversal() {
        revalidate();
        repaint();
    }

    public SearchPanelActionFactory getActionFactory() {
        return new SearchPanelActionFactory(this) {
            protected Action getExpandAllAction() {
                return null;
            }

            protected Action getCollapseAllAction() {
                return null;
            }
        };
    }

    public void scrollToSelectedResult() {
        int selection = getSelectedIndex();
        // getSelectedIndex gives -1 when nothing is selected, so scrolling is skipped in that
        // case.
        if (selection >= 0) {
            Rectangle bounds = getCellBounds(selection, selection);
            scrollRectToVisible(bounds);
        }
    }
}
