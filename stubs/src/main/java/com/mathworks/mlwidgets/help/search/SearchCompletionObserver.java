// Stand-in for the maker's help search: told the results of a search, or why it failed.
package com.mathworks.mlwidgets.help.search;

import com.mathworks.search.SearchException;

public interface SearchCompletionObserver<T> {
    void searchComplete(SearchResults<T> results);

    void searchFailed(SearchException exception);
}
