package com.mathworks.mde.help.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A class that is able to construct basic actions
 * for the search panel.  Clients may override
 * if they would like more control over the creation of
 * actions for the search panel.
 */
public abstract class SearchPanelActionFactory {
    private final SearchResultsDisplay fDisplay;

    /**
     * Gets an action which will expand all the sections in the search results.
     * @return a non-<code>null</code> expand all action
     */
    protected abstract Action getExpandAllAction();

    /**
     * Gets an action which will collapse all the sections in the search results.
     * @return a non-<code>null</code> collapse all action
     */
    protected abstract Action getCollapseAllAction();

    /**
     * Creates a new SearchPanelActionFactory which will be able
     * to generate actions for the supplied {@link SearchResultsDisplay}.
     * @param theDisplay the non-<code>null</code> {@link SearchResultsDisplay}
     */
    protected SearchPanelActionFactory(SearchResultsDisplay theDisplay) {
        fDisplay = theDisplay;
    }

    /**
     * Get an action which will show result previews for the search panel.
     * The action will return <code>null</code> if previews are already
     * showing.
     * @return an {@link Action} which will show previews for the search panel
     * or <code>null</code> if the previews are already showing
     */
    Action getShowPreviewsAction()  {
        // Only the applicable one of show and hide is non-null. The choice reflects the setting at
        // call time, so request again after toggling.
        if (!SearchResultCell.shouldShowHighlights()) {
            return new AbstractAction() {
                public void actionPerformed(ActionEvent theEvent) {
                    // Revalidate and repaint so that the display lays out and redraws under the
                    // new setting.
                    SearchResultCell.setShouldShowHighlights(true);  //show preview pane again
                    fDisplay.getComponent().revalidate();
                    fDisplay.getComponent().repaint();
                }
            };
        } else {
            return null;
        }
    }

    /**
     * Get an action which will hide result previews for the search panel.
     * The action will return <code>null</code> if previews are not currently
     * showing.
     * @return an {@link Action} which will hide previews for the search panel
     * or <code>null</code> if the previews are already hidden
     */
    Action getHidePreviewsAction() {
        // Returns an action only while previews are showing; this mirrors getShowPreviewsAction.
        if (SearchResultCell.shouldShowHighlights()) {
            return new AbstractAction() {
                public void actionPerformed(ActionEvent theEvent) {
                    SearchResultCell.setShouldShowHighlights(false);  //hide preview pane
                    fDisplay.getComponent().revalidate();
                    fDisplay.getComponent().repaint(); //force repaint
                }
            };
        } else {
            return null;
        }
    }
}
