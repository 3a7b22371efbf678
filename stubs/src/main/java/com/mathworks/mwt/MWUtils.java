// Stand-in for the maker's older toolkit utilities.
package com.mathworks.mwt;

public class MWUtils {
    public static boolean isAWTEventQueueThread() {
        return java.awt.EventQueue.isDispatchThread();
    }
}
