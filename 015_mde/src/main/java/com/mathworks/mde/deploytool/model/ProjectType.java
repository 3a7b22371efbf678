/*
 * Immutable description of a project type: target, key, name, icon, description, a template
 * Project and the license names it reports through LicensedObject.
 */
package com.mathworks.mde.deploytool.model;

import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

public final class ProjectType implements LicensedObject {
    private final String fKey;
    private final Set<String> fLicenseNames;
    private final Target fTarget;
    private final Icon fIcon;
    private final String fName;
    private final String fDescription;
    private final Project fTemplate;

    public ProjectType(Target target, String key, String name, Icon icon, String description, Project template, Set<String> licenseNames) {
        fKey = key;
        // Copied into a new HashSet; a null licenseNames throws NullPointerException here.
        fLicenseNames = new HashSet<String>(licenseNames);
        fTarget = target;
        fName = name;
        fDescription = description;
        fIcon = icon;
        fTemplate = template;
    }

    public String getKey() {
        return fKey;
    }

    /**
     * Returns a fresh copy, so callers cannot change the stored license names.
     */
    public Set<String> getLicenseNames() {
        return new HashSet<String>(fLicenseNames);
    }

    public Icon getIcon() {
        return fIcon;
    }

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public Project getTemplate() {
        return fTemplate;
    }

    public Target getTarget() {
        return fTarget;
    }

    /**
     * Returns the name, unlike ProjectTabDefinition, which returns its key.
     */
    public String toString() {
        return fName;
    }
}
