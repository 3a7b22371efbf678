package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.SelectedFilesDiffToolAction;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JMenu;
import javax.swing.table.TableColumn;

/**
 * Panel listing the files of the current directory, filtered by file type. It also handles
 * clipboard file operations, the recycle bin and a timer that refreshes the list as the directory
 * changes.
 */
public class FileView extends MJPanel
    implements FileViewInterface, SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver
{
    enum EditAction { RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE };
    
    private static FileView sFileView = null;
    
    static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    /**
     * Static, so all FileView instances share one refresh timer. startTimerThread on any instance
     * does nothing while a timer already exists.
     */
    private static Timer sTimer;
    
    private MJMenu fNewMenu;
    private FileListTable fFileTableView;  // table to store a list of files
    private MJTextArea fCommentDisplay;   // Place to display MAT file comments
    private File fCurrentDir;
    /**
     * Compared against 1000 in startTimerThread. Large directories get no auto-refresh timer.
     */
    private int fNumFilesInCurrentDir = 0;
    
    // Booleans: True if we show the comment block, M, or Mat files
    private boolean fShowCommentBlock = false;
    private boolean fShowMFiles = true;
    private boolean fShowMexFiles = false;
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
    private boolean fShowFigFiles = false;
    private boolean fShowPFiles = false;
    private boolean fShowRealtimeFiles = false;;
    private boolean fShowAllFiles = false;
    private boolean fShowMatlabFiles = false;
    private boolean fShowDirectories = true;
    private boolean fSimulinkInstalled = false;
    private boolean fAlerting = false;
    private boolean fActionsInitialized = false;

    private EditAction fCurrentEditOperation;
    private String fRenameString;

    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;

    private MJMenuBar fMenuBar;
    private MJMenu fViewMenu;
    private TableColumn fFileNameColumn;
    
    private ActionListener fFileFilterChangedListener = null;
    
    private UpdateListener fTimerUpdateListener = null;

    // Variables for actions
    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSysOpenAction;
    private MJAbstractAction fNewDirAction;
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fPasteFromKeys;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fRenameAction;
    private MJAbstractAction fHelpAction;
    private MJAbstractAction fImportAction;
    private MJAbstractAction fEditAsTextAction;
    private MJAbstractAction fRunAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;
    private MJAbstractAction fHelpReportsAction;

    private static SccFileListener sFileListener = null;

    private boolean fIsClipboardOwner = false;

    private FileDiffToolMenu fFileDiffToolMenu;
    private SelectedFilesDiffToolAction fSelectedFilesDiffAction;

    private void enableCommandsContinued()
    {
        int[] numRows = getSelectedRows();
        String value = getSelectedItem();
        // A directory load still running disables the New menu. New folder stays enabled
        // regardless.
        boolean waiting = fLoadNewDirThread != null && fLoadNewDirThread.isAlive();

        fNewMenu.setEnabled(!waiting);
        fNewDirAction.setEnabled(true);
        fNewModelAction.setEnabled(fSimulinkInstalled);
        
        fSelectedFilesDiffAction.updateActionStatus();
        fFileDiffToolMenu.updateActionStatus();
        
        enableEditCommands();
        
        if ((numRows.length != -1) && (value != null))
        {
            fOpenAction.setEnabled(true);
            if (fSysOpenAction != null) {
                fSysOpenAction.setEnabled(true);
            }
            // Rename needs exactly one row selected. Run, Help and Import also need exactly one
            // row, and it must not be a directory.
            fRenameAction.setEnabled(numRows.length==1);
            File f = new File(getCurrentDirectoryName(),
                              value);
            boolean isDirectory = f.isDirectory();
            fRunAction.setEnabled(numRows.length == 1
                                      && !isDirectory && MLFileUtils.isMatlabRunnableFile(value));
            fHelpAction.setEnabled(numRows.length == 1
                                       && !isDirectory
                                       && MLFileUtils.isMFile(value));
            fImportAction.setEnabled(numRows.length == 1 && !isDirectory);

            // Check if any of the selected files are a directory:
            boolean isDirSelected = false;
            // A single directory anywhere in the selection disables Edit as Text and enables both
            // add-to-path actions.
            for(int i = 0; i < numRows.length; i++) {
                String fileToImport = FileUtils.fromJavaPath(getCurrentDirectoryName()
                                                                 + "/" + getItemAt(numRows[i]));
                f = new File(fileToImport);
                if(f.isDirectory())
                    isDirSelected = true;
            }
            
            fEditAsTextAction.setEnabled(!isDirSelected);
            fAddSelFoldersToPathAction.setEnabled(isDirSelected);
            fAddSelFoldersWithSubsToPathAction.setEnabled(isDirSelected);
        }
        else
        {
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
        // The static listener is told about every selection change, after all actions have been
        // updated.
        if (sFileListener != null)
        {
            sFileListener.fileSelectionChanged(new FileEvent(this, 7));
        }
    }
    
    void enableEditCommands() {
        // Action state is set on the event dispatch thread, since this may be called from the
        // refresh timer.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                enableEditCommandsContinued();
            }
        });
    }
    
    private void enableEditCommandsContinued()
    {
        String value = getSelectedItem();

        // Paste is enabled while we own the clipboard.
        fPasteAction.setEnabled(fIsClipboardOwner);
        fPasteFromKeys.setEnabled(fIsClipboardOwner);

        // Otherwise enable paste only if the system clipboard holds a file list.
        if (!fIsClipboardOwner) {
            try {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable clip = cb.getContents(this);
                boolean supported = clip.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor);

                fPasteAction.setEnabled(supported);
                fPasteFromKeys.setEnabled(supported);
            } catch (IllegalStateException e) {
                fPasteAction.setEnabled(true);
                fPasteFromKeys.setEnabled(true);
            } catch (Exception e) {

            }
        }

        if ((getSelectedRows().length != -1) && (value != null) )
        {
            // one or more selection on a item
            // enable Cut, Copy, Delete
            fCopyAction.setEnabled(true);
            fCutAction.setEnabled(true);
            fDeleteAction.setEnabled(true);
        }
        else
        {
            // no select
            // disable Cut, Copy, Delete
            fCutAction.setEnabled(false);
            fCopyAction.setEnabled(false);
            fDeleteAction.setEnabled(false);
        }

    }

    private void setColumnHeaders() {
        String s = "";
        // All files takes precedence over MATLAB files, which takes precedence over the individual
        // type list.
        if (fShowAllFiles)
            s = sRes.getString("header.Allfiles");
        else if (fShowMatlabFiles)
            s = sRes.getString("header.MATLABFiles");
        else {
            String choice = sRes.getString("ListSeparator");
            boolean isFirst = true;
            if (fShowMFiles) {
                s = "M";
                isFirst = false;
            }
            if (fShowMatFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "MAT";
            }
            if (fShowMexFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "MEX";
            }
            if (fShowFigFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "FIG";
            }
            if (fShowPFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "P";
            }
            if (fShowMdlFiles) { 
                if (!isFirst) s += choice;
                else isFirst = false;
                s += "MDL";
            }
            if (fShowRealtimeFiles) {
                if (!isFirst) s += choice;
                else isFirst = false;
                // One flag adds eight types, each joined with the locale's list separator.
                s += "RTW" + choice +
                     "TMF" + choice +
                     "TLC" + choice +
                     "C"   + choice +
                     "H"   + choice +
                     "ADB" + choice +
                     "ADS" + choice +
                     "CGT";
            }
            // The space goes in only when at least one type was listed. With M and MAT shown, the
            // header reads "M", separator, "MAT", a space, then the AfterListofTypes text.
            if (!isFirst) s += " ";
            s += sRes.getString("AfterListofTypes");
        }
        fFileNameColumn.setHeaderValue(s);
    }

    public int getFileFilter() {
        // One bit per filter, OR-ed together. M files plus directories gives 0x1 | 0x20 = 0x21.
        int filterFlag = 0;
        filterFlag |= (fShowMFiles ? 0x1 : 0);
        filterFlag |= (fShowMatFiles ? 0x4 : 0);
        filterFlag |= (fShowMexFiles ? 0x2 : 0);
        filterFlag |= (fShowMdlFiles ? 0x8 : 0);
        filterFlag |= (fShowFigFiles ? 0x400 : 0);
        filterFlag |= (fShowPFiles ? 0x800 : 0);
        filterFlag |= (fShowRealtimeFiles ? 0x4000 : 0);
        filterFlag |= (fShowMatlabFiles ? 0x1000 : 0);
        filterFlag |= (fShowAllFiles ? 0x10 : 0);
        filterFlag |= (fShowDirectories ? 0x20 : 0);
        return filterFlag;
    }
        
    public void changeDirectory(String newDir){
        setPathName(newDir);
    }

    public void refreshView(){
        refreshDirectory(true, true);
    }
    
    public MJMenuBar getFileBrowserMenubar() {
        // The menu bar is built once and then reused.
        if (fMenuBar == null) {
            fMenuBar = createMenuBar();
        }
        return fMenuBar;
    }

    private MJMenuBar createMenuBar()
    {
        JMenu m;
        
        // The menu items below wrap these actions, so the actions must exist first.
        if(!fActionsInitialized){
            createActions();
        }

        fMenuBar = new MJMenuBar();

        // Create edit menu
        m = new MJMenu();
        fMenuBar.add(m);
        DTMenuMergeTag.EDIT.setTag(m);

        fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fViewMenu.setName("File Browser View Menu");
        fMenuBar.add(fViewMenu);

        //create cut
        MJMenuItem menuItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(menuItem);
        m.add(menuItem);

        //create copy
        menuItem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(menuItem);
        m.add(menuItem);

        //create paste
        menuItem = new MJMenuItem(fPasteAction);
        DTMenuMergeTag.PASTE.setTag(menuItem);
        m.add(menuItem);
        
        //create delete
        menuItem = new MJMenuItem(fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(menuItem);
        m.add(menuItem);

        //create select all
        menuItem = new MJMenuItem(fSelectAllAction);
        MLMenuMergeTag.SELECT_ALL.setTag(menuItem);
        m.add(menuItem);
        
     // Create help menu
        m = new MJMenu();
        fMenuBar.add(m);
        DTMenuMergeTag.HELP.setTag(m);
        
        // Add the reports action to the help menu
        m.add(new DTMenuBoundary(MLMenuMergeTag.COMPONENT_HELP));
        m.add(fHelpReportsAction);
        
        return fMenuBar;
    }

    /* refreshDirectory
     *   rl: reload the whole directory instead of merging in changes
     *   keepSelection: restore the previously selected files afterwards
     */
    synchronized void refreshDirectory(boolean rl, boolean keepSelection)
    {
        String currentDirectory;
        // Selection is saved by file name before the refresh, since rows can shift as items are
        // added or removed.
        String[] sel = getSelectedFilesShortName();

        // Keep a local reference to the timer listener while refreshing
        UpdateListener u;

        // Local copy, so stopTimerThread clearing the field mid-refresh doesn't lose the stop flag
        // checked below.
        u = fTimerUpdateListener;

        if(rl)
            setPathName(getCurrentDirectoryName(),
                    null, true, false);
        else {
            currentDirectory = getCurrentDirectory();
            File file = new File(currentDirectory);
            String[] files = file.list();
            // only append the last items that are not visible yet.
            if(files == null) return;

            boolean found = true;
            
            for(int i = 0; i < files.length; i++){
                String fn = files[i];
                File f = new File(file, fn);
                //deal with show dirs
                boolean isDir = f.isDirectory();
                if (shouldAddFile(fn, isDir)) {

                    // Don't add files/directories that are already in the view
                    found = true;
                    // Each listed file is compared against every row, so the cost grows as files
                    // times rows.
                    for(int j = 0; j < fSorter.getRowCount(); j++) {
                        String it = getItemAt(j);
                        if(fn.equals(it)) {
                            found = false;
                            break;
                        }
                        else if(fn.equalsIgnoreCase(it) && PlatformInfo.isWindows()) {
                            found = false;
                            final int index = j;
                            final String itemAtMoreThanNoUpperCase = fn;
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                public void run() {
                                    fSorter.setValueAt(itemAtMoreThanNoUpperCase, index, 0);
                                }
                            });
                            break;
                        }
                    }

                    if(found) {
                        addFileToView(f);
                    }
                    
                    // Checked after each added file, so a stop request ends the scan early.
                    if(u!=null && u.iStopTimerRequested){
                        return;
                    }
                }
            }
            
            // Stale rows are removed only when the directory now has fewer entries than the view.
            // With equal counts, this pass is skipped.
            if(files.length < fSorter.getRowCount()){
                boolean[] marked = new boolean[fFileTableView.getRowCount()];
                for(int i=0; i<marked.length; i++){
                    File f = new File(currentDirectory, getItemAt(i));
                    if(!f.exists()) marked[i] = true;
                }
                // Rows are removed from the end, so the indexes still to be removed stay valid.
                for(int i=marked.length-1; i>=0; i--){
                    if(marked[i]){
                        removeFileFromView(i);
                    }
                }
            }
            if(u!=null && u.iStopTimerRequested){
                return;
            }
        }
        
        //If we refresh the directory the renamed item is gone
        if(fCurrentEditOperation == EditAction.RENAME && fRenameString != null){
            fRenameString = null;
        }
        if (keepSelection) {
            final int[] selectedRows = new int[sel.length];
            for (int i = 0; i < selectedRows.length; i++) {
                // Each saved name is mapped to its new row index before the selection is restored.
                selectedRows[i] = getRowContainingFileName(sel[i]);
            }
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    setSelectedIndexes(selectedRows, true);
                }
            });
        }
    }


    //
    // toggle methods (called from the menu)
    // 
    public void toggleShowCommentBlock() {
        showCommentBlock(!fShowCommentBlock);
    }
    
    public void toggleShowMFiles() {
        fShowMFiles = fShowMFiles ? false : true;
        updateInfoAfterFilterChange();
    }
        
    public void toggleShowMatFiles() {
        fShowMatFiles = fShowMatFiles ? false : true;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMexFiles() {
        fShowMexFiles = fShowMexFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowMdlFiles() {
        fShowMdlFiles = fShowMdlFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowFigFiles() {
        fShowFigFiles = fShowFigFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowPFiles() {
        fShowPFiles = fShowPFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowRealtimeFiles() {
        fShowRealtimeFiles = fShowRealtimeFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowMatlabFiles() {
        fShowMatlabFiles = fShowMatlabFiles ? false : true;
        updateInfoAfterFilterChange();
    }
    
    public void toggleShowAllFiles() {
        fShowAllFiles = fShowAllFiles ? false : true;
        updateInfoAfterFilterChange();
    }

    public void toggleShowDirectories() {
        fShowDirectories = fShowDirectories ? false : true;
        updateInfoAfterFilterChange();
    }

    /**
     * The header is updated before the reload. Listeners are told only after the view reflects the
     * new filter.
     */
    private void updateInfoAfterFilterChange() {
        setColumnHeaders();
        refreshView();

        if (fFileFilterChangedListener != null) {
            fFileFilterChangedListener.actionPerformed(new ActionEvent(this,
                                                                       0,
                                                                       null));
        }        
    }

    //
    // get methods (called from the menu)
    // 
        
    public boolean getShowMFiles() {
        return fShowMFiles;
    }

    public boolean getShowMatFiles() {
        return fShowMatFiles;
    }

    public boolean getShowMdlFiles() {
        return fShowMdlFiles;
    }

    public boolean getShowMexFiles() {
        return fShowMexFiles;
    }
    
    public boolean getShowFigFiles() {
        return fShowFigFiles;
    }
    
    public boolean getShowPFiles() {
        return fShowPFiles;
    }
    
    public boolean getShowRealtimeFiles() {
        return fShowRealtimeFiles;
    }

    public boolean getShowMatlabFiles() {
        return fShowMatlabFiles;
    }

    public boolean getShowAllFiles() {
        return fShowAllFiles;
    }

    public boolean getShowDirectories() {
        return fShowDirectories;
    }

    public void stopTimerThread() {
        if (sTimer != null) {
            // The stop flag is set before cancel, because cancel does not interrupt a run already
            // in progress. That run sees the flag and returns early.
            fTimerUpdateListener.stopActiveTimer();
            sTimer.cancel();
            fTimerUpdateListener = null;
            sTimer = null;
        }
    }

    public void startTimerThread() {
        // Only start one timer
        if (sTimer == null && CurrentDirectoryPrefs.isAutoRefreshEnabled() &&
            fNumFilesInCurrentDir < 1000) {
            sTimer = new Timer();
            fTimerUpdateListener = new UpdateListener();
            // The preference is in seconds. A value of 5 means the first check after 5000 ms, then
            // one every 5000 ms.
            sTimer.scheduleAtFixedRate(fTimerUpdateListener,
                    CurrentDirectoryPrefs.getTimerSize()*1000, 
                    CurrentDirectoryPrefs.getTimerSize()*1000);
        }
    }

    private class UpdateListener extends TimerTask
    {
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory;
        private boolean iIsRefreshing = false;
        private boolean iStopTimerRequested = false;

        public UpdateListener(){
            String currentDirectory = getCurrentDirectory();

            // An empty string instead of null, so the equals checks in run() don't need null
            // guards.
            if (currentDirectory != null)
                iLastCurrentDirectory = currentDirectory;
            else
                iLastCurrentDirectory = "";
        }

        public void stopActiveTimer() {
            iStopTimerRequested = true;
        }

        public void run()
        {
            // Do not refresh the view if we are in the process of doing it already
            // or some other stop request has been issued.
            if(iIsRefreshing || iStopTimerRequested){
                return;
            }

            // The flag is cleared on every return path below. Otherwise every later run would
            // return at once.
            iIsRefreshing = true;
            // Do not refresh if we are in the process of moving from one dir to another
            if(fLoadNewDirThread != null && fLoadNewDirThread.isAlive()){
                iIsRefreshing = false;
                return;
            }
            String currentDirectory;

            currentDirectory = getCurrentDirectory();
            // Existence is checked on fCurrentDir, the directory this listener last recorded.
            if(currentDirectory == null || !fCurrentDir.exists()) {
                // Nothing to refresh without an existing current directory.
                iIsRefreshing = false;
                return;
            }

            long newModifiedDate = fCurrentDir.lastModified();
            String[] files = fCurrentDir.list();
            int numItems = 0;

            if(files != null)
                numItems = files.length;

            // If the number of items or the modification time has changed, refresh the directory
            // Note: we don't have to do setColumn stuff because this is the current dir
            // Check fAlerting and don't mess with rows if a dialog box is popped up
            if(iLastCurrentDirectory.equals(currentDirectory) && 
                    (iNumItems != numItems  || iTimeStamp != newModifiedDate) && 
                    !isTableEditing() && !fAlerting) {

                if(fLoadNewDirThread == null || !fLoadNewDirThread.isAlive())
                    refreshDirectory(false, true);                 

                // The new baseline is stored even when a directory load blocked the refresh above.
                iNumItems = numItems;
                iTimeStamp = fCurrentDir.lastModified();

            } else if(!iLastCurrentDirectory.equals(currentDirectory)) {
				// A new directory has been set, so reset for this FileView.
                iLastCurrentDirectory = currentDirectory;
                fCurrentDir = new File(currentDirectory);
                iTimeStamp = fCurrentDir.lastModified();
                if(fCurrentDir.list() != null)
                    iNumItems = fCurrentDir.list().length;
            } 
            iIsRefreshing = false;
        }
    } // private class UpdateListener


    public static void main(String[] args)
    {
        sFileView = new FileView();
		if (args[0] != null) {
			sFileView.setPathName(args[0]);
		}
    }

    private class WhosCallback implements CompletionObserver
    {
        public void completed(int id, Object result) {
            // The result is shown as the comment text, with surrounding whitespace removed.
            String comments = ((String)result).trim();
            fCommentDisplay.setText(comments);
        }
    }

    /**
     * A standard CompletionObserver class for Matlab feval calls which
     * currently does nothing except clear the wait cursor set before the feval.
     */
    private class EvalObserver implements CompletionObserver
    {
        public void completed(int id, Object result) {
            setWaitCursorOnEventThread(false);
        }
    }

    /**
     * A CompletionObserver for the Matlab feval that opens a file with the Mac system.
     */
    private class FevalMacSysOpenObserver implements CompletionObserver
    {
        public void completed(int id, Object result) {
            // The result is an Object array whose first element is a double array. A nonzero first
            // value means the system open failed. The wait cursor is cleared either way.
            double status = ((double[])((Object[])result)[0])[0];
            if (status != 0.0) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
    }
}
