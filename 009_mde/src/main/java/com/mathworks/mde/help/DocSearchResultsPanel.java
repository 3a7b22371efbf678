/*
 * Results panel for help documentation searches, built on the shared DocSearchEngine, listing each
 * result's title, section and product in three columns. Opening a result sends its relative path
 * and the product's short name to the help browser with the search keywords highlighted.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mwswing.MJTable;

import javax.swing.table.TableColumn;

class DocSearchResultsPanel extends SingleSourceResultsPanel
{
    final static String OBSOLETE_DB_WARNING_PREF = "HelpSearchMissingDatabase";
    
    DocSearchResultsPanel()
    {
        super(DocSearchEngine.getInstance(), new DocColumnValueMap(), "Help Search Results Table", "Help Search");
    }

    /**
     * Gives each of the three columns a preferred width of 200 pixels; the column model must hold
     * at least three columns, or getColumn throws.
     */
    protected void setDefaultColumnWidths(MJTable resultsTable)
    {
        TableColumn column0 = resultsTable.getColumnModel().getColumn(0);
        TableColumn column1 = resultsTable.getColumnModel().getColumn(1);
        TableColumn column2 = resultsTable.getColumnModel().getColumn(2);
        column0.setPreferredWidth(200);
        column1.setPreferredWidth(200);
        column2.setPreferredWidth(200);
    }

    protected void sendSelectedResultToBrowser()
    {
        DocSearchResult r = (DocSearchResult)getSelectedResult();
        if (r != null)
        {
    	    String relPath = r.getRelativePath();
    	    String prodName = r.getProduct();
    	    // A result with a null or empty product name is not opened, since the page is
    	    // addressed through the product's short name.
    	    if (prodName != null && prodName.length() > 0)
            {
                HelpBrowser.showHelpPageAndHighlightKeywords(HelpInfo.getProductShortName(prodName), relPath, getKeywords(), false);
            }
        }
    }

    /**
     * Column values follow the order of the names: title at 0, section at 1, product at 2. An
     * index outside 0 to 2 gives null.
     */
    private static class DocColumnValueMap implements SingleSourceResultsPanel.ColumnValueMap
    {
        private static final String TITLE = HelpUtils.getLocalizedString("searchfilelist.subsection");
        private static final String SECTION = HelpUtils.getLocalizedString("searchfilelist.section");
        private static final String PRODUCT = HelpUtils.getLocalizedString("searchfilelist.product");
        
        private String[] iColumnNames = new String[] {
            TITLE,
            SECTION,
            PRODUCT
        };
        
        public Object getColumnValue(SearchResult result, int index)
        {
            // Each result must be a DocSearchResult, or this cast throws ClassCastException.
            DocSearchResult r = (DocSearchResult)result;
            
            switch (index) {
                case 0:  // title
                    return r.getTitle();
                case 1:  // section
                    return r.getSection();
                case 2:  // product
                    return r.getProduct();
                default: // should never happen
                    return null;
            }
        }
        
        public String[] getAllColumnNames()
        {
            return iColumnNames;
        }
    }
}
