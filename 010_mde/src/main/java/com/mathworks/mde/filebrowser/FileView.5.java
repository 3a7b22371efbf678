package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.SwingUtilities;

/**
 * Panel listing one directory, filtered by the fShow flags. It offers open, delete, clipboard and
 * comment-preview actions, and its command enabling always runs on the event thread.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {

    // Component variables
    private FileListTable fFileTableView;
    private MJTextArea fCommentDisplay;

    // Options/Preference variables 
    private boolean fShowCommentBlock = false;
	        
    private boolean fShowMFiles = true;
    private boolean fShowMexFiles = false;
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
	private boolean fShowFigFiles = false;
	private boolean fShowPFiles = false;
    private boolean fShowStateflowFiles = false;
    private boolean fShowRealtimeFiles = false;
	private boolean fShowAllFiles = false;
	private boolean fShowMatlabFiles = false;

    private boolean fShowDirectories = true;

    private boolean fSimulinkInstalled = false;
    private boolean fAlwaysShowMatlabCwd = false;
	
    private boolean fChangeAll = false;
    private boolean fCancelDelete = false;
	
    private WhosCallback fWhosCallback;

    // Temporal state variables 
    private String fPathName = "";

    // Objects
    private Matlab fMatlab;
	private LoadNewDirectoryThread fLoadNewDirThread;
   
    // Actions
    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSysOpenAction;
    private MJAbstractAction fNewDirAction;
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fPasteFromKeys;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fRenameAction;
    private MJAbstractAction fHelpAction;
    private MJAbstractAction fImportAction;
    private MJAbstractAction fEditAsTextAction;
    private MJAbstractAction fRunAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;

    // Misc
    private MJMenu fNewMenu;
	/**
	 * Static, so every FileView reports file events to the same listener.
	 */
	private static SccFileListener sFileListener = null;
	private boolean fIsClipboardOwner = false;
    private static boolean sCutIsDone = true;
    
	private static String sSeparator = System.getProperty("file.separator");
	static ResourceBundle sRes = 
		ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    private class EvalPCSysOpenObserver implements CompletionObserver {
        public void completed(int executionId, Object result) {
            int status = Matlab.getExecutionStatus(executionId);
            // Execution status 1 or 2 is reported to the user as a failed open.
            if ( (status == 2) || (status == 1) ) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            // Clears the wait cursor set by sysOpenSelectedFiles, whether or not the open failed.
            setWaitCursorOnEventThread(false);
        } 
    }

    private class FevalMacSysOpenObserver implements CompletionObserver {
        public void completed(int executionId, Object result) {
            double[] doubleResult = (double[])((Object [])result)[0];
            if (doubleResult[0] != 0) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
    }

    /** Listen for when evals are completed...*/
    private class EvalObserver implements CompletionObserver {
        public void completed(int executionId, Object result) {
            setWaitCursorOnEventThread(false);
        }
    }   

    private class EnableCommandsOnEventThread implements Runnable {
        public void run(){
            enableCommandsContinued();
        }
    }

    private class EnableEditCommandsOnEventThread implements Runnable {
        public void run(){
            enableEditCommandsContinued();
        }
    }

    /** deleteReadonlyFile:
     *
     * Asks the user whether a read-only file may be deleted, makes it writable
     * and deletes it.
     *
     */
    private boolean deleteReadOnlyFile(File f)
    {
        boolean success = true;
        int choice;
		
		// 0: delete this one, 1: skip this one, 2 or -1: cancel, other: delete all
		if(fChangeAll)
			choice = 0;
		else if(fCancelDelete)
			choice = 1;
		else {
			Object [] errorTokens = { f.getPath() };
			String errorMessage = MessageFormat.format(sRes.getString("error.NoWritePermissionToDelete"),errorTokens);
                	
			choice = alertUser(errorMessage, 1, 3);
		}
	    		
            // Skip leaves both fChangeAll and fCancelDelete as they are, so the next read-only
            // file asks again.
            if (choice == 1) {
                success = false;
            }
            else if (choice != 2 && choice != -1) {
				// Any answer other than delete, skip or cancel sets fChangeAll, so later read-only
				// files in the same operation are deleted without another prompt.
				if (choice != 0)
					fChangeAll = true;
                
                // Whether the attribute change took effect is judged by canWrite below, not by
                // this call.
                NativeJava.changeFileAttribute(f.getPath(), "w");
                boolean wFlag = true; // By default Write permission ON.
                if (f.canWrite()) {

                    // Non-empty directories are deleted through deleteDirectory
                    boolean isEmpty = true;
                    // File.delete fails on a non-empty directory, so such a directory goes through
                    // deleteDirectory instead.
                    if (f.isDirectory()) {
                        String [] children = f.list();
                        if (children.length > 0) {
                            isEmpty = false;
                        }
                    }

                    if (isEmpty == false) {
                        success = deleteDirectory(f);
                    }
                    else {
                        success = f.delete();
                        if ((success) && (sFileListener != null))
                            sFileListener.fileDeleted(new FileEvent(this, 6, f.getAbsolutePath()));
                    }
                }
                else {
                    wFlag = false;
                }
            
                if (!success) {
                    // File deletion failed.  Tell the user.
                    alertUser(MessageFormat.format(sRes.getString("error.CannotDeleteInUse"), f.getPath()), 
                              -1, 
                              0);

                }
                if (!wFlag) {
                    // File permissions couldn't be changed!  Tell the user.
                    Object [] errorTokens = new Object[1];
                    errorTokens[0] = f.getPath();
                    alertUser(MessageFormat.format(sRes.getString("error.NotAbleToChangePermission"), errorTokens), 
                              -1, 
                              0);

                    // If the file remains read-only, we shouldn't delete it!
                    success = false;
                }
            }
            else {
				success = false;
				// Cancel sets fCancelDelete, which makes every later call act as skip (choice 1)
				// without asking.
				fCancelDelete = true;
            }
		    
	    return (success);
	    
	} // DeleteReadOnlyFile


    /** deleteDirectory:
     *
     * Deletes directory and the files; throws up warnings for non-deletable folders.
     * 
     */

	private boolean deleteDirectory(File f) {
	    
    	// Each child is deleted first. A child that refuses a plain delete is retried: recursively
    	// if it is a directory, otherwise through the read-only prompt. The directory itself is
    	// removed only while success is true.
    	boolean success = true;
	    	
	    String dirName = f.getPath();
    	String [] children = f.list();
    	int	length = children.length;

     	// An empty or non-writable directory skips the loop and is deleted directly, or through
     	// the read-only prompt.
     	if (length > 0 && f.canWrite() ) {
    		for (int i=0; i < length; i++) {
                File child = new File(dirName, children[i]);
                
                if (child.exists() && child.canWrite()) {
                
                    if (!child.delete()) {
                        if (child.isDirectory())
                            deleteDirectory(child);
                        else
                            success = deleteReadOnlyFile(child);
                    }
                    else {
                        // Uses the same event code 6 as deleteReadOnlyFile for a deleted path.
                        if (sFileListener != null)
                            sFileListener.fileDeleted(new FileEvent(this, 6, child.getAbsolutePath()));
                    }
                }
                else if (child.exists() && !child.canWrite()) {
                    success = deleteReadOnlyFile(child);
                }
            }

            if (success) 
                f.delete();
        }
    	else {
            if (f.canWrite())
                f.delete();
            else 
                success = deleteReadOnlyFile(f);
        }	    

	    return (success);
        
	} // deleteDirectory


    /** selectAllFiles:
     *
     * Internal method to select all files listed
     */
	void selectAllFiles() {
		// An open name editor is removed without committing its text before selecting.
		if (fFileTableView.isEditing())
			fFileTableView.removeEditor();
		
		if (fFileTableView.getRowCount() > 0) {
            // select from the first row to the last one, extending the selection
            int j = fFileTableView.convertColumnIndexToView(0);
                // The first call anchors the selection at row 0. The second, with extend true,
                // selects through the last row.
                fFileTableView.changeSelection(0, j, false, false);
                fFileTableView.changeSelection(fFileTableView.getRowCount() - 1, j, false, true);
        }
    } 

    public String getCurrentDirectoryName() {
        return fPathName;
    }
	
    private boolean shouldAddFile(String filename, boolean isDirectory) {
		// Branches are tested in order and the first match wins. Directories depend only on
		// fShowDirectories, fShowAllFiles admits any non-directory, and fShowMatlabFiles acts as
		// every MATLAB type flag at once.
		boolean shouldAddFile = false;
		// decide whether this file should be added based on which filters are enabled
		if (isDirectory && fShowDirectories) {
			shouldAddFile = true;
		}
		else if (fShowAllFiles && !isDirectory){
			shouldAddFile = true;
		}
		else if (FileUtils.isMFile(filename) && (fShowMFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isMatFile(filename) && (fShowMatFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isMdlFile(filename) && (fShowMdlFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isFigFile(filename) && (fShowFigFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isPFile(filename) && (fShowPFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
		else if (FileUtils.isStateflowFile(filename) && (fShowStateflowFiles||fShowMatlabFiles)){
			shouldAddFile = true;
		}
        else if (FileUtils.isRealtimeMatlabFile(filename) && (fShowRealtimeFiles||fShowMatlabFiles)){
            shouldAddFile = true;
        }
        else if (FileUtils.isRealtimeExternalFile(filename) && (fShowRealtimeFiles && !fShowMatlabFiles )){
            shouldAddFile = true;
        }
        else if ((fShowMexFiles||fShowMatlabFiles) && FileUtils.isAMexFile(filename)){
            shouldAddFile = true;
        }
        
        return shouldAddFile;
    }

    private void sysOpenSelectedFiles() {

        int [] sel = getSelectedRows();
        String currentDir = getCurrentDirectoryName();

        if (sel.length > 0) {

            setWaitCursorOnEventThread(true);

            for (int i = 0; i < sel.length; i++) {
                String filename = getItemAt(sel[i]);

                // With an empty current directory, the item is treated as a root and gets a
                // trailing separator. Otherwise the directory gets one, so the concatenation
                // yields a full path.
                if (currentDir.equals(""))
                    filename = filename + sSeparator;
                
                else if ( !currentDir.endsWith(sSeparator) )
                    currentDir = currentDir + sSeparator;

                String path = FileUtils.fromJavaPath(currentDir + filename);
            
                // fileExists shows its own error, so a missing file is simply skipped here.
                if (fileExists(filename) && fMatlab != null) {
                    if (PlatformInfo.isWindows()) {
                        String cmd = "winopen('" + StringUtils.quoteSingleQuotes(path) + "')";
                        fMatlab.eval(cmd, new EvalPCSysOpenObserver());
                        // On Windows the loop ends here, so only the first existing selected file
                        // is opened.
                        return;
                    }                            
                    if (PlatformInfo.isMacintosh()) {
                        // the path is quoted for the shell that "unix" runs
                        Object args[] = new String[1];
                        // The path is wrapped in single quotes for the shell, and each embedded
                        // quote becomes '\'' (close, escaped quote, reopen). For example, a'b is
                        // sent as open 'a'\''b'.
                        args[0] = "open '" + path.replace("'", "'\\''") + "'";
                        // unix is asked for 2 outputs. FevalMacSysOpenObserver reads the first one
                        // as the status, and any nonzero value is reported as a failure.
                        fMatlab.feval ("unix", (Object []) args, 2, new FevalMacSysOpenObserver());
                    }                            
                }           
                
            } // for (int i
        } // if (sel.length > 0) {
    } // sysOpenSelectedFiles()


    /** openSelectedFiles:
     *
     * Opens the selected files
     * 
     */
    private void openSelectedFiles() {

        // Files are opened with uiopen. A directory is entered only when it is the sole selection.
        int [] sel = getSelectedRows();
        String currentDir = getCurrentDirectoryName();

        if (sel.length > 0) {
            boolean openCompleted = false;

            setWaitCursorOnEventThread(true);

            StringBuffer testPathName;
            boolean isFirstSelection = true;

            String args[];
            args = new String[2];

            for (int i = 0; i < sel.length; i++) {
                String filename = getItemAt(sel[i]);

                if (currentDir.equals(""))
                    filename = filename + sSeparator;
                else if ( !currentDir.endsWith(sSeparator) )
                    currentDir = currentDir + sSeparator;

                testPathName = new StringBuffer(currentDir);
                testPathName.append( filename );
                args[0] = FileUtils.fromJavaPath(testPathName.toString());

                args[1] = "1";

                File file = new File(args[0]);
            
                if (fileExists(filename)) {
    					
                    if (file.isFile() && fMatlab != null) {
                        String cmd = "uiopen('" + StringUtils.quoteSingleQuotes(args[0]) + "',1)";

                        if (i < sel.length - 1) {
                            // only the last file resets the wait cursor when done
                            fMatlab.evalConsoleOutput(cmd);
                        }
                        else {
                            fMatlab.evalConsoleOutput(cmd, new EvalObserver());
                            // openCompleted marks that something else resets the wait cursor: the
                            // observer of the last uiopen, or the directory branch.
                            openCompleted = true;
                        }
                    }
                    
                    if (file.isDirectory() && sel.length == 1 && isFirstSelection ) {
                        // list() returns null when the folder can't be read
                        String[] files = file.list();
                        if (files == null) {
                            alertUser(sRes.getString("error.CannotChangetoDirectory"), 
                                      -1, 
                                      0);
                        }
                        else {
                            // When the view follows MATLAB's current folder, the change goes
                            // through MATLAB's cd. Otherwise only this view's path changes.
                            if (fAlwaysShowMatlabCwd) {
                                String cmd = "cd('" + StringUtils.quoteSingleQuotes(args[0]) + "')";
                                fMatlab.evalConsoleOutput(cmd);
                            }
                            else {
                                String dirName = getCurrentDirectory();
                                if (!dirName.equals("")) { 
                                    dirName = dirName + "/";
                                }
								setPathName(FileUtils.fromJavaPath(args[0]));
                            }
                        }
                        setWaitCursorOnEventThread(false);
                        openCompleted = true;
                    }
                    
                } // if (exists) ...
				
                isFirstSelection = false;
                
            } // for (int i = 0; i < sel.length; i++) {

            // No file was opened and no folder entered, so nothing else will clear the wait
            // cursor.
            if (openCompleted == false) 
                setWaitCursorOnEventThread(false);

		} // (sel.length > 0 )

	} // openSelectedFiles


    /** fileExists:
     *
     * If the file doesn't exist, give alert
     * 
     */
    private boolean fileExists(String filename) {

        // Resolves the name against the current directory and shows the error itself, so callers
        // only need the boolean.
        File f = new File(getCurrentDirectoryName(), filename);
        boolean result = true;
        if (! f.exists()) {
            Object [] errorTokens = new Object[1];
            errorTokens[0] = f.getAbsolutePath();
            alertUser(MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"),
                                           errorTokens),
                      -1, 0);
            result = false;
        }

	    return (result);
    }


    private boolean isTableEditing() {
        return fFileTableView.getEditingRow() != -1;
    }

    public void goUpDir() {
        if (fAlwaysShowMatlabCwd) {
            // A pending name edit is stopped before MATLAB changes folder.
            if (fFileTableView.isEditing())
                stopFilenameEditing();
            
            fMatlab.evalConsoleOutput("cd ..");
        }
        else {
            String currentDir = getCurrentDirectoryName();
            File curDir = new File(currentDir);
            String parent = curDir.getParent();
            
            setPathName(parent);
        }
    }

    private void updateCommentBlock() {
        String commentBlock;

        if (fShowCommentBlock) {
            int selRow = getSelectedRow();
            if (selRow != -1) {
                String filename = FileUtils.getLocalizedFilename(getCurrentDirectoryName() + sSeparator + getItemAt(selRow));
                commentBlock = getCommentBlock(filename);
            }
            else {
                commentBlock = sRes.getString("msg.SelecttoDisplay");
            }
            // A null block, such as for a MAT-file, leaves the current text in place until the
            // whos callback fills it.
            if (commentBlock != null)
                fCommentDisplay.setText(commentBlock);
            fCommentDisplay.setCaretPosition(0);
        }
    }

    /**
     * Returns null for a null or missing path, and for MAT-files, whose listing arrives later
     * through fWhosCallback. A directory shows its Contents.m or a no-contents message, and an
     * M-file shows its own leading comment. Any other file gets the selection prompt.
     */
    private String getCommentBlock(String fileName) {
        String cBlockToDisplay = null;
        String contentsFile = null;

        if (fileName == null) {
            return cBlockToDisplay;
        }

        File f = null;
        f = new File(fileName);

        if (! f.exists()) {
            return cBlockToDisplay;
        }

        if ( f.isDirectory()) {
            contentsFile = fileName + sSeparator + "Contents.m";
            if ( !((new File(contentsFile)).exists()) ) {
                return sRes.getString("error.NoContents");
            }
        }
        else if (FileUtils.isMFile(fileName)) {
            // if a matlab file, make that the file to read
            contentsFile = fileName;
        }
        else if (FileUtils.isMatFile(fileName)) {
            if (fMatlab != null) {
                fMatlab.eval("whos('-file','" + StringUtils.quoteSingleQuotes(fileName) + "')", fWhosCallback);
            }
            return null;
        }
        else {
            // selection of a file other than a matlab file
            return sRes.getString("msg.SelecttoDisplay");
        }
        if (contentsFile == null) {
            return null;
        }

        BufferedReader s = null;
        String aLine = null;
        // A FileNotFoundException leaves s null, and the method then returns null.
        try{
            s = new BufferedReader(new FileReader(contentsFile));
        }
        catch (FileNotFoundException e) {
        }
        if ( s != null) {
            try {
                // find the beginning of the comment block
                while ( 1==1 ) {
                    aLine = s.readLine();
                    if (aLine == null) {
                        break;
                    }
                    else if (aLine.length() == 0) {
                        continue;
                    }
                    else if (aLine.charAt(0) == '%'){
                        break;
                    }
                }

                StringBuffer cBlock = new StringBuffer();

                // Collects consecutive lines starting with %, dropping the % and surrounding
                // whitespace, and stops at the first blank or non-comment line. For example, "%
                // Add two numbers" becomes "Add two numbers".
                while ((aLine!=null) && (aLine.length() != 0) && (aLine.charAt(0) == '%')) {
                    cBlock.append( aLine.substring(1).trim());
                    cBlock.append( "\n");
                    aLine = s.readLine();
                }
                s.close();
                cBlockToDisplay = cBlock.toString();
                // Cleared so that the fallback below does not replace the collected block.
                aLine = null;
            }
            catch (IOException e) {
                // fall back to the last line that was read
            }
        } 
     
        // aLine is still set here only when an IOException cut reading short. The last line read
        // is then shown on its own, without its leading character.
        if (aLine != null) {
            if (aLine.length() == 0)
                cBlockToDisplay = aLine;
            else
                cBlockToDisplay = aLine.substring(1,aLine.length()).trim();
        }
        return cBlockToDisplay;
    }

    void enableCommands() {
        // Enabling touches Swing components, so it runs on the event thread. A call from any other
        // thread is queued and takes effect later.
        if (SwingUtilities.isEventDispatchThread())
            enableCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableCommandsOnEventThread());
    }

    private void enableCommandsContinued() {

        int [] sel = getSelectedRows();
        String selItem = getSelectedItem();
        // The New menu stays disabled while a directory load thread is still running.
        boolean loadingDir = ((fLoadNewDirThread != null)  && fLoadNewDirThread.isAlive());
        fNewMenu.setEnabled(!loadingDir);
        fNewDirAction.setEnabled(true);
        fNewModelAction.setEnabled(fSimulinkInstalled);
        
        enableEditCommands();
        
        if (sel.length != -1 && selItem != null) {
            fOpenAction.setEnabled(true);
            boolean isDir;

            if (fSysOpenAction != null) 
                fSysOpenAction.setEnabled(true);

            fRenameAction.setEnabled(sel.length == 1);
            isDir = (new File(getCurrentDirectoryName(), selItem)).isDirectory();
            fRunAction.setEnabled((sel.length == 1) && !isDir && FileUtils.isMatlabRunnableFile(selItem));

            fHelpAction.setEnabled((sel.length == 1) && !isDir && FileUtils.isMFile(selItem));
            fImportAction.setEnabled((sel.length == 1) && !isDir);

            //set Edit action enabled only if all selected items are files
            boolean isSelectionADirectory = false;
            // Any directory in the selection disables Edit as text and enables both add-to-path
            // actions.
            for (int i = 0; i < sel.length; i++) { 
                StringBuffer dirName;
                dirName = new StringBuffer(getCurrentDirectoryName() + "/" );
                dirName.append(getItemAt(sel[i]));
                String currentDir = FileUtils.fromJavaPath(dirName.toString());
                if ( new File(currentDir).isDirectory() ) {                    
                    isSelectionADirectory = true;
                }
            }
            fEditAsTextAction.setEnabled(!isSelectionADirectory);

			// Add To path actions
			fAddSelFoldersToPathAction.setEnabled(isSelectionADirectory);
			fAddSelFoldersWithSubsToPathAction.setEnabled(isSelectionADirectory);
	    
        }
        else {
            fOpenAction.setEnabled(false);
            if (fSysOpenAction != null) {
                fSysOpenAction.setEnabled(false);
            }
            fRunAction.setEnabled(false);
            fHelpAction.setEnabled(false);
            fEditAsTextAction.setEnabled(false);
            fImportAction.setEnabled(false);
            fRenameAction.setEnabled(false);
            fDeleteAction.setEnabled(false);

			fAddSelFoldersToPathAction.setEnabled(false);
			fAddSelFoldersWithSubsToPathAction.setEnabled(false);
	    
        }
		// Listeners are told of a selection change after every enabling pass, with event code 7.
		if (sFileListener != null)
			sFileListener.fileSelectionChanged(new FileEvent(this, 7));
    }


	/** enableEditCommands
	  *
	  * Sets the enable property for the Cut, Copy, Paste, and Delete commands.
	  */
    void enableEditCommands() {
        if (SwingUtilities.isEventDispatchThread()) 
            enableEditCommandsContinued();
        else
            SwingUtilities.invokeLater(new EnableEditCommandsOnEventThread());
    }

    private void enableEditCommandsContinued() {
        String selItem = getSelectedItem();

        // While this view owns the clipboard, paste depends on sCutIsDone. That flag is static and
        // so shared by every FileView.
        fPasteAction.setEnabled(fIsClipboardOwner && !sCutIsDone);
        fPasteFromKeys.setEnabled(fIsClipboardOwner && !sCutIsDone);
        if (!fIsClipboardOwner) {
            try {
                // When another owner holds the clipboard, paste is offered only if it contains a
                // file list.
                Transferable t =  Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
                fPasteAction.setEnabled(t.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
                fPasteFromKeys.setEnabled(t.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor));
            }
            catch(IllegalStateException e) {
                // getContents throws IllegalStateException when the clipboard is unavailable. Only
                // the menu paste action is left enabled then.
                fPasteAction.setEnabled(true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getSelectedRows().length != -1 && selItem != null) {
            fCopyAction.setEnabled(true);
            fCutAction.setEnabled(true);
            fDeleteAction.setEnabled(true);
        }
        else {
            fCutAction.setEnabled(false);
            fCopyAction.setEnabled(false);
            fDeleteAction.setEnabled(false);
        }
    }

}
