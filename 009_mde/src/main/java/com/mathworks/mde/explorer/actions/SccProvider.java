package com.mathworks.mde.explorer.actions;

import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.control.DocumentUtils;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.services.FileEvent;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Implementation of SccFileProvider for the Current Directory and Project Views
 * Provides an implementation to all of the interface methods.
 */
class SccProvider implements SccFileProvider
{
    /**
     * Static, so one listener is shared by all instances; adding a listener replaces any earlier
     * one rather than keeping both.
     */
    private static SccFileListener sFileListener;
    private String[] filesSelected;

    SccProvider()
    {
        // Every instance registers itself with MWSccManager while still being constructed.
        MWSccManager.registerSccFileProvider( this );
    }
        
    /**
     * Add a SccFileListener implementation to this SccFileProvider
     * 
     * @param argFileListener SccFileListener
     */
    public void addSccFileListener( SccFileListener argFileListener )
    {
        sFileListener = argFileListener;
    }
    
    /**
     * Indicates to the SccProvider to refresh the names and Icons of the
     * selected items in the current active view.
     * 
     * @param argName - full path of the file in which the state change has occurred
     * @param argType - One of the MWSccManager Version Control configuration Holding CHECKED_OUT,
     *                  CHECKED_IN etc. Used for when the MWSccManager checks on a subset of files.
     */
    public void sccStatusChange( String argName, int argType )
    {
        // There are currently no uses cases for handling this interface method
    }

    /**
     * Performs a file/buffer save
     *
     * This method returns true if the save is successful or if the file did not need to be saved.
     * Returns false on save failure or cancellation.
     *
     * @param argFileName - name of file that needs to be saved
     *
     * @return boolean status of success
     */
    public boolean save( String argFileName )
    {
        // There is currently no use cases for handling this interface method
        // Return false to keep Compiler happy
        return false;
    }

    /**
     *
     * @return entire string representation of the selected file(s)
     */
    public String[] getSelectedFiles()
    {
        // The array is null until selectionChanged has run once, so an empty array is returned
        // before that. A copy is returned so callers cannot alter the stored selection.
        return filesSelected == null ? new String[0] : filesSelected.clone();
    }

    /**
     * Check to determine if a file is open in the editor and if it needs saving.
     *
     * @param argFileName - name of file to check
     *
     * @return boolean  :  corresponds to need of file to be saved
     */
    public boolean isDocumentDirty( String argFileName )
    {
        return MLEditorServices.isDocumentDirty( argFileName );
    }

    /**
     * This method forces the file/buffer to reload from disk ignoring any changes
     *
     * @param   argName file to reload
     */
    public void reload( String argName )
    {
        MLEditorServices.reloadDocument( argName, false );
    }

    /**
     * This method returns the SccFileProvider's containing frame.  This is used
     * as the parent for possible error dialogs.
     *
     * @return the Frame containing this SccFileProvider
     */
    public Frame getFrame( String argName )
    {
        // The cast assumes the window holding the Explorer is a Frame; null is returned when it is
        // not in any window.
        return (Frame)SwingUtilities.windowForComponent( Explorer.getInstance() );
    }

    /**
     * Removes the given listener if it is the one currently registered.
     *
     * @param l SccFileListener to remove
     */
    public void removeSccFileListener( SccFileListener l )
    {
        // Identity comparison: any other listener leaves the current one registered.
        if( l == sFileListener )
        {
            sFileListener = null;
        }
    }

    synchronized void selectionChanged(final List<File> files)
    {
        // convert selected File list into String array
        this.filesSelected = DocumentUtils.filesToPathStrings(files);

        // inform MWSccManager of selection change, so it will call getSelectedFiles()
        if (sFileListener != null) {
            // The listener is told only after the array is replaced, so getSelectedFiles already
            // returns the new selection.
            sFileListener.fileSelectionChanged( new FileEvent( this, 7 ));
        }
    }
}
