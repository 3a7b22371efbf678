package com.mathworks.api.explorer;

import java.io.File;

/**
 * An extended interface for build configurations, provides a standard list
 * of parameters that can be set. The builder can access parameters directly
 * by key.
 */
public interface DynamicBuildConfiguration extends BuildConfiguration {

    /**
     * Returns true if a value is set for the given configuration key.
     * @param anEvalBindName the configuration key
     * @return an indicator of whether this key is set
     */
    boolean isSet(String anEvalBindName);

    /**
     * Gets an integer-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound integer
     */
    public int getInt(String anEvalBindName);

    /**
     * Sets an integer-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewIntVal the new integer value
     */
    public void setInt(String anEvalBindName, int aNewIntVal);

    /**
     * Gets an boolean-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound boolean.
     */
    public boolean getBoolean(String anEvalBindName);

    /**
     * Sets an boolean-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewBooleanVal the new boolean value
     */
    public void setBoolean(String anEvalBindName, boolean aNewBooleanVal);

    /**
     * Gets an string-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound string.
     */
    public String getString(String anEvalBindName);

    /**
     * Sets an string-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewStringVal the new string value
     */
    public void setString(String anEvalBindName, String aNewStringVal);

    /**
     * Gets an enum-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound enum
     */
    public WarningState getWarning(String anEvalBindName);

    /**
     * Sets an enum-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewWarningVal the new enum value
     */
    public void setWarning(String anEvalBindName, WarningState aNewWarningVal);

    /**
     * Gets an File-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound File object.
     */
    public File getDir(String anEvalBindName);

    /**
     * Sets an File-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewDirVal the new bound directory.
     */
    public void setDir(String anEvalBindName, File aNewDirVal);

    /**
     * Gets an File-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound File object.
     */
    public File getFile(String anEvalBindName);

    /**
     * Sets an File-typed configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewFileVal the new bound File.
     */
    public void setFile(String anEvalBindName, File aNewFileVal);

    /**
     * Gets an File-list configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the bound list of file objects.
     */
    public File[] getFileList(String anEvalBindName);

    /**
     * Sets an File-list configuration parameter.
     * @param anEvalBindName the configuration key
     * @param aNewFileList the new list of bound files
     */
    public void setFileList(String anEvalBindName, File[] aNewFileList);

    /**
     * Gets a Directory-list configuration parameter.
     * @param anEvalBindName the configuration key
     * @return the list of files bound to this key
     */
    public File[] getDirList(String anEvalBindName);

    /**
     * Sets a directory list.
     * @param anEvalBindName the configuration key
     * @param aNewDirList the bound list of files to use
     */
    public void setDirList(String anEvalBindName, File[] aNewDirList);

    /*
     * Gets a String-list configuration parameter.
    * @param anEvalBindName the configuration key
    * @return the bound list of strings
    */
    public String[] getStringList(String anEvalBindName);

    /**
     * Sets a list of strings
     * @param anEvalBindName the configuration key
     * @param aNewStrings the strings to bind to this key
     */
    public void setStringList(String anEvalBindName, String[] aNewStrings);

    /**
     * Gets the version of the parameter as major and minor version numbers.
     * For example, the 2.0.1 version would be represented as [2, 0].
     * @param anEvalBindName the configuration key
     * @return an array holding the major and minor version numbers.
     */
    public int[] getVersion(String anEvalBindName);

    /**
     * Sets the version of the parameter as major and minor version numbers.
     * For example, the 2.0.1 version would be set with major 2 and minor 0.
     * @param anEvalBindName the configuration key
     * @param major the major version number
     * @param minor the minor version number
     */
    public void setVersion(String anEvalBindName, int major, int minor);

    /**
     * Gets a ClassMap-typed configuration parameter. The map lists packages, their MATLAB classes,
     * and each class's files with a private flag.
     */
    ClassMap getClassMap(String anEvalBindName);

    /**
     * Sets a ClassMap-typed configuration parameter for the given key. Like the other setters,
     * this binds one value per key.
     */
    void setClassMap(String anEvalBindName, ClassMap aNewClassMap);

    /**
     * Gets a FlatLibraryMap-typed configuration parameter. The map is a list of files in the order
     * they were added, each with a private flag.
     */
    FlatLibraryMap getFlatLibraryMap(String anEvalBindName);

    /**
     * Sets a FlatLibraryMap-typed configuration parameter for the given key.
     */
    void setFlatLibraryMap(String anEvalBindName, FlatLibraryMap aNewFlatLibraryMap);

    /**
     * These are the three states that getWarning returns and setWarning accepts. ERROR is a
     * separate state, not an alias of ENABLED. Code that switches on this enum must handle all
     * three values.
     */
    public static enum WarningState {
        ENABLED,
        DISABLED,
        ERROR;
    }
}
