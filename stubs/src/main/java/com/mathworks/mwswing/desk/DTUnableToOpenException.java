// Stand-in for the maker's docking desktop framework: DTUnableToOpenException, thrown by a client that a
// saved layout names but that cannot be opened again.
package com.mathworks.mwswing.desk;

public class DTUnableToOpenException extends Exception {
    public DTUnableToOpenException(String message) {
        super(message);
    }
}
