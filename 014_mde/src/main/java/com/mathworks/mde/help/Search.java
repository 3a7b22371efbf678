/*
 * Navigator tab that builds search criteria from a query string and an optional product list, then
 * runs them through a shared results panel. After a non-blank search it adds a link at the bottom
 * that opens the same query as an online documentation search in the system browser. The results
 * panel is created lazily by populate, which each search and each tab selection calls first. clear
 * and reset empty the results and remove the link. A query that fails to parse shows the parse
 * message and a related help topic instead of results.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.OnlineSearchStringVisitor;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchExpressionBuilder;
import com.mathworks.mlwidgets.help.search.SearchStringParseException;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;

public class Search extends MJPanel implements HelpNavigatorTabItem {
    /**
     * Command evaluator created once in the static initializer; the online-search link uses it to
     * run the browser command.
     */
    private static Matlab sMatlab;
    private SearchResultsPanel fSearchResultsPanel;
    /**
     * Link shown in the South slot after a non-blank search; null when no link is shown.
     */
    private HyperlinkLabel fTechSupportPanel;

    /**
     * Standalone entry that shows the panel in its own frame.
     */
    public static void main(String[] argv) {
        Search search = new Search();
        HelpUtils.placeComponentInFrame(search);
        search.populate();
    }

    Search() {
        this.fTechSupportPanel = null;
        this.setLayout(new BorderLayout(3, 3));
        this.setName("Help Search");
    }

    void clear() {
        if (this.fSearchResultsPanel != null) {
            this.fSearchResultsPanel.clear();
        }

        if (this.fTechSupportPanel != null) {
            this.remove(this.fTechSupportPanel);
            this.fTechSupportPanel = null;
        }

        HelpBrowser.getInstance().setStatusBar("");
    }

    /**
     * Only the first call creates and adds the results panel. The font and color setters here
     * forward to fSearchResultsPanel, so they are applied only after it is assigned.
     */
    void populate() {
        if (this.fSearchResultsPanel == null) {
            this.fSearchResultsPanel = SearchResultsPanel.getInstance();
            this.setFont(HelpNavigator.getNavigatorFont());
            this.setBackground(HelpNavigator.getBackgroundColor());
            this.setForeground(HelpNavigator.getTextColor());
            this.add(this.fSearchResultsPanel, "Center");
        }

    }

    /**
     * populate must run before search, which dereferences fSearchResultsPanel. newSearchString
     * must not be null because equals is called on it. An empty string still searches and also
     * opens the search help topic.
     */
    void doSearch(String newSearchString, String[] products, int selectedResult) {
        this.populate();
        this.search(newSearchString, products, selectedResult);
        if (newSearchString.equals("")) {
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_search",
                    false);
        }

    }

    public void tabSelected() {
        this.populate();
    }

    public void tabUnselected() {
    }

    public void reset() {
        this.clear();
    }

    /**
     * A null products array leaves the criteria's product filter at its default.
     */
    private void search(String newSearchString, String[] products, int selectedResult) {
        this.setBusyState(true);
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchString(newSearchString);
        if (products != null) {
            criteria.setProducts(products);
        }

        try {
            // Parses the query into the criteria's expression. On a syntax error, results are
            // cleared, the message and the help topic named by the exception are shown, and no
            // search runs.
            SearchExpressionBuilder.buildExpression(newSearchString, criteria);
        } catch (SearchStringParseException e) {
            this.clear();
            this.fSearchResultsPanel.displayMessage(e.getMessage());
            HelpBrowser.displayTopic(e.getMapPath(), e.getTopicKey(), false);
            this.setBusyState(false);
            return;
        }

        // doSearch returns before results arrive, so the wait cursor covers only setting up the
        // request.
        this.fSearchResultsPanel.doSearch(criteria, selectedResult);
        this.setBusyState(false);
        this.handleTechSupportPanel(criteria);
    }

    private void handleTechSupportPanel(SearchCriteria criteria) {
        String criteriaString = criteria.getSearchString();
        // A blank query, or Matlab.isMatlabAvailable() returning false, removes any existing link
        // instead of adding one.
        boolean validQuery = criteriaString != null && criteriaString.trim().length() > 0 && Matlab.isMatlabAvailable();
        if (validQuery) {
            // Shortens long queries for the label: a 50-character query shows its first 40
            // characters followed by "...".
            if (criteriaString.length() > 40) {
                criteriaString = criteriaString.substring(0, 40).concat("...");
            }

            Object[] args = new Object[]{criteriaString};
            String message = MessageFormat.format(HelpUtils.getLocalizedString("search.tech_support_message"), args);
            // Removes the previous link so only the newest one occupies the South slot.
            if (this.fTechSupportPanel != null) {
                this.remove(this.fTechSupportPanel);
            }

            this.fTechSupportPanel = new HyperlinkLabel(message, 1, new Search.TechSupportActionListener(criteria),
                    message, "TechSupportLink", true);
            this.fTechSupportPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            this.add(this.fTechSupportPanel, "South");
            this.revalidate();
        } else if (this.fTechSupportPanel != null) {
            this.remove(this.fTechSupportPanel);
            HelpBrowser.getInstance().setStatusBar(" ");
            this.fTechSupportPanel = null;
            this.revalidate();
        }

    }

    public boolean requestFocusInWindow() {
        return this.fSearchResultsPanel != null ? this.fSearchResultsPanel.requestFocusInWindow()
                : super.requestFocusInWindow();
    }

    static {
        sMatlab = new Matlab();
    }

    /**
     * Holds the criteria of the search that created the link, so clicking it runs the query the
     * link shows.
     */
    private class TechSupportActionListener implements ActionListener {
        private SearchCriteria fCriteria;

        private TechSupportActionListener(SearchCriteria criteria) {
            this.fCriteria = criteria;
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            try {
                if (this.fCriteria != null) {
                    OnlineSearchStringVisitor visitor = new OnlineSearchStringVisitor();
                    // Converts the parsed expression into an online query string. A
                    // SearchException is reported to standard error and nothing is opened.
                    this.fCriteria.getExpression().accept(visitor);
                    String onlineString = visitor.getSearchString();
                    // Single quotes are doubled so the query stays inside the MATLAB string literal
                    if (onlineString != null) {
                        onlineString = onlineString.replace("'", "''");
                    }
                    String urlString = "http://www.search-portal.example/search/ice.cgi?query=" + onlineString;
                    // Evaluates a web command with '-browser', which opens the built address in
                    // the system browser.
                    Search.sMatlab.evalConsoleOutput("web('" + urlString + "', '-browser');");
                } else {
                    System.err.println("Could not perform online documentation search.");
                }
            } catch (SearchException se) {
                System.err.println("Could not perform online documentation search.");
            }

        }
    }

    @Override
	public void setFont(Font font) {
        super.setFont(font);
        if (this.fSearchResultsPanel != null) {
            this.fSearchResultsPanel.setFont(font);
        }

    }

    /**
     * The color goes only to the results panel, so this does nothing before populate has run.
     */
    @Override
	public void setBackground(Color color) {
        if (this.fSearchResultsPanel != null) {
            this.fSearchResultsPanel.setBackground(color);
        }

    }

    @Override
	public void setForeground(Color color) {
        if (this.fSearchResultsPanel != null) {
            this.fSearchResultsPanel.setForeground(color);
        }

    }

    /**
     * Predefined cursor type 3 is Cursor.WAIT_CURSOR.
     */
    private void setBusyState(boolean trueFalse) {
        if (trueFalse) {
            this.setCursor(Cursor.getPredefinedCursor(3));
        } else {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }
}
