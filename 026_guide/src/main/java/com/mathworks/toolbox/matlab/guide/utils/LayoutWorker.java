package com.mathworks.toolbox.matlab.guide.utils;

import com.mathworks.jmi.Matlab;

/**
 * Helpers for the layout tools' work on the engine thread.
 */
public class LayoutWorker {
    /** Whether the status that the engine handed to a completion callback means success. */
    public static boolean isRunOnMatlabThreadSuccessful(int status) {
        return Matlab.getExecutionStatus(status) == 0;
    }
}
