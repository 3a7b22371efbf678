/*
 * Holds a feature name with an error number and message, all set once by the constructor; no
 * setters are shown, and the getters return the stored values unchanged.
 */
package com.mathworks.mde.licensing.borrowing.view;

public class FailedFeatureImpl implements FailedFeature {
    private String featureName;
    private int flexErrorNumber;
    private String flexErrorMsg;
    
    /**
     * Arguments are stored exactly as given, with no null or range check.
     */
    public FailedFeatureImpl(String n, int err, String msg){
        this.featureName = n;
        this.flexErrorNumber = err;
        this.flexErrorMsg = msg;
    }

    public String getFeatureName() {
        return this.featureName;
    }

    public int getErrorNumber() {
        return this.flexErrorNumber;
    }

    public String getErrorMsg() {
        return this.flexErrorMsg;
    }
}
