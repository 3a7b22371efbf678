/*
 * Base for help search result panels: a one-cell GridLayout panel showing either a display
 * component set by a subclass or a message in its place. getInstance builds a two-source
 * MultiSourceResultsPanel for documentation and demos when MATLAB is available, and a single
 * documentation panel otherwise. It also supplies helpers its subclasses share: keyword extraction
 * and status-bar text, both built by walking the search expression with visitors, and an error
 * view whose link opens a help topic.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchKeywordsVisitor;
import com.mathworks.mlwidgets.help.search.StatusMessageSearchVisitor;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public abstract class SearchResultsPanel extends MJPanel
{
    /**
     * One message pane is reused for every text message shown in place of the display component.
     */
    private MJTextPane fMessagePane = new MJTextPane();
    private JComponent fDisplayComponent;

    private static final String BASE_DOC_TITLE = HelpUtils.getLocalizedString("search.documentation_header");
    private static final String BASE_DEMO_TITLE = HelpUtils.getLocalizedString("search.demos_header");

    /**
     * Factory choosing the panel kind; the demo source is added only when MATLAB is available.
     */
    static SearchResultsPanel getInstance()
    {
        DocSearchResultsPanel docPanel = new DocSearchResultsPanel();
        if (Matlab.isMatlabAvailable()) {
            DemoSearchResultsPanel demoPanel = new DemoSearchResultsPanel();
            SingleSourceResultsPanel[] resultsPanels = new SingleSourceResultsPanel[] {docPanel, demoPanel};
            String[] panelTitles = new String[] {BASE_DOC_TITLE, BASE_DEMO_TITLE};
            String[] baseTitles = new String[] {BASE_DOC_TITLE, BASE_DEMO_TITLE};
            return new MultiSourceResultsPanel(resultsPanels, panelTitles, baseTitles);
        } else {
            return docPanel;
        }
    }

    protected SearchResultsPanel()
    {
        // A default GridLayout has one cell, so the single child always fills the panel.
        super(new GridLayout());
        fMessagePane.setEditable(false);
        // Zero minimum size lets enclosing containers shrink the pane, even when it holds a long
        // message.
        fMessagePane.setMinimumSize(new Dimension(0, 0));
    }

    /**
     * Replaces all current children, including any message, with comp and keeps it for
     * hideMessage.
     */
    protected void setDisplayComponent(JComponent comp)
    {
        removeAll();
        fDisplayComponent = comp;
        add(fDisplayComponent);
        repaint();
    }

    abstract void doSearch(SearchCriteria criteria, int selectedResultIndex);

    abstract void clear();

    /**
     * Swaps the display component out for the text; hideMessage swaps it back.
     */
    public void displayMessage(String message)
    {
        removeAll();
        fMessagePane.setText(message);
        add(fMessagePane);
        repaint();
    }

    /**
     * Shows the error text as a hyperlink label matching this panel's colours and font; clicking
     * it opens the help topic carried by the exception.
     */
    protected void displayMessage(SearchException e)
    {
        removeAll();
        final HyperlinkLabel label = new HyperlinkLabel(e.getMessage(), new ErrorMessageActionListener(e), "", "");
        label.setBackground(getBackground());
        label.setForeground(getForeground());
        label.setFont(getFont());
        label.setBorder(new EmptyBorder(2, 2, 2, 2));
        add(label);
        repaint();
    }

    private class ErrorMessageActionListener implements ActionListener
    {
        private SearchException iException;

        private ErrorMessageActionListener(SearchException e)
        {
            iException = e;
        }

        public void actionPerformed(ActionEvent e)
        {
            HelpBrowser.displayTopic(iException.getMapPath(), iException.getTopicKey(), false);
        }
    }

    /**
     * Assumes setDisplayComponent has already run; with fDisplayComponent still null, add would
     * fail.
     */
    protected void hideMessage()
    {
        removeAll();
        add(fDisplayComponent);
        repaint();
    }

    /**
     * Collects the terms in the criteria's expression; returns an empty array when the expression
     * cannot be read.
     */
    protected String[] buildSearchKeywords(SearchCriteria criteria)
    {
        try {
            SearchKeywordsVisitor searchKeywordsVisitor = new SearchKeywordsVisitor();
            criteria.getExpression().accept(searchKeywordsVisitor);
            return (String[]) searchKeywordsVisitor.getSearchKeywords().toArray(new String[0]);
        } catch (SearchException e) {
            return new String[0];
        }
    }

    /**
     * Picks one of four patterns by whether there is exactly one hit and exactly one search term,
     * e.g. 1 hit with 3 terms uses single_multiple while 0 hits counts as multiple; the arguments
     * are the hit count as text and the visitor's description of the query.
     */
    protected String getStatusBarMessage(int numberOfHits, SearchCriteria criteria)
    {
        if (criteria == null) {
            return null;
        } else {
            try {
                StatusMessageSearchVisitor statusMessageSearchVisitor = new StatusMessageSearchVisitor();
                criteria.getExpression().accept(statusMessageSearchVisitor);
                String message = statusMessageSearchVisitor.getMessage();

                Object[] messageArgs = new Object[] {String.valueOf(numberOfHits), message};
                String pattern;
                int numSearchTerms = criteria.getExpression().getSearchTerms().size();
                if (numberOfHits == 1) {
                    if (numSearchTerms == 1) {
                        pattern = HelpUtils.getLocalizedString("search.hit_message_single_single");
                    } else {
                        pattern = HelpUtils.getLocalizedString("search.hit_message_single_multiple");
                    }
                } else {
                    if (numSearchTerms == 1) {
                        pattern = HelpUtils.getLocalizedString("search.hit_message_multiple_single");
                    } else {
                        pattern = HelpUtils.getLocalizedString("search.hit_message_multiple_multiple");
                    }
                }

                return MessageFormat.format(pattern, messageArgs);
            } catch (SearchException e) {
                return null;
            }
        }
    }

    /**
     * Pushes the font to both possible children; the null checks cover calls made before the
     * fields are initialised.
     */
    public void setFont(Font f)
    {
        super.setFont(f);

        if (fDisplayComponent != null) {
            fDisplayComponent.setFont(f);
        }
        if (fMessagePane != null) {
            fMessagePane.setFont(f);
        }
    }

    public void doLayout()
    {
        super.doLayout();

        if (fDisplayComponent != null) {
            fDisplayComponent.doLayout();
        }
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);
        if (fMessagePane != null) {
            fMessagePane.setBackground(c);
        }
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        if (fMessagePane != null) {
            fMessagePane.setForeground(c);
        }
    }

    /**
     * Declares one confirmation-dialog entry, keyed "HelpSearchMissingDatabase", for the
     * confirmation preferences panel.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems()
    {
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
            new ConfirmationDialogPrefsPanel.DialogItem(
                HelpUtils.getLocalizedString("search.invalid_db_confirm_pref_text"),
                "HelpSearchMissingDatabase",
                HelpUtils.getLocalizedString("hb.helpbrowser"),
                true),
        };
    }
}
