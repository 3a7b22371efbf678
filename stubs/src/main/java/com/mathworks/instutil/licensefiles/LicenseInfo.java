// Stand-in for the installer utilities' LicenseInfo: what one licence entry says about itself.
package com.mathworks.instutil.licensefiles;

public class LicenseInfo {
    private final String fLicenseNumber;
    private final String fEntry;

    public LicenseInfo(String licenseNumber, String entry) {
        fLicenseNumber = licenseNumber;
        fEntry = entry;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    /** A licence for a total-school or total-user entitlement is marked TSUR. */
    public boolean isTSURLicense() {
        return fEntry.contains("TSUR");
    }

    /** Locked to a computer: it has a host id that is not a user name. */
    public boolean isDCLicense() {
        return fEntry.contains("HOSTID=") && !fEntry.contains("USER=");
    }

    public boolean isLockedToUserLoginName(String userName) {
        return userName != null && fEntry.toUpperCase().contains("USER=" + userName.toUpperCase());
    }
}
