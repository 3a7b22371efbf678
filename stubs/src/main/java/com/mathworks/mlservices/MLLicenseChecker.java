// Stand-in for the maker's licence checker. There is no licence manager here: every product is refused.
package com.mathworks.mlservices;

public class MLLicenseChecker {
    public static boolean hasLicense(String feature) {
        return false;
    }
}
