/*
 * Read-only view of one licensed feature's borrowing state: its name, product, status text, return
 * date, and whether borrowing or returning is allowed now.
 */
package com.mathworks.mde.licensing.borrowing.model;

public interface Feature {

    public String getFeatureName();

    public String getProductName();

    public boolean isLicenseInUse();

    public String getCurrentFeatureStatus();

    public boolean isBorrowed();

    public String getReturnDate();

    public boolean canBorrow();

    public boolean canReturn();

    public Integer getBitnumber();

    public boolean isFeatureBorrowDisabled();

}
