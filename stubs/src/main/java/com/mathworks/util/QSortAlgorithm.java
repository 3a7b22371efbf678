// Stand-in for the maker's string sort utility: sorts an array of strings in place.
package com.mathworks.util;

import java.util.Arrays;

public class QSortAlgorithm {
    public void sort(String[] values) {
        Arrays.sort(values);
    }
}
