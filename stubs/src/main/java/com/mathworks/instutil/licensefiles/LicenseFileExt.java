// Stand-in for the installer utilities' licence-file extensions.
package com.mathworks.instutil.licensefiles;

public enum LicenseFileExt {
    LIC(".lic"),
    DAT(".dat");

    private final String fExt;

    LicenseFileExt(String ext) {
        fExt = ext;
    }

    public String getExt() {
        return fExt;
    }

    @Override
    public String toString() {
        return fExt;
    }
}
