/*
 * Shows search results as a flat SearchResultsList whose model is the SearchResultsContainer
 * itself, so the order is the container's current array order and there are no group headers.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.SearchCriteria;

import javax.swing.Action;
import javax.swing.JComponent;

public class SearchResultsListDisplay extends SearchResultsList implements SearchResultsDisplay {
    public SearchResultsListDisplay(SearchCriteria aCriteria, SearchResultsContainer aContainer, HelpPageDisplayHandler aHandler) {
        super(aCriteria, aContainer, aHandler);
        setName("SearchResultsSimpleList");
    }

    public JComponent getComponent() {
        return this;
    }

    public void afterReversal() {
        // The container fires no list events, so after a reversal the list must revalidate and
        // repaint itself to show the new order.
        revalidate();
        repaint();
    }

    public SearchPanelActionFactory getActionFactory() {
        // A flat list has no groups, so it supplies no expand-all or collapse-all action.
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
        final int selectedIndex = getSelectedIndex();
        // Returns early when nothing is selected, since getSelectedIndex is -1 then and there are
        // no cell bounds to scroll to.
        if (selectedIndex >= 0) {
            scrollRectToVisible(getCellBounds(selectedIndex, selectedIndex));
        }
    }
}
