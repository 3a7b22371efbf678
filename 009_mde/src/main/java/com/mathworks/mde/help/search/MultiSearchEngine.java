/*
 * Each search call fans out to the doc and demo engines, with its own ResultsCollector expecting
 * two answers. The collector forwards the first failure and drops later results. After both
 * engines succeed, it hands the parent observer one MultiSearchResults. That object keeps one
 * queue per non-empty engine result set and merges the queues lazily. Asking for index i pulls the
 * best current head among the queues until i+1 results are merged, and the total is capped by the
 * max-results preference.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DemoSearchResult;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchEngine;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.search.SearchException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This abstracts away the individual doc and demo search engines for use by the
 * Help Browser.  It runs both searches and then combines the
 * results into one collection.
 */
public class MultiSearchEngine implements SearchEngine<RankedSearchResult> {
    /**
     * Null unless set through the private constructor; when null, the shared engine instances are
     * used.
     */
    private SearchEngine<DocSearchResult> fDocEngine;
    private SearchEngine<DemoSearchResult> fDemoEngine;

    MultiSearchEngine() {}

    /**
     * Constructor allowing the doc and demo engines to be supplied.
     */
    private MultiSearchEngine(SearchEngine<DocSearchResult> theDocEngine,
                              SearchEngine<DemoSearchResult> theDemoEngine) {
        fDocEngine = theDocEngine;
        fDemoEngine = theDemoEngine;
    }

    public void search(SearchCriteria theCriteria,
                       SearchCompletionObserver<RankedSearchResult> theObserver) {
        // A fresh collector per call keeps separate searches apart; the 2 matches the two engine
        // searches started below.
        final ResultsCollector collector = new ResultsCollector(theObserver, 2);

        getDocSearchEngine().search(theCriteria, new SearchCompletionObserver<DocSearchResult>() {
            public void searchComplete(SearchResults<DocSearchResult> theSearchResults) {
                collector.addResults(theSearchResults);
            }

            public void searchFailed(SearchException theError) {
                // A failure from either engine is reported to the observer once, and results from
                // the other engine are then ignored.
                collector.markFailure(theError);
            }
        });
        getDemoSearchEngine().search(theCriteria, new SearchCompletionObserver<DemoSearchResult>() {
            public void searchComplete(SearchResults<DemoSearchResult> theSearchResults) {
                collector.addResults(theSearchResults);
            }

            public void searchFailed(SearchException theError) {
                collector.markFailure(theError);
            }
        });
    }

    private SearchEngine<DocSearchResult> getDocSearchEngine() {
        return fDocEngine == null
            ? DocSearchEngine.getInstance() : fDocEngine;
    }

    private SearchEngine<DemoSearchResult> getDemoSearchEngine() {
        return fDemoEngine == null
            ? DemoSearchEngine.getInstance() : fDemoEngine;
    }

    private static int getMaxResults() {
        return HelpBrowserSearchPrefs.getMaxSearchResults();
    }

    /**
     * This class expects to receive search result collections in the order they are found.
     * As soon as the expected number have been received it accumulates them into a single
     * result set and sends it to the parent {@link SearchCompletionObserver} provided upon
     * creation.
     */
    private static class ResultsCollector {
        private int iNumExpected;
        private MultiSearchResults iMultiResults = new MultiSearchResults();
        private int iNumCompleted = 0;
        private SearchCompletionObserver<RankedSearchResult> iParentObserver;
        private boolean iFailed = false;

        private ResultsCollector(SearchCompletionObserver<RankedSearchResult> theParentObserver,
                                 int theNumExpected) {
            iNumExpected = theNumExpected;
            iParentObserver = theParentObserver;
        }

        private synchronized void markFailure(SearchException theError) {
            if (!iFailed) {
                iFailed = true;
                iParentObserver.searchFailed(theError);
            }
        }

        private synchronized void addResults(SearchResults<? extends RankedSearchResult> theResults) {
            // After a failure, results are dropped and the count never reaches the expected
            // number, so searchComplete is not sent.
            if (!iFailed) {
                iMultiResults.addResults(theResults);
                incrementCompletedSearches();
            }
        }

