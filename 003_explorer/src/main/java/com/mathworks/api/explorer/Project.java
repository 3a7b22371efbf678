package com.mathworks.api.explorer;

import java.io.File;
import java.util.List;

/**
 * Represents a project. A project has a <em>main file</em>, surfaced
 * through {@link #getMainFile()}. It may, optionally, have M-code to be
 * executed when the project is being opened or closed, as indicated by
 * {@link #isOpenMCodeEnabled()} and {@link #isCloseMCodeEnabled()}. The
 * {@link #getOpenMCode()} and {@link #getCloseMCode()} methods
 * return the relevant M-code.
 */
public interface Project {

    /**
     * Returns true if there is M-code associated with the opening of this project. The
     * {@link #getOpenMCode()} should return valid M-code.
     * @return true if M-code associated with open was defined.
     */
    boolean isOpenMCodeEnabled();

    /**
     * Returns the M-code to run whenever the project is opened. The caller needs to
     * ensure that this M-code should be called by checking against {@link #isOpenMCodeEnabled()}.
     * @return executable M-code executed as soon as the project is opened.
     */
    String getOpenMCode();

    /**
     * Returns true if there is M-code to be run on closing of the project. The
     * {@link #getCloseMCode()} should return valid M-code.
     * @return true if close M-code exists.
     */
    boolean isCloseMCodeEnabled();

    /**
     * Returns M-code to be run as soon as the project is closed. The
     * caller needs to ensure that this M-code is valid by checking against
     * the corresponding {@link #isCloseMCodeEnabled()} call.
     * @return executable M-code to be run as soon as the project is closed.
     */
    String getCloseMCode();

    /**
     * Gets the project file. The project file can be used by the build configuration
     * elements to guess at appropriate defaults for various options.
     * @return the project file
     */
    File getProjectFile();

    /**
     * Gets a name for the project. This is expected to be the unqualified name of the
     * project file.
     * @return the project file's name
     */
    String getName();

    /**
     * Gets a list of the files in this project. This list is not expected to match the
     * contents of the project's directory.
     * @return a list of the files in the project
     */
    List<File> getFiles();

    /**
     * Returns the main file of the project.
     * @return the main File controlling this module.
     */
    File getMainFile();
}
