package com.mathworks.mde.licensing.borrowing.model;

import java.util.ResourceBundle;

/**
 * FeatureStatus represents the current status of a feature
 */
public enum FeatureStatus {

    /**
     * The status of a feature individually controlled by the license server
     */
    INDIVIDUAL(1,"status.individual"),

    /**
     * Borrowing is available for the feature
     */
    BORROW_ENABLED(2, "status.available"),

    /**
     * Borrowing has been disabled for the feature
     */
    BORROW_DISABLED(3, "status.borrowdisabled"),

    /**
     * The license is currently borrowed
     */
    BORROWED(4, "status.borrowed"),

    /**
     * A borrow was attempted and failed
     */
    BORROW_FAILED(5, "status.borrowfailed"),

    /**
     * A return was attempted and failed
     */
    RETURN_FAILED(6,"status.returnfailed"),

    /**
     * Unknown status
     */
    UNKNOWN(7,"status.unknown");

    private final int fStatusId;
    private final String fName;
    private final ResourceBundle fResBundle;

    FeatureStatus(final int statusId, final String featureName){
        fStatusId = statusId;
        fName = featureName;
        // Every constant loads the bundle when the enum initialises. A missing bundle throws
        // MissingResourceException and the enum cannot be used.
        fResBundle = ResourceBundle.getBundle("com.mathworks.mde.licensing.borrowing.resources.RES_Borrow");
    }

    @Override
    public String toString(){
        // Returns the localized label; use name() for the constant identifier. A missing key
        // throws MissingResourceException.
        return fResBundle.getString(fName);
    }

    public int getStatusId(){
        return fStatusId;
    }

    /**
     * Linear search by id; an unmatched id, such as 0 or 8, returns UNKNOWN and never null.
     */
    static FeatureStatus getFeatureStatus(final int statusId){
        for (FeatureStatus status: values()) {
            if (status.fStatusId == statusId){
                return status;
            }
        } return UNKNOWN;
    }
}
