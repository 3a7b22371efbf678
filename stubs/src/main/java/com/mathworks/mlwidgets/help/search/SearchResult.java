// Stand-in for the maker's help search: a search result, known by its title.
package com.mathworks.mlwidgets.help.search;

public interface SearchResult {
    String getTitle();
}
