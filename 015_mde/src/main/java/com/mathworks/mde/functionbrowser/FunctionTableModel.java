package com.mathworks.mde.functionbrowser;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.mlwidgets.help.FunctionCategoryXMLParser;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Provides data for and interaction with the function table
 */
class FunctionTableModel extends TreeTableModel implements SpanModel {

    /* flag to know if search results are added yet */
    private boolean fSearchResultsAdded = false;

    /**
     * Table of products containing child category trees.
     */
    final private static Map<String, CategoryRow> sCategoryRowTable = new HashMap<String, CategoryRow>();

    /**
     * sMatlabRow needs to be added to the tree before all other categories. So it
     * is left out of sCategoryRowTable and has a separate static variable.
     */
    private static CategoryRow sMatlabRow = null;

    private static CategoryIndex sCategoryIndex = null;

    /**
     * Resource bundle containing view strings for this class.
     */
    private static final String resStr = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";
    private static final String key = "FunctionTableModel.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /**
     * Required to get category trees from doc navigation.
     */
    private static DocCategoryXMLParser sCategoryParser = new DocCategoryXMLParser();

    private Row fPendingSearchRow;

    //
    // Constructor
    //
    public FunctionTableModel(String helpPanelTitle) {
        buildAllCategories(helpPanelTitle);
        resetNodeExpansionState();
    }
    
    /**
     * The full set of search results was specified.
     */
    void addSearchResults(final SearchResults results) {
        // add a header if we will add search results
        if (!fSearchResultsAdded && results.getNumResults() > 0) {
            fSearchResultsAdded = true;
            addRow(new HeaderRow("<html><FONT color=#616D7E><b>" +
                                 resources.getString(key + "Functions") + "</b></FONT></html>", ""));
        }

        // updated results are added
        List<FunctionRow> rowsToAdd = new ArrayList<FunctionRow>();
        for (int i = 0; i < results.getNumResults(); i++) {
            // Each row holds the results object and an index, not a copy of the result.
            rowsToAdd.add(new FunctionSearchResultRow(results, i));
        }
        addRows(rowsToAdd);
    }

    /**
     * Only the MATLAB row stays expanded. This is called only from the constructor.
     */
    private void resetNodeExpansionState() {
        collapseAll();
        if (sMatlabRow != null) {
            expandRow(sMatlabRow, true);
        }
    }

    void reset(String helpPanelTitle) {
        // Row 0 is removed until none remain.
        while (getRowCount() > 0) {
            removeRow(0);
        }

        // Clearing the flag lets the next search add its header again.
        fSearchResultsAdded = false; /* end of search results */
        buildAllCategories(helpPanelTitle);
    }

    public boolean isCellSpanOn() { return true; }

    public CellSpan getCellSpanAt(int row, int column) {
        // Function rows, and cells in column 1, never span. In every other row, column 0 spans
        // both columns, so header and category text uses the full width.
        if (getRowAt(row) instanceof FunctionTableModel.FunctionRow || column == 1) {
            return null;
        }
        return new CellSpan(row, column, 1, 2);
    }


    /**
     * Check if search is completed or is still in PendingMessage state.
     *
     * @return  Returns true if search is done. Returns false is "Searching" message is
     *          present
     */
    boolean isSearchComplete() {
        return fPendingSearchRow == null;
    }

    /**
     * Empties out all cached category information. Call this method before requesting a new doc set.
     * The FunctionBrowser will rebuild this information from the new doc set.
     */
    static void resetCategories() {
        // Clearing sCategoryIndex makes the next buildAllCategories reparse every product.
        sCategoryIndex = null;
        sMatlabRow = null;
    }

