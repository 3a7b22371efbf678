/*
 * Shows help search results from two sources stacked in a vertical split pane, each source wrapped
 * in a collapsible titled panel. doSearch puts both panels back in the state the user last chose
 * and shows an in-progress message. It then runs both searches one after another on a background
 * thread, and each result set is handed back to the Swing event thread for display. Once all are
 * queued, afterSearchComplete selects the requested result across both lists and updates the
 * status bar. The divider position and pane height from the last time both panels were open are
 * kept in fields and rescaled when the height changes.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.widgets.ClosablePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

class MultiSourceResultsPanel extends SearchResultsPanel
{
    private MJSplitPane fSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * Divider position in pixels, saved only while both panels were open; zero means nothing saved
     * yet, which makes doAdjustSplitPane fall back to an even split.
     */
    private int fUserDividerLocation;
    /**
     * Split pane height at the moment fUserDividerLocation was saved, used to rescale it; zero
     * also triggers the even-split fallback.
     */
    private int fLastKnownHeight;
    /**
     * Holds exactly two entries, top then bottom; several methods index 0 and 1 directly.
     */
    private ClosableSearchResults[] fClosablePanels;

    /**
     * Reads indexes 0 and 1 of each array, so each array needs at least two entries; the first
     * entries become the top panel.
     */
    MultiSourceResultsPanel(SingleSourceResultsPanel[] resultsPanels, String[] panelTitles, String[] baseTitles)
    {
        fSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT);
        fClosablePanels = new ClosableSearchResults[2];
        fClosablePanels[0] = new ClosableSearchResults(panelTitles[0], baseTitles[0], resultsPanels[0]);
        fClosablePanels[1] = new ClosableSearchResults(panelTitles[1], baseTitles[1], resultsPanels[1]);
        fSplitPane.setTopComponent(fClosablePanels[0]);
        fSplitPane.setBottomComponent(fClosablePanels[1]);

        fSplitPane.setDividerLocation(0.5);
        setDisplayComponent(fSplitPane);
        setName("Help Search Results List");
    }

    /**
     * Collapsible wrapper around one source's results that remembers whether the user closed it,
     * as distinct from being closed because its search found nothing.
     */
    private class ClosableSearchResults extends ClosablePanel
    {
        private SingleSourceResultsPanel iResultsPanel;
        private boolean iClosedByUser;
        private String iBaseTitle;

        private ClosableSearchResults(String str,
                                      String baseTitle,
                                      SingleSourceResultsPanel component)
        {
            super(str, baseTitle, component);
            iBaseTitle = baseTitle;
            iResultsPanel = component;

            final ClosablePanelButton button = getButton();
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0)
                {
                    // Records the user's choice from the button's selected state, then re-fits the
                    // divider to the new pair of open states.
                    iClosedByUser = !button.isSelected();
                    adjustSplitPane();
                }
            });
        }

        /**
         * Reopens a panel that is closed but was not closed by the user, such as one collapsed for
         * having no results, and leaves a user-closed one shut; re-enables it either way, undoing
         * the disable in displayResults.
         */
        private void resetToUserState()
        {
            if (!isOpen() && !iClosedByUser) {
                setOpen(true);
            }
            setEnabled(true);
        }

        private String getBaseTitle()
        {
            return iBaseTitle;
        }

        /**
         * Drops the result-count suffix that displayResults appends to the title.
         */
        private void resetTitle()
        {
            setTitle(getBaseTitle());
        }

        /**
         * Colours and fonts go only to the wrapped results panel; the null check covers calls that
         * arrive before the constructor assigns iResultsPanel.
         */
        public void setBackground(Color c)
        {
            if (iResultsPanel != null) {
                iResultsPanel.setBackground(c);
            }
        }

        public void setForeground(Color c)
        {
            if (iResultsPanel != null) {
                iResultsPanel.setForeground(c);
            }
        }

        public void setFont(Font f)
        {
            if (iResultsPanel != null) {
                iResultsPanel.setFont(f);
            }
        }

        /**
         * True only while the panel is closed and the user was the one who closed it.
         */
        private boolean isClosedByUser()
        {
            return !isOpen() && iClosedByUser;
        }

        private SingleSourceResultsPanel getResultsPanel()
        {
            return iResultsPanel;
        }
    }

    /**
     * Prepares the UI on the calling thread, then searches off the event thread; selectedResult is
     * a zero-based index into the combined results, with the top panel's rows counted first.
     */
    public void doSearch(final SearchCriteria criteria, final int selectedResult)
    {
        // Save the divider before any panel is reopened, while its position still reflects the
        // user's split.
        saveUserDividerLocation();
        // Lays out for the panels that will be open after the reset below, which is every panel
        // the user did not close.
        doAdjustSplitPane(!fClosablePanels[0].isClosedByUser(), !fClosablePanels[1].isClosedByUser());
        for (ClosableSearchResults closablePanel : fClosablePanels) {
            closablePanel.resetToUserState();
            closablePanel.resetTitle();
        }
        // Puts the split pane back in place of any message shown on this outer panel.
        hideMessage();

        for (ClosableSearchResults panel : fClosablePanels) {
            panel.getResultsPanel().clear();
            panel.getResultsPanel().displayMessage(HelpUtils.getLocalizedString("search.search_in_progress"));
        }

        //Do searches in background so that UI remains responsive
        new Thread()
        {
            public void run()
            {
                int numResults = 0;
                // Searches run in order, top panel first; the summed count is used later to
                // range-check selectedResult.
                for (final ClosableSearchResults closablePanel : fClosablePanels) {
                    numResults += doSynchronousSearch(criteria, closablePanel);
                }
                final int finalNumResults = numResults;

                // Each doSynchronousSearch call has already queued its display runnable, so this
                // runnable runs after results are shown, and selection can read the filled tables.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        afterSearchComplete(finalNumResults, criteria, selectedResult);
                    }
                });
            }
        }.start();
    }

    public void setFont(Font f)
    {
        super.setFont(f);

        // The null checks cover calls made by the superclass constructor before this class's
        // fields are assigned.
        if (fClosablePanels != null)
            for (ClosableSearchResults panel : fClosablePanels) {
                panel.setFont(f);
            }
    }

    public void doLayout()
    {
        if (fClosablePanels != null) {
            for (ClosableSearchResults panel : fClosablePanels) {
                panel.getResultsPanel().doLayout();
            }
        }
        super.doLayout();
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);
        if (fSplitPane != null) {
            fSplitPane.setBackground(c);
        }
        if (fClosablePanels != null) {
            for (ClosableSearchResults panel : fClosablePanels) {
                panel.setBackground(c);
            }
        }
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        if (fClosablePanels != null) {
            for (ClosableSearchResults panel : fClosablePanels) {
                panel.setForeground(c);
            }
        }
    }

    public void clear()
    {
        for (ClosableSearchResults panel : fClosablePanels) {
            panel.resetTitle();
            panel.getResultsPanel().clear();
        }
        repaint();
    }

    /**
     * Focus goes to the top results panel when there is one.
     */
    public boolean requestFocusInWindow()
    {
        if (fClosablePanels != null && fClosablePanels.length > 0) {
            return fClosablePanels[0].getResultsPanel().requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }
    }

    /**
     * Records the divider only while both panels are open, because otherwise its position is not a
     * split the user chose.
     */
    private void saveUserDividerLocation()
    {
        if (fClosablePanels[0].isOpen() && fClosablePanels[1].isOpen()) {
            fUserDividerLocation = fSplitPane.getDividerLocation();
            fLastKnownHeight = fSplitPane.getHeight();
        }
    }

    /**
     * Saves the current split now, then defers re-fitting to a later event-queue turn and reads
     * the open states at that point.
     */
    private void adjustSplitPane()
    {
        saveUserDividerLocation();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (fClosablePanels == null || fClosablePanels.length != 2) {
                    return;
                }
                doAdjustSplitPane(fClosablePanels[0].isOpen(), fClosablePanels[1].isOpen());
            }
        });
    }

    /**
     * isDoc and isDemo say whether the top and bottom panels are to be treated as open.
     */
    private void doAdjustSplitPane(boolean isDoc, boolean isDemo)
    {
        if (isDoc && isDemo) {
            if (fLastKnownHeight == 0 || fUserDividerLocation == 0) {
                setDividerLocation(.5);
            } else {
                // Rescales the saved pixel position to the new height, e.g. 200 saved at height
                // 400 becomes 200 * 600 / 400 = 300 at height 600; integer division truncates.
                if (fSplitPane.getHeight() != fLastKnownHeight) {
                    fUserDividerLocation =
                        (fUserDividerLocation * fSplitPane.getHeight()) / fLastKnownHeight;
                    fLastKnownHeight = fSplitPane.getHeight();
                }
                setDividerLocation(fUserDividerLocation);
            }
            fSplitPane.setProportionalResizeEnabled(true);

        } else {
            fSplitPane.setProportionalResizeEnabled(false);
            // With one side closed, all extra space goes to the top (weight 1) when isDoc,
            // otherwise to the bottom (weight 0), and the divider returns to the preferred sizes.
            fSplitPane.setResizeWeight(isDoc ? 1 : 0);
            fSplitPane.resetToPreferredSizes();
        }
    }

    /**
     * Both overloads defer the move to a later event-queue turn so it runs after work already
     * queued.
     */
    private void setDividerLocation(final double location)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                fSplitPane.setDividerLocation(location);
            }
        });
    }

    private void setDividerLocation(final int location)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                fSplitPane.setDividerLocation(location);
            }
        });
    }

    /**
     * Runs on the event thread after every panel's display runnable was queued.
     */
    private void afterSearchComplete(int numResults,
                                     SearchCriteria criteria,
                                     int selectedResult)
    {
        // With no hits in any source, a no-matches help topic is opened instead of selecting a
        // row.
        if (numResults == 0) {
            String mapPath = MLHelpServices.getMapfileName("matlab", "matlab_env_csh");
            HelpBrowser.displayTopic(mapPath, "matlab_env_helpsearch_no_matches", false);
        } else {
            // An index at or past the combined total falls back to the first result.
            if (numResults <= selectedResult) {
                selectedResult = 0;
            }
            final String[] keywords = buildSearchKeywords(criteria);
            boolean selectionMade = false;
            for (ClosableSearchResults panel : fClosablePanels) {
                SingleSourceResultsPanel resultsPanel = panel.getResultsPanel();
                resultsPanel.setKeywords(keywords);
                // Walks panels top to bottom, subtracting each panel's row count until the index
                // lands in one; e.g. selectedResult 7 with 5 top rows selects bottom row 2.
                if (!selectionMade) {
                    if (resultsPanel.getTable().getRowCount() > selectedResult) {
                        resultsPanel.selectRow(selectedResult);
                        resultsPanel.sendSelectedResultToBrowser();
                        resultsPanel.getTable().requestFocusInWindow();
                        selectionMade = true;
                    } else {
                        selectedResult -= resultsPanel.getTable().getRowCount();
                    }
                }
            }

            //Update status bar
            String statusBarMessage = getStatusBarMessage(numResults, criteria);
            // A null message comes back when criteria is null or the expression could not be read.
            if (statusBarMessage == null) {
                statusBarMessage = "";
            }
            HelpBrowser.getInstance().setStatusBar(statusBarMessage, true);
        }

        // Re-fits the divider, since displayResults may have closed panels that found nothing.
        adjustSplitPane();
        MLHelpServices.showNavigator();
        revalidate();
    }

    /**
     * Runs on the background thread: performs the blocking search, queues display or error
     * handling on the event thread, and returns the hit count, or 0 when the search throws.
     */
    final int doSynchronousSearch(final SearchCriteria criteria, final ClosableSearchResults resultsPanel)
    {
        try {
            final SearchResults results = resultsPanel.getResultsPanel().getSearchEngine().search(criteria);
            String[] searchKeywords = buildSearchKeywords(criteria);
            resultsPanel.getResultsPanel().setKeywords(searchKeywords);
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    displayResults(results, resultsPanel);
                }
            });
            return results.getNumResults();

        } catch (final SearchException e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    displayError(e, resultsPanel);
                }
            });
        }
        return 0;
    }

    private void displayResults(SearchResults results, ClosableSearchResults closablePanel)
    {
        // The title becomes the base title plus the count in parentheses, e.g. a base title
        // followed by " (12)".
        closablePanel.setTitle(closablePanel.getBaseTitle() + " (" + results.getNumResults() + ")");
        if (results.getNumResults() > 0) {
            closablePanel.getResultsPanel().displayResults(results);
        } else {
            // An empty source is closed and disabled; the next doSearch reopens it through
            // resetToUserState because the user did not close it.
            closablePanel.setOpen(false);
            closablePanel.setEnabled(false);
        }
        closablePanel.validate();
        closablePanel.getResultsPanel().afterResultsDisplay(results);
    }

    /**
     * The error replaces this panel's results with a clickable message.
     */
    private void displayError(SearchException e, ClosableSearchResults results)
    {
        results.getResultsPanel().displayMessage(e);
    }
}
