package com.mathworks.api.explorer;

import java.io.File;

/**
 * Provides information about particular file types. 
 */
public interface FileInfoProvider {

    /**
     * Returns true if this provider is applicable to the input file.
     * @param aFile the file
     * @return true if applicable
     */
    boolean isApplicable(File aFile);

    /**
     * Returns the icon and type name associated with a given file.
     * @param aFile the file
     * @return information about the file type
     */
    FileInfo getFileInfo(File aFile);

    /**
     * Returns true if this file type handler is capable of opening, or editing
     * the given file.
     * @param aFile the file to open
     * @return true if this object can open the file
     */
    boolean canOpen(File aFile);

    /**
     * Opens the given file, using this handler.
     * @param aFile the file to open
     * @param afterOpeningCallback a runnable to execute after the file is opened
     */
    void open(File aFile, Runnable afterOpeningCallback);

    /**
     * Returns true if this file type handler is capable of running the given file.
     * @param aFile the file to run
     * @return true if this object can run the file
     */
    boolean canRun(File aFile);

    /**
     * Runs the given file, using this handler.
     * @param aFile the file to run
     */
    void run(File aFile);

    /**
     * Returns true if this file type handler is capable of opening the help
     * file associated with the given file. If the given file does not appear to
     * have a help file associated with it, then this method should return false.
     * @param aFile the file for which the help file should be opened.
     * @return true if this object can open the help file for the file.
     */
    boolean canOpenHelp(File aFile);

    /**
     * Opens the help file for the given file, using this handler.
     * @param aFile the file for which the help file should be opened.
     */
    void openHelp(File aFile);
}
