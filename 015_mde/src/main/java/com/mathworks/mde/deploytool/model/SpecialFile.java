/*
 * Describes a special file that a target can reference: its key, display texts, help topic,
 * preferences panel, candidate location generators and the reference modes usable on this
 * platform. getLocation evaluates the generators against project XML to pick a file.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SpecialFile {

    private final String fKey;
    private final String fName;
    private final String fDescription;
    private final String fHelpTopicKey;
    private final String fLocationPreferencePanelName;
    private final List<DynamicTargetAttribute> fPossibleLocations;
    private final List<FileReferenceMode> fSupportedReferenceModes;

    public SpecialFile(String key,
                       String name,
                       String description,
                       String helpTopicKey,
                       String locationPreferencePanelName,
                       List<DynamicTargetAttribute> possibleLocationGenerators,
                       List<FileReferenceMode> possibleReferenceModes) {

        fKey = key;
        fName = name;
        fHelpTopicKey = helpTopicKey;
        fLocationPreferencePanelName = locationPreferencePanelName;
        // A defensive copy; getLocationGenerators hands out further copies, so callers cannot
        // change the order that getLocation tries.
        fPossibleLocations = new ArrayList<>(possibleLocationGenerators);
        fSupportedReferenceModes = new ArrayList<>();
        // Modes not supported on the current platform are dropped here once, so
        // getSupportedReferenceModes never offers them.
        for (FileReferenceMode referenceMode : possibleReferenceModes) {
            if (referenceMode.isSupportedOnCurrentPlatform()) {
                fSupportedReferenceModes.add(referenceMode);
            }
        }
        fDescription = description;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public String getDescription() {
        return fDescription;
    }

    public String getHelpTopicKey() {
        return fHelpTopicKey;
    }

    public String getLocationPreferencePanelName() {
        return fLocationPreferencePanelName;
    }

    public List<DynamicTargetAttribute> getLocationGenerators() {
        return new ArrayList<>(fPossibleLocations);
    }

    /**
     * Tries the generators in order and stops at the first non-blank path whose file exists. If
     * none exists, the file of the last non-blank path is returned anyway; if every path is null
     * or blank, the result is null. Example: paths "", "a", "b", with neither file existing, yield
     * the file for "b".
     */
    public File getLocation(XmlReader input) {
        File location = null;
        for (DynamicTargetAttribute generator : fPossibleLocations) {
            String path = generator.evaluateString(input);
            if (path != null && path.trim().length() > 0) {
                location = ProjectManager.relativeLocationToFile(path);
                if (location.exists()) {
                    break;
                }
            }
        }
        return location;
    }

    public List<FileReferenceMode> getSupportedReferenceModes() {
        return new ArrayList<>(fSupportedReferenceModes);
    }

}
