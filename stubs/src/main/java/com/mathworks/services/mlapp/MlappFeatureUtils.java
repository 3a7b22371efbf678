// Stand-in for the maker's app-file services: whether the desktop knows app files (.mlapp); the
// system property mlapp.enabled turns them off.
package com.mathworks.services.mlapp;

public final class MlappFeatureUtils {
    private MlappFeatureUtils() {
    }

    public static boolean isMlappEnabled() {
        return !"false".equals(System.getProperty("mlapp.enabled"));
    }
}
