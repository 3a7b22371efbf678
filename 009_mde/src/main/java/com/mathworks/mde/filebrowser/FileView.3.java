package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mlwidgets.mlservices.scc.MWSccManager;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.FileEvent;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.action.AbstractCutAction;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver
{
    private Color fBgColor;

    private boolean fActionsInitialized = false;
    private MJAbstractAction fOpenAction;
    private MJAbstractAction fSysOpenAction;
    private MJAbstractAction fNewFileAction;
    private MJAbstractAction fNewDirAction;
    private MJAbstractAction fNewModelAction;
    private MJAbstractAction fNewClassAction;
    private MJAbstractAction fNewBlankMFileAction;
    private MJAbstractAction fPasteAction;
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fSelectAllAction;
    private MJAbstractAction fCutAction;
    private MJAbstractAction fCopyAction;
    private MJAbstractAction fRenameAction;
    private MJAbstractAction fHelpAction;
    private MJAbstractAction fImportAction;
    private MJAbstractAction fEditAsTextAction;
    private MJAbstractAction fRunAction;
    private MJAbstractAction fAllFilesAction;
    private MJAbstractAction fDirsAction;
    private MJAbstractAction fMFilesAction;
    private MJAbstractAction fMatFilesAction;
    private MJAbstractAction fFigFilesAction;
    private MJAbstractAction fMatlabFilesAction;
    private MJAbstractAction fMdlFilesAction;
    private MJAbstractAction fMexFilesAction;
    private MJAbstractAction fPFilesAction;
    private MJAbstractAction fRealtimeFilesAction;
    private MJAbstractAction fAddCurrentDirToPathAction;
    private MJAbstractAction fAddSelFoldersToPathAction;
    private MJAbstractAction fAddSelFoldersWithSubsToPathAction;
    private MJAbstractAction fHelpReportsAction;

    class OpenAction extends MJAbstractAction
    {
        public OpenAction()
        {
            super(sRes.getString("action.Open")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            openSelectedFiles();
        }
    }
    
    class SystemOpenAction extends MJAbstractAction
    {
        public SystemOpenAction()
        {
            super(sRes.getString("action.SysOpen")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            sysOpenSelectedFiles();
        }
    }
    
    class RunAction extends MJAbstractAction
    {
        public RunAction()
        {
            super(sRes.getString("action.Run")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            runSelectedMFile();
        }
    }
    
    class EditAsTextAction extends MJAbstractAction
    {
        public EditAsTextAction()
        {
            super(sRes.getString("action.EditasText")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            editSelectedFile();
        }
    }

    class HelpAction extends MJAbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("action.Help")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            viewHelpForSelectedMFile();
        }
    }

    class ImportAction extends MJAbstractAction
    {
        public ImportAction()
        {
            super(sRes.getString("action.ImportData")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            loadSelectedFile();
        }
    }
    
    class NewFileAction extends MJAbstractAction
    {
        public NewFileAction()
        {
            super(sRes.getString("action.File")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewMFile();
        }
    }

    class NewModelAction extends MJAbstractAction
    {
        public NewModelAction()
        {
            super(sRes.getString("action.Model")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewModel();
        }
    }

    class NewClassAction extends MJAbstractAction
    {
        public NewClassAction()
        {
            super(sRes.getString("action.Class")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewClass();
        }
    }
    
    class NewBlankMFileAction extends MJAbstractAction
    {
        public NewBlankMFileAction()
        {
            super(sRes.getString("action.BlankMFile")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewBlankMFile();
        }
    }
    
    class NewFolderAction extends MJAbstractAction
    {
        public NewFolderAction()
        {
            super(sRes.getString("action.Folder")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            createNewDirectory();
        }
    }
    
    class RenameAction extends MJAbstractAction
    {
        public RenameAction()
        {
            super(sRes.getString("action.Rename")); //$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent evt)
        {
            // The selected item and row are read when the action fires, not when it is created.
            doRename(getSelectedItem(), getSelectedRow());
        }
    }

    class CutAction extends AbstractCutAction
    {
        public void actionPerformed(ActionEvent e)
        {
            cut();
        }
    }

    private void createActions()
    {
        // The flag makes this safe to call more than once; the existing actions are kept.
        if (!fActionsInitialized) {
            fOpenAction = new OpenAction();
            // System open exists only on Macintosh and Windows, so fSysOpenAction stays null on
            // other platforms.
            if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows()) {
                fSysOpenAction = new SystemOpenAction();
            }
            fNewFileAction = new NewFileAction();
            fNewClassAction = new NewClassAction();
            fNewBlankMFileAction = new NewBlankMFileAction();
            fNewDirAction = new NewFolderAction();
            fNewModelAction = new NewModelAction();
            fPasteAction = new PasteActionFromMenu();
            fCopyAction = new CopyAction();
            fCutAction = new CutAction();
            fHelpAction = new HelpAction();
            fRenameAction = new RenameAction();
            fDeleteAction = new DeleteAction();
            fSelectAllAction = new SelectAllAction();
            // Select All is enabled from the start.
            fSelectAllAction.setEnabled(true);
            fImportAction = new ImportAction();
            fEditAsTextAction = new EditAsTextAction();
            fRunAction = new RunAction();
            fAllFilesAction = new ShowAllFilesListener();
            fDirsAction = new ShowDirsListener();
            fFigFilesAction = new ShowFigFilesListener();
            fMatlabFilesAction = new ShowMatlabFilesListener();
            fMFilesAction = new ShowMFilesListener();
            fMatFilesAction = new ShowMatFilesListener();
            fMdlFilesAction = new ShowMdlFilesListener();
            fMexFilesAction = new ShowMexFilesListener();
            fPFilesAction = new ShowPFilesListener();
            fRealtimeFilesAction = new ShowRealtimeFilesListener();
            fAddCurrentDirToPathAction = new AddCurrentDirToPathAction();
            fAddSelFoldersToPathAction = new AddSelFoldersToPathAction();
            fAddSelFoldersWithSubsToPathAction = new AddSelFoldersWithSubsToPathAction();
            fHelpReportsAction = new HelpOnReportsAction();
            fActionsInitialized = true;
        }
    }

    private void createPopupMenus()
    {
        // Actions must be created before popup menus can be created.
        if (!fActionsInitialized) {
            createActions();
        }
        
        fFilePopupMenu = new MJPopupMenu();
        fFilePopupMenu.add(fOpenAction);
        fFilePopupMenu.add(fRunAction);
        fFilePopupMenu.add(fHelpAction);
        fFilePopupMenu.add(fEditAsTextAction);   
        
        // Same platform test as in createActions; elsewhere fSysOpenAction is null and must not be
        // added.
        if (PlatformInfo.isMacintosh() || PlatformInfo.isWindows()) {
            fFilePopupMenu.add(fSysOpenAction);
        }
        
        fFilePopupMenu.add(fImportAction);
        fFilePopupMenu.addSeparator();
        
        fNewMenu = new MJMenu(sRes.getString("action.New")); //$NON-NLS-1$
        fNewMenu.add(fNewBlankMFileAction);
        fNewMenu.add(fNewFileAction);
        fNewMenu.add(fNewClassAction);
        fNewMenu.addSeparator();
        fNewMenu.add(fNewModelAction);
        fNewMenu.add(fNewDirAction);
        
        fFilePopupMenu.add(fNewMenu);
        
        fFilePopupMenu.add(fRenameAction);
        fFilePopupMenu.add(fDeleteAction);
        
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(fSelectedFilesDiffAction.getAction());
        fFilePopupMenu.add(fFileDiffToolMenu.getMenu());
        // A failure while building the SCC menu is printed and skipped so the rest of the popup is
        // still built.
        try {
            /* Add SCC menu */
            MJMenu sccMenu = MWSccManager.getSccMenu(this);
            if (sccMenu != null) {
                fFilePopupMenu.add(sccMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        /* Add Cut/Copy/Paste Actions */
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(fCutAction);
        fFilePopupMenu.add(fCopyAction);
        fFilePopupMenu.add(fPasteAction);
        fFilePopupMenu.addSeparator();

        /* Add Filter Submenu */
        fFilterSubmenu = new MJMenu(sRes.getString("action.Filter")); //$NON-NLS-1$
        fFilePopupMenu.add(fFilterSubmenu);

        /* Add Paths Submenu */
        MJMenu pathsSubmenu = new MJMenu(sRes.getString("action.AddToPath")); //$NON-NLS-1$
        pathsSubmenu.add(fAddCurrentDirToPathAction);
        pathsSubmenu.add(fAddSelFoldersToPathAction);
        pathsSubmenu.add(fAddSelFoldersWithSubsToPathAction);
        fFilePopupMenu.add(pathsSubmenu);
        
        fFilePopupMenu.addSeparator();
        fFilePopupMenu.add(new RefreshAction());
        // These calls must come after fFilterSubmenu is created and before the separators below,
        // which assume the menu bar exists.
        addCheckboxMenuItem(fShowMFiles, fMFilesAction);
        addCheckboxMenuItem(fShowMatFiles, fMatFilesAction);
        addCheckboxMenuItem(fShowMexFiles, fMexFilesAction);
        addCheckboxMenuItem(fShowFigFiles, fFigFilesAction);
        addCheckboxMenuItem(fShowPFiles, fPFilesAction);
        addCheckboxMenuItem(fShowMdlFiles, fMdlFilesAction);
        addCheckboxMenuItem(fShowRealtimeFiles, fRealtimeFilesAction);
        fFilterSubmenu.addSeparator();

        // Each separator is added to both the filter submenu and the View menu so the two stay
        // grouped the same way.
        if (fMenuBar != null) {
            fViewMenu.addSeparator();
        }

        addCheckboxMenuItem(fShowMatlabFiles, fMatlabFilesAction);
        addCheckboxMenuItem(fShowAllFiles, fAllFilesAction);
        fFilterSubmenu.addSeparator();
        if (fMenuBar != null) {
            fViewMenu.addSeparator();
        }
        
        addCheckboxMenuItem(fShowDirectories, fDirsAction);
    }

    // Adds report items to the view menu.
    void addReportItemsToViewMenu(String[] reportNames, AbstractAction[] reportActions)
    {
        // Positions 1 to 3 put the report submenu between separators just after slot 0, where
        // addSwapViewMenuItem inserts its item. reportNames must have at least as many entries as
        // reportActions.
        if (fMenuBar != null) {
            fViewMenu.insertSeparator(1);
            MJMenu reportMenu = new MJMenu(sRes.getString("report.tooltip")); //$NON-NLS-1$
            fViewMenu.add(reportMenu, 2);
            for (int i = 0; i < reportActions.length; i++) {
                reportMenu.add(reportNames[i]).setAction(reportActions[i]);
            }
            fViewMenu.insertSeparator(3);
        }
    }
    
    void addSwapViewMenuItem(Action viewAction) {
        if (fMenuBar != null) {
            fViewMenu.insert(viewAction, 0);
        }
    }

    private JMenuItem addCheckboxMenuItem(boolean currentState, Action action)
    {
        // Two separate checkbox items share one action, because a Swing component can have only
        // one parent; one goes in the filter submenu, the other in the View menu.
        MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(action);
        JMenuItem menuItem = item;
        item.setSelected(currentState);
        fFilterSubmenu.add(menuItem);

        // The menu bar is created on the first call, so every later fMenuBar check in
        // createPopupMenus sees a non-null bar.
        if (fMenuBar == null) {
            fMenuBar = createMenuBar();
        }
        item = new MJCheckBoxMenuItem(action);
        item.setSelected(currentState);
        fViewMenu.add(item);
        return menuItem;
    }

    public void setBackground(Color bgColor)
    {
        fBgColor = bgColor;
        super.setBackground(fBgColor);

        // The table may not exist yet when colors are set, for example during construction, so
        // only the panel color is stored and applied then; createCommentDisplay later reads
        // fBgColor and fFgColor.
        if (fFileTableView != null) {
            fScrollPane.getViewport().setBackground(bgColor);
            fFileTableView.setBackground(bgColor);
            if (fCommentDisplay != null) {
                fCommentDisplay.setBackground(fBgColor);
            }
            repaint();
        }
    }

    public void setForeground(Color fgColor)
    {
        fFgColor = fgColor;
        super.setForeground(fgColor);

        if (fFileTableView != null) {
            fFileTableView.setForeground(fFgColor);
            if (fCommentDisplay != null) {
                fCommentDisplay.setForeground(fFgColor);
            }
            repaint();
        }
    }
    
    public void setDisplayedColumns(final boolean useHelpBlock,
                                    final boolean showModifiedDates,
                                    final boolean showFileTypes,
                                    final boolean showFileSizes) {
        // Rows are read before the column setters run, and the restore is queued through the event
        // thread the same way the column changes are.
        final int[] selectedIds = getSelectedRows();
        setShowModifiedDates(showModifiedDates);
        setShowHelp(useHelpBlock);
        setShowFileTypes(showFileTypes);
        setShowFileSizes(showFileSizes);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                setSelectedIndexes(selectedIds, true);
            }
        });
    }

    void setSelectedIndexes(int[] indexes, boolean init)
    {
        // An identical selection returns at once, with no events fired and no scrolling.
        if (Arrays.equals(fFileTableView.getSelectedRows(), indexes)) {
            return;
        }

        // Entries of -1 and rows past the current row count are skipped, so indexes saved before a
        // table change can be replayed without error.
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == -1) {
                continue;
            }
            if (indexes[i] >= fFileTableView.getRowCount()) {
                continue;
            }

            // Only entry 0 goes through selectRows; later entries are added with
            // addRowSelectionInterval and each fires its own selection event to sFileListener. If
            // entry 0 is skipped, the later rows are added to the existing selection.
            if (i == 0) {
                selectRows(indexes[0], indexes[0]);
            } else {
                fFileTableView.addRowSelectionInterval(indexes[i], indexes[i]);
                if (sFileListener != null) sFileListener.fileSelectionChanged(new FileEvent(this, 7));
            }
        }

        if (init) {
            if (indexes.length > 0) {
                fFileTableView.scrollRectToVisible(fFileTableView.getCellRect(indexes[0], 0, false));
            }
        }
    }

    void addRowToSelection(int row)
    {
        fFileTableView.addRowSelectionInterval(row, row);
    }

    /*
     * Set whether there is a column for help block information
     * or not.
     */
    public void setShowHelp(boolean showHelpBlock)
    {
        // The help flag lives in sFileTableModel, not in a field of this view, which is why
        // getShowHelp reads it from there.
        if (getShowHelp() != showHelpBlock) {
            sFileTableModel.setShowHelp(showHelpBlock);
            // A final copy is needed for the anonymous Runnable. The other column setters instead
            // read their field when the Runnable runs, so they apply the value current at that
            // time.
            final boolean showHelp = showHelpBlock;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fDescColumn, showHelp);
                }
            });
        }
    }

    public void setShowModifiedDates(boolean showModifiedDates)
    {
        if (fShowModifiedDates != showModifiedDates) {
            fShowModifiedDates = showModifiedDates;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fModColumn, fShowModifiedDates);
                }
            });
        }
    }

    public void setShowFileTypes(boolean showFileTypes)
    {
        if (fShowFileTypes != showFileTypes) {
            fShowFileTypes = showFileTypes;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fFileTypeColumn, fShowFileTypes);
                }
            });
        }
    }

    public void setShowFileSizes(boolean showFileSizes)
    {
        if (fShowFileSizes != showFileSizes) {
            fShowFileSizes = showFileSizes;
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addRemoveColumn(fFileSizeColumn, fShowFileSizes);
                }
            });
        }
    }

    private void setWaitCursorOnEventThread(final boolean state)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            if (state) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        } else {
            // Off the event thread the cursor change is queued, and it is applied to sFileView.
            final boolean b = state;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (b) {
                        sFileView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    } else {
                        sFileView.setCursor(Cursor.getDefaultCursor());
                    }
                }
            });
        }
    }

    public boolean getShowHelp()
    {
        return sFileTableModel.getShowHelp();
    }

    public boolean getShowCommentBlock()
    {
        return fShowCommentBlock;
    }

    public boolean getShowLastModifiedDate()
    {
        return fShowModifiedDates;
    }

    private void showCommentBlockMethod(boolean showCommentBlock)
    {
        if (showCommentBlock) {
            remove(fFilePanel);
            if (fCommentDisplay == null) {
                createCommentDisplay();
            }
            // A new split pane is built each time the block is shown; resize weight 1.0 gives any
            // extra height to the file panel.
            fFileSplitter = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);
            fFileSplitter.setDividerLocation(0.7);
            fFileSplitter.setResizeWeight(1.0);
            add(fFileSplitter, BorderLayout.CENTER);
            validate();
            // The flag is set before updateCommentBlock is called.
            fShowCommentBlock = true;
            updateCommentBlock();
        } else {
            remove(fFileSplitter);
            // Adding fFilePanel moves it out of the old split pane; with no constraint,
            // BorderLayout places it in the center.
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }

    public void showCommentBlock(boolean showCommentBlock)    
    {
        // Swing components must be changed on the event thread, so calls from other threads are
        // queued.
        if (SwingUtilities.isEventDispatchThread()) showCommentBlockMethod(showCommentBlock);
        else SwingUtilities.invokeLater(new ShowCommentBlockThread(showCommentBlock));
    }

    /**
     * Runnable that carries the show or hide flag through invokeLater.
     */
    private class ShowCommentBlockThread implements Runnable
    {
        private boolean fShowBlock;

        public ShowCommentBlockThread(boolean showBlock)
        {
            fShowBlock = showBlock;
        }

        public void run()
        {
            showCommentBlockMethod(fShowBlock);
        }
    }

    private void createCommentDisplay()
    {
        fCommentDisplay = new MJTextArea();
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setName("CommentDisplayArea"); //$NON-NLS-1$
        fCommentDisplay.getAccessibleContext().setAccessibleName(sRes.getString("acc.CommentDisplay"));
        fCommentDisplay.setForeground(fFgColor);
        fCommentDisplay.setBackground(fBgColor);
        fCommentDisplayScrollPane = new MJScrollPane(fCommentDisplay);
    }

    public void selectFilename(String fullPath) {
        // Order matters: select, then scroll, then refresh the comment block for the new
        // selection, then take focus.
        int row = getRowContainingFileName(fullPath);
        selectRows(row, row);
        scrollToFilename(fullPath);
        updateCommentBlock();
        fFileTableView.requestFocus();
    }

    private void scrollToFilename(String filename) {
        Rectangle location =
            fFileTableView.getCellRect(getDataVectorLocation(filename), 0, true);
        fFileTableView.scrollRectToVisible(location);
    }
    
    private void enableFileFilters() {
        // Single-type filters are disabled while all files or all MATLAB files are shown; the
        // MATLAB filter is disabled only while all files are shown.
        final boolean showAllFiles = getShowAllFiles();
        final boolean showMatlabFiles = getShowMatlabFiles();
        fMFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMatFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMexFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMdlFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fFigFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fPFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fRealtimeFilesAction.setEnabled(!showAllFiles && !showMatlabFiles);
        fMatlabFilesAction.setEnabled(!showAllFiles);
    }
    
    private void viewHelpForSelectedMFile()
    {
        // Nothing happens without a MATLAB connection or when the selected file no longer exists.
        if (fMatlab != null) {
            String filename = getSelectedItem();

            if (fileExists(filename)) {
                if (MLFileUtils.isMFile(filename)) {
                    // An M-file name loses its last two characters, so "foo.m" becomes "foo"
                    // before being passed to doc.
                    filename = filename.substring(0, filename.length() - 2);
                }
                // The name goes through quoteSingleQuotes because it is placed between the single
                // quotes of doc('...').
                String cmd = StringUtils.quoteSingleQuotes(filename);
                fMatlab.evalNoOutput("doc('" + cmd + "')"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    private File[] getSelectedFilesForEditOperation() {
        String directory = getCurrentDirectoryName();
        // If we are at the root directory make sure filenames are consistent.
        if ((PlatformInfo.getPlatform() == 1) && (directory.equals(sRootDirName))) {
            directory = ""; //$NON-NLS-1$
        }
        if (!directory.endsWith(sSeparator) && !directory.equals("")) { //$NON-NLS-1$
            directory = directory + sSeparator;
        }
        
        int[] selected = getSelectedRows();

        // Entries stay null for rows whose file no longer exists, so the array always has one slot
        // per selected row and callers must skip nulls.
        File[] files = new File[selected.length];
        for (int i = 0; i < selected.length; i++) {
            String relativeFilename = getItemAt(selected[i]);
            if (fileExists(relativeFilename)) {
                /*
                 * Only add this file if it still exists in the current 
                 * directory.
                 */
                String newFilename = directory + relativeFilename;
                files[i] = new File(newFilename);
            }
        }

        // Gathering files for an edit operation also enables both paste actions, from the menu and
        // from the keys.
        fPasteAction.setEnabled(true);
        fPasteFromKeys.setEnabled(true);
        return files;
    }
}
