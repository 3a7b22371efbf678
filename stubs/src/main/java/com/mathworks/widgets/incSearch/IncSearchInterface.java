// Stand-in for the maker's widget library IncSearchInterface: what an incremental search searches.
package com.mathworks.widgets.incSearch;

public interface IncSearchInterface {
    IncSearchData incSearch(String searchString, boolean newSearch);

    void endIncSearch();

    void endIncSearchMoveCaret();
}
