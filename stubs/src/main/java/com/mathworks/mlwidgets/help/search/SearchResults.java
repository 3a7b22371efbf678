// Stand-in for the maker's help search: the results of a search, best first.
package com.mathworks.mlwidgets.help.search;

public interface SearchResults<T> extends Iterable<T> {
    int getNumResults();

    T getResult(int index);
}
