// Stand-in for the maker's search library: a search text that is no valid query (e.g. an open quote).
package com.mathworks.search;

public class SearchStringParseException extends SearchException {
    public SearchStringParseException(String message) {
        super(message);
    }
}
