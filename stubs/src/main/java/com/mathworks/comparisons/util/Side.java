// Stand-in for the maker's comparison library: the two sides of a two-way comparison.
package com.mathworks.comparisons.util;

public enum Side {
    LEFT, RIGHT
}
