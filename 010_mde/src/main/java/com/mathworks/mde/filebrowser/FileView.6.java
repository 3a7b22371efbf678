package com.mathworks.mde.filebrowser;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Timer;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;

/**
 * Panel that lists the files of the current directory, filtered by per-type show flags, and also
 * serves as the source-control file provider and clipboard owner for those files.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner{

    private FileListTable fFileTableView;

    static FileView sFileView = null;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    private int fNumFilesInCurrentDir = 0;

    private boolean fShowCommentBlock=false;
    private boolean fShowMFiles=true;
    private boolean fShowMexFiles=false;
    private boolean fShowMatFiles=false;
    private boolean fShowMdlFiles=false;
    private boolean fShowFigFiles=false;
    private boolean fShowPFiles=false;
    private boolean fShowStateflowFiles=false;
    private boolean fShowRealtimeFiles=false;
    private boolean fShowAllFiles=false;
    private boolean fShowMatlabFiles=false;
    private boolean fShowDirectories=true;

    private boolean fStopRequested = false;
    private boolean fDoNotRefresh = false;

    private boolean fEditCommitted = false;

    private boolean fActionsInitialized = false;

    private int fCurrentEditOperation;
    private String fRenameString;

    private FileViewSortDecorator fSorter;
    private MJMenuBar fMenuBar;
    private MJMenu fEditMenu;
    private MJMenu fViewMenu;
    private TableColumn fFileNameColumn;
    private ActionListener fFileFilterChangedListener = null;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fSelectAllAction;

    /**
     * The action of cutting selected files from the file browser.
     */
    private MJAbstractAction fCutAction;
    /**
     * The action of copying selected files from the file browser
     */
    private MJAbstractAction fCopyAction;
    private boolean fIsDroppingPaste = false;

    private static SccFileListener sFileListener = null;
    private static FBDefaultTransferHandler fDefaultTransferHandler;
    private static boolean sCutIsDone = true;
    private boolean fPastingIntoDir = true;
    protected static Color ALPHA_SHADOW;

    /**
     * Selection and scrolling for calls made off the event dispatch thread, queued with
     * invokeLater.
     */
    private class SelectAndScrollOnEventThread implements Runnable {
        private int fBegin;
        private int fEnd;

        public SelectAndScrollOnEventThread(int begin, int end) {
            fBegin = begin;
            fEnd = end;
        }

        public void run() {
            selectRows(fBegin, fEnd);
            Rectangle cellRect = fFileTableView.getCellRect(fBegin, 0, true);
            fFileTableView.scrollRectToVisible(cellRect);
        }
    }

    /**
     * Selection for calls made off the event dispatch thread, queued with invokeLater.
     */
    private class SetSelectionOnEventThread implements Runnable {
        int[] fIds;

        public SetSelectionOnEventThread(int[]ids) {
            fIds = ids;
        }

        public void run() {
            setSelectedIndexes(fIds);
        }
    }

    /**
     * All-files wins over MATLAB-files, which wins over the per-type list. With only M and MAT
     * shown the header is "M", the list separator, "MAT", a space, then the AfterListofTypes text.
     */
    private void setColumnHeaders() {
        String headerValue = "";
        if (fShowAllFiles) {
            headerValue = sRes.getString("header.Allfiles");
        } else if (fShowMatlabFiles) {
            headerValue = sRes.getString("header.MATLABFiles");
        } else {
            boolean firstType = true;
            String listSeparator = sRes.getString("ListSeparator");
            if (fShowMFiles) {
                firstType = false;
                headerValue += "M";
            }
            if (fShowMatFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "MAT";
            }
            if (fShowMexFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "MEX";
            }
            if (fShowFigFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "FIG";
            }
            if (fShowPFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "P";
            }
            if (fShowMdlFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "MDL";
            }
            if (fShowStateflowFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += "CDR";
            }
            if (fShowRealtimeFiles) {
                if (!firstType)
                    headerValue += listSeparator;
                firstType = false;
                headerValue += ("RTW" + listSeparator + "TMF" + listSeparator + "TLC" + listSeparator
                        + "C" + listSeparator + "H" + listSeparator + "ADB" + listSeparator + "ADS" + listSeparator + "CGT");
            }

            // The space is added only if some type was listed; with none, the header is the
            // AfterListofTypes text alone.
            if (!firstType) {
                headerValue += " ";
            }
            headerValue += sRes.getString("AfterListofTypes");
        }
        fFileNameColumn.setHeaderValue(headerValue);
    }

    /**
     * Each show flag sets its own bit, so the order of the tests does not matter. The defaults (M
     * files and directories) give 0x1 | 0x20 = 0x21.
     */
    public int getFileFilter() {
        int f=0;
        if (fShowMFiles) f|=0x1;
        if (fShowMatFiles) f|=0x4;
        if (fShowMexFiles) f|=0x2;
        if (fShowMdlFiles) f|=0x8;
        if (fShowFigFiles) f|=0x400;
        if (fShowPFiles) f|=0x800;
        if (fShowStateflowFiles) f|=0x2000;
        if (fShowRealtimeFiles) f|=0x4000;
        if (fShowMatlabFiles) f|=0x1000;
        if (fShowAllFiles) f|=0x10;
        if (fShowDirectories) f|=0x20;

        return f;
    }

    public void changeDirectory(String newDir) {
        setPathName(newDir);
    }

    public void refreshView() {
        refreshDirectory(true, true);
    }

    /**
     * The menu bar is built on first request and reused afterwards.
     */
    public MJMenuBar getFileBrowserMenubar() {
        if(fMenuBar == null){
            fMenuBar = createMenuBar();
        }
        return fMenuBar;
    }

    private MJMenuBar createMenuBar() {
        // Menu items wrap the action fields, so the actions must exist before the items are built.
        if(!fActionsInitialized){
            createActions();
        }

        fMenuBar = new MJMenuBar();

        fEditMenu = new MJMenu();
        fMenuBar.add(fEditMenu);
        DTMenuMergeTag.EDIT.setTag(fEditMenu);

        fViewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fViewMenu.setName("File Browser View Menu");
        fMenuBar.add(fViewMenu);

        MJMenuItem cutItem = new MJMenuItem(fCutAction);
        DTMenuMergeTag.CUT.setTag(cutItem);
        fEditMenu.add(cutItem);

        MJMenuItem copyItem = new MJMenuItem(fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyItem);
        fEditMenu.add(copyItem);

        MJMenuItem pasteItem = new MJMenuItem(fPasteAction);
        DTMenuMergeTag.PASTE.setTag(pasteItem);
        fEditMenu.add(pasteItem);

        MJMenuItem deleteItem = new MJMenuItem(fDeleteAction);
        MLMenuMergeTag.DELETE.setTag(deleteItem);
        fEditMenu.add(deleteItem);

        MJMenuItem selectAll = new MJMenuItem(fSelectAllAction);
        MLMenuMergeTag.SELECT_ALL.setTag(selectAll);
        fEditMenu.add(selectAll);

        return fMenuBar;
    }

    /**
     * Captures the selection by short name before the refresh, so it can be reselected even if row
     * positions change. When fDoNotRefresh is set, that one refresh is skipped and the flag is
     * cleared.
     */
    void refreshDirectory(boolean completeRefresh, boolean updateSelection) {
        String filenames[] = getSelectedFilesShortName();
        String directory;
        if (!fDoNotRefresh) {
            if (!completeRefresh) {
                directory = getCurrentDirectory();
                File dir = new File(directory);
                String tempFilenames[] = dir.list();
                // list() returns null when the path is not a readable directory; the view is left
                // unchanged.
                if (tempFilenames == null)
                    return;
                for(int i=0; i< tempFilenames.length; i++) {
                    String filename = StringUtils.xlate(tempFilenames[i]);
                    File f = new File(dir, filename);
                    if (shouldAddFile(filename, f.isDirectory())) {
                        boolean different=true;
                        for(int j=0; j< fSorter.getRowCount(); j++) {
                            String compare = getItemAt(j);
                            if (filename.equals(compare)) {
                                different = false;
                                break;
                            }
                        }
                        if (different) {
                            addFileToView(f);
                        }
                    }
                    // fStopRequested is set by stopTimerThread, which lets a timer-driven refresh
                    // end partway through the listing.
                    if (fStopRequested)
                        return;
                }
                // Missing files are looked for only when the directory now holds fewer entries
                // than the view has rows.
                if (tempFilenames.length < fSorter.getRowCount()) {
                    boolean[] deletedFile = new boolean[fFileTableView.getRowCount()];
                    // Loop through files and set boolean index to true if it is no longer in the directory
                    for (int i = 0; i < fFileTableView.getRowCount(); i++) {
                        File f = new File(directory, getItemAt(i));
                        if (!f.exists()) {
                            deletedFile[i] = true;
                        }
                    }
                    // Remove the file at this index if it isn't there anymore
                    for (int i = deletedFile.length - 1; i >= 0; i--) {
                        if (deletedFile[i]) {
                            removeFileFromView(i);
                        }
                    }
                }
                if (fStopRequested)
                    return;
            } else {
                setPathName(getCurrentDirectoryName(), null, true, false);
            }
            if (fCurrentEditOperation == 13 && fRenameString != null) {
                fRenameString = null;
            }
            if (updateSelection) {
                int[] filename_ids = new int[filenames.length];
                int row;
                for (int j=0; j<filename_ids.length; j++ ) {
                    row = getRowContainingFileName(filenames[j]);
                    filename_ids[j] = row;
                }
                // Selection must change on the event dispatch thread; from the timer thread it is
                // queued instead.
                if (SwingUtilities.isEventDispatchThread())
                    setSelectedIndexes(filename_ids);
                else
                    SwingUtilities.invokeLater(new SetSelectionOnEventThread(filename_ids));
            }
        } else {
            fDoNotRefresh = false;
        }
        fEditCommitted = false;
    }


    /**
     * Goes through showCommentBlock rather than flipping the field directly.
     */
    public void toggleShowCommentBlock() {
        boolean showComment = !fShowCommentBlock;
        showCommentBlock(showComment);
    }

    public void toggleShowMFiles() {
        fShowMFiles = !fShowMFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMatFiles() {
        fShowMatFiles = !fShowMatFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMexFiles() {
        fShowMexFiles = !fShowMexFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMdlFiles() {
        fShowMdlFiles = !fShowMdlFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowFigFiles() {
        fShowFigFiles = !fShowFigFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowPFiles() {
        fShowPFiles = !fShowPFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowStateflowFiles() {
        fShowStateflowFiles = !fShowStateflowFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowRealtimeFiles() {
        fShowRealtimeFiles = !fShowRealtimeFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowMatlabFiles() {
        fShowMatlabFiles = !fShowMatlabFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowAllFiles() {
        fShowAllFiles = !fShowAllFiles;
        updateInfoAfterFilterChange();
    }

    public void toggleShowDirectories() {
        fShowDirectories = !fShowDirectories;
        updateInfoAfterFilterChange();
    }

    /**
     * The header and view are updated before the listener runs, so the listener sees the new
     * filter. The event has id 0 and a null command.
     */
    private void updateInfoAfterFilterChange() {
        setColumnHeaders();
        refreshView();
        if (fFileFilterChangedListener != null)
            fFileFilterChangedListener.actionPerformed(new ActionEvent(this, 0, null));
    }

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

    public boolean getShowStateflowFiles() {
        return fShowStateflowFiles;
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


    /**
     * Static, so all instances share one refresh timer.
     */
    private static Timer sTimer;
    

    /**
     * The stop flag is set before cancelling so that a refresh already running ends at its next
     * check.
     */
    public void stopTimerThread() {
        if (sTimer!=null) {
            fStopRequested = true;
            sTimer.cancel();
            sTimer = null;
        }
    }

    /**
     * Does nothing if a timer already exists. The preference is in seconds: a value of 3 gives a
     * first run after 3000 ms and a fixed-rate period of 3000 ms.
     */
    public void startTimerThread() {
        if (sTimer == null) {
            fStopRequested = false;
            // Auto refresh only runs for directories with fewer than 1000 files
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled() && fNumFilesInCurrentDir < 1000) {
                sTimer = new Timer();
                sTimer.scheduleAtFixedRate(
                    new FileView.UpdateListener(this),
                    CurrentDirectoryPrefs.getTimerSize()*1000,
                    CurrentDirectoryPrefs.getTimerSize()*1000);
            }
        }
    }

    public static void main(String args[]) {
        sFileView = new FileView();
        if (args.length > 0 && args[0] != null)
            sFileView.setPathName(args[0]);
    }

    /**
     * Type-ahead: searches from the row after the selection for the first name whose lowercased
     * first character equals c, wrapping to the top once, and beeps if none matches. With 5 rows
     * and row 3 selected, rows 4, 0, 1 and 2 are checked; row 3 itself is not. c must be lowercase
     * to match anything.
     */
    private void finishKeyAction(char c) {
        boolean selectedItem = false;
        boolean reachedBottom = false;
        String tempStr;
        if (fFileTableView.getRowCount() != 0) {
            int selectedRow = getSelectedRow();
            if (selectedRow < fFileTableView.getRowCount()) {
                int row = selectedRow + 1;
                // When the selection is the last row, the search starts at the top already counted
                // as wrapped, so it ends on reaching the selected row.
                if (row == fFileTableView.getRowCount()) {
                    row = 0;
                    reachedBottom = true;
                }
                while (!selectedItem && (!reachedBottom || (row != selectedRow)) && row != fFileTableView.getRowCount()) {
                    tempStr = getItemAt(row);
                    if (tempStr != null && tempStr.toLowerCase().charAt(0) == c) {
                        selectRowsAndScrollOnEventThread(row, row);
                        selectedItem = true;
                        break;
                    }
                    // Wrap around to the top once the last row has been checked
                    if (row == fFileTableView.getRowCount() - 1 && !reachedBottom) {
                        row = -1;
                        reachedBottom = true;
                    }
                    row++;
                }
            }
        }
        if (!selectedItem)
            Toolkit.getDefaultToolkit().beep();
    }


    private void selectRowsAndScrollOnEventThread(int begin,int end) {
        if (SwingUtilities.isEventDispatchThread()) {
            selectRows(begin,end);
            Rectangle cellRect = fFileTableView.getCellRect(begin, 0, true);
            fFileTableView.scrollRectToVisible(cellRect);
        } else {
            SwingUtilities.invokeLater(new SelectAndScrollOnEventThread(begin, end));
        }
    }

    /**
     * Returns icons that are not ImageIcons unchanged, and on the Mac platforms excluded by the
     * check. SrcAtop tints only the pixels the icon already covers, so its transparent areas stay
     * transparent.
     */
    public Icon createSelectedIcon(Icon icon) {
        if (!(icon instanceof ImageIcon)) {
            return icon;
        } else {
            if ((PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2())) {
                return icon;
            }
        }
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.drawImage(((ImageIcon)icon).getImage(), 0, 0, null);
        g.setComposite(AlphaComposite.SrcAtop);
        g.setColor(ALPHA_SHADOW);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return new ImageIcon(img);
    }

    public void sccStatusChange(String fileName, int status) {
    }

    public boolean save(String fileName) {
        return false;     
    }

    public boolean isDocumentDirty(String fileName) {
        return MLEditorServices.isDocumentDirty(fileName);
    }

    public void reload(String fileName) {
        MLEditorServices.reloadDocument(fileName, false);
    }

    public Frame getFrame(String fileName) {
        return getFrame();
    }

    /**
     * Only one listener is held, shared by all instances; adding replaces the previous one.
     */
    public void addSccFileListener(SccFileListener listener) {
        FileView.sFileListener = listener;
    }

    /**
     * Clears the listener only if it is the one held, so removing a replaced listener has no
     * effect.
     */
    public void removeSccFileListener(SccFileListener listener) {
        if (listener == FileView.sFileListener) {
            FileView.sFileListener = null;
        }
    }

    /**
     * The handler has to be present before it is told whether the transfer is a cut or a copy.
     */
    void addFilesToFileClipboard(File[] files, boolean isCut) {
        installDefaultTransferHandlerIfNecessary();
        fDefaultTransferHandler.setCurrentAction(isCut);
        addFilesToClipboard(files);
    }

    void setPasteFromDropFlag(boolean isDroppingPaste) {
        fIsDroppingPaste = isDroppingPaste;
    }

    /**
     * Cut needs write access to the current directory, since it takes files out of it. sCutIsDone
     * is cleared whether or not the cut runs.
     */
    public void cut() {
        boolean canWrite = new File(getCurrentDirectoryName()).canWrite();
        if(canWrite && isEnabled()) {
            invokeAction("cut", TransferHandler.getCutAction());
        }
        sCutIsDone = false;
    }

    public void copy() {
        sCutIsDone = false;
        invokeAction("copy", TransferHandler.getCopyAction());
    }

    /**
     * Acts on the static sFileView, not on this instance.
     */
    public void doCopy() {
        sFileView.copy();
    }

    /**
     * fPastingIntoDir is stored before the paste action runs. Without auto refresh no timer will
     * pick up the pasted files, so the view is refreshed here.
     */
    public void paste(boolean pastingIntoDir) {
        fPastingIntoDir = pastingIntoDir;
        if (isEnabled()) {
            invokeAction("paste", TransferHandler.getPasteAction());
        }
        if (!CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
            refreshDirectory(true, true);
        }
    }


    /**
     * Prefers the component's own action for this name. The fallback TransferHandler action needs
     * a handler on this component, so one is installed first. The event carries the latest event
     * time and the current modifiers.
     */
    private void invokeAction(String actionName, Action defaultAction) {
        ActionMap map = getActionMap();
        Action a = null;
        if (map != null) {
            a = map.get(actionName);
        }
        if (a == null) {
            installDefaultTransferHandlerIfNecessary();
            a = defaultAction;
        }
        ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            (String) a.getValue(Action.NAME), EventQueue.getMostRecentEventTime(),
            getCurrentEventModifiers());
        a.actionPerformed(ae);
    }

    /**
     * Modifiers come from the event being dispatched; 0 when there is none or it carries no
     * modifiers.
     */
    private int getCurrentEventModifiers() {
        int modifiers = 0;
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent)currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent) currentEvent).getModifiers();
        }
        return modifiers;
    }

    /**
     * Never replaces a handler that is already set. One default handler is created and shared
     * across instances.
     */
    private void installDefaultTransferHandlerIfNecessary() {
        if (getTransferHandler() == null) {
            if (fDefaultTransferHandler == null) {
                fDefaultTransferHandler = new FBDefaultTransferHandler(this);
            }
            setTransferHandler(fDefaultTransferHandler);
        }
    }
}
