/*
 * Selects whether a ListTextField's entries are plain text, files or folders.
 */
package com.mathworks.mde.deploytool.settingsui;

public enum ListTextFieldStyle {
    STRINGS, FILES, DIRECTORIES
}
