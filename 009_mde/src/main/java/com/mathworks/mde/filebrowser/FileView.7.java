package com.mathworks.mde.filebrowser;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.ResourceBundle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel that lists one folder's files in a sortable table, with popup menus, file actions and
 * column-visibility settings. Labels come from sRes, so every action needs its resource key or
 * building it fails.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver {

    /**
     * Loaded when the class is initialized; if the bundle is missing, the class cannot load at
     * all.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    private MJPopupMenu fFilePopupMenu;
    private FileListTable fFileTableView;
    private static FileView sFileView = null;
    private MJFrame fFrame = null;
    private boolean fShowModifiedDates = true;
    private boolean fShowFileTypes = true;
    private boolean fShowFileSizes = true;
    /**
     * Starts at 0, so column 0 counts as already sorted: the first click on it flips the current
     * direction instead of forcing ascending.
     */
    private int fLastSortByClick = 0;
    private String fPathName = "";
    private FileViewSortDecorator fSorter;
    private TableColumn fFileNameColumn;
    private TableColumn fFileSizeColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

    // Listeners and observers:
    private class EvalPCSysOpenObserver implements CompletionObserver {
        public void completed(int id, Object userData) {
            // Execution status 2 or 1 means the system open did not succeed
            if((Matlab.getExecutionStatus(id) == 2) ||
                    (Matlab.getExecutionStatus(id) == 1)) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            // The wait cursor is cleared whether or not the open succeeded.
            setWaitCursorOnEventThread(false);
        }
    }

    private class AddToPathObserver implements CompletionObserver {
        private boolean faddWithSubDirs;

        public AddToPathObserver(boolean addWithSubDirs) {
            this.faddWithSubDirs = addWithSubDirs;
        }

        public void completed(int id, Object userData) {
            setWaitCursorOnEventThread(false);
            // The wait cursor is always cleared, but the status bar is only updated while a frame
            // is attached.
            if (fFrame != null) {
                if(faddWithSubDirs) {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                } else {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAddedToPath"));
                }
            }
        }
    }

    private class ThreadFinishedActionListener implements ActionListener {
        private String fNewPathName;

        public ThreadFinishedActionListener(String newPathName) {
            fNewPathName = newPathName;
        }

        public void actionPerformed(ActionEvent e) {
            // The field is assigned before the reload so that it already holds the new folder when
            // reallyLoadNewDirectory runs.
            fPathName = fNewPathName;
            reallyLoadNewDirectory();
        }
    }

    private class ThreadFinishedActionListenerForMouseReleased implements ActionListener {
        private int fCol;

        public ThreadFinishedActionListenerForMouseReleased(int col) {
            fCol = col;
        }

        public void actionPerformed(ActionEvent e) {
            // Re-sorts the given column in the direction already in effect, without toggling it.
            fSorter.sort(fCol, fSorter.getSortDirection());
        }
    }

    private class PanelPopupMouseAdapter extends MouseAdapter {

        /**
         * An open filename edit is ended before any popup or selection change, so the edit is not
         * left pending under the menu.
         */
        public void mousePressed(MouseEvent e) {
            if (fFileTableView.isEditing())  {
                stopFilenameEditing();
            }
            this.showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            this.showPopup(e);
        }

        /**
         * Called on both press and release because platforms differ on which one is the popup
         * trigger. Every click on the panel clears the table selection, even when no menu is
         * shown.
         */
        void showPopup(MouseEvent evt) {
            fFileTableView.clearSelection();
            if (evt.isPopupTrigger()) {
                Object source = evt.getSource();
                if (source instanceof Component) {
                    // Commands are enabled for the now-empty selection before the menu appears, so
                    // its items match that state.
                    enableCommands();
                    fFilePopupMenu.show((Component) source, evt.getX(), evt.getY());
                }
            }
        }
    }

    private class SorterMouseAdaptor extends MouseAdapter {

        /**
         * A click on a new column sorts it ascending; a click on the last clicked column toggles
         * the direction. Selected files are remembered by short name before sorting and looked up
         * again afterwards, because their row numbers change.
         */
        public void mouseClicked(MouseEvent me) {
            // Get the currently selected file names.
            String[] selectedFileNames = getSelectedFilesShortName();

            TableColumnModel columnModel = fFileTableView.getColumnModel();
            int sortingColumn = columnModel.getColumnIndexAtX(me.getX());
            sortingColumn = fFileTableView.convertColumnIndexToModel(sortingColumn);

            // Column -1 means the click fell on no column, and nothing is done.
            if (sortingColumn != -1) {
                setWaitCursorOnEventThread(true);

                Object[] messageArgs = { Integer.toString(fFileTableView.getRowCount()) };
                FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.Sorting"), messageArgs), true);

                if (sortingColumn != fLastSortByClick) {
                    fSorter.sort(sortingColumn, true);
                } else {
                    fSorter.sort(sortingColumn, ! fSorter.getSortDirection());
                }
                fLastSortByClick = sortingColumn;
                FileBrowser.setStatusBarMessage(null);

                // Tell the table the sorted column.
                fFileTableView.setSortedColumn(sortingColumn);

                setWaitCursorOnEventThread(false);

                // Now we have sorted, preserve the selection:
                final int[] rowIndexesToSelect = new int[selectedFileNames.length];
                // Each remembered name is mapped to its row in the re-sorted table.
                for (int i = 0; i < rowIndexesToSelect.length; ++i) {
                    rowIndexesToSelect[i] = getRowContainingFileName(selectedFileNames[i]);
                }
                // Select the rows that hold the same files in the newly sorted table.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        setSelectedIndexes(rowIndexesToSelect, /* scroll */ true);
                    }
                });
            }
        }
    }

    private class FileViewKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            // The enter key:
            if(e.getKeyCode() == 0xA) {
                openSelectedFiles();
                e.consume();
            }
        }
    }


    /**
     * A begin row of -1 means nothing to select. Otherwise the range is selected on the event
     * thread and the first cell of rowBegin is scrolled into view.
     */
    private void selectRowsAndScrollOnEventThread(final int rowBegin, final int rowEnd) {
        if (rowBegin != -1) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    selectRows(rowBegin, rowEnd);
                    Rectangle r = fFileTableView.getCellRect(rowBegin, 0, true);
                    fFileTableView.scrollRectToVisible(r);
                }
            });
        }
    }

    class OpenAction extends MJAbstractAction {

        public OpenAction() {
            super(sRes.getString("action.Open"));
        }

        public void actionPerformed(ActionEvent evt) {
            openSelectedFiles();
        }
    }

    class SystemOpenAction extends MJAbstractAction {

        public SystemOpenAction() {
            super(sRes.getString("action.SysOpen"));
        }

        public void actionPerformed(ActionEvent evt) {
            sysOpenSelectedFiles();
        }
    }

    class RunAction extends MJAbstractAction {

        public RunAction() {
            super(sRes.getString("action.Run"));
        }

        public void actionPerformed(ActionEvent evt) {
            runSelectedMFile();
        }
    }

    class EditAsTextAction extends MJAbstractAction {

        public EditAsTextAction() {
            super(sRes.getString("action.EditasText"));
        }

        public void actionPerformed(ActionEvent evt) {
            editSelectedFile();
        }
    }

    class HelpAction extends MJAbstractAction {

        public HelpAction() {
            super(sRes.getString("action.Help"));
        }

        public void actionPerformed(ActionEvent evt) {
            viewHelpForSelectedMFile();
        }
    }

    class ImportAction extends MJAbstractAction {

        public ImportAction() {
            super(sRes.getString("action.ImportData"));
        }

        public void actionPerformed(ActionEvent evt) {
            loadSelectedFile();
        }
    }

    class NewFileAction extends MJAbstractAction {

        public NewFileAction() {
            super(sRes.getString("action.File"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewMFile();
        }
    }

    class NewModelAction extends MJAbstractAction {

        public NewModelAction() {
            super(sRes.getString("action.Model"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewModel();
        }
    }

    class NewClassAction extends MJAbstractAction {

        public NewClassAction() {
            super(sRes.getString("action.Class"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewClass();
        }
    }

    class NewBlankMFileAction extends MJAbstractAction {

        public NewBlankMFileAction() {
            super(sRes.getString("action.BlankMFile"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewBlankMFile();
        }
    }

    class NewFolderAction extends MJAbstractAction {

        public NewFolderAction() {
            super(sRes.getString("action.Folder"));
        }

        public void actionPerformed(ActionEvent evt) {
            createNewDirectory();
        }
    }

    class RefreshAction extends MJAbstractAction {

        public RefreshAction() {
            super(sRes.getString("action.Refresh"));
        }

        public void actionPerformed(ActionEvent evt) {
            refreshView();
        }
    }

    class RenameAction extends MJAbstractAction {

        public RenameAction() {
            super(sRes.getString("action.Rename"));
        }

        public void actionPerformed(ActionEvent evt) {
            doRename(getSelectedItem(), getSelectedRow());
        }
    }

    class DeleteAction extends MJAbstractAction {

        public DeleteAction() {
            super(sRes.getString("action.Delete"));
        }

        public void actionPerformed(ActionEvent evt) {
            // While a filename is being edited, Delete, Shift+Delete, Select All and Backspace are
            // ignored here so the keys reach the text editor.
            if (! fFileTableView.isEditing()) {
                deleteSelectedFiles(false);
            }
        }
    }

    class ShiftDeleteAction extends MJAbstractAction {

        public void actionPerformed(ActionEvent evt) {
            if (! fFileTableView.isEditing()) {
                // true selects the Shift variant of the delete.
                deleteSelectedFiles(true);
            }
        }
    }

    class SelectAllAction extends MJAbstractAction {

        public SelectAllAction() {
            super(MJUtilities.intlString("menuitem.SelectAll"));
        }

        public void actionPerformed(ActionEvent evt) {
            if (! fFileTableView.isEditing()) {
                selectAllFiles();
            }
        }
    }

    class HelpOnReportsAction extends MJAbstractAction {

        public HelpOnReportsAction() {
            super(sRes.getString("action.HelpReports"));
        }

        public void actionPerformed(ActionEvent evt) {
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_directory_rpts");
        }
    }

    class BackspaceAction extends MJAbstractAction {

        public void actionPerformed(ActionEvent evt) {
            if (! fFileTableView.isEditing()) {
                goUpDir();
            }
        }
    }

    class FindAction extends MJAbstractAction {

        public void actionPerformed(ActionEvent evt) 
        {  
            // The wait cursor is set and cleared on the calling thread, only around the
            // FindFiles.invoke call.
            setWaitCursorOnEventThread(true);
            FindFiles.invoke();
            setWaitCursorOnEventThread(false);
        }

    }

    class CutAction extends AbstractCutAction {

        public void actionPerformed(ActionEvent evt) {
            cut();
        }
    }

    class CopyAction extends AbstractCopyAction {

        public void actionPerformed(ActionEvent evt) {
            sFileView.copy();
        }
    }

    class PasteActionFromKeys extends AbstractPasteAction {

        public void actionPerformed(ActionEvent evt) {
            setWaitCursorOnEventThread(true);
            paste(false);
            setWaitCursorOnEventThread(false);
        }
    }

    class PasteActionFromMenu extends AbstractPasteAction {

        public void actionPerformed(ActionEvent evt) {
            setWaitCursorOnEventThread(true);
            paste(true);
            setWaitCursorOnEventThread(false);
        }
    }

    class AddCurrentDirToPathAction extends MJAbstractAction {

        public AddCurrentDirToPathAction() {
            super(sRes.getString("action.AddCurrentDirectoryToPath"));
        }

        public void actionPerformed(ActionEvent evt) {
            addCurrentDirectoryToPath();
        }
    }

    class AddSelFoldersToPathAction extends MJAbstractAction {

        public AddSelFoldersToPathAction() {
            super(sRes.getString("action.AddSelectedFoldersToPath"));
        }

        public void actionPerformed(ActionEvent evt) {
            addSelectedFoldersToPath(false /*withSubdirs*/);
        }
    }

    class AddSelFoldersWithSubsToPathAction extends MJAbstractAction {

        public AddSelFoldersWithSubsToPathAction() {
            super(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"));
        }

        public void actionPerformed(ActionEvent evt) {
            addSelectedFoldersToPath(true /*withSubdirs*/);
        }
    }

    class ShowMatlabFilesListener extends MJAbstractAction {

        public ShowMatlabFilesListener() {
            super(sRes.getString("filter.MATLABFiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            // Unlike the single-type toggles, these two filters are followed by enableFileFilters.
            toggleShowMatlabFiles();
            enableFileFilters();
        }
    }

    class ShowAllFilesListener extends MJAbstractAction {

        public ShowAllFilesListener() {
            super(sRes.getString("filter.AllFiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowAllFiles();
            enableFileFilters();
        }
    }

    class ShowMFilesListener extends MJAbstractAction {

        public ShowMFilesListener() {
            super(sRes.getString("filter.Mfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMFiles();
        }
    }

    class ShowMatFilesListener extends MJAbstractAction {

        public ShowMatFilesListener() {
            super(sRes.getString("filter.MATfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMatFiles();
        }
    }

    class ShowMexFilesListener extends MJAbstractAction {

        public ShowMexFilesListener() {
            super(sRes.getString("filter.MEXfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMexFiles();
        }
    }

    class ShowMdlFilesListener extends MJAbstractAction {

        public ShowMdlFilesListener() {
            super(sRes.getString("filter.Models"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowMdlFiles();
        }
    }

    class ShowFigFilesListener extends MJAbstractAction {

        public ShowFigFilesListener() {
            super(sRes.getString("filter.Figurefiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowFigFiles();
        }
    }

    class ShowPFilesListener extends MJAbstractAction {

        public ShowPFilesListener() {
            super(sRes.getString("filter.Pfiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowPFiles();
        }
    }

    class ShowRealtimeFilesListener extends MJAbstractAction {

        public ShowRealtimeFilesListener() {
            super(sRes.getString("filter.RealtimeFiles"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowRealtimeFiles();
        }
    }

    class ShowDirsListener extends MJAbstractAction {

        public ShowDirsListener() {
            super(sRes.getString("filter.Folders"));
        }

        public void actionPerformed(ActionEvent evt) {
            toggleShowDirectories();
        }
    }

    private class ColumnOrderListener implements TableColumnModelListener {

        public void columnAdded(TableColumnModelEvent evt) {
        }

        public void columnMarginChanged(ChangeEvent evt) {
        }

        /**
         * The order array has a fixed slot per column kind: name, type, size, date, description.
         * The name column is always looked up, so it must stay in the column model; getColumnIndex
         * throws if an identifier is absent.
         */
        public void columnMoved(TableColumnModelEvent evt) {
            int[] colorder = getColumnOrder();

            // Hidden columns keep their saved position; visible ones take the current one:
            int nameCol = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
            int typeCol = (fShowFileTypes)? (fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier())) : colorder[1];
            int sizeCol = (fShowFileSizes)? (fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier())) : colorder[2];
            int dateCol = (fShowModifiedDates)? (fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier())) : colorder[3];
            int descCol = (getShowHelp())? (fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier())) : colorder[4];

            setColumnOrder(new int[] { nameCol, typeCol, sizeCol, dateCol, descCol });
        }

        public void columnRemoved(TableColumnModelEvent evt) {
        }

        public void columnSelectionChanged(ListSelectionEvent evt) {
        }
    }


    /**
     * Case-insensitive name order. A true sort direction gives ascending order: the operands are
     * swapped and the result negated. For example, o1 "b" and o2 "A" give i < 0, and ascending
     * returns 1, so "A" comes first. A false direction keeps the sign of i and gives descending
     * order. Both elements must be non-null, since toString is called on each.
     */
    private class LowerCaseComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = o2.toString().toLowerCase();
            String s2 = o1.toString().toLowerCase();
            int i = s1.compareTo(s2);
            if (! fSorter.getSortDirection()) {
                if(i < 0) {
                    return -1;
                } else if(i > 0) {
                    return 1;
                }
                return 0;
            } else {
                if (i < 0) {
                    return 1;
                } else if (i > 0) {
                    return -1;
                }
                return 0;
            }
        }
    }

    /**
     * Table that shows the file list. fSortedColumn starts at -1, meaning no column is marked as
     * sorted until setSortedColumn is called.
     */
    private class FileListTable extends MJTable implements SortedTable, Autoscroll {

        private int fSortedColumn = -1;
        private boolean fEditing = false;
        private Font fFont;
        private MyCellEditor fEditor;
        private boolean fIsPrimaryFocusOwner;
        private AutoScroller fAutoscroller = null;
        private MJLabel fCellPainter;
    }
}
