// Stand-in for the maker's search library: a search that could not be done.
package com.mathworks.search;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
