// Stand-in for the installer utilities' LicenseFileLocation: the folder and name of a licence file.
package com.mathworks.instutil.licensefiles;

public class LicenseFileLocation {
    private final String fLocation;
    private final String fName;

    public LicenseFileLocation(String location, String name) {
        fLocation = location;
        fName = name;
    }

    public String getLicenseLocation() {
        return fLocation;
    }

    public String getLicenseName() {
        return fName;
    }
}
