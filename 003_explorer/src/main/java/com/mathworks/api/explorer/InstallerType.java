package com.mathworks.api.explorer;

/**
 * Defines a type of installer with the given name and
 * extension, e.g. "Zip Archive" with extension ".zip". Note: the
 * extension can be specified with or without a leading ".".
 * <p>
 * An installer type must also specify a key such as "Zip".
 */
public final class InstallerType {
    private final String fKey;
    private final String fName;
    private final String fExtension;

    /**
     * All three arguments must be non-null and non-empty. The extension gains exactly one leading
     * dot when it lacks one, so "zip" and ".zip" both become ".zip".
     */
    public InstallerType(String aKey, String aName, String anExtension) {
        if((aKey == null) || (aKey.length() == 0)) {
            throw new IllegalArgumentException("The key cannot be null or empty");
        }
        if ((aName == null) || (aName.length() == 0)) {
            throw new IllegalArgumentException("The name cannot be null or empty");
        }
        if ((anExtension == null) || (anExtension.length() == 0)) {
            throw new IllegalArgumentException("The extension cannot be null or empty");
        }

        // ensure leading "."
        if(!anExtension.startsWith("."))
            anExtension = "." + anExtension;

        // Every field is final and set only here, so an InstallerType never changes after
        // construction.
        fKey = aKey;
        fName = aName;
        fExtension = anExtension;
    }

    public String getKey(){
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public String getExtension() {
        return fExtension;
    }
}
