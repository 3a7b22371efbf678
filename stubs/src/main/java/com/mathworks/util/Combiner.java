// Stand-in for the maker's utility library: merges several requests into one.
package com.mathworks.util;

import java.util.List;

public interface Combiner<T, R> {
    R combine(List<T> requests);
}
