// Stand-in for the maker's utility library: a most-recently-used list of at most a given size;
// an added item moves to the front, and an equal item (by the comparator) is dropped.
package com.mathworks.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MRUList<T> implements Iterable<T> {
    private final int fMaxSize;
    private final Comparator<T> fComparator;
    private final List<T> fItems = new ArrayList<T>();

    /** Items are the same when they are equal. */
    public MRUList(int maxSize) {
        fMaxSize = maxSize;
        fComparator = (a, b) -> a.equals(b) ? 0 : 1;
    }

    public MRUList(int maxSize, Comparator<T> comparator, T[] initial) {
        fMaxSize = maxSize;
        fComparator = comparator;
        for (int i = initial.length - 1; i >= 0; i--) {
            add(initial[i]);
        }
    }

    public synchronized void add(T item) {
        for (int i = fItems.size() - 1; i >= 0; i--) {
            if (fComparator.compare(fItems.get(i), item) == 0) {
                fItems.remove(i);
            }
        }
        fItems.add(0, item);
        while (fItems.size() > fMaxSize) {
            fItems.remove(fItems.size() - 1);
        }
    }

    public synchronized void remove(T item) {
        fItems.remove(item);
    }

    public synchronized void clear() {
        fItems.clear();
    }

    /** Iterates a copy, newest first. */
    public synchronized Iterator<T> iterator() {
        return new ArrayList<T>(fItems).iterator();
    }

    public synchronized int size() {
        return fItems.size();
    }

    public synchronized T[] toArray(T[] array) {
        return fItems.toArray(array);
    }
}
