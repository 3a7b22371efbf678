package com.mathworks.mde.editor;

import java.io.File;

/**
 * Callback interface used by EditorDocument to interact with the object
 * which is providing editing capabilities
 */
public interface EditorDocumentCallback
{
    /**
     * @return true if the document has been modified
     */
    boolean isDirty();
    
    /**
     * Indicates that a Save-As operation has been started.  This allows the callback to perform
     * any actions before the save-as operation starts.
     */
    void saveAsStarted();

    /**
     * Indicates that a Save-As operation has failed.  This can occur either because of user-intervention
     * (ie the user has hit 'Cancel' in the save-as dialog), an error or some other reason.
     */
    void saveAsFailed();

    /**
     * Indicates that a Save-As operation has succeeded.  This gives the callback
     * a chance to do something like update its own recent-files list.
     * @param oldFile
     * @param newFile
     * @return true if the save-as operation should be considered to have succeeded.
     * returning 'false' is a way for the callback to abort the save-as operation
     */
    boolean saveAsSucceeded(File oldFile, File newFile);

    /**
     * Reload the contents of the document
     */
    void reloadFile();

    /**
     * Obtain the contents of the document and write them to the specified file.
     * @param autosave true if this write is an autosave
     * @param fileToWrite the file to write
     * @param autoSaveFile the auto-save file - may be null
     * @return true if the write operation succeeds
     */
    boolean writeFile(boolean autosave, File fileToWrite, File autoSaveFile);

    /**
     * Set the dirty flag to undirty if data has been "saved" -
     * no-op if not required.
     */
    void setUndoDirtyMarker();
    
    /**
     * Returns a default name that should be used for the save-as dialog
     * @return null to allow the default name to be used
     */
    String createDefaultFilename();
    
    /**
     * Called to see if the user wants to reload the file
     * @param fFile
     * @return true if the file should be reloaded
     */
    boolean shouldReload(File fFile);
    
    /**
     * Display an error message
     * @param message
     */
    void showError(String message);
    
    /**
     * Prompt the user for the file to save as
     * @return the file to 'save as'
     */
    File shouldSaveFileAs(String previousPathname, String defaultFilename, String defaultDir);
    
    /**
     * 
     * @return the user confirmation that decides whether Save-as should proceed
     */
    int shouldSaveInCachedToolboxDirectory();
    
    /**
     * Determine if the file can be overwritten
     * @param dutFile
     * @param maketheChangeWrittable
     * @return the user response
     */
    int shouldOverwrite(File dutFile, boolean maketheChangeWrittable);
    
    /**
     * Confirm whether to save a file while debugging
     * @param dutFile
     * @return user confirmation
     */
    boolean shouldSaveWhileDebugging(File dutFile);
    
    /**
     * Confirm whether to save a dirty file
     * @param fileBeingSaved 
     * @return the user response: Cancel, Yes, no ..
     */
    int shouldSaveDirtyFile(String fileBeingSaved);
    
    /**
     * Display a message notifying the user that the previously run file
     * is no longer available
     * @param runFile
     * @param runPath
     * @param writtenPath
     */
    void showRunFileAfterPathChange(final String runFile, 
                                    final File runPath, 
                                    final String writtenPath);
    
    /**
     * Show a save dialog for choosing the file to save as.
     * @param defaultFilename the default filename to be initially entered into 
     * the dialog
     * @param path the initial path for the dialog
     * @param saveAsCallback called with the chosen file when the dialog is accepted
     * @param onCancel action to perform when the dialog is cancelled
     */
    void showSaveDialog(String defaultFilename, 
                        String path, 
                        EditorDocument.SaveAsCallback saveAsCallback, 
                        Runnable onCancel);

}
