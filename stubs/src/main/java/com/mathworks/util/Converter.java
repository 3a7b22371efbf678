// Stand-in for the maker's utility library: turns one value into another.
package com.mathworks.util;

public interface Converter<A, B> {
    B convert(A value);
}
