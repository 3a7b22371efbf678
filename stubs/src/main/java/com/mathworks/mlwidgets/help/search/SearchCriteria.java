// Stand-in for the maker's help search: what to search for: a query, and which products (by name, or those
// the help preferences' product filter selects).
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchExpression;

public class SearchCriteria {
    private final SearchExpression fExpression;
    private String[] fProducts;
    private boolean fUseProductFilter;

    public SearchCriteria(SearchExpression expression) {
        fExpression = expression;
    }

    public SearchExpression getExpression() {
        return fExpression;
    }

    public void setProducts(String[] products) {
        fProducts = products == null ? null : products.clone();
    }

    public void setUseProductFilter(boolean useProductFilter) {
        fUseProductFilter = useProductFilter;
    }

    /** Whether the search may look into the pages of the product (by its name). */
    boolean includesProduct(String product) {
        if (fProducts != null && !java.util.Arrays.asList(fProducts).contains(product)) {
            return false;
        }
        return !fUseProductFilter || com.mathworks.mlwidgets.help.HelpInfo.shouldShowProduct(product);
    }
}
