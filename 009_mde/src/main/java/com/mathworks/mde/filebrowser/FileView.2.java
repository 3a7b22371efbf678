package com.mathworks.mde.filebrowser;

import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractPasteAction;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Only one instance is tracked, in sFileView; the table model, file listener and load bookkeeping
 * are shared through it and through the static fields below.
 */
public class FileView extends MJPanel implements
        FileViewInterface,
        SccFileProvider,
        ClipboardOwner,
        UIFileUtils.RecycleBinObserver {

    private static String sSeparator = System.getProperty( "file.separator" );
    
    private static FileView sFileView = null;
    
    private static FileViewTableModel sFileTableModel;
    
    static ResourceBundle sRes =
            ResourceBundle.getBundle( "com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory" );
    
    // The root path: on Windows the string used for the My Computer folder, elsewhere the file separator.
    private final static String sRootDirName = PlatformInfo.getPlatform() == 1 ? sRes.getString( "MyComputer" ) : sSeparator;
    
    private final static String CDB_DIALOG_TITLE =  ResourceBundle.getBundle( "com.mathworks.mde.desk.resources.RES_Desktop" ).getString("title.CurrentDirectory");
    
    private FileListTable       fFileTableView; // Dynamic view showing files.
    private MJTextArea          fCommentDisplay;
    private int                 fRowHeight = -1;
    private File                fCurrentDir; // Our current directory.
    private int                 fNumFilesInCurrentDir = 0;
    /**
     * Checked by addFilesToView() after each file; setting it ends the running load early, and a
     * new LoadNewDirectoryThread resets it to false.
     */
    private boolean             fStopLoadNewDir = false;
    /**
     * True only while alertUser()'s modal dialog is showing.
     */
    private boolean             fAlerting = false;
    private EditAction          fCurrentEditOperation;
    /**
     * Maps view positions to column indices; it starts as the identity order for five columns, and
     * fColumnOrder[0] is the column that selectRows() keeps selected.
     */
    private int[]               fColumnOrder = new int[] {0, 1, 2, 3, 4};
    /**
     * Column index used for every re-sort after a load; 0 until changed.
     */
    private int                 fLastSortByClick = 0;
    
    private String              fPathName = "";
    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;
    // Listener for changes to the file filter.
    private ActionListener      fFileFilterChangedListener = null;
    // Listener for changes to the path.
    private ActionListener      fPathChangedListener = null;
    // Listener for the thread that loads new directories (for displaying 'thread running').
    private ActionListener      fLoadThreadListener = null;
    
    private MJAbstractAction    fOpenAction;
    private MJAbstractAction    fNewDirAction;
    private MJAbstractAction    fPasteFromKeys;
    private MJAbstractAction    fDeleteAction;
    private MJAbstractAction    fSelectAllAction;
    private MJAbstractAction    fCutAction;
    private MJAbstractAction    fCopyAction;
    private static SccFileListener sFileListener = null;
    
    // Used by setPathName() to reload the new directory once the previous
    // running thread has exited.
    private class ThreadFinishedActionListener implements ActionListener {
        
        private String fNewPathName;
        
        public ThreadFinishedActionListener(String newPathName) {
            fNewPathName = newPathName;
        }
        
        /**
         * Runs on the finishing load thread, so the next load is started from that thread rather
         * than from the caller of setPathName().
         */
        public void actionPerformed(ActionEvent e) {
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }
    }
    
    /**
     * Re-sorts a column with the current direction once the running load has finished.
     */
    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        
        private int fCol;
        
        public ThreadFinishedActionListenerForMouseReleased(int col) {
            fCol = col;
        }
        
        public void actionPerformed(ActionEvent e) {
            fSorter.sort(fCol, fSorter.getSortDirection());
        }
    }
    
	// This is used for dragging items in the table view.
	private int fDropFolderRow = -1;
	
    /** Compares names case-insensitively, in the sorter's current direction. */
    private class LowerCaseComparator implements Comparator {
        public int compare(Object a, Object b) {
            // Compares b to a, so the raw result is descending. When the sort direction is true
            // the sign is flipped to ascending. For "apple" and "Banana" the raw result is
            // positive: direction false gives 1, direction true gives -1. Only -1, 0 or 1 is
            // returned.
            int result = b.toString().toLowerCase().compareTo(a.toString().toLowerCase());
            
            if (!fSorter.getSortDirection()) {
                return result < 0 ? -1 : result > 0 ? 1 : 0;
            }
            
            return result < 0 ? 1 : result > 0 ? -1 : 0;            
        }
    }


    /**
     * The copy, cut, select-all, delete and open actions must already exist, because the same
     * instances are bound here. Only the paste action is created in this method.
     */
    private void registerActions() {
                
        // Cut and copy.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('C', KeyEvent.CTRL_MASK), "copy");
        // Ctrl+Insert is a second binding for the same copy action.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK), "copy");
        fFileTableView.getActionMap().put("copy", fCopyAction);
        
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('X', KeyEvent.CTRL_MASK), "cut");
        fFileTableView.getActionMap().put("cut", fCutAction);
        
        // Paste.
        fPasteFromKeys = new PasteActionFromKeys();
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('V', KeyEvent.CTRL_MASK), "paste");
        fFileTableView.getActionMap().put("paste", fPasteFromKeys);
        
        // Find.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('F', KeyEvent.CTRL_MASK), "find");
        fFileTableView.getActionMap().put("find", new FindAction());
        
        // Select all.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke('A', KeyEvent.CTRL_MASK), "select_all");
        fFileTableView.getActionMap().put("select_all", fSelectAllAction);
        
        // Delete.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        fFileTableView.getActionMap().put("delete", fDeleteAction);
        
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_MASK), "shift_delete");
        // Shift+Delete passes true to deleteSelectedFiles(); plain Delete uses fDeleteAction.
        fFileTableView.getActionMap().put("shift_delete", new ShiftDeleteAction());

        // Open.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open_files");
        fFileTableView.getActionMap().put("open_files", fOpenAction);
        
        // CWD up a level.
        fFileTableView.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "backspace");
        fFileTableView.getActionMap().put("backspace", new BackspaceAction());
        
    }
    
    class ShiftDeleteAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent arg0) {
            
            // If editing, we don't want to use the delete command.
            if (!fFileTableView.isEditing()) {
                deleteSelectedFiles(true);
            }
        }
    }
    
    class BackspaceAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent arg0) {
            
            // If editing, we don't want to go up a directory.
            if (!fFileTableView.isEditing()) {
                goUpDir();
            }
        }
    }
    
    class FindAction extends MJAbstractAction {
        
        public void actionPerformed(ActionEvent arg0) {
            setWaitCursorOnEventThread(true);
            FindFiles.invoke();
            setWaitCursorOnEventThread(false);
        }
    }

    // The following area is the clipboard commands section. ///////////////////////
         
    class PasteActionFromKeys extends AbstractPasteAction {
        
        public void actionPerformed(ActionEvent e) {
            setWaitCursorOnEventThread(true);
            paste(false);
            setWaitCursorOnEventThread(false);
        }
    }
    

    /**
     * Add a listener for changes to the file filter.
     */  
    public void addFileFilterChangedListener(ActionListener l) {
        // Only one listener is kept: a later call replaces the earlier one, and null removes it.
        // The same holds for the two methods below.
        fFileFilterChangedListener = l;
    }
    
    public void addPathChangedListener(ActionListener l) {
        fPathChangedListener = l;
    }
    
    public void addLoadThreadListener(ActionListener l) {
        fLoadThreadListener = l;
    }
    
    /**
     * Returns null while no instance has been stored.
     */
    public static FileView getFileView() {
        return sFileView;
    }

    /**
     *  Overridden to set focus on the table rather than panel.
     */
    public void requestFocus() {
        fFileTableView.requestFocus();
    }
    
    /**
     * @return Current directory.
     */
    public String getCurrentDirectory() {
        return fPathName;
    }
    
    /**
     * Get all of the selected files.
     * @return the selected files
     */
    public String[] getSelectedFiles() {
        // Rows are in sorted view order, and no selection gives an empty array. Each entry is the
        // directory plus separator plus name, so "/home/u" and "a.m" give "/home/u/a.m".
        int[] rows = getSelectedRows();
        
        String[] files = new String[rows.length];
        for (int count = 0; count < rows.length; count++) {
            files[count] = fPathName + sSeparator + getItemAt(rows[count]);
        }
        
        return files;
    }
    
    private String[] getSelectedFilesShortName() {
        int[] rows = getSelectedRows();
        
        String[] files = new String[rows.length];
        for (int count = 0; count < rows.length; count++) {
            files[count] = getItemAt(rows[count]);
        }
        
        return files;
    }
    
    /**
     * @return The item in the selected row, or null if no row is selected.
     */
    public String getSelectedItem() {
        
        String rv = null;
        // getSelectedRow() returns -1 when nothing is selected, so null is returned in that case.
        int selectedRow = getSelectedRow();
        
        if (selectedRow != -1)
            rv = (String) fSorter.getValueAt(selectedRow, 0);
       
        return rv;
        
    }
    
    /**
     * Sets the row the mouse is hovering over during a drag.  (-1 is used here
     * to indicate that the mouse doesn't lie over a valid target directory.)
     */
    void setDragOverRow(int row) {
        fDropFolderRow = row;
    }
   
    /**
     * @return Return the item in the indicated row (after sorting takes place).
     */
    public String getItemAt(int row) {
        return (String) fSorter.getValueAt(row, 0);
    }
    
    /**
     * @param fileName The name of the file (e.g., "acre.m").
     * @return The row number of the indicated file.
     */
    public int getRowContainingFileName(String fileName) {
    
        // The bound comes from the table's row count, but the names are read from the sorter. The
        // first match wins, and -1 means no row holds that name.
        int rows = fFileTableView.getRowCount();
        for (int count = 0; count < rows; count++) {
            if (((String) fSorter.getValueAt(count, 0)).equals(fileName)) {
                return count;
            }
        }
        
        return -1;
    }
    

    // No real cd takes place, but the table will be updated.  
	void setPathNameWithoutChangingCWD(String newPathName) {
        setPathName(newPathName,      // newPathName
                    null,             // extra
                    false,            // force
                    true);            // setCWDOK
    }
    
    public void setPathName(String newPathName) {
        setPathName(newPathName, null, false, false);
    }
 
    // With force set, the directory is reloaded even if it is the current one.
    public void setPathName(String newPathName, String mAirCommand, boolean force, boolean setCWDOK) {
       
        // Sanity check before getting down to business.
        if (!force) {
            // Without force, asking for the directory already shown does nothing; a null name
            // always passes this check.
            if (getCurrentDirectoryName() != null && newPathName != null && newPathName.equals(getCurrentDirectoryName())) {
                return;
            }
        }
        
        // On Unix an empty name means the root "/". Elsewhere it stays empty, and
        // updateNewDirectory() then lists nothing.
        if (newPathName != null && newPathName.equals("")) {
            if (PlatformInfo.isUnix()) {
            	newPathName = "/";
            }
        }
        
        // If a load thread is running, set the value upon its exit.
        if (fLoadNewDirThread != null && fLoadNewDirThread.isAlive()) {
            // Only one pending path is kept, so a newer request replaces an older one still
            // waiting. The stop flag and stopSortRequest() make the running load end early, and
            // the new path is applied when it exits.
            fLoadNewDirThread.addThreadFinishedListener(new ThreadFinishedActionListener(newPathName));
            fStopLoadNewDir = true;
            fSorter.stopSortRequest();
        } else {
            fPathName = newPathName;
            reallyLoadNewDirectory();
            
        }
    }
    
    private void reallyLoadNewDirectory() {
        
	    // Any filename being edited is ended before the table is cleared for the new directory.
	    if (fFileTableView.isEditing())
	        stopFilenameEditing();
	    
	    // Notify that the path has changed.
	    
	    if (fPathChangedListener != null) {
	        // The path listener hears of the change before the load starts, and it hears of a null
	        // path too.
	        fPathChangedListener.actionPerformed(new ActionEvent(this, 0, null));
	    }
	    
	    // Each time the current directory is changed, disable the open files
	    // action.  It will be enabled after it has finished listing the files.
	    fOpenAction.setEnabled(false);
	    
	    // Change directory to the root directory.
	    if (fPathName == null) {
	        // A null path means the root; no load thread is started in that case.
	        handleRootDirectory();
        }
        
	    else {
	        // Stop the refresh thread during a directory change.
	        if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
	            // The auto-refresh timer is stopped here and restarted at the end of
	            // LoadNewDirectoryThread.run().
	            stopTimerThread();
	        }
	
	        fLoadNewDirThread = new LoadNewDirectoryThread(fPathName);
	        
            // Notify the listener that a new load thread is starting.
	        if (fLoadThreadListener != null) {
	            fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "thread started"));
	        }
	        
            fLoadNewDirThread.start();
        }
    }
    
    /** Handles displaying the root directory.
     *  @post Sets fPathName
     */
    private void handleRootDirectory() {
        
        if (PlatformInfo.isWindows()) {
            sFileTableModel.removeAllItems();
            fSorter.clearAllocation();
            // Display the drive letters that exist.
            for (char a = 'A'; a <= 'Z'; a++) {
                // Every letter from A to Z is probed, and each drive that exists is shown as its
                // first two characters, so "C:\" is listed as "C:".
                File driveLetter = new File(a + ":\\");
                
                if (driveLetter.exists()) {
                    addFileToView(new File(driveLetter.getPath().substring(0, 2)));
                }
            }
            
            // On Windows the root is kept as an empty path; elsewhere it is the separator.
            fPathName = "";
            
        } else {
            fPathName = sRootDirName;
        }

    }

    /**
     *  Enable or disable the "New Directory" command.
     */
    void enableNewDirCommand(final boolean enable) {
        // The action is always changed on the event dispatch thread, whichever thread calls this.
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
                fNewDirAction.setEnabled( enable );
            }
        });
    }    
    
    /** Set the FileView's Font, which sets the font of the fileViewTable. */
    public void setFileViewFont(Font f) { setFont(f); }
    public void setFont(Font f) {
        super.setFont(f);
        
        // fFileTableView may still be null here; then only the panel's own font changes.
        if (fFileTableView != null) {
            fFileTableView.setFont(f);
            
            fFileTableView.setTableRowHeight();
            
            if (fCommentDisplay != null) {
                fCommentDisplay.setFont(f);
            }
        }
    }
    
    // Keeps the cell height the correct size.
    public void doLayout() {
        super.doLayout();

        // While fRowHeight stays at -1, the row height is recomputed on every layout.
        if (fRowHeight == -1) {
            fFileTableView.setTableRowHeight();
        }
    }
    
    private class LoadNewDirectoryThread extends Thread {
        
        private String fNewDir;
        private ThreadFinishedActionListener fListener;
        private ThreadFinishedActionListenerForMouseReleased fMouseListener;
        
        LoadNewDirectoryThread(String newDir) {
            // Constructing the thread clears fStopLoadNewDir, so a stop meant for the previous
            // load does not cut this one short.
            fNewDir = newDir;
            
            // In order for updateNewDirectory() to start we have to reset the stop boolean here.
            fStopLoadNewDir = false;
        }
        
        public void addThreadFinishedListener(ThreadFinishedActionListener listener) {
            fListener = listener;
        }
        
        public void addThreadFinishedListenerForMouseReleased(ThreadFinishedActionListenerForMouseReleased listener) {
            fMouseListener = listener;
        }
        
        public void run() {
            // Disable the cell viewer while the directory loads.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
		         public void run() {
                     fFileTableView.setCellViewerEnabled(false);
    		    }
	        });

            // The listeners below run only after the listing finishes or is stopped, and all of
            // them run on this thread.
            updateNewDirectory(fNewDir);
            if (fCommentDisplay != null) {
                updateCommentBlock();
            }
            
            // The flag is cleared before fListener may start the next load.
            fStopLoadNewDir = false;
            
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                startTimerThread();
            }
            if (fListener != null) {
                fListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fMouseListener != null) {
                fMouseListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            if (fLoadThreadListener != null) {
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
            }
            
            enableCommands();
            
            // Re-enable the cell viewer.
            fFileTableView.setCellViewerEnabled(true);
        }
    }
    
    /**
     * Set fCurrentDir and fill the table with the files found in that dir.
     */
    private void updateNewDirectory(String newDir) {
        
        // Put up the wait cursor (until list() is done).
        setWaitCursorOnEventThread(true);
        
        // An empty path returns before the table is cleared, so the previous rows stay.
        if (newDir.equals("")) {
            return;
        }
        
        // Clear out the existing directory.
        sFileTableModel.removeAllItems();
        fSorter.clearAllocation();
        fireTableDataChanged(false);
        fCurrentDir = new File(newDir);
        
        // A missing directory shows a single message row instead of files.
        if (!fCurrentDir.exists()) {
            
            // Set the dir field with the appropriate information.
            sFileTableModel.appendMessage(sRes.getString("error.DirDoesNotExist"));
            fireTableDataChanged(false);
            setWaitCursorOnEventThread(false);

            return;
        }
        
        // Use list(), which returns a list of pure strings
        // (file.listFiles() returns a list of File objects, whose
        // toString's return the entire path name).
        
        // list() returns null if the directory can't be read.
        String[] files = fCurrentDir.list();
        // list() returns null when the directory can't be read; the table is then left empty.
        if (files == null)
        {
        	setWaitCursorOnEventThread(false);
            return;
        }
        List l = Arrays.asList(files);
        // The list is backed by files, so this sorts the names in place. Sorting first keeps
        // directories in name order when they are inserted ahead of the files.
        Collections.sort(l, new LowerCaseComparator());
        files = (String[]) (String[]) l.toArray();
        
        // A stop requested before this point skips adding the rows entirely.
        if (!fStopLoadNewDir) {
            addFilesToView(newDir, files, true);
        }
        
        // Counts every name returned by list(), including entries the filter leaves out.
        fNumFilesInCurrentDir = files.length;
        
        // Sort here only when the directory holds fewer than 1000 files.
        if (fNumFilesInCurrentDir < 1000) {
        	fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
        }
        
        enableCommands();

        
        setWaitCursorOnEventThread(false);
    }
    
    
    /**
     * Adds all the non-filtered files in the specified dir.
     * 
     */
    private void addFilesToView(String dirName, String[] fileNames, boolean firstPopulation) {

        // numFiles counts all names, not only those that pass shouldAddFile(), so it decides the
        // 1000-file limits below.
        int numFiles = fileNames.length;
        int counter = 0;
        int repaintCount = 0;

        // If there are more than 1000 files we don't want to sort the table while we're building it.
        if (numFiles > 1000) {
            fFileTableView.setSortedColumn(0);
        }
        
        for (int n = 0; n < fileNames.length; n++) {
            File aFile = new File(dirName, fileNames[n]);
            String fileName = fileNames[n];
            boolean isDir = aFile.isDirectory();
            
            if (shouldAddFile(fileName, isDir)) {
            
                if (numFiles == 1) {
                    sFileTableModel.appendItem(aFile);
                } else if (isDir) {
                    // Directories go to the top in the order they are read, at positions 0, 1, 2
                    // and so on, while files are appended after them.
                    sFileTableModel.insertItem(aFile, counter++);
                } else {
                    sFileTableModel.appendItem(aFile);
                }
                
                repaintCount++;
                int rowCount = fSorter.getRowCount();
                
                // While there are fewer than 1000 rows, update the view after every
                // 100 files are read in (saves time in repainting).
                if (rowCount < 1000 && repaintCount == 100) {
                    // While fewer than 1000 rows exist, a batch is announced every 100 added
                    // files. With 100 rows this fires rows 0 to 99.
                    fireTableRowsInserted(rowCount - repaintCount, rowCount - 1);
                    repaintCount = 0;
                }
            }

            if (fStopLoadNewDir) {
                // A stopped load returns without the final data-changed event or sort.
                return;
            }
        }

        // Sort only on the first population and when there are fewer than 1000 files.
        fireTableDataChanged(numFiles < 1000 && firstPopulation);
    }
       
    private void fireTableRowsInserted(final int firstRow, final int lastRow) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
                // The selection is cleared before rows are announced, because the row indices
                // shift.
                fFileTableView.clearSelection();
                sFileTableModel.fireTableRowsInserted(firstRow, lastRow);
            }
        });
    }
        
    private void fireTableDataChanged(final boolean doSort) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
                fFileTableView.clearSelection();
                
                sFileTableModel.fireTableDataChanged();
                 // No sort is done during a rename; the rename code addresses its file by row
                 // index, and a sort would move the rows.
                 if (doSort && fCurrentEditOperation != EditAction.RENAME) {
                     fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
                     
                     fFileTableView.repaint();
                 }
            }
        });
    }

    /** 
     *  If a filename is being edited, dismiss its editor and update the table's model. 
     */
    private void stopFilenameEditing() {
	    TableCellEditor te = fFileTableView.getCellEditor();
	    if (te != null) {
	        te.stopCellEditing();
	    } else {
	        // Without an editor there is nothing to stop, so only the editing flag is reset.
	        fFileTableView.fEditing = false;
	    }
	}
	

    /** Selects the rows from begin to end; does nothing if either is -1. */
    void selectRows(final int begin, final int end) {
        // Nothing is selected if either bound is -1.
        if (begin != -1 && end != -1) {
        MJUtilities.runOnEventDispatchThread( new Runnable() {
            public void run() {    
	        fFileTableView.setRowSelectionInterval(begin, end);
	        // Ensure the first column is selected.  Otherwise, selections made with e.g.
	        // shift-click in the other columns are ignored.
	        fFileTableView.setColumnSelectionInterval(fColumnOrder[0],
	            fColumnOrder[0]);
	        
	        // Notify the file listener of the changes.
	        if (sFileListener != null) {
	            sFileListener.fileSelectionChanged(new FileEvent(this, 7));
	    	}
	    }});
        }
    }

    void clearSelectedRows() {
        fFileTableView.clearSelection();
    }

    /** Add or remove a column. */
    private void addRemoveColumn(TableColumn col, boolean insert) {
        if (insert) {
            fFileTableView.getColumnModel().addColumn(col);
        } else {
            // This removes the column from the view only; the model's data stays.
            fFileTableView.getColumnModel().removeColumn(col);
        }
    }
    
    /** Add the specified file to the view. */
    private void addFileToView(File newFile) { 
        
        sFileTableModel.appendItem(newFile);
        fireTableDataChanged(false);
    }

    /**
     * Removes the row on the event dispatch thread.
     */
    private void removeFileFromView(final int finalRow) {
        // The row is removed on the event dispatch thread; from any other thread the call is
        // posted there and returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            fSorter.removeRow(finalRow);
            fireTableDataChanged(false);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    removeFileFromView(finalRow);
                }
            });
        }
    }
    
    /**
     * @param fileName The name of the file (e.g., "xor3.m").
     * @return Row of the indicated file in the sorter, or -1.
     */
    private int getDataVectorLocation(String fileName) {
       
        // Unlike getRowContainingFileName(), the bound here is the sorter's own row count.
        int rows = fSorter.getRowCount();
        for (int count = 0; count < rows; count++) {
            if (((String) fSorter.getValueAt(count, 0)).equals(fileName)) {
                return count;
            }
        }
        
        // If the file isn't found return the unmatchable value, -1.
        return -1;
    }

    /**
     * @return The JOptionPane's response (e.g., JoptionPane.YES_OPTION).
     */
    private int alertUser(Object message, int optionType, int messageType) {
        
        fAlerting = true;
        // Blocks until the user answers, with the frame found by getFrame() as the parent; the
        // frame may be null.
        int result =  MJOptionPane.showConfirmDialog(getFrame(), message, CDB_DIALOG_TITLE, optionType, messageType);
        fAlerting = false;
        return result;
    }
    
        
    /**
     * Put up an alert, then rename the file.
     * @param message The alert message to display.
     * @param optionType The option type, e.g.,JOptionPane.YES_NO_OPTION
     * @param messageType The message type, e.g., JOptionPane.ERROR_MESSAGE
     * @param row The row number of the file to rename.
     * @param newName The new name for the file at row (including the extension).
     */
    private void alertUserAndRename(Object message, int optionType, int messageType, int row, String newName) {
        
        // The answer is not checked, so the rename always follows the alert.
        alertUser(message, optionType, messageType);
        
	// Change the file's name.
        doRename(newName, row);
	
        // Update the fSorter's cache map.
	fSorter.setValueAt(newName, row, fColumnOrder[1]);
    }


    // Return the frame that this panel relates to.
    private Frame getFrame() {
        // The walk starts at the parent, so this panel itself is never returned; null means no
        // Frame encloses it.
        Component parent = this;
        while (parent != null) {
            parent = parent.getParent();
            if (parent instanceof Frame) {
                return (Frame) parent;
            }
        }
    
        return null;
    }

    /**
     * fCurrentEditOperation holds one of these values; RENAME suppresses sorting in
     * fireTableDataChanged().
     */
    static enum EditAction {
        RENAME,
        NEW_DIRECTORY,
        NEW_MODEL,
        NEW,
        NEW_CLASS,
        NEW_BLANKMFILE
     };
}
