/*
 * Shows search results from two sources stacked in a split pane, each in a collapsible panel whose
 * title gains a hit count. doSearch saves the divider position, reopens panels that the user did
 * not close, and puts an in-progress message in both panels. It then runs the two searches one
 * after the other on a background thread. Each panel's display task and the final summary are
 * handed back to the event thread with invokeLater. The divider is saved in pixels together with
 * the pane height at that moment, so it can be rescaled later, and a collapsed panel gives the
 * pane over to the other one.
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

import javax.swing.SwingUtilities;

class MultiSourceResultsPanel extends SearchResultsPanel {

    private MJSplitPane fSplitPane;
    /**
     * Divider position in pixels, saved only while both panels are open; zero means nothing has
     * been saved yet.
     */
    private int fUserDividerLocation;
    /**
     * Split pane height at the time fUserDividerLocation was saved, used to rescale it; zero means
     * unknown.
     */
    private int fLastKnownHeight;
    /**
     * Always holds exactly two entries, index 0 at the top and index 1 at the bottom; several
     * methods index 0 and 1 directly.
     */
    private MultiSourceResultsPanel.ClosableSearchResults[] fClosablePanels;

    /**
     * Reads only the first two entries of each array, so each array must hold at least two; panel
     * i gets titles[i] and baseTitles[i].
     */
    MultiSourceResultsPanel(SingleSourceResultsPanel[] panels, String[] titles,
                            String[] baseTitles) {
        this.fSplitPane = new MJSplitPane(0);
        this.fClosablePanels = new ClosableSearchResults[2];
        this.fClosablePanels[0] = new ClosableSearchResults(titles[0], baseTitles[0], panels[0]);
        this.fClosablePanels[1] = new ClosableSearchResults(titles[1], baseTitles[1], panels[1]);
        this.fSplitPane.setTopComponent(this.fClosablePanels[0]);
        this.fSplitPane.setBottomComponent(this.fClosablePanels[1]);
        // Starts with an even split, which is also what doAdjustSplitPane falls back to until a
        // user position has been saved.
        this.fSplitPane.setDividerLocation(0.5D);
        this.setDisplayComponent(this.fSplitPane);
        this.setName("Help Search Results List");
    }

    /**
     * Called on the event thread and returns at once; results arrive later through
     * doSynchronousSearch and afterSearchComplete. selectedResult is a single index running across
     * both result lists combined.
     */
    public void doSearch(final SearchCriteria criteria, final int selectedResult) {
        // Saving first keeps the user's dragged split before panels are reopened and the layout
        // changes.
        this.saveUserDividerLocation();
        // A panel counts as closed here only if the user closed it; a panel collapsed because its
        // last search found nothing is laid out as open.
        this.doAdjustSplitPane(!this.fClosablePanels[0].isClosedByUser(), !this.fClosablePanels[1].isClosedByUser());

        for (int i = 0; i < this.fClosablePanels.length; ++i) {
            // Reopens panels that were collapsed for lack of results, re-enables them, and strips
            // the previous hit count from their titles.
            this.fClosablePanels[i].resetToUserState();
            this.fClosablePanels[i].resetTitle();
        }

        this.hideMessage();
        MultiSourceResultsPanel.ClosableSearchResults[] panels = this.fClosablePanels;
        int panelCount = this.fClosablePanels.length;

        for (int index = 0; index < panelCount; ++index) {
            MultiSourceResultsPanel.ClosableSearchResults panel = panels[index];
            panel.getResultsPanel().clear();
            panel.getResultsPanel().displayMessage(HelpUtils.getLocalizedString("search.search_in_progress"));
        }

        (new Thread() {
            @Override
			public void run() {
                // Runs both searches in turn off the event thread. The total sums the hit counts,
                // and a source whose search fails adds 0.
                int totalSearchResults = 0;

                for (int i = 0; i < MultiSourceResultsPanel.this.fClosablePanels.length; ++i) {
                    totalSearchResults += MultiSourceResultsPanel.this.doSynchronousSearch(criteria,
                            MultiSourceResultsPanel.this.fClosablePanels[i]);
                }

                final int finalTotalSearchResults = totalSearchResults;
                // Posted after each doSynchronousSearch has queued its own display task, so the
                // event queue's first-in-first-out order shows every panel's rows before
                // afterSearchComplete reads their row counts.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
					public void run() {
                        MultiSourceResultsPanel.this.afterSearchComplete(finalTotalSearchResults, criteria,
                                selectedResult);
                    }
                });
            }
        }).start();
    }

    @Override
	public void setFont(Font font) {
        super.setFont(font);
        // fClosablePanels is still null while the superclass constructor runs, so calls made
        // during construction are skipped here and in the other overrides.
        if (this.fClosablePanels != null) {
            for (int i = 0; i < this.fClosablePanels.length; ++i) {
                this.fClosablePanels[i].setFont(font);
            }
        }

    }

    @Override
	public void doLayout() {
        if (this.fClosablePanels != null) {
            for (int i = 0; i < this.fClosablePanels.length; ++i) {
                this.fClosablePanels[i].getResultsPanel().doLayout();
            }
        }

        super.doLayout();
    }

    @Override
	public void setBackground(Color color) {
        super.setBackground(color);
        if (this.fSplitPane != null) {
            this.fSplitPane.setBackground(color);
        }

        if (this.fClosablePanels != null) {
            for (int i = 0; i < this.fClosablePanels.length; ++i) {
                this.fClosablePanels[i].setBackground(color);
            }
        }

    }

    @Override
	public void setForeground(Color color) {
        super.setForeground(color);
        if (this.fClosablePanels != null) {
            for (int i = 0; i < this.fClosablePanels.length; ++i) {
                this.fClosablePanels[i].setForeground(color);
            }
        }

    }

    @Override
	public void clear() {
        // Resets only titles and contents; unlike doSearch it leaves open, closed and enabled
        // states as they are.
        for (int i = 0; i < this.fClosablePanels.length; ++i) {
            this.fClosablePanels[i].resetTitle();
            this.fClosablePanels[i].getResultsPanel().clear();
        }

        this.repaint();
    }

    @Override
	public boolean requestFocusInWindow() {
        // Focus always goes to the top panel's results.
        if (this.fClosablePanels != null && this.fClosablePanels.length > 0) {
            return this.fClosablePanels[0].getResultsPanel().requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }
    }

    /**
     * Saves only while both panels are open; with one collapsed, the divider position reflects the
     * collapse rather than a split chosen by the user.
     */
    private void saveUserDividerLocation() {
        if (this.fClosablePanels[0].isOpen() && this.fClosablePanels[1].isOpen()) {
            this.fUserDividerLocation = this.fSplitPane.getDividerLocation();
            this.fLastKnownHeight = this.fSplitPane.getHeight();
        }

    }

    /**
     * Saves the split now, then applies the layout on a later event-thread turn using the open
     * state of each panel at that time.
     */
    private void adjustSplitPane() {
        this.saveUserDividerLocation();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                if (MultiSourceResultsPanel.this.fClosablePanels != null
                        && MultiSourceResultsPanel.this.fClosablePanels.length == 2) {
                    MultiSourceResultsPanel.this.doAdjustSplitPane(
                            MultiSourceResultsPanel.this.fClosablePanels[0].isOpen(),
                            MultiSourceResultsPanel.this.fClosablePanels[1].isOpen());
                }
            }
        });
    }

    private void doAdjustSplitPane(boolean top, boolean bottom) {
        if (top && bottom) {
            // A zero in either saved value means no split has been recorded, so the pane falls
            // back to an even split.
            if (this.fLastKnownHeight != 0 && this.fUserDividerLocation != 0) {
                if (this.fSplitPane.getHeight() != this.fLastKnownHeight) {
                    // Keeps the same proportion: a divider saved at 150 on a 300-pixel pane
                    // becomes 150 * 400 / 300 = 200 on a 400-pixel pane. Multiplying before
                    // dividing avoids losing integer precision.
                    this.fUserDividerLocation = this.fUserDividerLocation * this.fSplitPane.getHeight()
                            / this.fLastKnownHeight;
                    this.fLastKnownHeight = this.fSplitPane.getHeight();
                }

                this.setDividerLocation(this.fUserDividerLocation);
            } else {
                this.setDividerLocation(0.5D);
            }

            this.fSplitPane.setProportionalResizeEnabled(true);
        } else {
            // One side collapsed: a resize weight of 1.0 gives all extra space to the top when the
            // top is open, otherwise 0.0 gives it to the bottom. resetToPreferredSizes then moves
            // the divider to match.
            this.fSplitPane.setProportionalResizeEnabled(false);
            this.fSplitPane.setResizeWeight(top ? 1.0D : 0.0D);
            this.fSplitPane.resetToPreferredSizes();
        }

    }

    /**
     * Deferred with invokeLater so the divider is set after pending layout. The double overload is
     * a fraction of the pane, for example 0.5 for the middle.
     */
    private void setDividerLocation(final double location) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                MultiSourceResultsPanel.this.fSplitPane.setDividerLocation(location);
            }
        });
    }

    /**
     * Deferred like the double overload, but this location is an absolute pixel position such as
     * the rescaled user divider.
     */
    private void setDividerLocation(final int location) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                MultiSourceResultsPanel.this.fSplitPane.setDividerLocation(location);
            }
        });
    }

    /**
     * Collapsible wrapper around one results panel. It tracks whether the user closed it, as
     * opposed to a search with no results, and keeps the bare title so the hit count can be
     * removed.
     */
    private class ClosableSearchResults extends ClosablePanel {
        private SingleSourceResultsPanel iResultsPanel;
        /**
         * Set by the header button; collapses made by displayResults leave it unchanged.
         */
        private boolean iClosedByUser;
        private String iBaseTitle;

        private ClosableSearchResults(String title, String baseTitle, SingleSourceResultsPanel resultsPanel) {
            super(title, baseTitle, resultsPanel);
            this.iBaseTitle = baseTitle;
            this.iResultsPanel = resultsPanel;
            final ClosablePanel.ClosablePanelButton button = this.getButton();
            button.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    // An unselected button after the click records a close by the user, and
                    // selecting it again clears the flag; the split is then re-laid out.
                    iClosedByUser = !button.isSelected();
                    adjustSplitPane();
                }
            });
        }

        /**
         * Reopens a panel that code collapsed but the user did not. It also re-enables a panel
         * that displayResults disabled after a search with zero results.
         */
        private void resetToUserState() {
            if (!this.isOpen() && !this.iClosedByUser) {
                this.setOpen(true);
            }

            this.setEnabled(true);
        }

        private String getBaseTitle() {
            return this.iBaseTitle;
        }

        private void resetTitle() {
            this.setTitle(this.getBaseTitle());
        }

        /**
         * Forwards the color to the wrapped results panel only, without calling super. The null
         * check covers calls made while the ClosablePanel constructor runs, before iResultsPanel
         * is assigned.
         */
        @Override
		public void setBackground(Color color) {
            if (this.iResultsPanel != null) {
                this.iResultsPanel.setBackground(color);
            }

        }

        @Override
		public void setForeground(Color color) {
            if (this.iResultsPanel != null) {
                this.iResultsPanel.setForeground(color);
            }

        }

        @Override
		public void setFont(Font font) {
            if (this.iResultsPanel != null) {
                this.iResultsPanel.setFont(font);
            }

        }

        /**
         * True only while the panel is collapsed and the last button toggle was a close.
         */
        private boolean isClosedByUser() {
            return !this.isOpen() && this.iClosedByUser;
        }

        private SingleSourceResultsPanel getResultsPanel() {
            return this.iResultsPanel;
        }

    }

    /**
     * Runs on the event thread after every panel's display task. With zero hits overall, it opens
     * a no-matches help topic instead of selecting a row.
     */
    private void afterSearchComplete(int totalSearchResults, SearchCriteria criteria, int selectedResult) {
        if (totalSearchResults == 0) {
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env_csh"), "matlab_env_helpsearch_no_matches",
                    false);
        } else {
            String[] keywords = this.buildSearchKeywords(criteria);
            boolean selectedRow = false;

            // selectedResult is a combined index. With 5 rows at the top and 8 at the bottom,
            // index 7 is not below 5, so it becomes 7 - 5 = 2 and row 2 of the bottom panel is
            // selected. An index past both lists selects nothing.
            for (int i = 0; i < this.fClosablePanels.length; ++i) {
                SingleSourceResultsPanel panel = this.fClosablePanels[i].getResultsPanel();
                panel.setKeywords(keywords);
                if (selectedRow == false) {
                    if (panel.getTable().getRowCount() > selectedResult) {
                        panel.selectRow(selectedResult);
                        panel.sendSelectedResultToBrowser();
                        selectedRow = true;
                    } else {
                        selectedResult -= panel.getTable().getRowCount();
                    }
                }
            }

            String resultMessage = this.getStatusBarMessage(totalSearchResults, criteria);
            // A null status message is shown as an empty status bar.
            if (resultMessage == null) {
                resultMessage = "";
            }

            HelpBrowser.getInstance().setStatusBar(resultMessage, true);
        }

        // Re-lays out the split now that panels with no results have been collapsed by
        // displayResults.
        this.adjustSplitPane();
        MLHelpServices.showNavigator();
        this.revalidate();
        this.requestFocusInWindow();
    }

    /**
     * Runs on the background thread and blocks until the engine returns. Display is posted to the
     * event thread and the hit count is returned for the total. On a SearchException the error is
     * shown in that panel and the source counts as 0 hits.
     */
    final int doSynchronousSearch(final SearchCriteria criteria, final MultiSourceResultsPanel.ClosableSearchResults closableResults) {
        try {
            final SearchResults results = closableResults.getResultsPanel().getSearchEngine().search(criteria);
            String[] keywords = this.buildSearchKeywords(criteria);
            closableResults.getResultsPanel().setKeywords(keywords);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    MultiSourceResultsPanel.this.displayResults(results, closableResults);
                }
            });
            return results.getNumResults();
        } catch (SearchException se) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    MultiSourceResultsPanel.this.displayError(se, closableResults);
                }
            });
            return 0;
        }
    }

    private void displayResults(SearchResults results, MultiSourceResultsPanel.ClosableSearchResults closableResults) {
        // The title gets the count, so base title "Docs" with 12 hits reads "Docs (12)".
        closableResults.setTitle(closableResults.getBaseTitle() + " (" + results.getNumResults() + ")");
        if (results.getNumResults() > 0) {
            closableResults.getResultsPanel().displayResults(results);
        } else {
            // A source with no hits is collapsed and disabled without setting iClosedByUser, so
            // the next doSearch reopens it through resetToUserState.
            closableResults.setOpen(false);
            closableResults.setEnabled(false);
        }

        closableResults.validate();
        closableResults.getResultsPanel().afterResultsDisplay(results);
    }

    private void displayError(SearchException se, MultiSourceResultsPanel.ClosableSearchResults results) {
        results.getResultsPanel().displayMessage(se);
    }

}