    /**
     * Ensure a full set of categories exists.
     */
    private void buildAllCategories(String helpPanelTitle) {
        // With no docs and a non-Japanese locale, only the message row is shown and the category
        // caches are not built.
        if (!FunctionBrowser.isDocAvailable() && !HelpUtils.isJapanese()) {
            // we have no docs installed, put a message in the function browser
            addRow(0, new HeaderRow("<html><FONT color=#616D7E><b>" +
                                   resources.getString(key + "Categories") +
                                   ": <font color='red'>No Documentation Found</font></b></FONT></html>", ""));
            return;
        }

        // add a header row for categories
        HeaderRow categoriesHeaderRow = new HeaderRow("<html><FONT color=#616D7E><b>" +
                                                      resources.getString(key + "Categories") +
                                                      "</b></FONT></html>", "");

        /* Build all categories the first time */
        if (sCategoryIndex == null) {
            sCategoryIndex = new CategoryIndex();
            if (sCategoryRowTable != null)
                sCategoryRowTable.clear();

            /* Add category for each product that knows about and has documentation */
            for (HelpInfoItem helpItem : ProductScopePanel.getInstalledProductHelpInfo(false)) {
                // Only the first "matlab" item becomes sMatlabRow. Its tree is kept even when it
                // is empty, unlike other products.
                if (sMatlabRow == null && helpItem.getShortName().equals("matlab")) {
                    // the MATLAB category row is kept separately and starts expanded
                    sMatlabRow = new CategoryRow(helpItem.getProductName(), "matlab");
                    createRows(sCategoryParser.parse("matlab"), sMatlabRow, "matlab");
                    // Product root rows are indexed too, so a search on a word in a product name
                    // returns the whole product tree.
                    sCategoryIndex.addIndexRow(sMatlabRow); // add root category row
                    sMatlabRow.setExpanded(true);
                } else if (!sCategoryRowTable.containsKey(helpItem.getShortName())) {
                    CategoryRow currentProductRow = new CategoryRow(helpItem.getProductName(), helpItem.getShortName());
                    DefaultMutableTreeNode node = sCategoryParser.parse(helpItem.getShortName());
                    // A product is cached only if its parsed tree produced at least one row. Other
                    // products never appear in the browser.
                    if (node != null && node.getChildCount() > 0) {
                        createRows(node, currentProductRow, helpItem.getShortName());
                        if (currentProductRow.getChildrenCount() > 0) {  // Only put non-empty product trees in table.
                            currentProductRow.setExpanded(false);
                            sCategoryRowTable.put(helpItem.getShortName(), currentProductRow);
                            sCategoryIndex.addIndexRow(currentProductRow); // add root category row
                        }
                    }
                }
            }
        }
        if (helpPanelTitle != null)
            helpPanelTitle = helpPanelTitle.toLowerCase();

        // Add the categories that apply to the current help set
        HelpInfoItem[] selectedProducts = ProductScopePanel.getInstalledProductHelpInfo(true);
        // A title shorter than two characters, or a null title, shows every selected product's
        // categories instead of searching.
        if (helpPanelTitle == null || helpPanelTitle.length() < 2) {
            addRow(0, categoriesHeaderRow, true);
            // always add MATLAB row as first category row if its info is installed
            if (isSelectedProduct("matlab", selectedProducts)) {
                addRow(sMatlabRow);
            }
            // now add all other categories in the order they are appear in the Product Scope
            // panel
            for (HelpInfoItem helpItem : selectedProducts) {
                CategoryRow row = sCategoryRowTable.get(helpItem.getShortName());
                if (row != null)
                    addRow(row);
            }
        } else {
            CategoryRow[] searchedRows = sCategoryIndex.findMatchingRows(helpPanelTitle, selectedProducts);

            if (searchedRows != null && searchedRows.length > 0) {
                addRow(0, categoriesHeaderRow, true);
                ArrayList<CategoryRow> rowList = new ArrayList<CategoryRow>();
                for (CategoryRow row : searchedRows) {
                    rowList.add(row);
                }
                // The loop walks a clone because rows are removed from rowList inside it. Removing
                // from the list being iterated would throw ConcurrentModificationException.
                for (CategoryRow row : (ArrayList<CategoryRow>) rowList.clone()) {
                    // A match is dropped when one of its ancestors is also a match, so each
                    // subtree is shown once, under its highest matching row.
                    if (isChildOf(row, rowList)) {
                        rowList.remove(row); // remove children of other rows already in rowList
                    }
                }
                for (CategoryRow row : rowList) {
                    // Copies are added so the cached rows in sCategoryRowTable and sCategoryIndex
                    // stay in the cached tree and can be reused by the next reset.
                    CategoryRow newRow = row.deepCopy();
                    // For search matches, the product short name is shown after every category
                    // except those of "matlab".
                    newRow.setShowProductSuffix(!"matlab".equals(newRow.getProductName()));
                    addRow(newRow);
                }
            }
        }
    }