        private synchronized void incrementCompletedSearches() {
            iNumCompleted++;
            // Fires when the last expected search completes, while the collector's lock is held.
            if (iNumCompleted == iNumExpected) {
                iParentObserver.searchComplete(iMultiResults);
            }
        }
    }

    /**
     * This class is a SearchResults that combines results from multiple engines,
     * merging them in rank order as they are requested.
     */
    private static class MultiSearchResults implements SearchResults<RankedSearchResult> {
        private List<RankedSearchResult> iFoundResults = new ArrayList<RankedSearchResult>();
        private List<RankedResultQueue> iResultQueues = new ArrayList<RankedResultQueue>();
        private int iNumResults = 0;

        /**
         * Returns the result at the given index, merging results from the underlying
         * queues up to that index if they have not been merged yet.
         */
        public synchronized RankedSearchResult getResult(int theIndex) {
            // An index at or above the capped count returns null rather than throwing.
            if (theIndex < getNumResults()) {
                if (theIndex >= iFoundResults.size()) {
                    findResultsUpTo(theIndex);
                }
                return iFoundResults.get(theIndex);
            }
            return null;
        }

        public int getNumResults() {
            // The cap is read from the preference on each call; 800 combined results with the
            // default of 500 report 500.
            return Math.min(iNumResults, getMaxResults());
        }

        public Iterator<RankedSearchResult> iterator() {
            return new MultiSearchResultsIterator(this);
        }

        private synchronized void addResults(SearchResults<? extends RankedSearchResult> theResults) {
            // Empty result sets add no queue, so every queue starts with a current result.
            if (theResults.getNumResults() > 0) {
                iResultQueues.add(new RankedResultQueue(theResults.iterator()));
                iNumResults += theResults.getNumResults();
            }
        }

        private void findResultsUpTo(int theIndex) {
            // Merges only the missing results up to theIndex; with 3 merged and theIndex 7, five
            // more are pulled.
            int addlResults = Math.min(getNumResults(), theIndex + 1) - iFoundResults.size();
            for (int i = 0; i < addlResults; i++) {
                findNextResult();
            }
        }

        private void findNextResult() {
            RankedResultQueue next = null;
            for (RankedResultQueue queue : iResultQueues) {
                // Picks the queue whose current result compares smallest, which ranks first; on a
                // tie the earlier queue is kept.
                if (next == null || next.compareTo(queue) > 0) {
                    next = queue;
                }
            }
            if (next != null) {
                iFoundResults.add(next.getCurrentResult());
                // A queue is removed once its last result is taken, so an exhausted queue is never
                // compared or read.
                if (next.hasNext()) {
                    next.next();
                } else {
                    iResultQueues.remove(next);
                }
            }
        }
    }

    private static class RankedResultQueue implements Comparable<RankedResultQueue> {
        private RankedSearchResult iCurrentResult;
        private Iterator<? extends RankedSearchResult> iIterator;

        private RankedResultQueue(Iterator<? extends RankedSearchResult> theIterator) {
            iIterator = theIterator;
            // Keeps the head result so that comparisons can see the next item without consuming
            // it.
            if (iIterator.hasNext()) {
                iCurrentResult = theIterator.next();
            }
        }

        private RankedSearchResult getCurrentResult() {
            return iCurrentResult;
        }

        private void next() {
            iCurrentResult = iIterator.next();
        }

        private boolean hasNext() {
            return iIterator.hasNext();
        }

        public int compareTo(RankedResultQueue theOther) {
            return getCurrentResult().compareTo(theOther.getCurrentResult());
        }
    }

    private static class MultiSearchResultsIterator implements Iterator<RankedSearchResult> {
        private MultiSearchResults iResults;
        private int iNextIndex = 0;

        private MultiSearchResultsIterator(MultiSearchResults theResults) {
            iResults = theResults;
        }

        public boolean hasNext() {
            // Bounded by the capped count, so iteration stops at the preference limit.
            return iNextIndex < iResults.getNumResults();
        }

        public RankedSearchResult next() {
            if (hasNext()) {
                return iResults.getResult(iNextIndex++);
            }
            throw new NoSuchElementException();
        }

        public void remove() { }
    }

    public void cleanup() {
        //do nothing
    }
}
