/*
 * File-chooser filter for a single installer type: it accepts directories and file names ending in
 * that type's extension, and shows the type's name as its description.
 */
package com.mathworks.mde.explorer.actions;

import com.mathworks.api.explorer.InstallerType;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class InstallerFileFilter extends FileFilter
{
    private final InstallerType fType;

    InstallerFileFilter(final InstallerType argType)
    {
        this.fType = argType;
    }

    public boolean accept(File argFile)
    {
        // Directories are always accepted, and the extension match is case-sensitive.
        return argFile.isDirectory() || argFile.getName().endsWith(this.fType.getExtension());
    }

    public String getDescription()
    {
        return this.fType.getName();
    }
    
    /**
     * Lets the caller learn which installer type the selected filter belongs to.
     */
    public InstallerType getType()
    {
        return this.fType;
    }
}
