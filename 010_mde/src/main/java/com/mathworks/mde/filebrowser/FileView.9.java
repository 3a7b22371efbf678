package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.FileEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.QueueEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimerTask;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that contains a table view of the current directory.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");


    // The sort decorator which is used to perform the sorts
    private FileViewSortDecorator fSorter;

    private MJFrame fFrame = null;

    // Thread used to load directory
    private LoadNewDirectoryThread fLoadNewDirThread;

    // Used to signal running threads to stop
    private boolean fStopRequested = false;

    private boolean fSimulinkInstalled = false;

    boolean fAlerting = false;

    private boolean fEditCommitted = false;

    // Model column of the last header click used for sorting
    private int fLastSortByClick = 0;

    private String fPathName = "";

    // Directory watched by the refresh monitor
    private File fCurrentDir;

    private MJPopupMenu fFilePopupMenu;
    private MJAbstractAction fNewModelAction;

    private FileListTable fFileTableView;

    // Need a pointer to the TableModel so clicking on the Table header
    // causes a proper sort. Point this to a common model.
    private static FileViewTableModel sFileTableModel;

    // This ActionListener will be triggered when the loadNewdirThread finishes its job
    private ActionListener fLoadThreadListener = null;

    // The Text Area for showing the comment block
    private MJTextArea fCommentDisplay;
    private static SccFileListener sFileListener = null;

    /**
     * Timer task that polls the current directory and refreshes the view when its entry count or
     * modification time changes.
     */
    private static class UpdateListener extends TimerTask {
        private int iNumItems = 0;
        private long iTimeStamp = 0;
        private String iLastCurrentDirectory = "initialDirectory";
        private boolean iIsRefreshing = false;
        private final FileView fileView;

        private UpdateListener(FileView view) {
            fileView = view;
        }

        public void run() {
            // iIsRefreshing keeps a run from overlapping a previous one, and fStopRequested pauses
            // polling while a load is being stopped.
            if ( !iIsRefreshing && !fileView.fStopRequested ) {
				iIsRefreshing = true;
				// While a directory load is running, the task does nothing, so a load is never
				// raced by a refresh.
				if( fileView.fLoadNewDirThread == null || !fileView.fLoadNewDirThread.isAlive() ) {
					String currentDirectory = fileView.getCurrentDirectory();
					if (currentDirectory != null && fileView.fCurrentDir .exists()){
                        long newTimeStamp = fileView.fCurrentDir.lastModified();
                        String[] currentFiles = fileView.fCurrentDir.list();
                        int newNumItems = 0;
                        // File.list() returns null when the directory cannot be read, and that
                        // counts as zero entries.
                        if (currentFiles != null) newNumItems = currentFiles.length;

                        // A refresh happens only when the directory is unchanged since the last
                        // poll, its count or timestamp differs, no file name is being edited and
                        // no alert is showing.
                        if ( iLastCurrentDirectory.equals( currentDirectory ) &&
                            (iNumItems != newNumItems || iTimeStamp != newTimeStamp) && !fileView.isTableEditing() &&
							!fileView.fAlerting) {
                             if( fileView.fLoadNewDirThread == null || !fileView.fLoadNewDirThread.isAlive() ) {
                                 fileView.refreshDirectory( false, false );
                             }
                             iNumItems = newNumItems;
                             // The timestamp is read again after the refresh, so a change made
                             // during the refresh counts as already seen.
                             iTimeStamp = fileView.fCurrentDir.lastModified();
                        }
                        else {
                            // On a directory change, this only stores a baseline count and
                            // timestamp; the next poll compares against them, so the first poll in
                            // a new directory never refreshes.
                            if ( iLastCurrentDirectory != currentDirectory ) {
                                iLastCurrentDirectory = currentDirectory;
                                fileView.fCurrentDir = new File(iLastCurrentDirectory);
                                iTimeStamp = fileView.fCurrentDir.lastModified();
                                if (fileView.fCurrentDir.list() != null) {
                                    iNumItems = fileView.fCurrentDir.list().length;
                                }
                            }
                        }
                    }
				}
				iIsRefreshing = false;
			}
        }
    }

    /**
     * Runs a deferred type-to-select key once the directory load thread has finished.
     */
    private class ThreadFinishedActionListenerForKey implements ActionListener {
        private char fKey = ' ';

        public ThreadFinishedActionListenerForKey( char key ) {
            fKey = key;
        }

        public void actionPerformed( ActionEvent e ) {
            finishKeyAction(fKey);
        }
    }

    private static class FileViewKeyListener extends KeyAdapter {
        private final FileView fileView;

        private FileViewKeyListener(FileView view) {
            fileView = view;
        }

        public void keyPressed( KeyEvent e ) {
            final int keyCode = e.getKeyCode();
            // Enter opens the selection and is consumed so the table does not also move the
            // selection down a row.
            if (keyCode == KeyEvent.VK_ENTER) {
                fileView.openSelectedFiles();
                e.consume();
            } else if (keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_DELETE && !fileView.fFileTableView.isEditing() && !e.isControlDown()) {
                char key = e.getKeyChar();
                // Only lowercase letters and digits select by key.
                if ( key >= 'a' && key <= 'z' || key >= '0' && key <= '9' ) {
                    // While a load is running, the key is queued on the thread rather than applied
                    // to rows that are about to be replaced. Each new key replaces any key already
                    // queued.
                    if ( fileView.fLoadNewDirThread != null && fileView.fLoadNewDirThread.isAlive() ) {
                        fileView.fLoadNewDirThread.addThreadFinishedListenerForKey( fileView.new ThreadFinishedActionListenerForKey( key ) );
                        fileView.fStopRequested = false;
                    } else {
                        fileView.finishKeyAction( key );
                    }

                    int rowIndex = fileView.getSelectedRow();
					if ( rowIndex == -1 ) {
						int rowCount = fileView.fFileTableView.getRowCount();
						rowIndex = rowCount - 1;
					}
                }
            }
        }
    }

    /**
     * Re-applies the sort by the given column, in the current direction, once the load thread has
     * finished.
     */
    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        private int fCol;

        public ThreadFinishedActionListenerForMouseReleased( int col ) {
            fCol = col;
        }

        public void actionPerformed( ActionEvent e ) {
            fSorter.sort( fCol, fSorter.getSortDirection() );
        }
    }

    private static class SorterMouseAdaptor extends MouseAdapter {
        private final FileView fileView;

        private SorterMouseAdaptor(FileView view) {
            fileView = view;
        }

        /**
         * The selection is saved by file name, not by row, because sorting moves rows.
         */
        public void mouseClicked( MouseEvent e ) {
            // Save the before and after selections so we can preserve state...
            String[] beforeFiles = fileView.getSelectedFilesShortName();
            // .. do the sort..

            TableColumnModel columnModel2 = fileView.fFileTableView.getColumnModel();
            int viewColumn      = columnModel2.getColumnIndexAtX(e.getX());
            int column          = fileView.fFileTableView.convertColumnIndexToModel(viewColumn);
            // getColumnIndexAtX returns -1 for a click past the last column, and that click is
            // ignored.
            if (column == -1) return;
            fileView.setWaitCursorOnEventThread(true);

            // Switch the sort direction
            if ( column != fileView.fLastSortByClick ) {
              fileView.fSorter.sort( column, true );
            } else {
              fileView.fSorter.sort( column, !fileView.fSorter.getSortDirection() );
            }
            fileView.fLastSortByClick = column;
            fileView.fFileTableView.setSortedColumn( column );
            fileView.setWaitCursorOnEventThread(false);
            // Then refresh all the selection state
            int[] afterIds = new int[beforeFiles.length];
            for( int i=0 ; i < afterIds.length ; i++ ) {
                // Each saved name is mapped to its row in the new order.
                afterIds[i] = fileView.getRowContainingFileName(beforeFiles[i]);
            }
            if (SwingUtilities.isEventDispatchThread()) {
                fileView.setSelectedIndexes( afterIds );
            } else {
                SwingUtilities.invokeLater( fileView.new SetSelectionOnEventThread( afterIds ) );
            }
        }
    }


    // Moves the given files to the Windows recycle bin in a thread and reports
    // the files that no longer exist as deleted.
    static class WindowsRecycleBin implements Runnable {
        Component fComponent = null;
        private int fhWnd = 0;
        private String fFiles = null;
		private WindowsRecycleBin( Component c, String nameList ) {
            fComponent = c;
            fhWnd = NativeJava.hWndFromComponent(c);
			fFiles = nameList;
        }

        public void run() {
            if (0 != fhWnd) {
				NativeJava.recycleFile(fhWnd, fFiles);
            }

            QueueEvent.postQueueEvent(new QueueEvent(){
                public void run() {
                }
            });
			// The file names are separated by null characters
			StringTokenizer splitter = new StringTokenizer(fFiles, "\0");
			while (splitter.hasMoreTokens()) {
				String f = splitter.nextToken();
				File ff = new File(f);
				// If the file no longer exists, then deletion succeeded.
				if (!ff.exists() && (sFileListener != null)) {
						sFileListener.fileDeleted(new FileEvent(this, 6, f));
				}
			}
		}
    }

    static class ShiftDeleteAction  extends MJAbstractAction {
        private final FileView fileView;
        ShiftDeleteAction(FileView view) {
            fileView =view;
        }
        public void actionPerformed(ActionEvent e) {
            // Delete is ignored while a name is being edited, so the key acts on the edited text
            // and not on the files.
            if (!fileView.fFileTableView.isEditing()) {
				fileView.deleteSelectedFiles(true);
            }
        }
    }

    static class DeleteAction extends MJAbstractAction{
        private final FileView fileView;
        public DeleteAction(FileView view) {
            super(sRes.getString("action.Delete"));
            fileView=view;
        }
        public void actionPerformed(ActionEvent e) {
            if (!fileView.fFileTableView.isEditing()) {
				fileView.deleteSelectedFiles(false);
            }
        }
    }

    static class RenameAction extends MJAbstractAction{
        private final FileView fileView;
        public RenameAction(FileView view) {
            super(sRes.getString("action.Rename"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            // The commit flag is cleared before editing starts, so a commit left over from an
            // earlier rename is not seen.
            fileView.fEditCommitted = false;
            fileView.doRename( fileView.getSelectedItem(), fileView.getSelectedRow());
        }
    }

    static class RefreshAction extends MJAbstractAction{
        private final FileView fileView;
        public RefreshAction(FileView view) {
            super(sRes.getString("action.Refresh"));
            fileView = view;
        }

        public void actionPerformed(ActionEvent e) {
            fileView.refreshView();
        }
    }

    static class NewFolderAction extends MJAbstractAction {
        private final FileView fileView;
        public NewFolderAction(FileView view) {
            super(sRes.getString("action.Folder"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            // NewFolder event
            fileView.createNewDirectory();
        }
    }

    static class NewModelAction extends MJAbstractAction {
        private final FileView fileView;
        public NewModelAction(FileView view) {
            super(sRes.getString("action.Model"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.createNewModel();
        }
    }

    static class NewFileAction extends MJAbstractAction {
        private final FileView fileView;
        public NewFileAction(FileView view) {
            super(sRes.getString("action.File"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.createNewMFile();
        }
    }

    static class ImportAction extends MJAbstractAction {
        private final FileView fileView;
        public ImportAction(FileView view) {
            super(sRes.getString("action.ImportData"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.loadSelectedFile();
        }
    }

    static class HelpAction extends MJAbstractAction {
        private final FileView fileView;
        public HelpAction(FileView view) {
            super(sRes.getString("action.Help"));
            fileView = view;
        }

        public void actionPerformed(ActionEvent e) {
            fileView.viewHelpForSelectedMFile();
        }
    }

    static class EditAsTextAction extends MJAbstractAction {
        private final FileView fileView;
        public EditAsTextAction(FileView view) {
            super(sRes.getString("action.EditasText"));
            fileView = view;
        }

        public void actionPerformed(ActionEvent e) {
            fileView.editSelectedFile();
        }
    }

    static class RunAction extends MJAbstractAction {
        private final FileView fileView;
        public RunAction(FileView view) {
            super(sRes.getString("action.Run"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.runSelectedMFile();
        }
    }

    static class SystemOpenAction extends MJAbstractAction {
        private final FileView fileView;
        public SystemOpenAction(FileView view) {
            super(sRes.getString("action.SysOpen"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.sysOpenSelectedFiles();
        }
    }

    static class OpenAction extends MJAbstractAction {
        private final FileView fileView;
        public OpenAction(FileView view) {
            super(sRes.getString("action.Open"));
            fileView = view;
        }
        public void actionPerformed(ActionEvent e) {
            fileView.openSelectedFiles();
        }
    }

    private class ThreadFinishedActionListener implements ActionListener {
        private String fNewPathName;

        public ThreadFinishedActionListener(String newPathName) {
            fNewPathName = newPathName;
        }

        /**
         * The path is updated before the reload, which reads fPathName.
         */
        public void actionPerformed( ActionEvent e ) {
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }
    }

    private static class PanelPopupMouseAdapter extends MouseAdapter {
        private final FileView fileView;
        private PanelPopupMouseAdapter(FileView view) {
            fileView = view;
        }

        /**
         * Pressing outside the editor ends any open name edit before the popup is shown.
         */
        public void mousePressed( MouseEvent e ) {
            if (fileView.fFileTableView.isEditing()) {
                fileView.stopFilenameEditing();
            }
            showPopup(e);
        }

        /**
         * The popup trigger arrives on press on some platforms and on release on others, so both
         * events are checked.
         */
        public void mouseReleased( MouseEvent e ) {
		
            showPopup(e);
        }

        void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                Object src = e.getSource();
                if (src instanceof Component) {
                    // Commands are enabled for the current selection before the menu is shown.
                    fileView.enableCommands();
                    int x = e.getX();
                    int y = e.getY();
					fileView.fFilePopupMenu.show((Component) src, x, y);
                }
            }
        }
    }

    private class AddToPathObserver implements CompletionObserver {
        private boolean faddWithSubDirs = false;

        public AddToPathObserver(boolean addWithSubDirs){
            faddWithSubDirs = addWithSubDirs;
        }

        public void completed( int id, Object result ) {
			setWaitCursorOnEventThread(false);


            // The status bar message is set only when the view has a frame.
            if ( fFrame != null ) {
                if (faddWithSubDirs) {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                } else {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAddedToPath"));
                }
            }

        }
    }


    private class EvalPCSysOpenObserver implements CompletionObserver {
        public EvalPCSysOpenObserver() {
        }

        public void completed( int id, Object result ) {
            // Execution status 1 or 2 is reported as a failed open; the wait cursor is cleared in
            // every case.
            if ( Matlab.getExecutionStatus(id) == 2 ||
                 Matlab.getExecutionStatus(id) == 1) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0 );
            }
            setWaitCursorOnEventThread(false);
        }
    }

    private class FevalMacSysOpenObserver implements CompletionObserver {

        public void completed( int id, Object result ) {
            // The result is an Object array whose first element is a double array; a nonzero first
            // value means the open failed.
            double[] state = (double[])((Object[])result)[0];
            if (state[0] != 0) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0 );
            }
            setWaitCursorOnEventThread(false);
        }
    }

    private class EvalObserver implements CompletionObserver {
        public EvalObserver() {
        }

        public void completed( int id, Object result ) {
            setWaitCursorOnEventThread(false);
        }
    }

    private class WhosCallback implements CompletionObserver {
        public WhosCallback() {
        }
        public void completed( int id, Object result ) {
            String who_string = ((String) result).trim();
            fCommentDisplay.setText(who_string);
        }
    }

    private class SimulinkAvailableObserver implements CompletionObserver {
        public void completed( int id, Object result ) {
            // Only status 0 is used; on any other status, the action and flag keep their previous
            // values.
            if (Matlab.getExecutionStatus(id) == 0) {
                if (result instanceof double[]) {
                    double[] tmp = (double[])result;
                    // Simulink only available if there is only one value, and that value is 7.
                    boolean simulinkAvailable = (tmp.length == 1) && (tmp[0] == 7.0);
                    fNewModelAction.setEnabled(simulinkAvailable);
                    fSimulinkInstalled = simulinkAvailable;
                }
            }
        }
    }

    private class RenameOnEventThread implements Runnable{
        private String fName;
        private int fRow;

        RenameOnEventThread( String name, int row ) {
            fName = name;
            fRow = row;
        }

        public void run() {
            fFileTableView.startRenameEditing(fRow, 0, fName);
            // The editor text is set again after editing starts, so the editor shows the given
            // name.
            fFileTableView.fEditor.settheText(fName);

            selectRowsAndScrollOnEventThread( fRow, fRow );
        }
     }


	private class SelectAndScrollOnEventThread implements Runnable {
		private int fBegin;
		private int fEnd;

		public SelectAndScrollOnEventThread( int begin, int end ) {
			fBegin = begin;
			fEnd = end;
		}

		public void run () {
			selectRows(fBegin, fEnd);
				// The view scrolls to the first selected row, not the last.
				Rectangle rect = fFileTableView.getCellRect( fBegin, 0, true );
				fFileTableView.scrollRectToVisible( rect );
		}
	}

    private class ShowCommentBlockThread implements Runnable{
        private boolean fShowBlock;

        public ShowCommentBlockThread(boolean showBlock){
            fShowBlock = showBlock;
        }

        public void run(){
            showCommentBlockMethod(fShowBlock);
        }
    }

     private class SetSelectionOnEventThread implements Runnable {
         int[] fIds;

         public SetSelectionOnEventThread(int[] ids) {
             fIds = ids;
         }

         public void run() {
            setSelectedIndexes( fIds );
         }
     }

	private class FireTableRowsInsertedDispatch implements Runnable {
		int fNumFilesBegin;
		int fNumFilesEnd;

		public FireTableRowsInsertedDispatch(int start, int end ) {
			fNumFilesBegin = start;
			fNumFilesEnd = end;
		}

		public void run() {
			// The selection is cleared first, because row indexes from before the insert no longer
			// match the model.
			fFileTableView.clearSelection();
			sFileTableModel.fireTableRowsInserted( fNumFilesBegin, fNumFilesEnd);
		}
	}

	private class FireTableChangedDispatch implements Runnable {
		private boolean fSort;

		public FireTableChangedDispatch( boolean sort ) {
			fSort = sort;
		}

		public void run() {
			fFileTableView.clearSelection();
			sFileTableModel.fireTableDataChanged();
			// The sort uses the last clicked column and the current direction, so new data keeps
			// the order the user chose.
			if ( fSort ) {
				fSorter.sort( fLastSortByClick, fSorter.getSortDirection() );
				fFileTableView.repaint();
			}
		}
	}

    private class AddRemoveColumnsOnEventThread implements Runnable {
        private TableColumn fColumn;
        private boolean fAdd;

        public AddRemoveColumnsOnEventThread( TableColumn column, boolean add ) {
            fColumn = column;
            fAdd = add;
        }

        public void run() {
            addRemoveColumn( fColumn, fAdd );
        }
    }


    private class EnableCommandsOnEventThread implements Runnable {

         public void run() {
            enableCommandsContinued();
        }
    }

    private class EnableEditCommandsOnEventThread implements Runnable {

         public void run() {
            enableEditCommandsContinued();
        }
    }

    private class SelectRowsOnEventThread implements Runnable {
        int fRowBegin = -1;
        int fRowEnd = -1;

        public SelectRowsOnEventThread( int Begin, int End ) {
            fRowBegin = Begin;
            fRowEnd = End;
        }

        public void run() {
            fFileTableView.setRowSelectionInterval( fRowBegin, fRowEnd );
            // Listeners hear about the change only after the table selection has been set.
            if (sFileListener != null) {
				sFileListener.fileSelectionChanged(new FileEvent(this, 7));
			}
        }
    }

    /**
     * Loads a directory off the event thread, then runs the queued follow-up actions once the load
     * has finished.
     */
    private static class LoadNewDirectoryThread extends Thread {
        private final FileView fileView;
        private String fNewDir;
        private ThreadFinishedActionListener fListener;
        private ThreadFinishedActionListenerForMouseReleased fMouseListener;
        private ThreadFinishedActionListenerForKey fKeyListener;

        LoadNewDirectoryThread(FileView view, String newDir) {
            fileView = view;
        	fNewDir = newDir;
            fileView.fStopRequested = false;
        }

        /**
         * Each add replaces the listener already set, so at most one listener of each kind runs.
         */
        public void addThreadFinishedListener( ThreadFinishedActionListener listener ) {
            fListener = listener;
        }

        public void addThreadFinishedListenerForMouseReleased( ThreadFinishedActionListenerForMouseReleased listener ) {
            fMouseListener = listener;
        }

        public void addThreadFinishedListenerForKey( ThreadFinishedActionListenerForKey listener ) {
            fKeyListener = listener;
        }

        public void run() {
            // The cell viewer stays off while rows are replaced and is turned back on only as the
            // last step.
            fileView.fFileTableView.setCellViewerEnabled(false);
            fileView.updateNewDirectory( fNewDir );
            if (fileView.fCommentDisplay != null) {
                fileView.updateCommentBlock();
            }
            // The stop flag is cleared once loading is done, so auto refresh can poll the new
            // directory.
            fileView.fStopRequested = false;
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                fileView.startTimerThread();
            }

            // Follow-ups run in a fixed order: path change, then sort, then key, then the shared
            // load listener. All of them run on this thread, not on the event thread.
            if ( fListener != null ) {
                fListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            if ( fMouseListener != null ) {
                fMouseListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            if ( fKeyListener != null ) {
                fKeyListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            if (fileView.fLoadThreadListener != null) {
                fileView.fLoadThreadListener.actionPerformed( new ActionEvent( this, 0, "Thread finished" ) );
            }

            // Commands are enabled only after every listener has run, so they reflect the final
            // selection.
            fileView.enableCommands();
            fileView.fFileTableView.setCellViewerEnabled(true);
        }
    }
}
