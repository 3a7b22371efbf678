package com.mathworks.mde.help;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.help.search.SearchResultsPanel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.OnlineSearchStringVisitor;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchExpression;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.SearchStringParseException;
import com.mathworks.mlwidgets.help.search.SearchStringParser;
import com.mathworks.mlwidgets.help.search.Synonyms;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

/**
 * This creates and controls the search tab of the Help Browser. Within this panel is the object containing the search as well as accessories for the searching such as related searches. Its inner
 * SearchCompletionObserver is passed to the SearchResultsPanel; it is told the status of the search - complete or exception - and updates the interface accordingly. It is essentially just a Panel
 * that houses the SearchResultsPanel and Search related settings. The static method main allows this class to be invoked for testing.
 */
public class Search extends MJPanel {

    private SearchResultsPanel fSearchResultsPanel;
    private Component fTechSupportPanel;
    /**
     * Criteria of the search still in progress, or null when no search is pending. A completion
     * callback whose criteria no longer equal this is ignored.
     */
    private SearchCriteria fPendingSearch = null;
    /**
     * The string of the latest search. It is reported only once no search is pending.
     */
    private String fCurrentSearchString;
    private MJPanel fSynonymsPanel = null;
    /**
     * In MessageFormat each doubled single quote yields one literal quote, so the result is a
     * MATLAB web(...) command with quoted arguments. {0} receives the online search string.
     */
    private static final String ONLINE_SEARCH_PATTERN = "web(''http://www.vendor.example/search/ice.cgi?query={0}'',''-browser'');"; //$NON-NLS-1$

    /**
     * Invokes an new instance of the Search class without the HelpBrowser for testing.
     */
    public static void main(final String[] args) {
        Search search = new Search();
        HelpUtils.placeComponentInFrame(search);
        // populate is idempotent, so this second call adds nothing.
        search.populate();
    }

    /**
     * The Constructor. First creates the Panel, gives it a name, and populates it.
     */
    Search() {
        setLayout(new BorderLayout(3, 3));
        setName("Help Search");
        populate();
    }

    /**
     * Clears the results panel in the Search tab and the status bar. Does not actually hide the results panel but removes all
     * displayed content in it.
     */
    void clear() {
        // Dropping the pending criteria makes any late completion or failure callback for the old
        // search a no-op.
        setPendingSearchInfo(null, null);
        setBusyState(false);
        if (fSearchResultsPanel != null) {
            fSearchResultsPanel.clear();
        }
        removeSynonymsPanel();
        removeTechSupportPanel();
        HelpBrowser.getInstance().setStatusBar(""); //$NON-NLS-1$
    }

    /**
     * Populates the panel by checking to see if the SearchResultsPanel has already been created when
     * it checks and will populate if not. Setups the components that will be displayed in this
     * search panel.
     */
    void populate() {
        // The guard makes repeated calls harmless. The font and color calls come after the
        // assignment because the overrides below forward only when the results panel exists.
        if (fSearchResultsPanel == null) {
            fSearchResultsPanel = new SearchResultsPanel();
            setFont(HelpNavigator.getNavigatorFont());
            setBackground(HelpNavigator.getBackgroundColor());
            setForeground(HelpNavigator.getTextColor());
            add(fSearchResultsPanel.getComponent(), BorderLayout.CENTER);
        }
    }

