package com.mathworks.mde.help.search;

/**
 * Sorts the results of a search into groups: it makes the group of a result and tells whether a
 * result belongs to a group.
 */
public interface ResultsGrouper {
    ResultsGroup createNewGroup(SearchResultsContainer container, HelpBrowserSearchResult result);

    boolean isInGroup(ResultsGroup group, HelpBrowserSearchResult result);
}
