package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.EventObject;

/** Asks the listeners for a preview of a file's contents; a null file stands for the clipboard.
 */
public class FilePreviewEvent extends EventObject
{
    private File fFile;

    FilePreviewEvent( Object source, File file )
    {
        super( source );
        fFile = file;
    }

    public File getFile()
    {
        return fFile;
    }
}