    /**
     * Searches the search string with the filters of products
     * specified as the products passed in to search and display.
     */
    void doSearch(final String searchString, final String[] products) {
        populate();
        // An empty string shows the search help topic instead of searching. searchString must not
        // be null.
        if (searchString.length() == 0) {
            clear();
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), //$NON-NLS-1$ //$NON-NLS-2$
                    "matlabenvironment_search", false); //$NON-NLS-1$
        } else {
            search(searchString, products);
        }
    }

    public void reset() {
        clear();
    }

    /**
     * Searches a string (provided by user) with a list of product (filters provided by user selection).
     * First sets a busy state, which applies a busy cursor (hour glass) to the Search panel as indication
     * the search is busy. It builds the SearchCriteria on the Search with the required products references
     * along with the string searched on and starts the search. One of two things then occurs:
     * 1. The search was a success - emits various results
     * 2. The search failed - (parsed incorrectly - returned nothing)
     * The busy state is reset once the search is done.
     * 
     * @param searchString
     *            The search string the SearchResultsPanel will search.
     * @param products
     *            The products to filter the search on.
     */
    private void search(final String searchString, final String[] products) {
        // Puts up the busy cursor and removes the synonyms panel.
        setBusyState(true);
        // The old suggestion is removed first, so at most one synonyms panel sits in NORTH.
        removeSynonymsPanel();

        // Searches the search string with the specified products
        try {
            // Build a search expression from the text
            final SearchExpression expr = SearchStringParser.buildExpression(searchString);
            final SearchCriteria searchCriteria = new SearchCriteria(expr);
            // The pending criteria are set before the search starts. The observer created below
            // matches only while no newer search or clear has replaced them.
            setPendingSearchInfo(searchString, searchCriteria);
            // Set the product filter
            searchCriteria.setProducts(products);
            // Perform the search
            SearchPanelCompletionObserver searchPanelObserver = new SearchPanelCompletionObserver(searchString, searchCriteria);
            fSearchResultsPanel.search(searchCriteria, searchString, searchPanelObserver);

        } catch (SearchStringParseException e) {
            // handleSearchException already clears the pending info and resets the busy cursor. No
            // observer is created on this path.
            handleSearchException(e);
            setPendingSearchInfo(null, null);
        }
        // Finds if there's an reasonable alternate search string for the search string
        final String alternateSearchString = Synonyms.getAlternateSearchString(searchString);
        if (alternateSearchString != null) {
            addSynonymsPanel(alternateSearchString);
        }
    }

    private void addSynonymsPanel(final String alternateSearchString) {
        fSynonymsPanel = new MJPanel();
        fSynonymsPanel.setOpaque(false);

        fSynonymsPanel.setBorder(BorderFactory.createEmptyBorder(5, 4, 3, 4));
        fSynonymsPanel.setLayout(new BoxLayout(fSynonymsPanel, BoxLayout.X_AXIS));

        fSynonymsPanel.add(new MJLabel(CommonIcon.INFO.getIcon()));
        fSynonymsPanel.add(Box.createHorizontalStrut(3));
        fSynonymsPanel.add(createSynonymLink(alternateSearchString));

        add(fSynonymsPanel, BorderLayout.NORTH);
    }

    private static Component createSynonymLink(final String searchString) {
        // programmatic search performs an actual search in the documentation
        final HyperlinkTextLabel.HyperlinkHandler handler = new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String hyperlink) {
                MLHelpServices.docSearch(hyperlink);
            }
        };

        // The link target is the alternate string itself. processHyperlink receives it and starts
        // a new documentation search with it.
        final String href = "<a href=\"" + searchString + "\">" + searchString + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The localized pattern's {0} receives the link markup.
        final String synonymText = MessageFormat.format(HelpUtils.getLocalizedString("search.related_search"), href);
        final String searchText = "<html><b>" + synonymText + "</b></html>"; //$NON-NLS-1$ //$NON-NLS-2$

        final HyperlinkTextLabel searchLink = new HyperlinkTextLabel(searchText, handler);
		searchLink.getComponent().setName("HelpRelatedSearchLink");
        return searchLink.getComponent();
    }

    private void removeSynonymsPanel() {
        if (fSynonymsPanel != null) {
            remove(fSynonymsPanel);
            fSynonymsPanel = null;
        }
    }

    /*
     * Inner class to observe changes in search status. If the results are different than the
     * pending search, we ignore them, otherwise we dislay the tech support string beneath
     * the search panel.
     */
    private class SearchPanelCompletionObserver implements SearchCompletionObserver<RankedSearchResult> {
        private final String iSearchString;
        private final SearchCriteria iCriteria;

        private SearchPanelCompletionObserver(final String aSearchString, final SearchCriteria aCriteria) {
            iSearchString = aSearchString;
            iCriteria = aCriteria;
        }

        public void searchComplete(final SearchResults<RankedSearchResult> arg) {
            // Callbacks may arrive off the Swing thread, so UI changes and the stale check run on
            // the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // If another search or clear replaced the pending criteria, this result is
                    // stale. It is dropped, and the newer search keeps the busy cursor.
                    if (iCriteria.equals(getPendingSearchCriteria())) {
                        addTechSupportPanel(iSearchString, iCriteria);
                        setBusyState(false);
                        // With no pending criteria, getSearchStringForDisplayedResults returns
                        // this search's string.
                        clearPendingSearchCriteria();
                    }
                }
            });

        }

        public void searchFailed(final SearchException aException) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (iCriteria.equals(getPendingSearchCriteria())) {
                        handleSearchException(aException);
                        // A failure leaves both pending fields null, so no string is reported for
                        // the displayed results.
                        setPendingSearchInfo(null, null);
                    }
                }
            });
        }
    }

    /**
     * The pending fields are read and written only through these synchronized methods.
     */
    private synchronized void setPendingSearchInfo(final String searchText, final SearchCriteria criteria) {
        fCurrentSearchString = searchText;
        fPendingSearch = criteria;
    }

    private synchronized void clearPendingSearchCriteria() {
        fPendingSearch = null;
    }

    private synchronized SearchCriteria getPendingSearchCriteria() {
        return fPendingSearch;
    }

    /**
     * Returns null while a search is pending. After a clear or failure the stored string is null
     * too.
     */
    public synchronized String getSearchStringForDisplayedResults() {
        if (fPendingSearch == null) {
            return fCurrentSearchString;
        }
        return null;
    }

    /**
     * Handles disabling the busy state (cursor) and displays the
     * exception thrown to the results panel.
     * 
     * @param exception
     *            thrown
     */
    private void handleSearchException(final SearchException exception) {
        // clear removes the panels and the pending info before the error is shown.
        clear();
        fSearchResultsPanel.displaySearchException(exception);
        setBusyState(false);

    }

    /**
     * Adds the tech support link panel to the bottom of the search panel.
     */
    private void addTechSupportPanel(final String searchText, final SearchCriteria criteria) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The previous link is removed first, so only one tech support panel occupies
                // SOUTH.
                removeTechSupportPanel();
                fTechSupportPanel = buildTechSupportLabel(searchText, criteria);
                if (fTechSupportPanel != null) {
                    // A null label means nothing is added for this search.
                    add(fTechSupportPanel, BorderLayout.SOUTH);
                }
            }
        });
    }

    private static Component buildTechSupportLabel(final String searchText, final SearchCriteria criteria) {
        // search string for online search
        final String onlineSearchString = getOnlineSearchString(criteria);

        if (onlineSearchString == null) {
            return null;
        }

        // No link for a blank online search string or a null or blank search text.
        if (onlineSearchString.trim().length() == 0 || searchText == null || searchText.trim().length() == 0) {
            return null;
        }

        // The link runs a MATLAB command, so it is omitted when MATLAB is not available.
        if (!Matlab.isMatlabAvailable()) {
            return null;
        }

        // hyperlink text
        final String hyperlinkText = getHyperlinkText(searchText);

        // hyperlink handler
        final HyperlinkTextLabel.HyperlinkHandler handler = new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String hyperlink) {
                // The command is built at click time from the online search string captured when
                // the label was made.
                final String command = getOnlineSearchCommand(onlineSearchString);
                new Matlab().evalConsoleOutput(command);
            }
        };
        final HyperlinkTextLabel link = new HyperlinkTextLabel(hyperlinkText, handler);
        link.getComponent().setName("HelpSearchOnlineSupportLink");
        return link.getComponent();
    }

    private static String getOnlineSearchString(final SearchCriteria searchCriteria) {
        try {
            final OnlineSearchStringVisitor searchVisitor = new OnlineSearchStringVisitor();
            searchCriteria.getExpression().accept(searchVisitor);
            final String onlineSearchString = searchVisitor.getSearchString();
            return onlineSearchString;
        } catch (SearchException e) {
            // A visitor failure yields null, and no tech support link is shown.
            return null;
        }
    }

    private static String getHyperlinkText(final String searchText) {
        String limitedSearchText = searchText;
        // Long text is cut for display. A 50-character string becomes its first 40 characters plus
        // "...", 43 characters in all.
        if (limitedSearchText.length() > 40) {
            limitedSearchText = limitedSearchText.substring(0, 40);
            limitedSearchText = limitedSearchText.concat("..."); //$NON-NLS-1$
        }
        final String tmp = MessageFormat.format(HelpUtils.getLocalizedString("search.tech_support_message"), limitedSearchText);
        return "<center><a href=\"search\">" + tmp + "</a></center>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Private helper method to get the search command string.
     * 
     * @return the search command
     */
    private static String getOnlineSearchCommand(final String searchString) {
        // single quotes are doubled so the text stays inside the MATLAB string literal
        return MessageFormat.format(ONLINE_SEARCH_PATTERN, searchString.replace("'", "''"));
    }

    private void removeTechSupportPanel() {
        if (fTechSupportPanel != null) {
            remove(fTechSupportPanel);
            fTechSupportPanel = null;
        }
    }

    /** Overrides **/

    public void setFont(final Font font) {
        super.setFont(font);
        if (fSearchResultsPanel != null) {
            fSearchResultsPanel.setFont(font);
        }
    }

    public void setBackground(final Color c) {
        // Colors are forwarded to the results panel only. Before populate they are dropped.
        if (fSearchResultsPanel != null) {
            fSearchResultsPanel.setBackground(c);
        }
    }

    public void setForeground(final Color c) {
        if (fSearchResultsPanel != null) {
            fSearchResultsPanel.setForeground(c);
        }
    }

    // ==================================================================
    // support for notifying results panel that a search is busy
    // ==================================================================
    /**
     * Sets the cursor to busy (hour glass) when the busy state is true, otherwise to the default cursor.
     * See search(searchText,products) for details.
     */
    private void setBusyState(final boolean isBusy) {
        if (isBusy) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    // ==================================================================
    // requestFocusInWindow
    // ==================================================================
    /**
     * Overrides the default Swing requestFocusInWindow method to set the focus to the SearchResultPanel rather than the generic Search panel.
     * 
     * @return flag
     */
    public boolean requestFocusInWindow() {
        // Focus goes to the results component once it exists.
        if (fSearchResultsPanel != null) {
            return fSearchResultsPanel.getComponent().requestFocusInWindow();
        }

        return super.requestFocusInWindow();
    }

    public void updateGlobalActions() {
        if (fSearchResultsPanel != null) {
            fSearchResultsPanel.updateHelpNavigatorGlobalActions();
        } else {
            // With no results panel, the navigator actions are given no underlying action.
            HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(null);
            HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(null);
        }
    }

}
