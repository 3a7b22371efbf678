package com.mathworks.mde.filebrowser;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.util.PlatformInfo;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner {

    static FileView sFileView = null;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    private MJPopupMenu fFilePopupMenu;
    private FileListTable fFileTableView;

    private boolean fShowModifiedDates = true;
    private boolean fShowFileTypes = true;

    /**
     * Holds the display position of the name, type, modified-date and description columns, in that
     * order.
     */
    private int[] fColumnOrder = {0, 1, 2, 3};
    private FileViewSortDecorator fSorter;

    private TableColumn fFileNameColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

    /**
     * -2 never equals a column index nor the -1 returned for no column, so the first click can
     * never count as a repeat click on the same column.
     */
    private int fLastAnchorColumn = -2;
    /**
     * Starts empty so no row matches the rename check until a selection has been recorded.
     */
    private int[] fLastSelectedRows = new int[0];
    private Date fLastDateSelectionChanged = new Date();

    /**
     * -1 means the multi-click interval has not been read yet; these static fields are shared by
     * all instances.
     */
    private static long sMultiClickInterval = -1;
    private static int sEditModeSelChangeBuf = -1;
    private static Timer sEditingTimer = null;

    protected static Color MAC_BACKGROUND_COLOR;

    static class FileListTable extends MJTable implements SortedTable, Autoscroll {
        final FileView fileView;
        boolean fEditing;
        private MyCellEditor fEditor;
        private boolean fIsPrimaryFocusOwner;
        private AutoScroller fAutoscroller;

        FileListTable(FileView fileview,
                      TableModel tablemodel,
                      TableColumnModel tablecolumnmodel,
                      ListSelectionModel listselectionmodel) {
            super(tablemodel, tablecolumnmodel, listselectionmodel);
            fileView = fileview;
            fEditing = false;
            fIsPrimaryFocusOwner = true;
            AutoscrollAdapter autoscrollAdapter = new AutoscrollAdapter(this);
            fAutoscroller = new AutoScroller(fileview.fFileTableView, autoscrollAdapter);
            MouseListener mouseListener = new MouseL(this);
            addMouseListener(mouseListener);
            tablecolumnmodel.getSelectionModel().addListSelectionListener(
                    new ColumnSelectionRecorder());
            // With single selection the anchor index read by ColumnSelectionRecorder is the one
            // selected column.
            getColumnModel().getSelectionModel().setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);
            getSelectionModel().addListSelectionListener(new SelectionRecorder());

            addAppearanceFocusListener(new FileListTable.MyAppearanceFocusListener());
        }

        /**
         * Tracks last whether a row is selected and  when the selection
         * changed
         */
        class SelectionRecorder implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent event) {
                // This snapshot is what mouseClicked checks to tell whether the clicked row was
                // already selected before the click.
                fileView.fLastSelectedRows = getSelectedRows();
                fileView.fLastDateSelectionChanged = new Date();
                fileView.updateCommentBlock();
            }
        }

        /**
         * Tracks when a column header is selected or when the selection
         * changed
         */
        class ColumnSelectionRecorder implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent event) {
                // Adjusting events are skipped so only the settled anchor column and time are
                // recorded.
                if (!event.getValueIsAdjusting()) {
                    fileView.fLastAnchorColumn =
                            getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                    fileView.fLastDateSelectionChanged = new Date();
                }
            }
        }

        static class MouseL extends MouseAdapter {
            private final FileListTable fileListTable;

            MouseL(final FileListTable fileListTable) {
                this.fileListTable = fileListTable;
            }

            public void mouseReleased(final MouseEvent event) {
                // A left double click opens the selection on release; the popup check still runs
                // afterwards.
                if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
                    this.fileListTable.fileView.openSelectedFiles();
                }
                this.showPopup(event);
            }

            /**
             * Show popup for right-mouse button or when control key held down
             */
            public void mousePressed(final MouseEvent event) {
                this.fileListTable.fileView.enableCommands();
                // Only a single press runs the deselect logic; a press with a click count of 2
                // does nothing here.
                switch (event.getClickCount()) {
                    case 2:
                        break;
                    case 1: {
                        int row;
                        int col;
                        int contentWidth;
                        int fontWidth;
                        Rectangle cellBounds;
                        Point mousePos;
                        mousePos = event.getPoint(); // location of mouse in unit coordinates
                        row = this.fileListTable.rowAtPoint(mousePos); // get row number which mouse is in
                        col = this.fileListTable.columnAtPoint(mousePos); // get col number which mouse is in
                        // A press outside any cell only checks for the popup.
                        if (row == -1 || col == -1) {
                            this.showPopup(event);
                            return;
                        }
                        // On the Mac a press never clears the selection; only the popup check
                        // runs.
                        if (PlatformInfo.isMacintosh()) {
                            this.showPopup(event);
                            break;
                        } // if
                        fontWidth = this.fileListTable.getFontMetrics(this.fileListTable.getFont())
                                .stringWidth(this.fileListTable.getValueAt(row, col).toString());
                        //offset of 20 was chosen based on the column's preferred size
                        contentWidth = fontWidth + 20;
                        cellBounds = this.fileListTable.getCellRect(row, col, true);
                        if (mousePos.x - cellBounds.x >= contentWidth) {
                            // Passing -1 for row and column clears the selection instead of
                            // selecting a cell.
                            this.fileListTable.changeSelection(-1, -1, false, false);
                        } // if
                        this.showPopup(event);
                        break;
                    } // case 1
                    default:
                        break;
                } // switch
            } // mousePressed

            void showPopup(final MouseEvent event) {
                // isPopupTrigger is checked on both press and release because platforms differ in
                // which of the two events is the popup trigger.
                if (event.isPopupTrigger()) {
                    final Object source = event.getSource();
                    if (source instanceof Component) {
                        // Commands are re-enabled just before showing the menu so its items match
                        // the current selection.
                        this.fileListTable.fileView.enableCommands();
                        this.fileListTable.fileView.fFilePopupMenu.show((Component) source, event.getX(), event.getY());
                    }
                }
            } // showPopup

            public void mouseClicked(final MouseEvent event) {
                switch (event.getClickCount()) {
                    case 1:
                        if (SwingUtilities.isLeftMouseButton(event)) {
                            int stringSize;
                            int contentWidth;
                            Rectangle cellBounds;
                            final Date currentClickTime = new Date();
                            int offset = 20;// offset of 20 was choosen based on column's preferred size

                            // double click and drag after dbl click will cause another click event
                            final Point mousePos = event.getPoint();// location of mouse in unit coordinates
                            final int rowUnderMouse = this.fileListTable.rowAtPoint(mousePos); // get row number which mouse is in
                            final int colUnderMouse = this.fileListTable.columnAtPoint(mousePos);// get col number which mouse is in
                            stringSize = this.fileListTable.getFontMetrics(this.fileListTable.getFont())
                                    .stringWidth(this.fileListTable.getValueAt(rowUnderMouse, colUnderMouse).toString());
                            contentWidth = stringSize + offset;  // offset of 20 was choosen based on column's preferred size
                            cellBounds = this.fileListTable.getCellRect(rowUnderMouse, colUnderMouse, true);

                            // A click in the blank space past the text ends the check here and
                            // consumes the event; on the Mac the selection is only cleared on
                            // isMacOSX_2().
                            if (mousePos.x - cellBounds.x >= contentWidth) {
                                if (!PlatformInfo.isMacintosh() || PlatformInfo.isMacOSX_2()) {
                                    // don't clear selection on Mac except 10.2+
                                    this.fileListTable.changeSelection(-1, -1, false, false);
                                } // if
                                event.consume();
                                break;
                            } // if

                            // A click within the first 20 pixels of the cell never starts a
                            // rename.
                            if (mousePos.x - cellBounds.x < offset) {
                                // if within the leftmost margin of the column
                                // do nothing
                                event.consume();
                                break;
                            } // if
                            final Class colClass = this.fileListTable.getColumnClass(colUnderMouse);
                            // Boolean columns are shown as checkboxes and are never renamed.
                            if (colClass.equals(Boolean.class)) {
                                // don't support edit mode for checkboxes
                                break;
                            } // if
                            // check for edit mode click
                            // 1. same column as previous click
                            if (colUnderMouse == this.fileListTable.fileView.fLastAnchorColumn) {
                                // 2. selected row was also clicked last time
                                for (int loopIndex = 0; loopIndex < this.fileListTable.fileView.fLastSelectedRows.length; loopIndex++) {
                                    if (this.fileListTable.fileView.fLastSelectedRows[loopIndex] == rowUnderMouse) {
                                        // yes, previous click was a single click
                                        // on the same cell that is now selected
                                        // check the timing between the last selection change and this event
                                        // to determine whether this is a edit-mode click
                                        final long startTime = currentClickTime.getTime();
                                        final long endTime = this.fileListTable.fileView.fLastDateSelectionChanged.getTime();
                                        // -1 marks the interval as not yet read; the desktop
                                        // property is fetched once and 500 ms is used when it is
                                        // missing or not an Integer.
                                        if (sMultiClickInterval == -1) {
                                            // once-only expense
                                            final Object temp = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
                                            if (temp == null || !(temp instanceof Integer)) {
                                                sMultiClickInterval = 500;
                                            }
                                            else {
                                                sMultiClickInterval = ((Integer)temp).intValue();
                                            }
                                            // The buffer is a fifth of the multi-click interval,
                                            // e.g. 500 ms gives 100 ms; it is computed once and
                                            // shared by every FileView through the static fields.
                                            sEditModeSelChangeBuf = (int)sMultiClickInterval / 5;
                                        } //if
                                        // The click only counts toward rename if it comes more
                                        // than sEditModeSelChangeBuf ms after the last selection
                                        // change; a click that itself changed the selection fires
                                        // the selection listener just before this handler, so that
                                        // gap is near zero and no rename starts.
                                        if (startTime - endTime > sEditModeSelChangeBuf) {
                                            // 3. will this cell be editable
                                            final int[] colToEdit = new int[1];
                                            final int[] rowToEdit = new int[1];
                                            rowToEdit[0] = rowUnderMouse;
                                            final int[] editableColumns = new int[2];
                                            editableColumns[0] = 0;
                                            editableColumns[1] = 1;
                                            int returnedIndex;
                                            returnedIndex = -1;
                                            // Rename is only offered when the clicked column index
                                            // equals fColumnOrder[0], and only for column indexes
                                            // 0 or 1.
                                            if (colUnderMouse == this.fileListTable.fileView.fColumnOrder[0]) {
                                                for (int editIndex = 0; editIndex < editableColumns.length; editIndex++) {
                                                    // After the loop returnedIndex holds the position of
                                                    // the matching editable column, or stays -1 when the
                                                    // clicked column is neither 0 nor 1.
                                                    returnedIndex = colUnderMouse == editableColumns[editIndex]
                                                            ? editIndex : returnedIndex;
                                                }
                                                if (returnedIndex != -1) {
                                                    colToEdit[0] = editableColumns[returnedIndex];
                                                    // One static Timer, created on first use, runs the
                                                    // rename tasks of every table.
                                                    if (sEditingTimer == null) {
                                                        sEditingTimer = new Timer();
                                                    }
                                                    final EditTT doTT = new EditTT(this, rowToEdit[0], colToEdit[0]);
                                                    // The rename waits one full multi-click interval so
                                                    // that a second press of a double click can cancel
                                                    // it through EditTT.mousePressed before it fires.
                                                    sEditingTimer.schedule(doTT, sMultiClickInterval);
                                                } // if
                                            } // if
                                        } // if -  2 clicks are too close to each other to be
                                        // to be considered a edit mode click
                                    } // if (row last clicked and selected)
                                } // if (loop through prev selected rows)
                            } // if (column last clicked and selected)
                            // The clicked column is recorded on every single left click that
                            // reaches this point, whether or not a rename was scheduled.
                            this.fileListTable.fileView.fLastAnchorColumn = colUnderMouse;
                        } // if (left mouse button)
                        break;
                    default:
                        break;
                } // switch

            } // click

            /**
             * The following inner class declaration implements the wait
             * listener for "edit mode enabling". The wait listener schedules a
             * task to start cell editing after a delay if the user does not
             * perform any action that cancels this event. A mouse press
             * causes the event to be cancelled.
             */
            static class EditTT extends TimerTask implements MouseListener {
                private final MouseL mouseListener;
                int fRow, fCol;

                public EditTT(final MouseL mouseListener, final int row, final int col) {
                    this.mouseListener = mouseListener;
                    fRow = -1;
                    fCol = -1;

                    // The listener is registered before the task is scheduled, so any press on the
                    // table from now until run() cancels the rename.
                    mouseListener.fileListTable.addMouseListener(this);

                    fRow = row;
                    fCol = col;
                } // EditTT constructor

                /**
                 * Remove the MouseListener and start rename editing on the
                 * event thread when the timer goes off.
                 */
                public void run() {
                    // run() executes on the Timer thread; the listener is dropped here and the
                    // edit is handed to the event thread because Swing components must only be
                    // touched there.
                    mouseListener.fileListTable.removeMouseListener(this);
                    SwingUtilities.invokeLater(new DoEdit());
                } // run

                /**
                 * Both cancel() and run() remove the listener, so the task never stays attached to
                 * the table whichever way it ends.
                 */
                public boolean cancel() {
                    mouseListener.fileListTable.removeMouseListener(this);
                    return super.cancel();
                } // cancel

                public void mousePressed(final MouseEvent evt) {
                    // Any press before the timer fires, such as the second click of a double
                    // click, abandons the pending rename.
                    cancel();
                } // mousePresed

                public void mouseEntered(final MouseEvent evt) {
                }

                public void mouseExited(final MouseEvent evt) {
                }

                public void mouseClicked(final MouseEvent evt) {
                }

                public void mouseReleased(final MouseEvent evt) {
                }

                /**
                 * A runnable class whose run() method calls
                 * startRenameEditing(...).
                 */
                class DoEdit implements Runnable {
                    public void run() {
                        mouseListener.fileListTable.startRenameEditing(
                                fRow, fCol, mouseListener.fileListTable.fileView.getSelectedItem());
                    } // run
                } // DoEdit
            } // EditTT
        } // MouseL

        private void startRenameEditing(final int row, final int col, final String fileName) {
            fEditing = true;
            // The edit state is stored on the FileView before editCellAt starts the cell editor.
            fileView.fCurrentEditOperation = 13;
            fileView.fCurrentlyEditingRow = row;
            fileView.fCurrentlyEditingCol = col;
            fileView.fCurrentFilename = fileName;
            editCellAt(row, col);
            if (!fEditor.getComponent().hasFocus())
                fEditor.getComponent().requestFocus();
        } // startRenameEditing

        private class MyAppearanceFocusListener implements AppearanceFocusListener {
            public void appearanceFocusLost(final AppearanceFocusEvent e) {
                Component thisComponent = e.getFocusEvent().getComponent();
                boolean thisComponentFound = false;
                Component oppositeComponent = e.getFocusEvent().getOppositeComponent();
                // search to see if the component that
                // just got focus is one of this component's ancestors
                while (!thisComponentFound && oppositeComponent != null) {
                    // The loop is true when focus moved to this table itself or to a component
                    // inside it, such as the cell editor; a null opposite component, as when focus
                    // leaves the window, ends the loop with the flag still false.
                    thisComponentFound = oppositeComponent.equals(thisComponent);
                    oppositeComponent = oppositeComponent.getParent();
                }
                if (!thisComponentFound) {
                    // The table keeps its active selection colors while focus stays inside it and
                    // switches to the inactive colors only when focus goes elsewhere.
                    setIsPrimaryFocusOwner(false);
                }
            }

            public void appearanceFocusGained(final AppearanceFocusEvent e) {
                setIsPrimaryFocusOwner(true);
            }
        } // MyAppearanceFocusedListener

        private void setIsPrimaryFocusOwner(final boolean b) {
            if (b) {
                if (PlatformInfo.isMacintosh()) {
                    setSelectionBackground(MAC_BACKGROUND_COLOR);
                }
                else {
                    setSelectionBackground(SystemColor.textHighlight);
                }
                // super is called directly because the overridden setSelectionForeground ignores
                // changes while the table is not the primary focus owner.
                super.setSelectionForeground(SystemColor.textHighlightText);
            }
            else {
                if (!PlatformInfo.isMacintosh()) {
                    setSelectionBackground(SystemColor.activeCaptionBorder);
                }
                else {
                    setSelectionBackground(SystemColor.controlHighlight);
                }
                super.setSelectionForeground(this.getForeground());
            }
            // The flag is updated after the colors are set.
            fIsPrimaryFocusOwner = b;

        }

        // the selection foreground only changes while this table is the primary focus owner
        public void setSelectionForeground(final Color c) {
            // While the table is not the primary focus owner, outside calls are dropped so the
            // inactive selection foreground stays in place.
            if (fIsPrimaryFocusOwner) {
                super.setSelectionForeground(c);
            }
        }

        boolean getIsPrimaryFocusOwner() {
            return fIsPrimaryFocusOwner;
        }

        /** Autoscrolling support. */
        public void autoscroll(final Point p) {
            fAutoscroller.autoscroll(p);
        }

        public Insets getAutoscrollInsets() {
            return fAutoscroller.getAutoscrollInsets();
        }

    } // FileListTable

    /**
     * Filter to sort all Strings in alphabetical, case insensitive, order.
     */
    private class LowerCaseComparator implements Comparator {
        public int compare(final Object strA, final Object strB) {
            // B is compared with A, so a false sort direction yields descending order and true
            // yields ascending; e.g. "apple" vs "Banana" with true returns -1, putting "apple"
            // first.
            int result = strB.toString().toLowerCase().compareTo(strA.toString().toLowerCase());
            if (!fSorter.getSortDirection()) {
                // The result is narrowed to -1, 0 or 1.
                return (result < 0) ? -1 : ((result > 0) ? 1 : 0);
            }
            return (result < 0) ? 1 : ((result > 0) ? -1 : 0);
        }
    }

    /**
     * This listener tracks changes made by moving the column sequence by the end user.
     */
    private class ColumnOrderListener implements TableColumnModelListener {
        public void columnAdded(final TableColumnModelEvent e) {
        }

        public void columnRemoved(final TableColumnModelEvent e) {
        }

        /** Called when a column move has finished. */
        public void columnMoved(final TableColumnModelEvent e) {
            // Entries start from the stored order and only columns currently shown are
            // overwritten, so a hidden column keeps its last known position.
            int[] columnOrder = getColumnOrder();
            // current column order (from left to right)
            int fileNameFinalPos = columnOrder[0];
            int fileExtFinalPos = columnOrder[1];
            int fileModFinalPos = columnOrder[2];
            int fileDescFinalPos = columnOrder[3];

            // getColumnIndex throws IllegalArgumentException for an identifier not in the model,
            // so each lookup is guarded by the flag that says whether that column is shown; the
            // name column is looked up without a guard.
            int fileNameTempPos = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
            fileNameFinalPos = fileNameTempPos;
            if (fShowFileTypes) {
                int fileTypeTempPos = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
                fileExtFinalPos = fileTypeTempPos;
            }
            if (fShowModifiedDates) {
                int fileModTempPos = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
                fileModFinalPos = fileModTempPos;
            }
            if (getShowHelp()) {
                int fileDescTempPos = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
                fileDescFinalPos = fileDescTempPos;
            }
            columnOrder = new int[]{fileNameFinalPos, fileExtFinalPos, fileModFinalPos, fileDescFinalPos};
            setColumnOrder(columnOrder);
        }

        public void columnMarginChanged(final ChangeEvent e) {
        }

        public void columnSelectionChanged(final ListSelectionEvent e) {
        }
    } // ColumnOrderListener

    static class ShowDirsListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowDirsListener(final FileView fileView) {
            super(sRes.getString("filter.Folders"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowDirectories();
        }
    } // ShowDirsListener

    static class ShowRealtimeFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowRealtimeFilesListener(final FileView fileView) {
            super(sRes.getString("filter.RealtimeFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowRealtimeFiles();
        }
    } // ShowRealtimeFilesListener

    static class ShowStateflowFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowStateflowFilesListener(final FileView fileView) {
            super(sRes.getString("filter.StateflowFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowStateflowFiles();
        }
    } // ShowStateflowFilesListener

    static class ShowPFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowPFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Pfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowPFiles();
        }
    } // ShowPFilesListener

    static class ShowFigFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowFigFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Figurefiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowFigFiles();
        }
    } // ShowFigFilesListener

    static class ShowMdlFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMdlFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Models"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMdlFiles();
        }
    } // ShowMdlFilesListener

    static class ShowMexFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMexFilesListener(final FileView fileView) {
            super(sRes.getString("filter.MEXfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMexFiles();
        }
    } // ShowMexFilesListener

    static class ShowMatFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMatFilesListener(final FileView fileView) {
            super(sRes.getString("filter.MATfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMatFiles();
        }
    } // ShowMatFilesListener

    static class ShowMFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMFilesListener(final FileView fileView) {
            super(sRes.getString("filter.Mfiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMFiles();
        }
    } // ShowMFilesListener

    static class ShowAllFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowAllFilesListener(final FileView fileView) {
            super(sRes.getString("filter.AllFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowAllFiles();
            // The individual filter actions are re-enabled or disabled to follow the new all-files
            // setting.
            fileView.enableFileFilters();
        }
    } // ShowAllFilesListener

    static class ShowMatlabFilesListener extends MJAbstractAction {
        private final FileView fileView;

        public ShowMatlabFilesListener(final FileView fileView) {
            super(sRes.getString("filter.MATLABFiles"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.toggleShowMatlabFiles();
            // The individual filter actions are re-enabled or disabled to follow the new
            // MATLAB-files setting.
            fileView.enableFileFilters();
        }
    } // ShowMatlabFilesListener

    static class AddSelFoldersWithSubsToPathAction extends MJAbstractAction {
        private final FileView fileView;

        public AddSelFoldersWithSubsToPathAction(final FileView fileView) {
            super(sRes.getString("action.AddSelectedFoldersWithSubfoldersToPath"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.addSelectedFoldersToPath(true);
        }
    } // AddSelFoldersWithSubsToPathAction

    static class AddSelFoldersToPathAction extends MJAbstractAction {
        private final FileView fileView;

        public AddSelFoldersToPathAction(final FileView fileView) {
            super(sRes.getString("action.AddSelectedFoldersToPath"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.addSelectedFoldersToPath(false);
        }
    } // AddSelFoldersToPathAction

    static class AddCurrentDirToPathAction extends MJAbstractAction {
        private final FileView fileView;

        public AddCurrentDirToPathAction(final FileView fileView) {
            super(sRes.getString("action.AddCurrentDirectoryToPath"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.addCurrentDirectoryToPath();
        }
    } // AddCurrentDirToPathAction

    /**
     * PasteActionFromMenu
     * This action is used for Paste actions invoked from a menu;
     * it pastes into the selected folder.
     */
    static class PasteActionFromMenu extends AbstractPasteAction {
        private final FileView fileView;

        PasteActionFromMenu(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent ae) {

            // set the wait cursor on the event thread
            fileView.setWaitCursorOnEventThread(true);

            // do the actual TRANSFER here (potentially time consuming)
            fileView.paste(true);

            // reset the cursor
            fileView.setWaitCursorOnEventThread(false);
        }
    } // PasteActionFromMenu

    /**
     * PasteActionFromKeys
     * This action is used for keyboard (Control-V) Paste actions.
     */
    static class PasteActionFromKeys extends AbstractPasteAction {
        private final FileView fileView;

        PasteActionFromKeys(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent ae) {

            // set the wait cursor on the event thread
            fileView.setWaitCursorOnEventThread(true);

            // do the actual TRANSFER here (potentially time consuming)
            fileView.paste(false);

            // reset the cursor
            fileView.setWaitCursorOnEventThread(false);
        }
    } // PasteActionFromKeys

    static class CopyAction extends AbstractCopyAction {
        private final FileView fileView;

        CopyAction(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            // This acts on the shared sFileView, not on the fileView given to the constructor.
            sFileView.copy();
        }
    }

    static class CutAction extends AbstractCutAction {
        private final FileView fileView;

        CutAction(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent e) {
            fileView.cut();
        }
    }

    /**
     * Find Action
     */
    static class FindAction extends MJAbstractAction {
        private final FileView fileView;

        FindAction(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent ae) {
            // note need to use wait cursor
            fileView.setWaitCursorOnEventThread(true);
            FindFiles.invoke();
            fileView.setWaitCursorOnEventThread(false);
        }
    } // FindAction

    /**
     * Goes up one folder, unless a cell of the table is being edited.
     */
    static class BackspaceAction extends MJAbstractAction {
        private final FileView fileView;

        BackspaceAction(final FileView fileView) {
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent ae) {
            // While a cell is being edited, Backspace is left to the editor instead of going up a
            // folder.
            if (fileView.fFileTableView.isEditing()) {
                return;
            } // if
            fileView.goUpDir();
        }

    } // BackspaceAction

    static class SelectAllAction extends MJAbstractAction {
        private final FileView fileView;

        public SelectAllAction(final FileView fileView) {
            super(MJUtilities.intlString("menuitem.SelectAll"));
            this.fileView = fileView;
        }

        public void actionPerformed(final ActionEvent ae) {
            // While a cell is being edited, Select All is left to the editor instead of selecting
            // every file.
            if (fileView.fFileTableView.isEditing()) {
                return;
            } // if
            fileView.selectAllFiles();
        }
    } // SelectAllAction
}
