// Stand-in for the licence manager library's JNIException: thrown when its native library cannot be used.
package com.mathworks.services.lmgr;

public class JNIException extends Exception {
    public JNIException(String message) {
        super(message);
    }
}
