/*
 * Lists the columns of the search results header, each with a localized title or an icon, an
 * optional grouper, and whether it sorts descending by default. getDisplayForColumn sorts the
 * container with the column's comparator. With no grouper it returns a flat list display; with a
 * grouper it groups the results and returns a grouped display. PRODUCT orders results by the
 * installed-product order, TYPE by the natural order of ResultType, and RELEVANCE passes a null
 * comparator. The groupers create one group per distinct product name or type display name and
 * test membership by comparing names.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.ClassicHelpDataAccessor;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.ResultType;
import com.mathworks.mlwidgets.help.search.SearchCriteria;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public enum SearchPanelHeaderColumn {
    /**
     * TYPE and PRODUCT group their results; RELEVANCE has no grouper, so it shows a flat list, and
     * it is the only one descending by default.
     */
    TYPE(HelpUtils.getLocalizedString("searchfilelist.type"), new TypeGrouper(), false),
    RELEVANCE(HelpUtils.getLocalizedString("searchfilelist.relevance"), null, true),
    PRODUCT(HelpUtils.getLocalizedString("searchfilelist.product"), new ProductGrouper(), false);

    private String fText;
    private Icon fIcon;
    private ResultsGrouper fGrouper;
    private boolean fDescendingByDefault;

    SearchPanelHeaderColumn(String text, ResultsGrouper grouper, boolean descendingByDefault) {
        fText = text;
        fGrouper = grouper;
        fDescendingByDefault = descendingByDefault;
    }

    /**
     * Leaves fText null, which makes SortHeaderRenderer show the icon instead of text and fix the
     * column width.
     */
    SearchPanelHeaderColumn(Icon icon, ResultsGrouper grouper, boolean descendingByDefault) {
        fIcon = icon;
        fGrouper = grouper;
        fDescendingByDefault = descendingByDefault;
    }

    String getText() {
        return fText;
    }
    
    Icon getIcon() {
        return fIcon;
    }

    SearchResultsDisplay getDisplayForColumn(SearchCriteria searchCriteria,
        SearchResultsContainer container, HelpPageDisplayHandler helpPageHandler) {
        // Of the constants here, only RELEVANCE has a null grouper.
        if (fGrouper == null) {
            container.sort(this.getComparator(), false);
            return new SearchResultsListDisplay(searchCriteria, container, helpPageHandler);
        } else {
            container.sortAndGroup(this.getComparator(), false, fGrouper);
            return new SearchResultsGroupDisplay(searchCriteria, container, helpPageHandler);
        }
    }

    boolean isDescendingByDefault() {
        return fDescendingByDefault;
    }

    /**
     * True when the chosen direction differs from the default; for example TYPE with
     * descending=true gives true, and RELEVANCE with descending=true gives false.
     */
    boolean isReversed(boolean descending) {
        return descending != fDescendingByDefault;
    }

    public ResultsGrouper getGrouper() {
        return fGrouper;
    }

    /**
     * Returns a new comparator on each call, so the PRODUCT comparator reads the installed-product
     * list again every time.
     */
    public Comparator<HelpBrowserSearchResult> getComparator() {
        switch (this) {
            case PRODUCT: return new MatlabeticalProductComparator();
            case TYPE: return new Comparator<HelpBrowserSearchResult>() {
                public int compare(HelpBrowserSearchResult l, HelpBrowserSearchResult r) {
                    return l.getType().compareTo(r.getType());
                }
            };
            case RELEVANCE:
            // RELEVANCE, and any other case, gives null, which is passed on to the container's
            // sort as is.
            default: return null;
        }
    }

    private static class MatlabeticalProductComparator implements Comparator<HelpBrowserSearchResult> {
        /**
         * Maps each product name to its index in the installed-product help list; if a name
         * appears twice, its last index wins.
         */
        private Map<String, Integer> iProductsInMatlabeticalOrder = new HashMap<String, Integer>();

        private MatlabeticalProductComparator() {
            HelpInfoItem[] helpInfoItems = ClassicHelpDataAccessor.getInstalledProductHelpInfo();
            for (int i = 0; i < helpInfoItems.length; i++) {
                iProductsInMatlabeticalOrder.put(helpInfoItems[i].getProductName(), i);
            }
        }

        public int compare(HelpBrowserSearchResult l, HelpBrowserSearchResult r) {
            String lProduct = l.getProductName();
            String rProduct = r.getProductName();
            Integer lIndex = iProductsInMatlabeticalOrder.get(lProduct);
            Integer rIndex = iProductsInMatlabeticalOrder.get(rProduct);
            // Known products compare by index, so indices 2 and 5 give a negative result; a known
            // product comes before an unknown one; two unknown products compare by name as
            // strings.
            if (lIndex != null && rIndex != null)
                return lIndex.compareTo(rIndex);
            else if (lIndex != null)
                return -1;
            else if (rIndex != null)
                return 1;
            else
                return lProduct.compareTo(rProduct);
        }
    }
    
    /**
     * Groups results by the display name of their type, with the icon for that type on each group.
     */
    private static class TypeGrouper implements ResultsGrouper {
        public ResultsGroup createNewGroup(SearchResultsContainer container, HelpBrowserSearchResult result) {
            ResultType type = result.getType();
            return new ResultsGroup(container, type.getDisplayName(),
                SearchIconUtils.getIconForResultType(type));
        }

        public boolean isInGroup(ResultsGroup group, HelpBrowserSearchResult searchResult) {
            return group.getName().equals(searchResult.getType().getDisplayName());
        }
    }

    /**
     * Groups results by product name, and its groups have no icon.
     */
    private static class ProductGrouper implements ResultsGrouper {
        public ResultsGroup createNewGroup(SearchResultsContainer container, HelpBrowserSearchResult result) {
            return new ResultsGroup(container, result.getProductName(), null);
        }

        public boolean isInGroup(ResultsGroup group, HelpBrowserSearchResult searchResult) {
            return group.getName().equals(searchResult.getProductName());
        }
    }
}
