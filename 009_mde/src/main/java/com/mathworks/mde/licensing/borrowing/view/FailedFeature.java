package com.mathworks.mde.licensing.borrowing.view;

/**
 * A feature that the licence manager refused to borrow or return, with its error number and message.
 */
public interface FailedFeature {
    String getFeatureName();

    int getErrorNumber();

    String getErrorMsg();
}
