/*
 * Immutable description of a project tab: a key, name, implementation class name, a package-script
 * flag and an ordered list of section definitions. The short constructor delegates with an empty
 * section list.
 */
package com.mathworks.mde.deploytool.model;

import java.util.ArrayList;
import java.util.List;

public final class ProjectTabDefinition {
    private final String fKey;
    private final String fName;
    private final String fImplementationClassName;
    private final boolean fRequiresPackageScript;
    private final List<ProjectSectionDefinition> fSections;

    public ProjectTabDefinition(String key,
            String name,
            String implementationClassName,
            boolean requiresPackageScript) {
        this(key, name, implementationClassName, requiresPackageScript, new ArrayList<ProjectSectionDefinition>(0));
    }

    public ProjectTabDefinition(String key,
            String name,
            String implementationClassName,
            boolean requiresPackageScript,
            List<ProjectSectionDefinition> sections) {
        // Assertions only; with assertions disabled a null sections list instead fails at the
        // ArrayList copy below.
        assert key != null;
        assert name != null;
        assert implementationClassName != null;
        assert sections != null;

        fKey = key;
        fName = name;
        fImplementationClassName = implementationClassName;
        fRequiresPackageScript = requiresPackageScript;
        // Copied defensively; getSections likewise returns a fresh list so the stored sections
        // cannot be altered from outside.
        fSections = new ArrayList<ProjectSectionDefinition>(sections);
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

    public boolean requiresPackageScript() {
        return fRequiresPackageScript;
    }

    /**
     * Returns the key rather than the name, so any display built on toString shows the key.
     */
    public String toString() {
        return fKey;
    }

    public List<ProjectSectionDefinition> getSections() {
        return new ArrayList<ProjectSectionDefinition>(fSections);
    }
}
