// Stand-in for the installer utilities' JNIException: thrown when a native helper cannot be used.
package com.mathworks.instutil;

public class JNIException extends Exception {
    public JNIException(String message) {
        super(message);
    }
}
