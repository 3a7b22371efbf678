// Stand-in for the test-and-measurement library's exception, thrown with the message the engine shows.
package com.mathworks.toolbox.testmeas.util;

public class TMException extends Exception {
    public TMException(String message) {
        super(message);
    }
}
