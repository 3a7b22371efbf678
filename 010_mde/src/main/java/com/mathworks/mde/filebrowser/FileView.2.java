package com.mathworks.mde.filebrowser;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.FileEvent;
import com.mathworks.util.PlatformInfo;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class FileView
    extends MJPanel
    implements FileViewInterface, SccFileProvider, ClipboardOwner
{
    private static String  sSeparator = System.getProperty("file.separator");

    static FileView sFileView = null;

    private static FileViewTableModel sFileTableModel;

    // UI Resource Bundle
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    // platform 1 is Windows
    private static final String sRootDirName = (PlatformInfo.getPlatform() == 1) ? sRes.getString("MyComputer") : sSeparator;

    private MJMenu fFilterSubmenu;

    private FileListTable fFileTableView;

    private int fRowHeight = -1;
    private File fCurrentDir;
    private int fNumFilesInCurrentDir = 0;
    private boolean fStopRequested = false;
 
    // indicates the "Always show matlab cwd in cwd browser" setting
    private boolean fAlwaysShowMatlabCwd = false;

    boolean fAlerting = false;
    private boolean fActionsInitialized = false;
    boolean fDoRename = false;

    private int fLastSortByClick = 0;

    private String fPathName = "";

    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;
    private ActionListener fPathChangedListener = null;
    private ActionListener fLoadThreadListener = null;

    //actions
    private MJAbstractAction fOpenAction, 
        fSysOpenAction,
        fNewFileAction,
        fNewDirAction,
        fNewModelAction,
        fPasteAction, 
        fDeleteAction, 
        fSelectAllAction, 
        fCutAction, 
        fCopyAction, 
        fRenameAction,
        fHelpAction,
        fImportAction,
        fEditAsTextAction,
        fRunAction,
        fAllFilesAction,
        fDirsAction,
        fMFilesAction,
        fMatFilesAction,
        fFigFilesAction,
        fMatlabFilesAction,
        fMdlFilesAction,
        fMexFilesAction,
        fPFilesAction,
        fRealtimeFilesAction,
        fStateflowFilesAction,
        fAddCurrentDirToPathAction;


    private static SccFileListener sFileListener = null;

    private int fDropFolderRow = -1;


    /**
     * Orders names case-insensitively, for example "apple" and "Banana" compare as "apple" and
     * "banana". Operands are swapped, so a false sort direction gives descending order and a true
     * one gives ascending.
     */
    private class LowerCaseComparator implements Comparator {

        public int compare(Object obj1, Object obj2) {
            String str1 = obj1.toString().toLowerCase();
            String str2 = obj2.toString().toLowerCase();
            int compareVal = str2.compareTo(str1);

            // With a false direction, "a" against "b" gives "b".compareTo("a") > 0 and returns 1,
            // so "a" goes after "b".
            if(!fSorter.getSortDirection()){
                return (compareVal < 0) ? -1 : (compareVal > 0) ? 1 : 0;
            }else {
                return (compareVal < 0) ? 1 : (compareVal > 0) ? -1 : 0;
            }
        }
    }//---End LowerCaseComparator


    //Loads the pending directory once the running
    //load thread has finished
    private class ThreadFinishedActionListener implements ActionListener{
       private String fNewPathName;

       public ThreadFinishedActionListener(String pathName){
	   fNewPathName = pathName;
       }

       /**
        * The path is set here, not when the listener is queued, so fPathName keeps naming the
        * directory still loading until then.
        */
       public void actionPerformed(ActionEvent e){
	   fPathName = fNewPathName;
	   reallyLoadNewDirectory();
       }
    }//---End ThreadFinishedActionListener


    //Methods to force each table event
    //firing to the event dispatch thread correctly
    private class FireTableRowsInsertedDispatch implements Runnable{
       int fNumFilesBegin = 0;
       int fNumFilesEnd = 0;
       
       public FireTableRowsInsertedDispatch(int numFilesBegin, int numFilesEnd){
	   fNumFilesBegin = numFilesBegin;
	   fNumFilesEnd = numFilesEnd;
       }

       public void run(){
	   fFileTableView.clearSelection();
	   sFileTableModel.fireTableRowsInserted(fNumFilesBegin,
						 fNumFilesEnd);
       }
    }//---End FireTableRowsInsertedDispatch


    /**
     * Carries a data-changed notification to the event dispatch thread. The optional re-sort uses
     * the last clicked column and the current direction.
     */
    private class FireTableChangedDispatch implements Runnable{
       private boolean fSort = false;

       public FireTableChangedDispatch(boolean isSort){
	   fSort = isSort;
       }

       public void run(){
	   fFileTableView.clearSelection();
	   sFileTableModel.fireTableDataChanged();
	   if(fSort){
	       fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
	       fFileTableView.repaint();
	   }
       }
    }//---End FireTableChangedDispatch


    /**
     * Sets the selection on the event dispatch thread and tells the source control listener, if
     * any, that the selection changed.
     */
    private class SelectRowsOnEventThread implements Runnable{
       int fRowBegin = -1;
       int fRowEnd  = -1;

       public SelectRowsOnEventThread(int rowBegin,
				      int rowEnd){
	   fRowBegin = rowBegin;
	   fRowEnd = rowEnd;
       }

       public void run(){
          fFileTableView.setRowSelectionInterval(fRowBegin,
 						 fRowEnd);
          if(sFileListener != null)
             sFileListener.fileSelectionChanged(new FileEvent(this,
 							      7));
       }
    }//---End SelectRowsOnEventThread


    public void setAlwaysShowMatlabCwd(boolean setSetting) {
       fAlwaysShowMatlabCwd = setSetting;
    }
 
    public static FileView getFileView() {
        return sFileView;
    }
   
    public void requestFocus() {
        fFileTableView.requestFocus();
    }

    public String getCurrentDirectory() {
        return fPathName;
    }
   
    /**
     * Gives full paths, the current directory plus the separator plus the first-column value. The
     * array is empty when nothing is selected.
     */
    public String[] getSelectedFiles() {
        int[] selected = getSelectedRows();
        String[] files = new String[selected.length];
        for(int i = 0; i < selected.length; i++) {
            files[i] = fPathName + sSeparator +  getItemAt(selected[i]);
        }
        return files;
    }
   
    private String[] getSelectedFilesShortName() {
        int[] selected = getSelectedRows();
        String[] files = new String[selected.length];
        for(int i = 0; i < selected.length; i++) {
            files[i] = getItemAt(selected[i]);
        }
        return files;
    }

    /**
     * Returns null when no row is selected.
     */
    public String getSelectedItem() {
        String item = null;
        int row = getSelectedRow();
        if(row != -1)
            item = (String)fSorter.getValueAt(row,0);
        return item;
    }

    void setDragOverRow(int row){
        fDropFolderRow = row;
    }

    public String getItemAt(int row){
        return (String)fSorter.getValueAt(row,0);
    }

    /**
     * Exact, case-sensitive match on the first column; the first matching row wins, -1 if none.
     */
    public int getRowContainingFileName(String filename) {
        int numRows = fFileTableView.getRowCount();
        for(int i = 0; i < numRows; i++) {
            String tableval = (String)fSorter.getValueAt(i,0);
            if(tableval.equals(filename)){
                return i;
            }
        }
        return -1;
    }

    void setPathNameWithoutChangingCWD(String pathName){
        setPathName(pathName, null, false, true);
    }
   
    public void setPathName(String pathName){
        setPathName(pathName, null, false, false);
    }

    /**
     * Returns at once when pathName equals the current directory name, unless forceUpdate is set.
     * A null pathName is not matched and reaches the root handling.
     */
    public void setPathName(String pathName, String cwdSource, 
                            boolean forceUpdate, boolean keepMatlabCwd) {
        if ((!forceUpdate) &&  
            getCurrentDirectoryName() != null && 
            pathName != null && 
            pathName.equals(getCurrentDirectoryName())) {
            return;
        }

        //On Unix an empty path means the root directory
        if(pathName != null && pathName.equals("") && PlatformInfo.isUnix()){
            pathName = "/";
        }

        // If a load is still running, the new path is queued, and the thread and sorter are asked
        // to stop; loading starts from the thread-finished listener.
        if((fLoadNewDirThread != null) && 
           (fLoadNewDirThread.isAlive())){
            fLoadNewDirThread.addThreadFinishedListener(new ThreadFinishedActionListener(pathName));
            fStopRequested = true;
	    fSorter.stopSortRequest();
        }else{
	    fPathName = pathName;
            reallyLoadNewDirectory();
        }
    }

    /**
     * Runs through any open rename first, so the edit is committed or dropped before the rows
     * under it are replaced.
     */
    private void reallyLoadNewDirectory(){
        // check to see if the user is currently editing a file name
        if (fFileTableView.isEditing())
            stopFilenameEditing();
       
        if (fPathChangedListener != null){
            fPathChangedListener.actionPerformed(new ActionEvent(this, 0, null));
        }
        fOpenAction.setEnabled(false);
       
        // A null path means the root, which is listed here on the calling thread without a load
        // thread.
        if(fPathName == null) { //if on windows, handle c:\, etc
            handleRootDirectory();
	}else{
            if(CurrentDirectoryPrefs.isAutoRefreshEnabled())
                stopTimerThread();
	    fLoadNewDirThread = new LoadNewDirectoryThread(this, 
							   fPathName);
            if (fLoadThreadListener != null){
                fLoadThreadListener.actionPerformed(new ActionEvent(this, 0, "thread started"));
            }
	    fLoadNewDirThread.start();
        }
    }

    /**
     * On Windows every existing drive from A to Z is listed as "C:" style names, cut from "C:\",
     * and the path becomes "". Elsewhere the path is set to the separator.
     */
    private void handleRootDirectory(){
        if(PlatformInfo.isWindows()) {
            sFileTableModel.removeAllItems();
            fSorter.clearAllocation();
		
            // populate list with all possible drive names
            for(char d = 'A'; d <= 'Z'; d++) {
                File f = new File(d +":\\");
                if(f.exists()){
		    addFileToView(new File(f.getPath().substring(0,2)));
		}
            }
            fPathName = "";
	}else{
	    fPathName = sRootDirName;
	}
    }

    void enableNewDirCommand(boolean enable){
        fNewDirAction.setEnabled(enable);
    }

    public void setFileViewFont(Font font) {
        setFont(font);
    }
    

    /**
     * The table can be null here when setFont runs before the table is created.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if(fFileTableView != null) {
            fFileTableView.setFont(font);
            fFileTableView.setTableRowHeight();
        }
    }


    /**
     * While fRowHeight stays -1, the row height is worked out again on every layout.
     */
    public void doLayout() {
        super.doLayout();
        if(fRowHeight == -1) {
            fFileTableView.setTableRowHeight();
        }
    }
   
    /**
     * Called when the file browser has a new directory to list
     */
    private void updateNewDirectory(String path) {
        setWaitCursorOnEventThread(true);
       
        // "" is the Windows drive list, which handleRootDirectory fills, so nothing is read from
        // disk.
        if(path.equals(""))
            return;
       
        sFileTableModel.removeAllItems();
        fSorter.clearAllocation();
       
        //call new fireTableChange to denote clearing of table
        fireTableDataChanged(false);
       
        // A missing directory shows one message row in place of files and clears the wait cursor.
        fCurrentDir = new File(path);
        if(!fCurrentDir.exists()){ 
            sFileTableModel.appendMessage(sRes.getString("error.DirDoesNotExist"));
	    fireTableDataChanged(false);
            setWaitCursorOnEventThread(false);
            return;
        }

        // list() returns null when the directory cannot be read.
        String[] files = fCurrentDir.list();
        if (files == null){
            return;
        }
        // The list wraps the array, so the sort also reorders files.
        List fileList = Arrays.asList(files);

        //sort files based on lower case
        Collections.sort(fileList, new LowerCaseComparator());
 
        //toArray already sorted by comparator, no sort necc.
        files = (String[])fileList.toArray();

	//adds all files if a stop event did not occur
	if(!fStopRequested)
            addFilesToView(path,files,true);

        // Counts every name read, including those the filter dropped.
        fNumFilesInCurrentDir = files.length;

        enableCommands();
        setWaitCursorOnEventThread(false);
    }

    //Directories with more than 1000 files are sorted by the first
    //column up front and are not sorted again after loading
    private void addFilesToView(String basePath, String[] files, 
                                boolean isNewDir){
        // Directories are inserted at dirCount, so they stay ahead of plain files and keep the
        // comparator's order among themselves.
        int dirCount = 0;
        int rowsAdded = 0;        
        int numFiles = files.length;
	boolean fileAdded = false;

        // Large directories are marked sorted on column 0 now, because the final notification
        // skips the re-sort for them.
        if(numFiles > 1000)
            fFileTableView.setSortedColumn(0);

        for(int i = 0; i < numFiles; i++) {
            File f = new File(basePath, files[i]);
            String fileName = files[i];
            boolean isDir = f.isDirectory();
	    fileAdded = shouldAddFile(fileName, isDir);

            if(fileAdded){
		// A single entry is always appended; there is nothing to order it against.
		if(numFiles == 1)
                    sFileTableModel.appendItem(f);
                else if(isDir)
                    sFileTableModel.insertItem(f, dirCount++);
                else
                    sFileTableModel.appendItem(f);

		rowsAdded++;
                // Below 1000 rows, each 100 added rows fire an insert for the last 100. After the
                // first 100, rows 0 to 99 are announced.
                int numRows = fSorter.getRowCount();
		//chunks insertions by 100
		if(numRows < 1000 && rowsAdded == 100){
		    fireTableRowsInserted(numRows - 100,
					  numRows - 1);
		    //reset rows added count to zero to try again
		    //when another 100 files added
		    rowsAdded = 0;
		}
            }
	    // On a stop request the loop quits without the final notification, and the queued path
	    // loads next.
	    if(fStopRequested)
		return;
	}
	//sort only when fewer than 1000 files were listed
        fireTableDataChanged(numFiles < 1000 && isNewDir);
    }


    /**
     * Table events must reach the model on the event dispatch thread; off it they are posted with
     * invokeLater.
     */
    private void fireTableRowsInserted(int begin, int end){
        if(SwingUtilities.isEventDispatchThread()){
	    fFileTableView.clearSelection();
	    sFileTableModel.fireTableRowsInserted(begin, end);
	}else{
	    SwingUtilities.invokeLater(new FireTableRowsInsertedDispatch(begin,
									 end));
	}
    }


    private void fireTableDataChanged(boolean sort){
	if(SwingUtilities.isEventDispatchThread()){
	    fFileTableView.clearSelection();
	    sFileTableModel.fireTableDataChanged();
	    if(sort){
		fSorter.sort(fLastSortByClick, fSorter.getSortDirection());
		fFileTableView.repaint();
	    }
	}else{
	    SwingUtilities.invokeLater(new FireTableChangedDispatch(sort));
	}
    }


    /**
     * With no cell editor active only the table's editing flag is cleared.
     */
    private void stopFilenameEditing(){
        TableCellEditor editor = fFileTableView.getCellEditor();
        if (editor != null){
            editor.stopCellEditing();
        }else {
            fFileTableView.fEditing = false;
        }
    }


    void selectRows(int rowBegin,
                    int rowEnd){
        // -1 is the no-row value, so nothing is selected.
        if(rowBegin == -1 || rowEnd == -1)
            return;

        if(SwingUtilities.isEventDispatchThread()){
            fFileTableView.setRowSelectionInterval(rowBegin, rowEnd);
            fFileTableView.setColumnSelectionInterval(0,0);
            if(sFileListener != null)
                sFileListener.fileSelectionChanged(new FileEvent(this,
                                                                 7));
        }else{
            SwingUtilities.invokeLater(new SelectRowsOnEventThread(rowBegin,
                                                                   rowEnd));
        }
    }


    void clearSelectedRows(){
       fFileTableView.clearSelection();
    }


    private void addRemoveColumn(TableColumn column,
			      boolean add) {
        if (add)
            fFileTableView.getColumnModel().addColumn(column);
        else
            fFileTableView.getColumnModel().removeColumn(column);
    }


    private void addFileToView(File f) {
        sFileTableModel.appendItem(f);
        fireTableDataChanged(false);
    }


    // remove a file from the table view
    private void removeFileFromView(final int finalRow) {        
        // perform removal in the GUI thread
        if(SwingUtilities.isEventDispatchThread()){
            fSorter.removeRow(finalRow);
            fireTableDataChanged(false);
        }else{
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        removeFileFromView(finalRow);
                    }
		});
	}
    }
    

    // find the index of a filename in the data vector
    private int getDataVectorLocation(String filename) {                        
        int numRows = fSorter.getRowCount();
        for(int i = 0; i < numRows; i++) {
            String tableval = (String)fSorter.getValueAt(i,0);
            if(tableval.equals(filename)) {
                return i;
            }
        }
        return -1;
    }
    

    // show a modal alert dialog
    private int alertUser(Object alertMessage, int outerMessageType, int innerMessageType) {
        
        fAlerting = true;
        int status = MJOptionPane.showConfirmDialog(getFrame(), alertMessage,
                                                    sRes.getString("CurrentDirectory"),
                                                    outerMessageType, innerMessageType);
        fAlerting = false;
        return status;
    }
    

    /**
     * Sets fDoRename before showing the alert; nothing here clears it.
     */
    private int alertUserAndRename(Object alertMessage, int outerMessageType, int innerMessageType) {
        fDoRename = true;
        
        return alertUser(alertMessage, outerMessageType, innerMessageType);
    }
    
    
    /**
     * Climbs the parent chain to the nearest Frame. Returns null if there is none, and the dialog
     * then has no owner frame.
     */
    private Frame getFrame() {
        Component parent = this;
        
        do {
            if(parent == null)
                return null;
            parent = parent.getParent();
        }while(!(parent instanceof Frame));
        
        return (Frame)parent;
    }
    

    
    /**
     * Builds the actions once. fSysOpenAction exists only on Macintosh and Windows and stays null
     * elsewhere.
     */
    private void createActions() {
        if (!fActionsInitialized){
            fOpenAction = new OpenAction(this);
            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
                fSysOpenAction = new SystemOpenAction(this);
            fNewFileAction = new NewFileAction(this);
            fNewDirAction = new NewFolderAction(this);
            fNewModelAction = new NewModelAction(this);
            fPasteAction = new PasteActionFromMenu(this);
            fCopyAction = new CopyAction(this);
            fCutAction = new CutAction(this);
            fHelpAction = new HelpAction(this);
            fRenameAction = new RenameAction(this);
            fDeleteAction = new DeleteAction(this);        
            fSelectAllAction = new SelectAllAction(this);
            fSelectAllAction.setEnabled(true);
            fImportAction = new ImportAction(this);
            fEditAsTextAction = new EditAsTextAction(this);
            fRunAction = new RunAction(this);
            fAllFilesAction = new ShowAllFilesListener(this);
            fDirsAction = new ShowDirsListener(this);
            fFigFilesAction = new ShowFigFilesListener(this);
            fMatlabFilesAction = new ShowMatlabFilesListener(this);
            fMFilesAction = new ShowMFilesListener(this);
            fMatFilesAction = new ShowMatFilesListener(this);
            fMdlFilesAction = new ShowMdlFilesListener(this);
            fMexFilesAction = new ShowMexFilesListener(this);
            fPFilesAction = new ShowPFilesListener(this);
            fRealtimeFilesAction = new ShowRealtimeFilesListener(this);
            fStateflowFilesAction = new ShowStateflowFilesListener(this);
            fAddCurrentDirToPathAction = new AddCurrentDirToPathAction(this);
            fAddSelFoldersToPathAction = new AddSelFoldersToPathAction(this);
            fAddSelFoldersWithSubsToPathAction = new AddSelFoldersWithSubsToPathAction(this);
            
            fActionsInitialized = true;
        }
    }


    
    private void createPopupMenus(){
        if(!fActionsInitialized)
            createActions();
        
        fFilePopupMenu = new MJPopupMenu();
        fFilePopupMenu.add(fOpenAction);
        fFilePopupMenu.add(fRunAction);
        fFilePopupMenu.add(fHelpAction);
        fFilePopupMenu.add(fEditAsTextAction);
        // Same platform test as in createActions, so the null system-open action is never added.
        if(PlatformInfo.isMacintosh() || PlatformInfo.isWindows())
            fFilePopupMenu.add(fSysOpenAction);
        fFilePopupMenu.add(fImportAction);
        fFilePopupMenu.addSeparator();
        fNewMenu = new MJMenu(sRes.getString("action.New"));
        fNewMenu.add(fNewFileAction);
        fNewMenu.add(fNewModelAction);
        fNewMenu.add(fNewDirAction);
        fFilePopupMenu.add(fNewMenu);
        fFilePopupMenu.add(fRenameAction);
        fFilePopupMenu.add(fDeleteAction);
        fFilePopupMenu.addSeparator();
	MJMenu sccMenu = null;
        // A failing source control menu is only printed, so the rest of the popup is still built.
        // Its separator appears only when the menu exists.
        try {
                sccMenu = MWSccManager.getSccMenu(this);
		if (sccMenu != null) {
		    fFilePopupMenu.add(sccMenu);
		    fFilePopupMenu.addSeparator();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
        fFilePopupMenu.add(fCutAction);
        fFilePopupMenu.add(fCopyAction);
        fFilePopupMenu.add(fPasteAction);
        fFilePopupMenu.addSeparator();
        fFilterSubmenu = new MJMenu(sRes.getString("action.Filter"));
        fFilePopupMenu.add(fFilterSubmenu);
        // Add to path submenu
        MJMenu addToPathSubmenu = new MJMenu(sRes.getString("action.AddToPath"));
        addToPathSubmenu.add(fAddCurrentDirToPathAction);
        addToPathSubmenu.add(fAddSelFoldersToPathAction);
        addToPathSubmenu.add(fAddSelFoldersWithSubsToPathAction);
        fFilePopupMenu.add(addToPathSubmenu);
        // Add refresh cwd menu item.
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(new RefreshAction(this));

        //add items to the view menu
        addCheckboxMenuItem(fShowMFiles, fMFilesAction);
        addCheckboxMenuItem(fShowMatFiles, fMatFilesAction);
        addCheckboxMenuItem(fShowMexFiles, fMexFilesAction);
        addCheckboxMenuItem(fShowFigFiles, fFigFilesAction);
        addCheckboxMenuItem(fShowPFiles, fPFilesAction);
        addCheckboxMenuItem(fShowMdlFiles, fMdlFilesAction);
        addCheckboxMenuItem(fShowStateflowFiles, fStateflowFilesAction);
        addCheckboxMenuItem(fShowRealtimeFiles, fRealtimeFilesAction);
        fFilterSubmenu.addSeparator();
        if(fMenuBar != null) {
            fViewMenu.addSeparator();
        }
        addCheckboxMenuItem(fShowMatlabFiles, fMatlabFilesAction);
        addCheckboxMenuItem(fShowAllFiles, fAllFilesAction);
        fFilterSubmenu.addSeparator();
        if(fMenuBar != null) {
            fViewMenu.addSeparator();
        }
        addCheckboxMenuItem(fShowDirectories, fDirsAction);
    }


    /**
     * names and actions are parallel, and names needs at least as many entries as actions. The
     * separator, report menu and separator go at positions 1 to 3, after the item at 0.
     */
    void addReportItemsToViewMenu(String[] names, AbstractAction[] actions){
        if(fMenuBar != null) {
            fViewMenu.insertSeparator(1);
            MJMenu reportMenu = new MJMenu(sRes.getString("report.tooltip"));
            fViewMenu.add(reportMenu, 2);
            for(int i = 0; i < actions.length; i++) {
                reportMenu.add(names[i]).setAction(actions[i]);
            }
            fViewMenu.insertSeparator(3);
        }
    }


    /**
     * Puts the swap-view item first in the View menu; without a menu bar nothing happens.
     */
    void addSwapViewMenuItem(Action swapViewMenuItem){
        if(fMenuBar != null) {
            fViewMenu.insert(swapViewMenuItem, 0);
        }
    }
}