    /**
     * Recursively creates category rows as children of parent rows.
     * @param categories    The categories to process.
     * @param parent        The parent row.
     */
    private void createRows(DefaultMutableTreeNode categories, final Row parent, String product) {
        for (int i = 0; i < categories.getChildCount(); i++) {
            DefaultMutableTreeNode category = (DefaultMutableTreeNode) categories.getChildAt(i);

            // If this node is a folder, build child rows.
            if (category.getAllowsChildren() && category.getChildCount() > 0) {
                CategoryRow categoryRow = new CategoryRow((String) category.getUserObject(), product);
                addRow(parent, categoryRow);
                // add category row as an indexable string
                sCategoryIndex.addIndexRow(categoryRow);
                createRows(category, categoryRow, product);
            }

            // If this is a function leaf, add a function row.
            else if (!category.getAllowsChildren()) {
                // Every leaf node is expected to be a FunctionItem; any other leaf throws
                // ClassCastException.
                FunctionCategoryXMLParser.FunctionItem functionNode = (FunctionCategoryXMLParser.FunctionItem) category;
                String function = functionNode.toString();
                // Leaves without a name are skipped.
                if (function != null) {
                    addRow(parent, new FunctionRow(new BrowseSearchResult(function, product, functionNode.getRefPagePath()), functionNode.getH1Line()));
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////
    // TreeTableModel implementation methods:
    ////////////////////////////////////////////////////////////

    /**
     * Returns the number of columns in the function table.
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * All cells in the function table are read-only.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Columns of the function table have no name.
     */
    public String getColumnName(int column) {
        // leave these columns unnamed
        return "";
    }
    
    /**
     * special, per-product category rows that the FunctionBrowser knows about
     */
    static class CategoryRow extends DefaultExpandableRow {
        
        /**
         * The category title for this row.
         */
        public String fCatagory = null;
        
        /**
         * The product that this category map to 
         */
        private String fProduct = "";
        
        /**
         * Controls if we display the product suffix or not
         */
        private boolean fShowProductSuffix = false;

        /**
         * Construct a row for the supplied string.
         *
         * @param catagory  Category associated with this row
         */
        public CategoryRow(String catagory) {
            this.fCatagory = catagory;
        }
        
        /**
         * Construct a row for the supplied string and product.
         */
        public CategoryRow(String catagory, String product) {
            this(catagory);
            this.fProduct = product;
        }
        
        void setShowProductSuffix(boolean newShowProductSuffix) {
            fShowProductSuffix = newShowProductSuffix;
        }
        
        /**
         * return the category title for this row
         */
        String getCategoryName() {
            return fCatagory;
        }

        /**
         * Return the product name for this row 
         */
        String getProductName() {
            return fProduct;
        }

        /**
         * Override to return the class for string contents in this row.
         *
         * @param column    The index of the column whose cell class is to be returned
         *
         * @return  Returns the class that represents strings.
         */
        public Class getCellClassAt(int column) {
            return String.class;
        }

        /**
         * Method to return the value of the cell specified by <coode>column</code>.
         *
         * @param column    The index of the column whose value is to be returned.
         *
         * @return  The category string if <coode>column</code> is 0, empty string otherwise
         */
        public Object getValueAt(int column) {
            if (column == 0) {
                // For category "Graphics" and product "abc", column 0 reads "Graphics (abc)".
                if (fShowProductSuffix && fProduct != null && fProduct.length() > 0) {
                    return fCatagory + " (" +fProduct + ")";
                }
                return fCatagory;
            }
            return "";
        }
        
        /**
         * create a deep copy of this row.
         */
        public CategoryRow deepCopy() {
            CategoryRow copy = new CategoryRow(fCatagory, fProduct);
            copy.fShowProductSuffix = fShowProductSuffix;
            // A child CategoryRow whose getChildren() is null is not copied. Function rows are
            // always copied.
            if (!hasChildren())
                return copy;
            for (Object child : getChildren()) {
                if (child instanceof CategoryRow) {
                    if (((CategoryRow) child).getChildren() != null) {
                        copy.addChild(((CategoryRow) child).deepCopy());
                    }
                } else if (child instanceof FunctionRow) {
                    copy.addChild(((FunctionRow) child).deepCopy());
                }
            }
            return copy;
        }
    }

    /**
     * information about a specific function
     */
    static class FunctionRow extends DefaultExpandableRow {

        /**
         * The search result for the function in this row.
         */
        public FunctionSearchResult fFunctionResult = null;

        /**
         * Description for the selected function.
         */
        public String fH1Line = null;

        /**
         * Standard constructor for a FunctionRow.
         *
         * @param functionResult  Value to be returned for column zero.
         * @param functionBrief   Value to be returned for column one.
         */
        public FunctionRow(BrowseSearchResult functionResult, String functionBrief) {
            this.fFunctionResult = functionResult;
            this.fH1Line = functionBrief;
            // Function rows are leaves and show no expand control.
            setExpandable(false);
        }

        /**
         * Override to return the class type for the contents of this row.
         *
         * @param column    The index of the column whose cell class is to be returned.
         *
         * @return  Returns <coode>String.class</code> by default.
         */
        public Class getCellClassAt(int column) {
            return String.class;
        }

        public FunctionSearchResult getSearchResult() {
            return fFunctionResult;
        }

        public String getH1Line() {
            return fH1Line;
        }

        /**
         * This method gets the value of the specified column.
         *
         * @param column    The index of the column whose value is to be returned
         *                  (0 for value and 1 for description).
         *
         * @return  Returns the corresponding string.
         */
        public Object getValueAt(int column) {
            if (column == 0) {
                return fFunctionResult;
            }
            return fH1Line;
        }

        @Override
        public boolean hasChildren() {
            return false;
        }

        /**
         * create a deep copy of this row.
         */
        public FunctionRow deepCopy() {
            // Only rows built from a BrowseSearchResult can be copied. FunctionSearchResultRow
            // passes null here.
            assert fFunctionResult instanceof BrowseSearchResult;

            BrowseSearchResult searchResult = ((BrowseSearchResult) fFunctionResult).deepCopy();
            return new FunctionRow(searchResult, fH1Line);
        }
    }

    static class HeaderRow extends DefaultExpandableRow {

        /**
         * The text for the heading
         */
        public String fHeading = null;

        /**
         * The text for column 2 for this row.
         */
        public String fAction;

        /**
         * Standard constructor for a HeaderRow.
         *
         * @param category  String to be returned for column 0
         * @param action    String to be returned for column 1
         */
        public HeaderRow(String category, String action) {
            this.fHeading = category;
            this.fAction = action;
        }

        /**
         * Override to return the class type for the contents of this row.
         *
         * @param column    The index of the column whose cell class is to be returned.
         *
         * @return  Returns <coode>String.class</code> for both columns.
         */
        public Class getCellClassAt(int column) {
            return String.class;
        }

        /**
         * This method gets the value of the specified column.
         *
         * @param column    The index of the column whose value is to be returned
         *                  (0 for heading and 1 for action).
         *
         * @return  Returns the corresponding string.
         */
        public Object getValueAt(int column) {
            if (column == 0) {
                return fHeading;
            }
            return fAction;
        }
    }
    
    static class FunctionSearchResultRow extends FunctionRow {
        
        private SearchResults fSearchResults;
        private int fRowOffset;
        
        public FunctionSearchResultRow(SearchResults results, int row) {
            // Both fields are left null, and values are read lazily from results by index. For
            // that reason, getSearchResult, getH1Line and getValueAt are all overridden.
            super(null, null);
            fSearchResults = results;
            fRowOffset = row;
        }
        
        @Override
        public FunctionSearchResult getSearchResult() {
            // A new wrapper is built on every call, so two calls never return the same object.
            return new DocSearchResultWrapper((DocSearchResult) fSearchResults.getResult(fRowOffset));
        }
        
        public DocSearchResult getDocSearchResult() {
            return (DocSearchResult) fSearchResults.getResult(fRowOffset);
        }
        
        @Override
        public Class getCellClassAt(int column) {
            return String.class;
        }
        
        @Override
        public String getH1Line() {
            String h1Line = ((DocSearchResult) fSearchResults.getResult(fRowOffset)).getRefPageSummary();
            // A missing summary is shown as an empty description.
            return h1Line == null ? "" : h1Line;
        }

        @Override
        public Object getValueAt(int column) {
            DocSearchResultWrapper searchResult =
                new DocSearchResultWrapper((DocSearchResult) fSearchResults.getResult(fRowOffset));
            // Every read of a row whose result has no function name queues a removal. The removal
            // runs later on the event thread, so the tree does not change while the table is still
            // reading values. The same row can queue several removals.
            if (searchResult.getRefPageFunction() == null) {
                // results without a function name are removed from the table
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The parent is null once the row has been removed, either by an earlier
                        // queued removal or by reset.
                        if (getParent() != null)
                            getParent().removeChild(FunctionSearchResultRow.this);
                    }
                });
            }
            if (column == 0) {
                return searchResult;
            }
            return getH1Line();
        }
    }
    
    interface FunctionSearchResult extends SearchResult {

        public String getProduct();

        public String getTitle();

        public String getRefPageFunction();

        public DocSearchResult getDocSearchResult();

        public String getFullUrl();
    }
    
    private static class BrowseSearchResult implements FunctionSearchResult {
        
        private String iName;
        private String iPath;
        
        // default to matlab
        private String iProduct = "matlab";

        public BrowseSearchResult(String name, String product, String path) {
            iName = name;
            iPath = path;
            iProduct = product;
        }

        public String getProduct() {
            return iProduct;
        }

        public String getTitle() {
            return iName;
        }

        public String getRefPageFunction() {
            return iName;
        }

        public String getFullUrl() {
            HelpInfoItem item = HelpInfo.getHelpInfoItemByShortName(iProduct);
            // The product's URL prefix and the ref page path are joined, then passed through
            // localization.
            return HelpUtils.getLocalizedFilename(item.getUrlPrefix() + iPath);
        }

        public DocSearchResult getDocSearchResult() {
            return null;
        }
        
        /**
         * create a deep copy of this.
         */
        public BrowseSearchResult deepCopy() {
            return new BrowseSearchResult(iName, iProduct, iPath);
        }
        
        public String toString() {
            return iName;
        }
    }
    
    private static class DocSearchResultWrapper implements FunctionSearchResult {
        
        private DocSearchResult fDocSearchResult;

        public DocSearchResultWrapper(DocSearchResult docSearchResult) {
            fDocSearchResult = docSearchResult;
        }

        public String getProduct() {
            // The product name is converted to a short name so it matches the short names used by
            // HelpInfoItem and isSelectedProduct.
            return HelpInfo.getProductShortName(fDocSearchResult.getProduct());
        }

        public String getTitle() {
            return fDocSearchResult.getTitle();
        }

        public String getRefPageFunction() {
            String function = fDocSearchResult.getRefPageFunction();
            if (function == null) {
                // Ignore matches that are categories
                function = fDocSearchResult.getTitle();
                // With no ref-page function, the title is used only if it is a single identifier:
                // a letter followed by letters or digits. "plot3" passes; "2-D Plots" returns
                // null, and that row is then removed.
                if (!function.matches("^[a-zA-Z][a-zA-Z0-9]*")) return null;
            } else if (function.matches(".*\\(.*\\)")) {
                // strip away any notation that is part of the method signature (not our display text)
                function = function.replaceAll("\\(.*\\)", "").trim();
            }
            return function;
        }

        public String getRefPageSummary() {
            return fDocSearchResult.getRefPageSummary();
        }

        public DocSearchResult getDocSearchResult() {
            return fDocSearchResult;
        }

        public String getFullUrl() {
            return fDocSearchResult.getFullUrl();
        }
    }


    static class CategoryIndex extends TreeMap<String, CategoryRow[]> {

        public CategoryIndex() {
            super();
        }

        /**
         * Create individual index entries for the given row
         *
         * @param indexRow row to add to the index
         */
        void addIndexRow(final CategoryRow indexRow) {
            // The name is split on single spaces, and empty pieces from repeated spaces are
            // skipped. "Graphics and Plots" creates entries under "graphics", "and" and "plots",
            // all pointing to the same row.
            String[] terms = indexRow.getCategoryName().toLowerCase().split(" ");
            for (String term : terms) {
                term = term.trim();
                if (term.length() > 0) {
                    CategoryRow[] rows = get(term.trim());
                    if (rows == null) {
                        put(term.trim(), new CategoryRow[]{indexRow});
                    } else {
                        // The array grows by one slot for each insert, which keeps insertion
                        // order. A word repeated in one name adds the row twice under that key.
                        CategoryRow[] newRows = new CategoryRow[rows.length + 1];
                        System.arraycopy(rows, 0, newRows, 0, rows.length);
                        newRows[newRows.length - 1] = indexRow;
                        put(term.trim(), newRows);
                    }
                }
            }
        }

        public Comparator<String> comparator() {
            return String.CASE_INSENSITIVE_ORDER;
        }

        private static ArrayList<CategoryRow> intersect(final ArrayList<CategoryRow> oldRows, final ArrayList<CategoryRow> newRows) {
            ArrayList<CategoryRow> intersection = new ArrayList<CategoryRow>();
            // A null on either side gives an empty list, never null. The caller treats empty and
            // null results the same way.
            if (newRows == null || oldRows == null) {
                return intersection;
            }
            for (CategoryRow row : newRows) {
                if (oldRows.contains(row)) {
                    intersection.add(row);
                }
            }
            return intersection;
        }

        private static ArrayList<CategoryRow> selectMatchingRows(final Collection<CategoryRow[]> rowArrays,
                                                                          HelpInfoItem[] selectedHelpInfoItems) {
            if (rowArrays == null)
                return null;
            ArrayList<CategoryRow> rows = new ArrayList<CategoryRow>();
            Map<String, ArrayList<String>> productRows = new HashMap<String, ArrayList<String>>();
            // Rows are kept in submap key order, with one row per (product, category name) pair;
            // the first row seen wins. A row indexed under both "plot" and "plots" is added once.
            // Two different rows with the same name in the same product keep only the first.
            for (CategoryRow[] rowArray : rowArrays) {
                if (rowArray != null) {
                    for (CategoryRow row : rowArray) {
                        if (isSelectedProduct(row.fProduct, selectedHelpInfoItems)) {
                            if (productRows.containsKey(row.fProduct)) {
                                if (!productRows.get(row.fProduct).contains(row.getCategoryName())) {
                                    productRows.get(row.fProduct).add(row.getCategoryName());
                                    rows.add(row);
                                }
                            } else {
                                ArrayList<String> aRow = new ArrayList<String>();
                                aRow.add(row.getCategoryName());
                                productRows.put(row.fProduct, aRow);
                                rows.add(row);
                            }
                        }
                    }
                }
            }
            return rows;
        }
        
        private static ArrayList<CategoryRow> selectMatchingRows(final CategoryRow[] rowArray,
                                                                 HelpInfoItem[] selectedHelpInfoItems) {
            // return any rows matching the install products or installed Help Info items
            if (rowArray == null)
                return null;
            ArrayList<CategoryRow> rows = new ArrayList<CategoryRow>();
            for (CategoryRow row : rowArray) {
                if (isSelectedProduct(row.fProduct, selectedHelpInfoItems)) {
                    rows.add(row);
                }
            }
            return rows;
        }

        CategoryRow[] findMatchingRows(String helpPanelTitle, HelpInfoItem[] selectedProducts) {
            String[] terms = helpPanelTitle.toLowerCase().trim().split(" ");
            if (terms == null || terms.length == 0) {
                return null;
            }

            ArrayList<CategoryRow> productsMatchingRows = null;
            if (terms.length == 1) {
                if (terms[0].length() >= 2) {
                    // Each single-term search is a prefix search. The range runs from the term up
                    // to, but not including, the term plus "z". For "plo", keys such as "plot" and
                    // "plots" fall in the range. Keys are lowercased in addIndexRow.
                    SortedMap<String, CategoryRow[]> rowSubMap = this.subMap(terms[0], terms[0] + "z");
                    if (rowSubMap != null && rowSubMap.size() > 0) {
                        productsMatchingRows = selectMatchingRows(rowSubMap.values(), selectedProducts);
                    }
                    return productsMatchingRows == null ? null : productsMatchingRows.toArray(new CategoryRow[0]);
                } else {
                    return null;
                }
            }
            else {
                // Multi-term searches match whole terms, not prefixes, and a row must match every
                // term of two or more characters. Shorter terms are ignored. If no term qualifies,
                // the result is null.
                for (String term : terms) {
                    if (term.length() >= 2) {
                        if (productsMatchingRows == null) {
                            // If the first qualifying term is not indexed, the search ends with
                            // null. A later term that is not indexed turns the result into an
                            // empty list instead.
                            productsMatchingRows = selectMatchingRows(this.get(term), selectedProducts);
                        } else {
                            productsMatchingRows = intersect(productsMatchingRows, selectMatchingRows(this.get(term), selectedProducts));
                        }
                        if (productsMatchingRows == null) {
                            return null;
                        }
                    }
                }
                return productsMatchingRows == null ? null : productsMatchingRows.toArray(new CategoryRow[0]);
            }
        }
    }

    /**
     * True when any row in the list is a strict ancestor of parent.
     */
    private static boolean isChildOf(CategoryRow parent, List<CategoryRow> category) {
        for (CategoryRow row : category) {
            if (isChildOf(parent, row)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when category is a strict ancestor of parent; the row itself does not
     * count. The walk stops with false at the first ancestor that is not a CategoryRow.
     */
    private static boolean isChildOf(CategoryRow parent, CategoryRow category) {
        CategoryRow nextParent = parent;
        while (nextParent.getParent() != null) {
            if (nextParent.getParent() instanceof CategoryRow) {
                nextParent = (CategoryRow) nextParent.getParent();
                if (nextParent == category)
                    return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Short names are compared exactly and case-sensitively.
     */
    private static boolean isSelectedProduct(String currentProduct, HelpInfoItem[] selectedHelpInfoItems){
        for (HelpInfoItem helpItem : selectedHelpInfoItems) {
            if (helpItem.getShortName().equals(currentProduct)) {
                return true;
            }
        }
        return false;
    }
    
    void maybeSetEmptyMessage() {
        // The message is shown only when the model has no rows. Setting the flag then keeps later
        // searches from adding a header above it.
        if (getRowCount() > 0) return;
        // otherwise no search results
        addRow(
                new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(key + "NoResults") + "</b></FONT></html>", ""));
        fSearchResultsAdded = true;
    }

    void setEmptyNoWildcardMessage() {
        // The message is shown at most once per reset, and never after search results or another
        // message.
        if (fSearchResultsAdded) return;
        addRow(
                new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(key + "NoWildcard") + "</b></FONT></html>", ""));
        fSearchResultsAdded = true;
    }

    void setPendingMessage() {
        // The pending row is reused. Removing it before adding it again keeps exactly one copy,
        // placed at the end.
        if (fPendingSearchRow == null) {
            fPendingSearchRow = new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(key + "Searching") + "</b></FONT></html>", "");
        } else {
            removeRow(fPendingSearchRow); // remove row if already in model
        }
        addRow(fPendingSearchRow);
    }

    void clearPendingMessage() {
        if (fPendingSearchRow != null) {
            removeRow(fPendingSearchRow);
        }
        // A null value marks the search as complete for isSearchComplete.
        fPendingSearchRow = null;
    }    
}
