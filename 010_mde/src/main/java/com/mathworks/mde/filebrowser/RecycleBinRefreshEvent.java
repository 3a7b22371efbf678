package com.mathworks.mde.filebrowser;

import com.mathworks.util.QueueEvent;

import java.awt.Cursor;

/**
 * Refreshes the file view and restores the default cursor on the
 * recycle bin's component.
 *
 */
class RecycleBinRefreshEvent extends QueueEvent
{
    final private FileView.WindowsRecycleBin recycleBin;

    RecycleBinRefreshEvent(FileView.WindowsRecycleBin aBin)
    {
        recycleBin = aBin;
    }

    /**
     * Refresh the directory and set the cursor back to the default.
     *
     */    
     public void dispatch()
     {
         // The cursor is reset only after refreshDirectory returns, so the recycle bin's cursor
         // stays changed for the whole refresh.
         FileView.sFileView.refreshDirectory(false, true);
         recycleBin.fComponent.setCursor(Cursor.getDefaultCursor());
     }
}
