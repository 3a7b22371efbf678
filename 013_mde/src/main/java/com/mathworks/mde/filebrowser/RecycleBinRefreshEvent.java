package com.mathworks.mde.filebrowser;

import com.mathworks.util.QueueEvent;

import java.awt.Cursor;

/**
 * Queue event that refreshes the file view for the windows recycle bin
 * and restores the cursor of its component.
 */
class RecycleBinRefreshEvent extends QueueEvent {
    
    private final FileView.WindowsRecycleBin bin;
    
    RecycleBinRefreshEvent(FileView.WindowsRecycleBin bin) {
        this.bin = bin;
    }
    
    /**
     * Refreshes the directory and resets the cursor.
     */
    public void dispatch() {
        // The refresh runs before the default cursor is restored, so the component keeps its
        // current cursor until the refresh returns.
        FileView.sFileView.refreshDirectory(true, true);
        bin.fComponent.setCursor(Cursor.getDefaultCursor());
    }
}
