/*
 * Shows documentation search results from the shared DocSearchEngine in a three-column table of
 * title, section and product, and opens the selected hit in the help browser with the search
 * keywords highlighted. After each result set is displayed, unavailable products reported with
 * reason code 2 are listed in an optional warning dialog. The dialog contains a link that opens a
 * related help topic.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.UnavailableProduct;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.table.TableColumn;

class DocSearchResultsPanel extends SingleSourceResultsPanel
{
    /**
     * Preference key passed to Dialogs.showOptionalMessageDialog together with the
     * obsolete-database warning.
     */
    static final String OBSOLETE_DB_WARNING_PREF = "HelpSearchMissingDatabase";

    DocSearchResultsPanel()
    {
        super(DocSearchEngine.getInstance(), new DocColumnValueMap(), "Help Search Results Table", "Help Search");
    }

    /**
     * Gives each of the first three columns a preferred width of 200; the table must have at least
     * the three columns that DocColumnValueMap names.
     */
    protected void setDefaultColumnWidths(MJTable table)
    {
        TableColumn column0 = table.getColumnModel().getColumn(0);
        TableColumn column1 = table.getColumnModel().getColumn(1);
        TableColumn column2 = table.getColumnModel().getColumn(2);
        column0.setPreferredWidth(200);
        column1.setPreferredWidth(200);
        column2.setPreferredWidth(200);
    }

    /**
     * Does nothing when no result is selected or the result has no product; otherwise it sends the
     * product's short name, the page path and the current keywords to the help browser.
     */
    protected void sendSelectedResultToBrowser()
    {
        DocSearchResult result = (DocSearchResult)getSelectedResult();
        if (result != null) {
            String relativePath = result.getRelativePath();
            String product = result.getProduct();
            if (product != null && product.length() > 0) {
                HelpBrowser.showHelpPageAndHighlightKeywords(
                    HelpInfo.getProductShortName(product), relativePath,
                    getKeywords(), false);
            }
        }
    }

    /**
     * Runs the obsolete-database check for every displayed result set.
     */
    protected void afterResultsDisplay(SearchResults results)
    {
        checkInvalidDatabases(results);
    }

    /**
     * Column values for the title, section and product columns.
     */
    private static class DocColumnValueMap implements ColumnValueMap
    {
        private static final String TITLE = HelpUtils.getLocalizedString("searchfilelist.subsection");
        private static final String SECTION = HelpUtils.getLocalizedString("searchfilelist.section");
        private static final String PRODUCT = HelpUtils.getLocalizedString("searchfilelist.product");
        /**
         * This order fixes the column indices 0 to 2 that getColumnValue switches on.
         */
        private String[] iColumnNames = {TITLE, SECTION, PRODUCT};

        /**
         * Any column index other than 0, 1 or 2 yields null.
         */
        public Object getColumnValue(SearchResult result, int column)
        {
            DocSearchResult sResult = (DocSearchResult)result;
            switch (column) {
            case 0:
                return sResult.getTitle();
            case 1:
                return sResult.getSection();
            case 2:
                return sResult.getProduct();
            default:
                return null;
            }
        }

        public String[] getAllColumnNames()
        {
            return iColumnNames;
        }
    }

    /**
     * Check for and warn about obsolete databases.
     */
    private void checkInvalidDatabases(SearchResults searchResults)
    {
        StringBuffer buffer = new StringBuffer();

        // Only products whose reason equals 2 are collected, one name per line; other reasons
        // produce no warning.
        for (UnavailableProduct unavailableProduct : (Collection<UnavailableProduct>) searchResults.getUnavailableProducts()) {
            if (unavailableProduct.getReason() == 2) {
                buffer.append(unavailableProduct.getHelpInfo().getProductName()).append(
                        "\n");
            }
        }


        // No dialog is shown when no product was collected.
        if (buffer.length() > 0) {
            // The message is the localized start text, then the product names, then the localized
            // end text.
            StringBuffer string = new StringBuffer(HelpUtils.getLocalizedString("search.invalid_db_start"));
            string.append(buffer);
            string.append(HelpUtils.getLocalizedString("search.invalid_db_end"));

            MJMultilineLabel label = new MJMultilineLabel(string.toString());
            // Clicking this item runs DatabaseHelpLinkListener with this panel as its parent
            // component.
            HyperlinkLabel.HyperlinkItem item = new HyperlinkLabel.HyperlinkItem(
                HelpUtils.getLocalizedString("search.invalid_db_link_text"),
                new DatabaseHelpLinkListener(this), "Advanced Search Help", "Advanced_Search_Help");
            HyperlinkLabel link = new HyperlinkLabel(
                    HelpUtils.getLocalizedString("search.invalid_db_link"),
                    new HyperlinkLabel.HyperlinkItem[]{item});
            MJPanel panel = new MJPanel(new BorderLayout());
            panel.add(label, BorderLayout.NORTH);
            panel.add(link, BorderLayout.CENTER);

            // The dialog is parented to the help browser and receives OBSOLETE_DB_WARNING_PREF
            // along with the panel.
            Dialogs.showOptionalMessageDialog(
                HelpBrowser.getInstance(),
                panel,
                HelpUtils.getLocalizedString("search.invalid_db_dialog_title"),
                2,
                OBSOLETE_DB_WARNING_PREF, true);
        }
    }

    /**
     * Opens help topic in topic view.
     */
    private class DatabaseHelpLinkListener implements ActionListener
    {
        /**
         * Component that the help topic is displayed relative to.
         */
        private Component fParent;

        private DatabaseHelpLinkListener(Component parent)
        {
            fParent = parent;
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Resolves the map file for "matlab" and "matlab_env_csh", then shows the topic id for
            // missing search products.
            MLHelpServices.cshDisplayTopic(fParent,
                    MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                    "matlab_env_helpsearch_missing_products");
        }
    }
}
