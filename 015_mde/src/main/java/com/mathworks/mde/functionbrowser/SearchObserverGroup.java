package com.mathworks.mde.functionbrowser;

import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.search.SearchException;

/**
 * The observers of the steps of one search. Once the group is cancelled, because a newer search has
 * started, the results and failures of its steps no longer reach their observers.
 */
class SearchObserverGroup
{
    private volatile boolean fCancelled = false;

    CancellableSearchObserver addObserver(SearchCompletionObserver<DocSearchResult> observer)
    {
        return new CancellableSearchObserver(observer);
    }

    void cancel()
    {
        fCancelled = true;
    }

    boolean isCancelled()
    {
        return fCancelled;
    }

    /**
     * Hands the step's outcome on to its observer while the group is not cancelled.
     */
    class CancellableSearchObserver implements SearchCompletionObserver<DocSearchResult>
    {
        private final SearchCompletionObserver<DocSearchResult> fObserver;

        private CancellableSearchObserver(SearchCompletionObserver<DocSearchResult> observer)
        {
            fObserver = observer;
        }

        public void searchComplete(SearchResults<DocSearchResult> results)
        {
            if (!fCancelled)
            {
                fObserver.searchComplete(results);
            }
        }

        public void searchFailed(SearchException exception)
        {
            if (!fCancelled)
            {
                fObserver.searchFailed(exception);
            }
        }
    }
}
