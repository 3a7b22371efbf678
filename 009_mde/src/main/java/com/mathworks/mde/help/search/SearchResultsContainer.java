/*
 * Wraps a SearchResults of ranked hits as a Swing ListModel and an Iterable of
 * HelpBrowserSearchResult, creating each wrapper lazily in a fixed-size array. The constructor
 * starts a background thread that runs finishPopulating to fill every entry. getIndexOf, sort,
 * grouping and iteration also call finishPopulating, which is synchronized and does its work once.
 * If every entry could be created, a second thread asks each result for its highlights, stopping
 * once cleanUp clears fInUse. Sorting reorders the wrapper array in place, grouping records
 * contiguous index runs of that order in ResultsGroup objects, and reverseSort flips the array and
 * the groups together.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mlwidgets.help.search.RankedSearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class SearchResultsContainer implements Iterable<HelpBrowserSearchResult>, ListModel {
    private final SearchResults<? extends RankedSearchResult> fRealResults;
    private final HelpBrowserSearchResult[] fWrappedResults;

    private final HighlightProvider fHighlightProvider;

    private final SearchResultExceptionHandler fHandler;

    private List<ResultsGroup> fGroups;

    private boolean fPopulationComplete = false;
    private boolean fInUse = true;

    public SearchResultsContainer(HighlightProvider aProvider, SearchResults<? extends RankedSearchResult> someResults) {
        this(aProvider, someResults, null);
    }

    public SearchResultsContainer(HighlightProvider aProvider, SearchResults<? extends RankedSearchResult> someResults, SearchResultExceptionHandler aHandler) {
        fRealResults = someResults;
        // The length is fixed by the result count; slots stay null until getElementAt builds them.
        fWrappedResults = new HelpBrowserSearchResult[fRealResults.getNumResults()];
        fHighlightProvider = aProvider;
        fHandler = aHandler;
        // Must come after the field assignments, because the populator thread reads all of them.
        populateResults();
    }

    private void populateResults() {
        new Thread(new Runnable() {
            public void run() {
                finishPopulating();
            }
        }, "SearchResultsContainer populator").start();
    }

    public int getSize() {
        return fWrappedResults.length;
    }

    public HelpBrowserSearchResult getElementAt(int anIndex) {
        // Wrappers are built on first request. If building one throws, the slot stays null, the
        // handler (if any) is told, null is returned, and the next call tries again.
        if (fWrappedResults[anIndex] == null) {
            try {
                fWrappedResults[anIndex] = new HelpBrowserSearchResult(fRealResults.getResult(anIndex), fHighlightProvider);
            } catch (Exception e) {
                if (fHandler != null) {
                    fHandler.handleException();
                }
            }
        }
        return fWrappedResults[anIndex];
    }

    /**
     * Listeners are ignored, so views get no notice when sort reorders the array and must repaint
     * themselves.
     */
    public void addListDataListener(ListDataListener l) {
    }

    public void removeListDataListener(ListDataListener l) {
    }

    public int getIndexOf(HelpBrowserSearchResult aResult) {
        // Populating first means every slot that can exist is filled; null slots are skipped and
        // -1 means no equal result.
        finishPopulating();
        for (int i = 0; i < fWrappedResults.length; i++) {
            final HelpBrowserSearchResult current = fWrappedResults[i];
            if (current != null && current.equals(aResult)) {
                return i;
            }
        }
        return -1;
    }

    public void sort(Comparator<HelpBrowserSearchResult> comparator, boolean reverse) {
        // Stale groups are dropped first so that reverseSort below does not flip ranges that no
        // longer match the new order.
        fGroups = null;
        finishPopulating();
        if (comparator != null) {
            Arrays.sort(fWrappedResults, comparator);
        } else {
            // A null comparator uses natural ordering, so HelpBrowserSearchResult must be
            // Comparable or Arrays.sort throws ClassCastException.
            Arrays.sort(fWrappedResults);
        }
        if (reverse) {
            reverseSort();
        }
    }

    public void sortAndGroup(Comparator<HelpBrowserSearchResult> comparator, boolean reverse, ResultsGrouper grouper) {
        sort(comparator, reverse);
        // Grouping relies on the sorted order, since each group is one contiguous run of the
        // array.
        groupResults(grouper);
    }

    /**
     * Stop this SearchResultsContainer from spontaneously populating anything in a background
     * thread. The container will only cancel population operations at certain safe points when
     * the container state hasn't been modified. Further operations may still force the container
     * to populate all the results in the meantime.
     */
    void cleanUp() {
        fInUse = false;
    }

    private void groupResults(ResultsGrouper grouper) {
        finishPopulating();
        List<ResultsGroup> groups = new ArrayList<ResultsGroup>();
        ResultsGroup current = null;
        // Each time the grouper rejects a result, the open group is closed at i and a new one
        // starts there. Example: keys A,A,B give group A with first 0 and last marked 2, then
        // group B with first 2 and last marked 3. An empty array yields an empty, non-null list.
        for (int i = 0; i < fWrappedResults.length; i++) {
            final HelpBrowserSearchResult aResult = fWrappedResults[i];
            if (current == null || !grouper.isInGroup(current, aResult)) {
                if (current != null) {
                    current.markLastResult(i);
                }
                current = grouper.createNewGroup(this, aResult);
                current.setFirstResult(i);
                groups.add(current);
            }
        }
        if (current != null) {
            current.markLastResult(fWrappedResults.length);
        }
        fGroups = groups;
    }

    public List<ResultsGroup> getGroups() {
        // Null until sortAndGroup runs, and null again after a plain sort; otherwise a read-only
        // view.
        if (fGroups != null) {
            return Collections.unmodifiableList(fGroups);
        }
        return null;
    }

    public void reverseSort() {
        reverseArray(fWrappedResults);
        // The groups are flipped as well so their index ranges keep describing the reversed array.
        if (fGroups != null) {
            reverseGroups();
        }
    }

    private static void reverseArray(HelpBrowserSearchResult[] theResults) {
        // Swaps mirror pairs; with odd length the middle element stays put.
        for (int thisElement = 0; thisElement < theResults.length/2; thisElement++) {
            final HelpBrowserSearchResult swap = theResults[thisElement];
            theResults[thisElement] = theResults[theResults.length - thisElement - 1];
            theResults[theResults.length - thisElement - 1] = swap;
        }
    }

    private void reverseGroups() {
        Collections.reverse(fGroups);
        for (final ResultsGroup aGroup : fGroups) {
            aGroup.reverseInContainer();
        }
    }

    private synchronized void finishPopulating() {
        // Two callers (the populator thread and a UI call) can race here; synchronized makes the
        // second one wait and then return here.
        if (fPopulationComplete) {
            return; // Already done somewhere else.
        }
        final boolean populateHighlights = doBasicPopulation();
        // The flag is set even after a failed pass, so failing lookups are not retried by later
        // sorts or iterations.
        fPopulationComplete = true; // We really tried now if there was a problem earlier, so don't try again.
        if (populateHighlights) {
            new Thread(new Runnable() {
                public void run() {
                    populateHighlights();
                }
            }, "SearchResultsContainer highlights").start();
        }
    }

    private boolean doBasicPopulation() {
        for (int i = 0; i < fWrappedResults.length; i++) {
            final HelpBrowserSearchResult aResult = fWrappedResults[i];
            if (aResult == null) {
                // Stops at the first slot that cannot be built and leaves later slots empty; false
                // suppresses highlight loading.
                if (getElementAt(i) == null) { // If this lookup fails, the basic population is borked.
                    return false; // Don't try to populate highlights.
                }
            }
        }
        return true;
    }

    private void populateHighlights() {
        // The loop works on a snapshot so a concurrent sort cannot shift entries under it; fInUse
        // is checked before each result.
        final HelpBrowserSearchResult[] resultsCopy = new HelpBrowserSearchResult[fWrappedResults.length];
        System.arraycopy(fWrappedResults, 0, resultsCopy, 0, fWrappedResults.length);
        for (final HelpBrowserSearchResult aResult : resultsCopy) {
            if (!fInUse) {
                return;
            }
            aResult.getHighlights();  // The order here should be irrelevant.
        }
    }

    public Iterator<HelpBrowserSearchResult> iterator() {
        finishPopulating();
        // The iterator reads the live array, so a later sort changes what it yields; remove does
        // nothing.
        return new Iterator<HelpBrowserSearchResult>() {
            private int iIndex = 0;

            public boolean hasNext() {
                return iIndex < fWrappedResults.length;
            }

            public HelpBrowserSearchResult next() {
                if (iIndex < fWrappedResults.length) {
                    return fWrappedResults[iIndex++];
                } else {
                    throw new NoSuchElementException();
                }
            }

            public void remove() {
            }
        };
    }

    public interface SearchResultExceptionHandler {
        void handleException();
    }
}
