/*
 * Immutable description of one project section: its key, name, help key, implementation class
 * name, file-set and parameter-set keys, and a list of parameter keys.
 */
package com.mathworks.mde.deploytool.model;

import java.util.ArrayList;
import java.util.List;

public final class ProjectSectionDefinition {
    private final String fKey;
    private final String fName;
    private final String fImplementationClassName;
    private final String fFileSetKey;
    private final String fParamSetKey;
    private final String fHelpKey;
    private final List<String> fParamKeys;

    public ProjectSectionDefinition(String key, String name, String implementationClass, String fileSetKey, String paramSetKey, String helpKey, List<String> paramKeys) {
        fKey = key;
        fName = name;
        fHelpKey = helpKey;
        fImplementationClassName = implementationClass;
        fFileSetKey = fileSetKey;
        fParamSetKey = paramSetKey;
        // A null list becomes empty, so getParamKeys never returns null; a given list is copied so
        // later changes by the caller don't leak in.
        fParamKeys = (paramKeys == null) ? new ArrayList<String>() : new ArrayList<String>(paramKeys);
    }

    public String getHelpKey() {
        return fHelpKey;
    }
    
    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }
    
    public String getImplementationClassName() {
        return fImplementationClassName;
    }
    
    public String getFileSetKey() {
        return fFileSetKey;
    }
    
    public String getParamSetKey() {
        return fParamSetKey;
    }

    /**
     * Returns a fresh copy, so callers cannot alter the stored keys.
     */
    public List<String> getParamKeys() {
        return new ArrayList<String>(fParamKeys);
    }
}
