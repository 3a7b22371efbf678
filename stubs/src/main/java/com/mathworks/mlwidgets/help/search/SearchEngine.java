// Stand-in for the maker's help search: searches, and tells the observer of the results, on a thread of its own.
package com.mathworks.mlwidgets.help.search;

public interface SearchEngine<T> {
    void search(SearchCriteria criteria, SearchCompletionObserver<T> observer);
}
