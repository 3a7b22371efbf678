/*
 * Immutable pairing of a file with an optional flag. Equality and hashing use only the file, so
 * two references to one file that differ in the flag count as equal.
 */
package com.mathworks.mde.deploytool.model;

import java.io.File;

public class DynamicFileReference
{
    private final File fFile;
    private final boolean fOptional;
    
    public DynamicFileReference(File file, boolean isOptional)
    {
        fFile = file;
        fOptional = isOptional;
    }
    
    public File getFile()
    {
        return fFile;
    }
    
    public boolean isOptional()
    {
        return fOptional;
    }
    
    /**
     * The optional flag is not compared, so a set keeps only one entry per file, whichever flag it
     * had.
     */
    public boolean equals(Object o)
    {
        return o instanceof DynamicFileReference &&
               fFile.equals(((DynamicFileReference)o).getFile());
    }
    
    public int hashCode()
    {
        return fFile.hashCode();
    }
}
