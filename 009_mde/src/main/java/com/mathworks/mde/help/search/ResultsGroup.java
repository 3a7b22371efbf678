/*
 * Presents a contiguous slice of a SearchResultsContainer as a named list model with an icon,
 * storing offsets into the container rather than copies of the results. Callers set the first
 * index, then call markLastResult with the end index to fix the size. reverseInContainer
 * recomputes the start as the mirrored position from the container's end. Listeners are ignored,
 * so the model never reports changes.
 */
package com.mathworks.mde.help.search;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class ResultsGroup implements Iterable<HelpBrowserSearchResult>, ListModel {
    private String iName;
    private Icon iIcon;
    private int iFirstResult;
    private int iSize;
    private SearchResultsContainer fResultsContainer;

    ResultsGroup(SearchResultsContainer theGroup, String theName, Icon theIcon) {
        fResultsContainer = theGroup;
        iName = theName;
        iIcon = theIcon;
    }

    public String getName() {
        return iName;
    }

    public Icon getIcon() {
        return iIcon;
    }

    void setFirstResult(int theIndex) {
        iFirstResult = theIndex;
    }

    void markLastResult(int theResultNum) {
        // theResultNum is exclusive: a first index of 10 and theResultNum 15 give size 5, covering
        // indices 10 to 14.
        iSize = theResultNum - iFirstResult;
    }

    public HelpBrowserSearchResult getElementAt(int theIndex) {
        return fResultsContainer.getElementAt(theIndex + iFirstResult);
    }

    public int getSize() {
        return iSize;
    }

    public void addListDataListener(ListDataListener theListener) {
        //do nothing
    }

    public void removeListDataListener(ListDataListener theListener) {
        //do nothing
    }

    public Iterator<HelpBrowserSearchResult> iterator() {
        return new Iterator<HelpBrowserSearchResult>() {
            private int iCurrentIndex = iFirstResult;

            public boolean hasNext() {
                return iCurrentIndex < iFirstResult + iSize;
            }

            public HelpBrowserSearchResult next() {
                if (hasNext()) {
                    return fResultsContainer.getElementAt(iCurrentIndex++);
                }
                throw new NoSuchElementException();
            }

            public void remove() { }
        };
    }

    void reverseInContainer() {
        // In a container of 20, a group starting at 10 with size 5 moves to 20 - 10 - 5 = 5.
        iFirstResult = fResultsContainer.getSize() - iFirstResult - iSize;
    }
}
