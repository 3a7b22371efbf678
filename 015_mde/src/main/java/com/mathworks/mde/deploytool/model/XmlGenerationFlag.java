package com.mathworks.mde.deploytool.model;

/**
 * What a configuration's XML leaves out or writes differently.
 */
public enum XmlGenerationFlag {
    /** Paths relative to the project and MATLAB folders, as a project file keeps them. */
    USE_FILE_ALIASES,
    EXCLUDE_CHECKSUMS,
    EXCLUDE_PACKAGE_PREFS,
    EXCLUDE_PREFS,
    EXCLUDE_PATH,
    EXCLUDE_BUILD_DELIVERABLES,
    EXCLUDE_COMMAND_LINE_ADAPTERS
}
