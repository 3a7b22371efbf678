/*
 * Maps the license manager's numeric feature status to a named state with a localized label. Each
 * constant loads the RES_Borrow resource bundle when it is created. toString returns that bundle's
 * text for the constant's key, so a displayed status shows translated text, not the constant name.
 */
package com.mathworks.mde.licensing.borrowing.model;

import java.util.ResourceBundle;

// Borrowing status ids as reported by the license manager
public enum FeatureStatus {
    INDIVIDUAL(1, "status.individual"),
    BORROW_ENABLED(2, "status.available"),
    BORROW_DISABLED(3, "status.borrowdisabled"),
    NOT_AUTHORIZED(4, "status.notauthorized"),
    BORROWED(5, "status.borrowed"),
    BORROW_FAILED(6, "status.borrowfailed"),
    RETURN_FAILED(7, "status.returnfailed"),
    UNKNOWN(8, "status.unknown");
    
    private final int fStatusId;
    private final String fName;
    private final ResourceBundle fResBundle;
    
    FeatureStatus(int statusId, String name) {
        fStatusId = statusId;
        fName = name;
        fResBundle = ResourceBundle.getBundle("com.mathworks.mde.licensing.borrowing.resources.RES_Borrow");
    }
    
    public String toString() {
        return fResBundle.getString(fName);
    }  
    
    public int getStatusId() {
        return fStatusId;
    }
    
    /**
     * Scans the constants in order and returns the first whose id matches. An id with no match,
     * such as 0 or 9, yields UNKNOWN, the same as id 8.
     */
    static FeatureStatus getFeatureStatus(int featureStatusId) {
        for(FeatureStatus status : FeatureStatus.values()) {
            if(status.getStatusId() == featureStatusId) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
