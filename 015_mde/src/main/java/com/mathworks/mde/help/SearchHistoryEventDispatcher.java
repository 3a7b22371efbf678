/*
 * Broadcasts search-history changes (added, cleared, maximum size changed) to registered listeners
 * on the Swing event thread, and caches whether the history is empty. One shared instance is
 * created when the class loads and subscribes to the maximum-size preference. Its preference
 * listener rewrites out-of-range sizes and otherwise reports a size change, plus a clear when the
 * size is 0. The empty flag stays unset until the first add or clear event.
 */
package com.mathworks.mde.help;

import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

public class SearchHistoryEventDispatcher {
    public enum SearchHistoryEvent {
        SEARCH_HISTORY_ADDED, SEARCH_HISTORY_CLEARED, SEARCH_HISTORY_SIZE_CHANGED
    }

    private static SearchHistoryEventDispatcher sSearchHistoryEventDispatcher = new SearchHistoryEventDispatcher();
    private Set<SearchHistoryListener> fSearchHistoryListeners = Collections.synchronizedSet(new HashSet<SearchHistoryListener>());

    /**
     * Null means no add or clear event has been seen yet, so isHistoryEmpty asks
     * HelpBrowserStateManager instead.
     */
    private Boolean fIsSearchHistoryEmpty = null;

    private SearchHistoryEventDispatcher() {
        Prefs.addListener(new SearchHistoryPrefsListener(), "HelpSearchHistoryMaximumSize");
    }

    public static SearchHistoryEventDispatcher getInstance() {
        return sSearchHistoryEventDispatcher;
    }

    void addSearchHistoryListener(final SearchHistoryListener aListenerToAdd) {
        Validate.notNull(aListenerToAdd, "Search History Listeners may not be null.");

        fSearchHistoryListeners.add(aListenerToAdd);
    }

    public void removeSearchHistoryListener(final SearchHistoryListener aListenerToRemove) {
        fSearchHistoryListeners.remove(aListenerToRemove);
    }

    void searchHistoryCleared() {
        dispatchSearchHistoryEvent(SearchHistoryEvent.SEARCH_HISTORY_CLEARED);
    }

    void searchHistoryAdded() {
        dispatchSearchHistoryEvent(SearchHistoryEvent.SEARCH_HISTORY_ADDED);
    }

    void searchHistorySizeChanged() {
        dispatchSearchHistoryEvent(SearchHistoryEvent.SEARCH_HISTORY_SIZE_CHANGED);
    }

    boolean isHistoryEmpty() {
        return fIsSearchHistoryEmpty != null ? fIsSearchHistoryEmpty.booleanValue() : HelpBrowserStateManager.getInstance().isSearchHistoryEmpty();
    }

    private void dispatchSearchHistoryEvent(final SearchHistoryEvent aEvent) {
        switch (aEvent) {
        case SEARCH_HISTORY_ADDED:
            fIsSearchHistoryEmpty = Boolean.valueOf(false);
            break;

        case SEARCH_HISTORY_CLEARED:
            fIsSearchHistoryEmpty = Boolean.valueOf(true);
            break;

        // SEARCH_HISTORY_SIZE_CHANGED leaves the cached empty flag unchanged.
        default:
            break;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                // Iterating over a copy lets listeners add or remove themselves during delivery
                // without modifying the set being walked.
                for (final SearchHistoryListener listener : new ArrayList<SearchHistoryListener>(fSearchHistoryListeners)) {
                    listener.searchHistoryChanged(aEvent);
                }
            }
        };
        // Off the event thread, delivery is queued with invokeLater, so listeners may not have run
        // when the dispatch call returns.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    private class SearchHistoryPrefsListener implements PrefListener {
        public void prefChanged(final PrefEvent evt) {
            // For example, -5 is rewritten to 0 and 20000 to 10000; these branches dispatch
            // nothing themselves, and only an in-range value reaches the events.
            if (HelpBrowserPrefs.getSearchHistoryMaximumSize() < 0) {
                HelpBrowserPrefs.setSearchHistoryMaximumSize(0);
            } else if (HelpBrowserPrefs.getSearchHistoryMaximumSize() > 10000) {
                HelpBrowserPrefs.setSearchHistoryMaximumSize(10000);
            } else {
                searchHistorySizeChanged();

                // A maximum size of 0 keeps no history, so a CLEARED event follows SIZE_CHANGED
                // and sets the empty flag to true.
                if (HelpBrowserPrefs.getSearchHistoryMaximumSize() == 0) {
                    searchHistoryCleared();
                }
            }

        }
    }
}
