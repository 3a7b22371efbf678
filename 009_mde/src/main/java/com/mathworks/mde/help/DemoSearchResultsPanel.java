/*
 * Results panel for demo searches, built on the shared DemoSearchEngine. Each demo result appears
 * as its label and its product's full name in two columns. Opening a result displays the selected
 * demo with the search keywords highlighted.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DemoSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mwswing.MJTable;

import javax.swing.table.TableColumn;

class DemoSearchResultsPanel extends SingleSourceResultsPanel
{
    DemoSearchResultsPanel()
    {
        super(DemoSearchEngine.getInstance(), new DemoColumnValueMap(), "Demo Search Results Table", "Demo Search");
    }

    /**
     * Gives both columns a preferred width of 200 pixels; the table needs at least the two columns
     * named by DemoColumnValueMap.
     */
    protected void setDefaultColumnWidths(MJTable resultsTable)
    {
        TableColumn column0 = resultsTable.getColumnModel().getColumn(0);
        TableColumn column1 = resultsTable.getColumnModel().getColumn(1);
        column0.setPreferredWidth(200);
        column1.setPreferredWidth(200);
    }

    protected void sendSelectedResultToBrowser()
    {
        // Does nothing when no result is selected.
        DemoSearchResult r = (DemoSearchResult)getSelectedResult();
        if (r != null)
	{
	    DemoUtils.displayDemoAndHighlightKeywords(r, this, getKeywords());
        }
    }

    /**
     * Maps a DemoSearchResult to column values. Index 0 gives the label and 1 gives the product
     * full name, matching the order of the column names; any other index gives null.
     */
    private static class DemoColumnValueMap implements SingleSourceResultsPanel.ColumnValueMap
    {
        private static final String TITLE = HelpUtils.getLocalizedString("searchfilelist.subsection");
        private static final String PRODUCT = HelpUtils.getLocalizedString("searchfilelist.product");
        
        private String[] iColumnNames = new String[] {
            TITLE,
            PRODUCT
        };
        
        public Object getColumnValue(SearchResult result, int index)
        {
            DemoSearchResult r = (DemoSearchResult)result;
            
            switch (index) {
                case 0:  // Title
                    return r.getLabel();
                case 1:  // Product
                    return DemoInfoUtils.getDemoProductFullName(r);
                default: // Should never happen.
                    return null;
            }
        }
        
        public String[] getAllColumnNames()
        {
            return iColumnNames;
        }
    }
}
