package com.mathworks.mde.explorer.actions;

import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mde.difftool.FileDiffToolInfo;
import com.mathworks.mde.difftool.SelectedFilesDiffToolInfo;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mde.explorer.model.Document;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;

/**
 * Every query builds a new ActionInput, so each answer reflects the selection at the time of the
 * call.
 */
final class DocumentDiffToolInfo implements FileDiffToolInfo, SelectedFilesDiffToolInfo
{
    /**
     * Get the selected file.  We use the first selected file if there is more than
     * one selected.
     * 
     * @return The file or null
     */
    public File getFile( )
    {
        File file = null;
        ActionInput input = new ActionInput( );
        // With no selection, or an empty one, null is returned.
        if (input.getSelection( ) != null && input.getSelection( ).size( ) != 0) {
            // We use the first file if there is more than one for now
            Document document = input.getSelection( ).get( 0 );
            file = document.getFile( );
        }

        return file;
    }

   /**
     * Get all of the selected files if at least one is selected
     * 
     * @return An array of files or null
     */
    public File[] getFiles( )
    {
        File[] files = null;
        ActionInput input = new ActionInput( );
        if (input.getSelection( ) != null && input.getSelection( ).size( ) > 0) {
            // The array keeps the selection's iteration order.
            files = new File[input.getSelection( ).size( )];
            Iterator<Document> documents = input.getSelection( ).iterator( );
            for (int index = 0; index < files.length; index++) {
                files[index] = documents.next( ).getFile( );
            }
        }

        return files;
    }

    /**
     * Derive the auto-save file from the current selection
     * 
     * @return The file or null
     */
    public File getAutoSaveFile( )
    {
        File currentFile = getFile( );
        if (currentFile != null) {
            // Get the auto save file
            File autoSaveFile = AutoSaveUtils.translateToAutoSaveFile( currentFile.getName( ), currentFile.getParent( ) );
            // Null is returned when no auto-save file can be derived or none exists on disk yet.
            if (autoSaveFile != null && autoSaveFile.exists( )) {
                return autoSaveFile;
            }
        }
        
        return null;
    }

    /**
     * Gets the component Java objects can use to size and position their
     * border-crossing dialogs.
     * 
     * @return component openers use to size and position border-crossing dialogs
     */
    public Component getComponentForDialog( )
    {
        return Explorer.getInstance( );
    }

    /**
     * Returns whether there is a single file entry or a single file tab active.
     * 
     * @return flag flag to indicate if a single file entry or file tab is active
     */
    public boolean isSingleFileActive( )
    {
        ActionInput input = new ActionInput( );
        // Only exactly one selected entry counts; zero or several give false.
        if (input.getSelection( ) != null && input.getSelection( ).size( ) == 1) {
            // This would be the only active file
            return true;
        }
        return false;
    }

    /**
     * Each diff runs on a new thread rather than the caller's.
     */
    public void executeDiffRunnable( Runnable argRunnable )
    {
        (new Thread( argRunnable )).start( );
    }
    
    public boolean isDirty( )
    {
        // This doesn't make sense in the explorer
        return false;
    }

    public boolean isBuffer( )
    {
        // This doesn't make sense in the explorer
        return false;
    }
}
