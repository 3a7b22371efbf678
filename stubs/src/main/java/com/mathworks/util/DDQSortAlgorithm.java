// Stand-in for the maker's table sort utility: sorts the rows of a table in place by the values of one column.
package com.mathworks.util;

import java.util.Arrays;
import java.util.Comparator;

public class DDQSortAlgorithm {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort(Object[][] rows, int columns, int keyColumn) {
        Arrays.sort(rows, Comparator.comparing(row -> (Comparable) row[keyColumn]));
    }
}
