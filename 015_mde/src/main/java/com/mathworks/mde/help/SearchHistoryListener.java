/*
 * Receives search-history events sent by SearchHistoryEventDispatcher on the Swing event thread.
 */
package com.mathworks.mde.help;

public interface SearchHistoryListener {
    public void searchHistoryChanged(final SearchHistoryEventDispatcher.SearchHistoryEvent histEvent);
}
