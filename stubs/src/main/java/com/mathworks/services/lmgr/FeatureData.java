// Stand-in for the licence manager library's FeatureData: one licensed feature as the licence manager sees it
// (name, borrow status number, whether it is checked out, the date a borrowed licence goes back).
package com.mathworks.services.lmgr;

public class FeatureData {
    private final String fName;
    private final int fStatus;
    private final boolean fInUse;
    private final String fReturnDate;

    FeatureData(String name, int status, boolean inUse, String returnDate) {
        fName = name;
        fStatus = status;
        fInUse = inUse;
        fReturnDate = returnDate;
    }

    public String getFeatureName() {
        return fName;
    }

    public int getFeatureStatus() {
        return fStatus;
    }

    public boolean getFeatureInuse() {
        return fInUse;
    }

    public String getReturnDate() {
        return fReturnDate;
    }
}
