// Stand-in for the maker's logging utility: writes what it is given to standard error.
package com.mathworks.util;

public class Log {
    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    public static void logThrowable(Throwable t) {
        t.printStackTrace();
    }

    public static void log(String message) {
        System.err.println(message);
    }

    public static void printLn(String message) {
        System.err.println(message);
    }
}
