// Stand-in for the installer library's product record: one line of the installed-products list.
package com.mathworks.installer.product;

/**
 * Holds one installed product's five fields, fixed at construction, which the getters return
 * unchanged.
 */
public class MWProduct {
    private final int fNumber;
    private final String fLegalName;
    private final String fVersion;
    private final String fRelease;
    private final String fDate;

    public MWProduct(int number, String legalName, String version, String release, String date) {
        fNumber = number;
        fLegalName = legalName;
        fVersion = version;
        fRelease = release;
        fDate = date;
    }

    public int getProductNumber() {
        return fNumber;
    }

    public String getLegalName() {
        return fLegalName;
    }

    public String getVersionNumber() {
        return fVersion;
    }

    public String getRelease() {
        return fRelease;
    }

    public String getInstallDate() {
        return fDate;
    }
}
