package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.Comparator;

/**
 * Sorts an array in place with quicksort, in the order of the comparator it is given.
 */
public class QuickSort
{
    private Comparator comparator;

    public QuickSort(Comparator comparator)
    {
        this.comparator = comparator;
    }

    public void sort(Object[] values)
    {
        sort(values, 0, values.length - 1);
    }

    private void sort(Object[] a, int lo, int hi)
    {
        while (lo < hi) {
            Object pivot = a[(lo + hi) >>> 1];
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (comparator.compare(a[i], pivot) < 0) i++;
                while (comparator.compare(a[j], pivot) > 0) j--;
                if (i <= j) {
                    Object t = a[i];
                    a[i++] = a[j];
                    a[j--] = t;
                }
            }
            // Recurse into the smaller part and loop on the larger one.
            if (j - lo < hi - i) {
                sort(a, lo, j);
                lo = i;
            } else {
                sort(a, i, hi);
                hi = j;
            }
        }
    }
}
