package com.mathworks.instwiz;

/**
 * Reports an exception that no code caught: it is logged and, in interactive runs, shown.
 */
public class WIExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final InstWizard fApp;

    public WIExceptionHandler(InstWizard app) {
        fApp = app;
    }

    public void uncaughtException(Thread thread, Throwable e) {
        fApp.exception(e, false);
    }
}
