/*
 * Checked exception for a target that cannot be used, keeping its key for callers to read.
 */
package com.mathworks.mde.deploytool.model;

public final class UnavailableTargetException extends Exception {
    private final String fTargetKey;
    
    public UnavailableTargetException(final String targetKey) {
        super("Unavailable target: " + targetKey);
        fTargetKey = targetKey;
    }
    
    public String getTargetKey() {
        return fTargetKey;
    }
}
