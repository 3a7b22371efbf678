// Stand-in for the maker's utility Combsort: a comb sort of parallel arrays (columns of equal length, the
// rows being the elements at one index) and the flip of an array's range. An index array given along is
// permuted with the rows.
package com.mathworks.util;

public class Combsort {
    private Combsort() {
    }

    /**
     * Sorts the rows between from and to (inclusive) in ascending order of the columns named by keys, the
     * first key first; values are compared as text.
     */
    public static void sort(Object[] columns, int[] keys, int[] index, int from, int to) {
        int gap = to - from + 1;
        boolean swapped = true;
        while (gap > 1 || swapped) {
            gap = Math.max(1, (int) (gap / 1.3));
            swapped = false;
            for (int i = from; i + gap <= to; i++) {
                if (compare(columns, keys, i, i + gap) > 0) {
                    for (Object column : columns) {
                        swap((Object[]) column, i, i + gap);
                    }
                    if (index != null) {
                        int t = index[i];
                        index[i] = index[i + gap];
                        index[i + gap] = t;
                    }
                    swapped = true;
                }
            }
        }
    }

    private static int compare(Object[] columns, int[] keys, int a, int b) {
        for (int key : keys) {
            Object[] column = (Object[]) columns[key];
            int c = String.valueOf(column[a]).compareTo(String.valueOf(column[b]));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static void swap(Object[] array, int a, int b) {
        Object t = array[a];
        array[a] = array[b];
        array[b] = t;
    }

    /** Reverses the elements between from and to (inclusive). */
    public static void flip(Object[] array, int[] index, int from, int to) {
        for (int i = from, j = to; i < j; i++, j--) {
            swap(array, i, j);
            if (index != null) {
                int t = index[i];
                index[i] = index[j];
                index[j] = t;
            }
        }
    }
}
