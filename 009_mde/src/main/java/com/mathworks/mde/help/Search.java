/*
 * Hosts the help-search results area and runs searches for the help browser. doSearch parses the
 * text into SearchCriteria, records it as the pending search under the object's lock and hands it
 * to SearchResultsPanel with a completion observer. The observer's callbacks move to the event
 * thread and act only while their criteria still equal the pending one, so a newer search makes
 * older completions do nothing. After a successful search it adds a hyperlink label at the bottom
 * that, when clicked, evaluates a MATLAB command to open an online search for the same query.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.help.search.SearchResultsPanel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.OnlineSearchStringVisitor;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.SearchStringParser;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class Search extends MJPanel
{
    /**
     * Null until populate runs, which is why the setters and focus methods below check it.
     */
    private SearchResultsPanel fSearchResultsPanel;
    private Component fTechSupportPanel;

    /** Information about the search that is currently being done.  Locked for thread-safe access. */
    private SearchCriteria fPendingSearch = null;
    /**
     * Written together with fPendingSearch under the same lock; it stays set after a search
     * completes, so the finished results can report their query.
     */
    private String fCurrentSearchString;

    //Command to run online search using MATLAB
    private static final String ONLINE_SEARCH_PATTERN = "web(''http://www.mathworks.com/search/ice.cgi?query={0}'',''-browser'');";

    /**
     * The constructor has already populated the panel, so the extra populate call here changes
     * nothing.
     */
    public static void main(final String[] args)
    {
        final Search search = new Search();
        HelpUtils.placeComponentInFrame(search);
        search.populate();
    }

    Search()
    {
        super();
        setLayout(new BorderLayout(3,3));
        setName("Help Search");
        populate();
    }

    // clear out search panel
    void clear()
    {
        // Resetting the pending search makes late completions from any search in progress do
        // nothing.
        setPendingSearchInfo(null, null);
        setBusyState(false);
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.clear();
        removeTechSupportPanel();
        HelpBrowser.getInstance().setStatusBar("");
    }

    void populate()
    {
        // populate search results panel
        if (fSearchResultsPanel == null) {
            fSearchResultsPanel = new SearchResultsPanel();

            // forward font/colors to the new panel
            final Font font = HelpNavigator.getNavigatorFont();
            // setFont, setBackground and setForeground are overridden below to forward these
            // values to the results panel.
            setFont(font);

            Color foreground = HelpNavigator.getBackgroundColor();
            // The navigator's background colour is forwarded to the results panel; the overridden
            // setBackground does not call super, so this panel's own background is left unchanged.
            setBackground(foreground);

            foreground = HelpNavigator.getTextColor();
            setForeground(foreground);

            add(fSearchResultsPanel.getComponent(), BorderLayout.CENTER);
        }
    }

    /**
     * searchString must be non-null; an empty string clears the panel and shows the environment
     * search topic instead of searching.
     */
    void doSearch(final String searchString, final String[] productNamesToInclude)
    {
        populate();
        if (searchString.length() == 0) {
            clear();
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_search", false);
        } else {
            search(searchString, productNamesToInclude);
        }
    }

    public void reset()
    {
        clear();
    }

    /**
     * The busy cursor stays on until the matching completion, a failure or a parse error clears
     * it.
     */
    private void search(final String searchString, final String[] productNamesToInclude)
    {
        setBusyState(true);
        try {
            final SearchExpression expression = SearchStringParser.buildExpression(searchString);
            final SearchCriteria criteria = new SearchCriteria(expression);
            // Recording the criteria before starting the search lets the observer recognise its
            // own completion even if it arrives quickly.
            setPendingSearchInfo(searchString, criteria);
            criteria.setProducts(productNamesToInclude);
            final SearchPanelCompletionObserver observer = new SearchPanelCompletionObserver(searchString, criteria);
            fSearchResultsPanel.search(criteria, searchString, observer);
        } catch (SearchStringParseException e) {
            // handleSearchException already clears the pending state, and the second reset leaves
            // the same result.
            handleSearchException(e);
            setPendingSearchInfo(null, null);
        }
    }

    /**
     * Each search gets its own observer that holds the text and criteria it was started with.
     */
    private class SearchPanelCompletionObserver implements SearchCompletionObserver<RankedSearchResult>
    {
        private final String iSearchString;
        private final SearchCriteria iCriteria;

        private SearchPanelCompletionObserver(String searchString, SearchCriteria criteria)
        {
            iSearchString = searchString;
            iCriteria = criteria;
        }

        public void searchComplete(SearchResults<RankedSearchResult> srs)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // only apply the search if the finished search matches the outstanding pending search
                    if (iCriteria.equals(getPendingSearchCriteria())) {
                        addTechSupportPanel(iSearchString, iCriteria);
                        setBusyState(false);
                        // Only the criteria are cleared, so getSearchStringForDisplayedResults now
                        // returns this search's text.
                        clearPendingSearchCriteria();
                    }
                }
            });
        }

        public void searchFailed(SearchException exception)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // only apply the search if the finished search matches the outstanding pending search
                    if (iCriteria.equals(getPendingSearchCriteria())) {
                        handleSearchException(exception);
                        setPendingSearchInfo(null, null);
                    }
                }
            });
        }
    }

    /**
     * Synchronized because completion callbacks and search starts may reach the pending state from
     * different threads.
     */
    private synchronized void setPendingSearchInfo(String searchString, SearchCriteria criteria)
    {
        fCurrentSearchString = searchString;
        fPendingSearch = criteria;
    }

    private synchronized void clearPendingSearchCriteria()
    {
        fPendingSearch = null;
    }

    private synchronized SearchCriteria getPendingSearchCriteria()
    {
        return fPendingSearch;
    }

    // Returns the search string if there is a current search.
    // Returns null if there is no current search or a pending search is running.
    public synchronized String getSearchStringForDisplayedResults()
    {
        return (fPendingSearch == null) ? fCurrentSearchString : null;
    }

    /**
     * Clears the panel first, so the error message replaces any earlier results and the
     * online-search link.
     */
    private void handleSearchException(SearchException exception)
    {
        clear();
        fSearchResultsPanel.displaySearchException(exception);
        setBusyState(false);
    }

    private void addTechSupportPanel(final String searchText, final SearchCriteria criteria)
    {
        // Adding and removing components is deferred to the event thread; any existing link is
        // removed first, so at most one link is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                removeTechSupportPanel();
                fTechSupportPanel = buildTechSupportLabel(searchText, criteria);
                if (fTechSupportPanel != null)
                    add(fTechSupportPanel, BorderLayout.SOUTH);
            }
        });
    }

    /**
     * Returns null, and no link is shown, when the online query is blank, the search text is blank
     * or MATLAB is unavailable. The handler ignores the clicked link's target and always runs the
     * online search for this query.
     */
    private static Component buildTechSupportLabel(final String searchText, final SearchCriteria criteria)
    {
        final String onlineSearchString = getOnlineSearchString(criteria);
        if ((onlineSearchString == null) || (onlineSearchString.trim().length() == 0) ||
            (searchText == null) || (searchText.trim().length() == 0) ||
            !Matlab.isMatlabAvailable()) {
            return null;
        }
        final String labelText = getHyperlinkText(searchText);
        final HyperlinkTextLabel.HyperlinkHandler handler = new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(String link)
            {
                final Matlab matlab = new Matlab();
                matlab.evalConsoleOutput(getOnlineSearchCommand(onlineSearchString));
            }
        };
        final HyperlinkTextLabel hyperlinkTextLabel =  new HyperlinkTextLabel(labelText, handler);
        hyperlinkTextLabel.getComponent().setName("HelpSearchOnlineSupportLink");
        return hyperlinkTextLabel.getComponent();
    }

    /**
     * Builds the online query by visiting the parsed expression; a SearchException yields null,
     * which suppresses the link.
     */
    private static String getOnlineSearchString(SearchCriteria criteria)
    {
        try {
            final OnlineSearchStringVisitor visitor = new OnlineSearchStringVisitor();
            criteria.getExpression().accept(visitor);
            return visitor.getSearchString();
        } catch (SearchException e) {
            return null; // Ignore
        }
    }

    /**
     * Text longer than 40 characters is cut, so a 50-character query shows its first 40 characters
     * followed by "...". The localized pattern fills {0}, and the result is wrapped in a centred
     * HTML anchor.
     */
    private static String getHyperlinkText(String searchText)
    {
        String text = searchText;
        if (text.length() > 40)
            text = text.substring(0, 40).concat("..."); //NON-NLS
        final String pattern = HelpUtils.getLocalizedString("search.tech_support_message");
        final String linkText = MessageFormat.format(pattern, new Object[]{ text });
        return "<center><a href=\"search\">" + linkText + "</a></center>";
    }

    private static String getOnlineSearchCommand(final String searchString)
    {
        // double single quotes so the text stays inside the MATLAB string literal
        final String escaped = searchString.replace("'", "''");
        // MessageFormat turns the pattern's doubled quotes into single quotes but inserts the
        // argument unchanged, so a query of it's appears inside the MATLAB literal as it''s.
        return MessageFormat.format(ONLINE_SEARCH_PATTERN, new Object[]{ escaped });
    }

    /**
     * Removes the current online-search link, if any, from the panel.
     */
    private void removeTechSupportPanel()
    {
        if (fTechSupportPanel != null) {
            remove(fTechSupportPanel);
            fTechSupportPanel = null;
        }
    }

    /**
     * Unlike the colour setters, this also sets the font on this panel itself.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        if (fSearchResultsPanel != null) fSearchResultsPanel.setFont(font);
    }

    public void setBackground(Color bg)
    {
        if (fSearchResultsPanel != null) fSearchResultsPanel.setBackground(bg);
    }

    public void setForeground(Color fg)
    {
        if (fSearchResultsPanel != null) fSearchResultsPanel.setForeground(fg);
    }

    /**
     * The wait cursor is shown while a search runs and the default cursor is restored afterwards.
     */
    private void setBusyState(boolean bool)
    {
        if (bool)
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        else
            setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Focus goes to the results component when it exists, otherwise to this panel.
     */
    public boolean requestFocusInWindow()
    {
        return (fSearchResultsPanel != null) ?
               fSearchResultsPanel.getComponent().requestFocusInWindow() :
               super.requestFocusInWindow();
    }

    /**
     * Without a results panel, the navigator's collapse-all and expand-all actions are given no
     * underlying action.
     */
    public void updateGlobalActions()
    {
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.updateHelpNavigatorGlobalActions();
        else {
            // search not active
            HelpNavigatorAction.COLLAPSE_ALL.updateUnderlyingAction(null);
            HelpNavigatorAction.EXPAND_ALL.updateUnderlyingAction(null);
        }
    }
}
