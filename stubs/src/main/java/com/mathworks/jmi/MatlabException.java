// Stand-in for the engine's Java interface: the error of a request that the engine raised.
package com.mathworks.jmi;

public class MatlabException extends Exception {
    public MatlabException(String message) {
        super(message);
    }
}
