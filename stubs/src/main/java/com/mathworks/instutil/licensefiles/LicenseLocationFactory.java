// Stand-in for the installer utilities' LicenseLocationFactory: where each kind of licence file is
// installed. Licences go to <root>/licenses, a network server's licence and options file to
// <root>/etc, and a licence locked to the user to the user's own folder.
package com.mathworks.instutil.licensefiles;

import java.io.File;

public final class LicenseLocationFactory {
    private LicenseLocationFactory() {
    }

    public static LicenseFileLocation getNetworkServerLicenseLocation(String rootDir) {
        return new LicenseFileLocation(rootDir + File.separator + "etc", "license.dat");
    }

    public static LicenseFileLocation getNetworkClientLicenseLocation(String rootDir) {
        return new LicenseFileLocation(licenses(rootDir), "network.lic");
    }

    public static LicenseFileLocation getStandaloneTSURLicenseLocation(String rootDir, String release, String entitlementId) {
        return new LicenseFileLocation(licenses(rootDir), name(entitlementId, release));
    }

    public static LicenseFileLocation getMachineLicenseLocation(String rootDir, String release, String licenseNumber) {
        return new LicenseFileLocation(licenses(rootDir), name(licenseNumber, release));
    }

    public static LicenseFileLocation getUserLicenseLocation(String binDir, String release, String licenseNumber) {
        String userDir = System.getProperty("user.home") + File.separator + ".matlab" + File.separator + release + "_licenses";
        return new LicenseFileLocation(userDir, name(licenseNumber, release));
    }

    public static LicenseFileLocation getOtherUserLicenseLocation(String rootDir, String release, String licenseNumber) {
        return new LicenseFileLocation(licenses(rootDir), name(licenseNumber, release));
    }

    private static String licenses(String rootDir) {
        return rootDir + File.separator + "licenses";
    }

    private static String name(String id, String release) {
        return "license_" + id + "_" + release + LicenseFileExt.LIC.getExt();
    }
}
