/*
 * Keeps one shared dispatcher that tells registered search-history listeners when the history
 * gains entries, is cleared, or has its size limit changed. Each notice updates a cached
 * empty-or-not flag on the calling thread, then delivers the event to a snapshot of the listeners
 * on the Swing event thread. A nested preference listener watches the maximum-size preference and
 * turns changes to it into size-changed and, for a limit of zero, cleared events.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.Validate;

public class SearchHistoryEventDispatcher {

    public static enum SearchHistoryEvent { SEARCH_HISTORY_ADDED,
                                            SEARCH_HISTORY_CLEARED,
                                            SEARCH_HISTORY_SIZE_CHANGED }

    /**
     * Created eagerly when the class loads, so the constructor's preference listener is registered
     * once for the whole process.
     */
    private static SearchHistoryEventDispatcher sSearchHistoryEventDispatcher = new SearchHistoryEventDispatcher();
    /**
     * Listeners are kept in a hash set, so adding an equal listener twice has no effect.
     */
    private Set<SearchHistoryListener> fSearchHistoryListeners = Collections.synchronizedSet(new HashSet<SearchHistoryListener>());
    /**
     * Null until the first added or cleared event; after that it holds the last known state.
     */
    private Boolean fIsSearchHistoryEmpty = null;

    private SearchHistoryEventDispatcher() {
        HelpPrefs.addPrefsListeners(new SearchHistoryPrefsListener(), new String[]{SearchHistoryPrefsListener.HELP_HISTORY_SIZE_PREF});
    }

    public static SearchHistoryEventDispatcher getInstance() {
        return sSearchHistoryEventDispatcher;
    }

    void addSearchHistoryListener(SearchHistoryListener listener) {
        // Validate.notNull throws IllegalArgumentException for a null listener, so the set never
        // holds null.
        Validate.notNull(listener, 
                         "Search History Listeners may not be null."); //$NON-NLS-1$ 
        fSearchHistoryListeners.add(listener);
    }

    public void removeSearchHistoryListener(SearchHistoryListener listener) {
        fSearchHistoryListeners.remove(listener);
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
        // Before any added or cleared event the answer comes from the state manager; afterwards
        // only the cached flag is used.
        return fIsSearchHistoryEmpty != null ? fIsSearchHistoryEmpty : 
                                               HelpBrowserStateManager.getInstance().isSearchHistoryEmpty();
    }

    private void dispatchSearchHistoryEvent(final SearchHistoryEvent event) {
        // A size-changed event leaves the cached flag as it was.
        switch (event) {
            case SEARCH_HISTORY_ADDED:
                fIsSearchHistoryEmpty = false;
                break;
            case SEARCH_HISTORY_CLEARED:
                fIsSearchHistoryEmpty = true;
                break;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                // Copying into a list lets a listener add or remove listeners during delivery
                // without disturbing the loop.
                Iterator<SearchHistoryListener> i = new ArrayList<SearchHistoryListener>(fSearchHistoryListeners).iterator();
                while (i.hasNext()) {
                    i.next().searchHistoryChanged(event);
                }
            }
        };

        // On the event thread listeners run before this call returns; from any other thread they
        // run later.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    private class SearchHistoryPrefsListener implements PrefListener {

        private static final String HELP_HISTORY_SIZE_PREF = "HelpSearchHistoryMaximumSize"; //$NON-NLS-1$

        public void prefChanged(PrefEvent aEvent) {
            // An out-of-range value is written back clamped to 0 or 10000, and that branch
            // dispatches nothing itself.
            if (HelpBrowserPrefs.getSearchHistoryMaximumSize() < 0) {
                HelpBrowserPrefs.setSearchHistoryMaximumSize(0);
            }
            else if (HelpBrowserPrefs.getSearchHistoryMaximumSize() > 10000) {
                HelpBrowserPrefs.setSearchHistoryMaximumSize(10000);
            }
            else {
                searchHistorySizeChanged();
                // A limit of zero also counts as clearing the history.
                if (HelpBrowserPrefs.getSearchHistoryMaximumSize() == 0) {
                    searchHistoryCleared();
                }
            }
        }
    }
}
