package com.mathworks.mde.filebrowser;

import com.jidesoft.swing.TableSearchable;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.services.FileEvent;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * File list panel that handles rename-by-click, clipboard cut, copy and paste of files, and
 * source-control callbacks.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider,
        ClipboardOwner, UIFileUtils.RecycleBinObserver {
    enum EditAction {
        RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE
    };

    private MJPopupMenu fFilePopupMenu;

    private boolean fAlerting = false;

    private FileView.EditAction fCurrentEditOperation;
    /**
     * fColumnOrder[0] is the only column that can be renamed by clicking, and fColumnOrder[2] gets
     * a right-aligned header on Windows.
     */
    private int[] fColumnOrder = { 0, 1, 2, 3, 4 }; // Suitable defaults
    private String fCurrentFilename; // Filename at start of editing operation for rename
    private boolean fIsNewFileRename = false;
    private boolean fIsNewClassRename = false;

    private static SccFileListener sFileListener = null;

    private static FileView sFileView = null;

    private boolean fIsClipboardOwner = false;

    private static FBDefaultTransferHandler fDefaultTransferHandler;

    private boolean fPastingIntoDir = true;

    private int fLastAnchorColumn = -2; // an impossible number for column anchor
    private int[] fLastSelectedRows = new int[0];
    private Date fLastDateSelectionChanged = new Date();
    private static long sMultiClickInterval = -1; // desktop default to start
    private static int sEditModeSelChangeBuf = -1; // determines how closely to sMultiClickInterval
                                                   // a ListSelectionEvent must occur in order to ignore click
                                                   // so that new selection isn't made prematurely
    private static Timer sEditingTimer = null;

    private int fCurrentlyEditingRow = -1;
    private int fCurrentlyEditingCol = -1;

    /**
     * Table of directory entries that starts an in-place rename on a slow second click and opens
     * files on double-click.
     */
    private class FileListTable extends MJTable implements SortedTable, Autoscroll {
        private boolean fEditing = false;

        private MyCellEditor fEditor;
        private boolean fIsPrimaryFocusOwner;

        private AutoScroller fAutoscroller = null;

        class MouseL extends MouseAdapter {

            public void mouseReleased(MouseEvent e) {
                // Every even click count (2, 4, ...) with the left button opens the selection.
                if ((e.getClickCount() % 2 == 0)
                        && (SwingUtilities.isLeftMouseButton(e))) {
                    FileView.this.openSelectedFiles();
                }
                showPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                enableCommands();
                int clicks = e.getClickCount();
                // Events with a click count of 0 are ignored.
                if (clicks == 0) {
                    return;
                }
                // Odd counts are treated as single clicks; even counts are left to the
                // double-click handling in mouseReleased.
                switch (clicks % 2) {
                case 0: // Will get this on double click
                    break;
                case 1:

                    Point p = e.getPoint();
                    int row = FileListTable.this.rowAtPoint(p);
                    int col = FileListTable.this.columnAtPoint(p);
                    // making sure we have a real row and
                    // column
                    if ((row != -1) && (col != -1)) {
                        // On the Mac the popup is shown on press; elsewhere showPopup runs on both
                        // press and release, and isPopupTrigger decides which one shows it.
                        if (PlatformInfo.isMacintosh()) {
                            showPopup(e); // Use mousePressed on Mac
                        } else {
                            // calculate a TextX
                            Font f = FileListTable.this.getFont();
                            FontMetrics m = FileListTable.this.getFontMetrics(f);
                            // The text hit area ends 20 px past the string width; a 60 px name
                            // gives textX = 80, and a press at 80 px or more from the cell's left
                            // edge clears the selection.
                            int textX = m.stringWidth(FileListTable.this.getValueAt(
                                    row, col).toString())
                                    + 20;
                            // getting the cell data's x and y
                            Rectangle theCellR = FileListTable.this.getCellRect(row,
                                    col, true);
                            // figuring out if the string was
                            // clicked on
                            if (p.x - theCellR.x >= textX) {
                                FileListTable.this
                                        .changeSelection(-1, -1, false, false);
                            }
                            showPopup(e);
                        }
                    } else {
                        showPopup(e);
                    }
                    break;
                }
            }

            void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    Object thisObj = e.getSource();
                    if (thisObj instanceof Component) {
                        enableCommands(); // Enable cut and paste in popup menu
                        fFilePopupMenu.show((Component) thisObj, e.getX(), e.getY());
                    }
                }
            }

            public void mouseClicked(MouseEvent e) {
                int clicks = e.getClickCount();
                if (clicks == 0) {
                    return;
                }
                switch (clicks % 2) {
                case 0: // Will get this on double click
                    break;
                case 1:

                    if (SwingUtilities.isLeftMouseButton(e)) {
                        Date nextDate = new Date();
                        Point p = e.getPoint();
                        int row = FileListTable.this.rowAtPoint(p);
                        int col = FileListTable.this.columnAtPoint(p);
                        // calculate a TextX
                        Font f = FileListTable.this.getFont();
                        FontMetrics m = FileListTable.this.getFontMetrics(f);
                        int textX = m.stringWidth(FileListTable.this.getValueAt(row, col)
                                .toString())
                                + 20;

                        // getting the cell data's x and y
                        Rectangle theCellRect = FileListTable.this.getCellRect(row, col,
                                true);
                        int pClickx = p.x - theCellRect.x;
                        // figuring out if the string was clicked on
                        // if the click is past the string, this is
                        // how we deselect all the cells
                        if (pClickx >= textX) {
                            if (!PlatformInfo.isMacintosh()) {
                                FileListTable.this.changeSelection(-1, -1, false,
                                        false);
                            }
                            e.consume();
                            break; // out of switch block
                        }

                        // clicks within the left padding are ignored
                        int padding = 20;

                        // Together with textX this limits rename clicks to the range [20, textX)
                        // px from the cell's left edge.
                        if (pClickx < padding) {
                            e.consume();
                            break; // out of switch block
                        }

                        // Clicks on Boolean columns return without consuming the event and without
                        // updating fLastAnchorColumn.
                        if (getColumnClass(col).equals(Boolean.class)) {
                            return;
                        }

                        boolean isPopupTrigger = MJUtilities
                                .isMacintoshPopupTrigger(e);
                        if ((col == fLastAnchorColumn) && !isPopupTrigger) {
                            for (int rowNum = 0; rowNum < fLastSelectedRows.length; rowNum++) {
                                if (fLastSelectedRows[rowNum] == row) {
                                    long nextTime = nextDate.getTime();
                                    long lastTime = fLastDateSelectionChanged.getTime();
                                    if (sMultiClickInterval == -1) {
                                        // use desktop preference for double-click
                                        // time
                                        Object intProp = Toolkit.getDefaultToolkit()
                                                .getDesktopProperty(
                                                        "awt.multiClickInterval");
                                        if ((intProp != null)
                                                && (intProp instanceof Integer)) {
                                            sMultiClickInterval = ((Integer) intProp)
                                                    .intValue();
                                        } else {
                                            // default interval
                                            sMultiClickInterval = 500;
                                        }
                                        // The edit guard is a fifth of the double-click interval;
                                        // with the 500 ms fallback, a click must come more than
                                        // 100 ms after the last selection change to start a
                                        // rename.
                                        sEditModeSelChangeBuf = ((int) sMultiClickInterval) / 5;
                                    }
                                    // A rename starts only when the clicked row was already
                                    // selected, the column matches the last anchor column, and the
                                    // column is fColumnOrder[0].
                                    if ((nextTime - lastTime > sEditModeSelChangeBuf)
                                            && (col == fColumnOrder[0])) { // only allow editing of Name
                                        if (sEditingTimer == null) {
                                            sEditingTimer = new Timer(); // working with a
                                            // static variable
                                        }
                                        // The edit is delayed by one full double-click interval,
                                        // so a second click can cancel it before it turns into a
                                        // double-click open.
                                        EditTT editTask = new EditTT(row, col);
                                        // schedule an edit to occur after the click
                                        // is officially a single click
                                        sEditingTimer.schedule(editTask,
                                                sMultiClickInterval);
                                    }
                                }
                            }
                        }
                        fLastAnchorColumn = col;
                    }
                    break;
                }
            }

            /**
             * Pending rename that runs one multi-click interval after a slow second click, unless
             * a mouse press comes first.
             */
            class EditTT extends TimerTask implements MouseListener {
                int fRow = -1;
                int fCol = -1;

                /**
                 * The task registers itself as a mouse listener so that any press on the table
                 * before it fires cancels the pending rename.
                 */
                public EditTT(int row, int col) {
                    FileListTable.this.addMouseListener(this);
                    fRow = row;
                    fCol = col;
                }

                public void run() {
                    // This runs on the Timer thread, so the listener is removed first and the edit
                    // itself is handed to the event dispatch thread.
                    FileListTable.this.removeMouseListener(this);
                    SwingUtilities.invokeLater(new DoEdit());
                }

                /**
                 * Cancelling also detaches the listener, so a cancelled task stops receiving mouse
                 * events.
                 */
                public boolean cancel() {
                    FileListTable.this.removeMouseListener(this);
                    return super.cancel();
                }

                public void mousePressed(MouseEvent e) {
                    cancel();
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseClicked(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                }

                public void mouseExited(MouseEvent e) {
                }

                class DoEdit implements Runnable {
                    public void run() {
                        FileListTable.this.startRenameEditing(fRow, fCol,
                                FileView.this.getSelectedItem()); // gets selected
                                                                  // item from
                                                                  // parent
                    }
                }
            }
        }

        class SelectionRecorder implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                // Records the selected rows and their time; mouseClicked compares against both
                // when deciding whether to rename.
                fLastSelectedRows = FileListTable.this.getSelectedRows();
                fLastDateSelectionChanged = new Date();
                updateCommentBlock();
                enableEditCommands();
            }
        }

        class ColumnSelectionRecorder implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                // The anchor column is taken only once the column selection has stopped adjusting.
                if (!e.getValueIsAdjusting()) {
                    fLastAnchorColumn = FileListTable.this.getColumnModel()
                            .getSelectionModel().getAnchorSelectionIndex();
                    fLastDateSelectionChanged = new Date();
                }
            }
        }

        private void startRenameEditing(int row, int col, String filename) {
            fEditing = true;
            // The NEW and NEW_CLASS flags must be captured before the operation is overwritten
            // with RENAME below.
            fIsNewFileRename = (fCurrentEditOperation == FileView.EditAction.NEW);
            fIsNewClassRename = (fCurrentEditOperation == FileView.EditAction.NEW_CLASS);
            fCurrentEditOperation = FileView.EditAction.RENAME;
            fCurrentlyEditingRow = row;
            fCurrentlyEditingCol = col;
            fCurrentFilename = filename;
            editCellAt(row, col);
            if (!fEditor.getComponent().hasFocus()) {
                fEditor.getComponent().requestFocus();
            }
        }

        private class MyAppearanceFocusListener implements AppearanceFocusListener {

            /**
             * Focus that moves to a descendant of the component losing it is found by walking up
             * the parents, and the primary-owner state is kept.
             */
            public void appearanceFocusLost(AppearanceFocusEvent afe) {
                Component focusComponent = afe.getFocusEvent().getComponent();
                Component c = afe.getFocusEvent().getOppositeComponent();
                boolean found = false;
                while ((!found) && c != null) {
                    found = c.equals(focusComponent);
                    c = c.getParent();
                }
                if (!found) {
                    setIsPrimaryFocusOwner(false);
                }
            }

            public void appearanceFocusGained(AppearanceFocusEvent afe) {
                setIsPrimaryFocusOwner(true);
                enableCommands();
                updateCommentBlock();
            }
        }

        private void setIsPrimaryFocusOwner(boolean isPrimaryFocusOwner) {
            fIsPrimaryFocusOwner = isPrimaryFocusOwner;
        }

        boolean getIsPrimaryFocusOwner() {
            return fIsPrimaryFocusOwner;
        }

        public void autoscroll(Point cursor) {
            fAutoscroller.autoscroll(cursor);
        }

        public Insets getAutoscrollInsets() {
            return fAutoscroller.getAutoscrollInsets();
        }
    }

    /***************** SccFileProvider Methods **********************/

    public void sccStatusChange(String aFile, int aStatus) {
        // do nothing
    }

    /**
     * Always reports that nothing was saved.
     */
    public boolean save(String aFile) {
        return false;
    }

    /**
     * @param aFile
     *            file in question
     * @return true if open in editor and has unsaved changes, false otherwise
     */
    public boolean isDocumentDirty(String aFile) {
        return MLEditorServices.isDocumentDirty(aFile);
    }

    public void reload(String aFile) {
        MLEditorServices.reloadDocument(aFile, false);
    }

    /**
     * The file argument is ignored; the frame of this view is returned.
     */
    public java.awt.Frame getFrame(String file) {
        return getFrame();
    }

    public void addSccFileListener(SccFileListener aListener) {
        // The listener is static, so adding one replaces any previous listener for every FileView.
        sFileListener = aListener;
    }

    /**
     * Only the listener currently registered is cleared; any other argument is ignored.
     */
    public void removeSccFileListener(SccFileListener aListener) {
        // if its me unregister
        if (aListener == sFileListener) {
            sFileListener = null;
        }
    }

    /***************** End SccFileProvider Methods **********************/

    void addFilesToFileClipboard(File[] files, boolean copy) {
        // Ensures a default handler exists when the component has none before the copy-or-move
        // choice is recorded.
        installDefaultTransferHandlerIfNecessary();
        fDefaultTransferHandler.setCurrentAction(copy);
        addFilesToClipboard(files);
    }

    public void cut() {
        // Cut needs a writable current directory and an enabled view; otherwise nothing happens.
        if (new File(getCurrentDirectoryName()).canWrite() && this.isEnabled()) {
            invokeAction("cut",TransferHandler.getCutAction());
        }
    }

    public void copy() {
        invokeAction("copy",TransferHandler.getCopyAction());
    }

    public void doCopy() {
        // Copies through the shared static view, not necessarily this instance.
        sFileView.copy();
    }

    public void paste(boolean pastingIntoDir) {
        fPastingIntoDir = pastingIntoDir;
        if (this.isEnabled()) {
            invokeAction("paste",TransferHandler.getPasteAction());
        }
        // Without auto-refresh the directory is refreshed after every paste call, even when a
        // disabled view skipped the paste.
        if (!CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
            // Need to refresh after copy and paste
            this.refreshDirectory(true, true);
        }
    }

        /**
             * Invokes the specified action.
             *
             * @param name  the name of the action specified in the
             * component's map; this map is assumed to be the
             * map returned by <code>getActionMap</code>.
             * @param defaultAction the default action to use if the name
             * lookup fails
             * @see JComponent#getActionMap
             */
            private void invokeAction(String name, Action defaultAction) {
                ActionMap am = getActionMap();
                Action a = null;
                if (am != null) {
                    a = am.get(name);
                }
                // TransferHandler's shared actions work through the component's own handler, so
                // the default one is installed before the fallback is used.
                if (a == null) {
                    // fall back to the default transfer handler's action
                    installDefaultTransferHandlerIfNecessary();
                    a = defaultAction;
                }
                // The event reuses the current event's time and modifier keys, so the action sees
                // the same keys as the triggering input.
                a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                        (String) a.getValue(Action.NAME),
                        EventQueue.getMostRecentEventTime(), getCurrentEventModifiers()));
            }

            /**
             * Returns 0 when there is no current event or it is neither an input nor an action
             * event.
             */
            private int getCurrentEventModifiers() {
                int modifiers = 0;
                AWTEvent currentEvent = EventQueue.getCurrentEvent();
                if (currentEvent instanceof InputEvent) {
                    modifiers = ((InputEvent) currentEvent).getModifiers();
                } else if (currentEvent instanceof ActionEvent) {
                    modifiers = ((ActionEvent) currentEvent).getModifiers();
                }
                return modifiers;
            }

            private void installDefaultTransferHandlerIfNecessary() {
                if (getTransferHandler() == null) {
                    if (fDefaultTransferHandler == null) {
                        fDefaultTransferHandler = new FBDefaultTransferHandler();
                    }
                    setTransferHandler(fDefaultTransferHandler);
                }
            }

    /**
     * Clipboard handler that exports the selected files and replays the recorded copy or move
     * action on paste.
     */
    class FBDefaultTransferHandler extends TransferHandler {
        private int fCurrentAction;

        /**
         * Puts the selected files on the clipboard and records the action.
         */
        @Override
        public void exportToClipboard(JComponent comp, Clipboard clipboard, int action) {
            boolean ok = false;
            Transferable t = null;
            try {
                // Any exception leaves fCurrentAction unchanged and reports the export with NONE.
                File[] theFiles = getSelectedFilesForEditOperation();
                t = addFilesToClipboard(theFiles);
                fCurrentAction = action;
                ok = true;
            } catch (Exception ce) {
            }
            if (ok) {
                exportDone(comp, t, fCurrentAction);
            } else {
                exportDone(comp, null, NONE);
            }
        }

        @Override
        public void exportDone(JComponent c, Transferable data, int action) {
            // nothing to clean up after an export
        }

        /**
         * true selects COPY and false selects MOVE; importData uses this value only while this
         * view owns the clipboard.
         */
        private void setCurrentAction(boolean copy) {
            if (copy) {
                fCurrentAction = TransferHandler.COPY;
            } else {
                fCurrentAction = TransferHandler.MOVE;
            }
        }

        public boolean importData(JComponent comp, Transferable t) {
            int action = TransferHandler.COPY;
            // The recorded copy or move action applies only while this view owns the clipboard;
            // file lists from anywhere else are always copied.
            if (fIsClipboardOwner) {
                action = fCurrentAction;
            }
            DataFlavor flavor = getFlavor(t.getTransferDataFlavors());
            // Only a javaFileListFlavor offer is accepted; any other content returns false and
            // nothing is pasted.
            if (flavor != null) {
                FileView.this.pasteFromClipboard(action);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the first offered flavor equal to javaFileListFlavor, or null when the array is
         * null or has none.
         */
        private DataFlavor getFlavor(DataFlavor[] flavors) {
            if (flavors != null) {
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].equals(DataFlavor.javaFileListFlavor)) {
                        return flavors[i];
                    }
                }
            }
            return null;
        }

    }

    /**
     * Header renderer that changes only the alignment of one column on Windows.
     */
    private class MySortedTableHeaderRenderer extends SortedTableHeaderRenderer {

        public MySortedTableHeaderRenderer(TableCellRenderer aRndrer) {
            super(aRndrer);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {

            Component c = super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            // On Windows only, the header of column fColumnOrder[2] is right-aligned.
            if ((c instanceof JLabel) && (column == fColumnOrder[2])
                    && PlatformInfo.isWindows()) {
                JLabel l = (JLabel) c;
                l.setHorizontalTextPosition(SwingConstants.RIGHT);
                l.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            return c;
        }
    }

    /**
     * Table search that leaves the find-next and find-previous keys unused.
     */
    private static class NoFindKeysSearchable extends TableSearchable {

        NoFindKeysSearchable(JTable table) {
            super(table);
        }

        /*
         * JIDE's TableSearchable allocates the find next and find previous
         * keys for native searches; these keys are left for
         * MATLAB command context sensitive use instead.
         */
        protected boolean isFindPreviousKey(KeyEvent e) {
            return false;
        }

        protected boolean isFindNextKey(KeyEvent e) {
            return false;
        }

        /*
         * Hide the search popup when the deactivation key (Escape) is pressed.
         */
        @Override
        protected void keyTypedOrPressed(KeyEvent e) {
            if (isDeactivateKey(e)) {
                hidePopup();
            } else {
                super.keyTypedOrPressed(e);
            }
        }
    }

    public void update() {
        // Refreshes the shared static view rather than this instance.
        sFileView.refreshDirectory(false, true);
    }

    public void fileDeleted(FileEvent e) {
        if (sFileListener != null) {
            sFileListener.fileDeleted(e);
        }
    }

    /*
     * Implementation of RecycleBinObserver
     */
    public void alertingUser(boolean aStart) {
        // Only records the state; nothing shown reads it.
        fAlerting = aStart;
    }
}
