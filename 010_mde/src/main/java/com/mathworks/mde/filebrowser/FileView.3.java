package com.mathworks.mde.filebrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner
{
    private static String sSeparator = System.getProperty("file.separator");

    static FileView sFileView = null;
    private static FileViewTableModel sFileTableModel;

    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    /**
     * On platform 1 the root is shown by the MyComputer resource label; elsewhere it is the file
     * separator.
     */
    private static final String sRootDirName = ((PlatformInfo.getPlatform() == 1) ? sRes.getString("MyComputer") : sSeparator);

    private MJMenu fFilterSubmenu;

    private MJPanel fFilePanel;
    private FileListTable fFileTableView;
    private MJScrollPane fScrollPane;

    private MJSplitPane fFileSplitter;

    private MJTextArea fCommentDisplay;
    private MJScrollPane fCommentDisplayScrollPane;

    private Color fBgColor;
    private Color fFgColor;

    private boolean fShowCommentBlock = false;

    private boolean fShowModifiedDates = true;
    private boolean fShowFileTypes = true;

    private String fRenameString;
    private Matlab fMatlab;
    private LoadNewDirectoryThread fLoadNewDirThread;
    private FileViewSortDecorator fSorter;

    private MJMenuBar fMenuBar;
    private MJMenu fViewMenu;

    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;
    private MJAbstractAction fPasteAction;

    private MJAbstractAction fPasteFromKeys;

    private MJAbstractAction fMFilesAction;
    private MJAbstractAction fMatFilesAction;
    private MJAbstractAction fFigFilesAction;
    private MJAbstractAction fMatlabFilesAction;
    private MJAbstractAction fMdlFilesAction;
    private MJAbstractAction fMexFilesAction;
    private MJAbstractAction fPFilesAction;
    private MJAbstractAction fRealtimeFilesAction;
    private MJAbstractAction fStateflowFilesAction;

    //support for drag and drop paste
    private boolean fIsDroppingPaste = false;
    /**
     * Static, so one listener serves every FileView; it hears about rows added to a multi-row
     * selection.
     */
    private static SccFileListener sFileListener = null;

    //for clipboard ownership
    private boolean fIsClipboardOwner = false;
    /**
     * Static and shared by all instances; it starts true and is set true after a cut paste or loss
     * of clipboard ownership.
     */
    private static boolean sCutIsDone = true;

    //support for drag and drop paste into folders
    private boolean fPastingIntoDir = true;
    /**
     * -1 means no drop target row; any other value is the row of the folder dropped on.
     */
    private int fDropFolderRow = -1;

    /**
     * A Runnable posted with invokeLater; it starts no thread of its own.
     */
    private class ShowCommentBlockThread implements Runnable
    {
        private boolean fShowBlock;

        public ShowCommentBlockThread(boolean showBlock)
        {
            fShowBlock = showBlock;
        }

        /**
         * Calls showCommentBlockMethod.
         */
        public void run()
        {
            FileView.this.showCommentBlockMethod(fShowBlock);
        }
    }

    private class SetSelectionOnEventThread implements Runnable
    {
        /**
         * The array is kept as passed, so the rows applied later are those captured when this was
         * built.
         */
        int[] fIds;

        public SetSelectionOnEventThread(int[] ids)
        {
            fIds = ids;
        }

        /**
         * Sets the row selection.
         */
        public void run()
        {
            FileView.this.setSelectedIndexes(fIds);
        }
    }

    private class AddRemoveColumnsOnEventThread implements Runnable
    {
        private TableColumn fColumn;
        private boolean fAdd;

        public AddRemoveColumnsOnEventThread(TableColumn column, boolean add)
        {
            fColumn = column;
            fAdd = add;
        }

        /**
         * Adds or removes a column.
         */
        public void run()
        {
            FileView.this.addRemoveColumn(fColumn, fAdd);
        }
    }


    /**
     * Adds a checkbox item for the action to the filter submenu and to the view menu.
     * @param isSelected the initial selection state of the checkbox
     * @param action the action behind the checkbox
     * @return the item added to the filter submenu
     */
    private JMenuItem addCheckboxMenuItem(boolean isSelected, Action action)
    {

        MJCheckBoxMenuItem menuItem1 = new MJCheckBoxMenuItem(action);
        menuItem1.setSelected(isSelected);
        fFilterSubmenu.add(menuItem1);

        // The menu bar is built at most once, on the first checkbox added.
        if (fMenuBar == null)
        {
            fMenuBar = createMenuBar();
        }
        MJCheckBoxMenuItem menuItem2 = new MJCheckBoxMenuItem(action);
        menuItem2.setSelected(isSelected);
        fViewMenu.add(menuItem2);
        return menuItem1;
    }


    /**
     * Sets the background color of the panel
     * @param color
     */
    public void setBackground(Color color)
    {
        // The color is stored even before the table exists so components built later pick it up.
        fBgColor = color;
        super.setBackground(color);
        // Before the table is built there are no child components to recolor.
        if (fFileTableView != null)
        {
            fScrollPane.getViewport().setBackground(fBgColor);
            fFileTableView.setBackground(fBgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setBackground(fBgColor);
            repaint();
        }
    }


    /**
     * Sets the foreground color of the panel
     * @param color
     */
    public void setForeground(Color color)
    {
        fFgColor = color;
        super.setForeground(color);
        if (fFileTableView != null)
        {
            fFileTableView.setForeground(fFgColor);
            if (fCommentDisplay != null)
                fCommentDisplay.setForeground(fFgColor);
            repaint();

        }
    }

    public void setDisplayedColumns(boolean showHelp, boolean showModTime, boolean showType)
    {
        // The selection is captured before the columns change and re-applied afterwards. Off the
        // event thread the restore is posted with invokeLater after the column changes, so it runs
        // after them in queue order.
        int[] ids = getSelectedRows();
        setShowModifiedDates(showModTime);
        setShowHelp(showHelp);
        setShowFileTypes(showType);
        if (SwingUtilities.isEventDispatchThread())
            setSelectedIndexes(ids);
        else
            SwingUtilities.invokeLater(new SetSelectionOnEventThread(ids));
    }

    /**
     * Set the indices of the selected rows.
     * @param ids int array of ids to be selected
     */
    void setSelectedIndexes(int[] ids)
    {
        // Nothing is done when the table already has exactly this selection, so no extra selection
        // event is fired.
        if (Arrays.equals(fFileTableView.getSelectedRows(), ids))
            return;

        for (int i = 0; i < ids.length; i++)
        {
            // Ids of -1 or past the last row are skipped.
            if ((ids[i] == -1) || (ids[i] >= fFileTableView.getRowCount()))
                continue;
            // The first id replaces the current selection; later ids are added to it, and the
            // listener is told only about those added rows.
            if (i == 0)
            {
                selectRows(ids[0], ids[0]);
            }
            else
            {
                fFileTableView.addRowSelectionInterval(ids[i], ids[i]);
                // warn selection listener that selection changed
                if (sFileListener != null)
                {
                    sFileListener.fileSelectionChanged(new FileEvent(this, 7));
                }
            }
            Rectangle rect = fFileTableView.getCellRect(ids[0], 0, false);
            fFileTableView.scrollRectToVisible(rect);
        }
    }

    /**
     * Add a row to the table selection.
     *
     * @param rowIndex  index of row to be added to selection
     */
    void addRowToSelection(int rowIndex)
    {
        fFileTableView.addRowSelectionInterval(rowIndex, rowIndex);
    }


    /**
     * Shows or hides the help column
     * @param bShowHelp true if the column should be added
     */
    public void setShowHelp(boolean bShowHelp)
    {
        // The help flag lives in the table model, not in a field; the check keeps the description
        // column from being added or removed twice.
        if (getShowHelp() != bShowHelp)
        {
            sFileTableModel.setShowHelp(bShowHelp);
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fDescColumn, bShowHelp);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fDescColumn, bShowHelp));
        }
    }


    /**
     * Shows or hides the modified column
     * @param bShowModifiedDates true if the column should be
     * added else false
     */
    public void setShowModifiedDates(boolean bShowModifiedDates)
    {
        if (fShowModifiedDates != bShowModifiedDates)
        {
            // The field changes at once on the calling thread, while the column change may run
            // later on the event thread, so the getter can report the new value before the column
            // appears.
            fShowModifiedDates = bShowModifiedDates;
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fModColumn, fShowModifiedDates);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fModColumn, fShowModifiedDates));
        }
    }


    /**
     * Shows or hides the file type column
     * @param bShowFileTypes true if the column is to
     * be added
     */
    public void setShowFileTypes(boolean bShowFileTypes)
    {
        if (fShowFileTypes != bShowFileTypes)
        {
            fShowFileTypes = bShowFileTypes;
            if (SwingUtilities.isEventDispatchThread())
                addRemoveColumn(fFileTypeColumn, fShowFileTypes);
            else
                SwingUtilities.invokeLater(new AddRemoveColumnsOnEventThread(fFileTypeColumn, fShowFileTypes));
        }
    }

    /**
     * Set the wait cursor so the user does not try to interact with the file table
     * while it is busy.
     * @param state  true if the wait cursor is to be set, false to set default cursor
     */
    private void setWaitCursorOnEventThread(final boolean state)
    {
        // Off the event thread, the posted code sets the cursor on the static sFileView instance.
        if (SwingUtilities.isEventDispatchThread())
        {
            if (state)
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            else
                setCursor(Cursor.getDefaultCursor());
        }
        else
        {
            SwingUtilities.invokeLater
                    (
                            new Runnable()
                            {
                                public void run()
                                {
                                    if (state)
                                        sFileView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                    else
                                        sFileView.setCursor(Cursor.getDefaultCursor());
                                }
                            });
        }
    }


    /**
     * Returns whether or not the help is showing
     * @return true if help is showing
     */
    public boolean getShowHelp()
    {
        return sFileTableModel.getShowHelp();
    }


    /**
     * Returns whether or not the comment block is showing
     * @return true if comment block is showing
     */
    public boolean getShowCommentBlock()
    {
        return fShowCommentBlock;
    }


    /**
     * Returns whether or not the last modified column is showing
     * @return true if the last modified columns is showing
     */
    public boolean getShowLastModifiedDate()
    {
        return fShowModifiedDates;
    }


    /**
     * Shows or hides the comment display depending on boolean
     * @param bShowCommentBlock true to show the comment display
     */
    private void showCommentBlockMethod(boolean bShowCommentBlock)
    {
        // Each show builds a new splitter around fFilePanel; hiding removes fFileSplitter, so a
        // hide is expected to follow an earlier show.
        if (bShowCommentBlock)
        {
            remove(fFilePanel);
            if (fCommentDisplay == null)
                createCommentDisplay();
            fFileSplitter = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, fFilePanel, fCommentDisplayScrollPane);
            // 0.7 gives the file list the top seventy percent of the height.
            fFileSplitter.setDividerLocation(0.7);
            add(fFileSplitter, BorderLayout.CENTER);
            validate();
            // The flag is set before updateCommentBlock so the update sees the block as showing.
            fShowCommentBlock = true;
            updateCommentBlock();
        }
        else
        {
            remove(fFileSplitter);
            add(fFilePanel);
            validate();
            fShowCommentBlock = false;
        }
    }


    /**
     * Shows or hides the comment display depending on boolean
     * @param bShowCommentBlock true to show the comment display
     */
    public void showCommentBlock(boolean bShowCommentBlock)
    {
        if (SwingUtilities.isEventDispatchThread())
            showCommentBlockMethod(bShowCommentBlock);
        else
            SwingUtilities.invokeLater(new ShowCommentBlockThread(bShowCommentBlock));
    }

    /**
     * Built lazily on first show; it takes the stored colors so it matches colors set before it
     * existed.
     */
    private void createCommentDisplay()
    {
        fCommentDisplay = new MJTextArea();
        fCommentDisplay.setEditable(false);
        fCommentDisplay.setName("CommentDisplayArea");
        fCommentDisplay.getAccessibleContext().setAccessibleName(sRes.getString("acc.CommentDisplay"));
        fCommentDisplay.setForeground(fFgColor);
        fCommentDisplay.setBackground(fBgColor);
        fCommentDisplayScrollPane = new MJScrollPane(fCommentDisplay);
    }

    /**
     * Selects the filename in the filebrowser
     * @param fileName the filename of the file to be selected
     */
    public void selectFilename(String fileName)
    {
        int row = getRowContainingFileName(fileName);
        selectRows(row, row);
        scrollToFilename(fRenameString);
        updateCommentBlock();
        fFileTableView.requestFocus();
    }


    /**
     * Scroll the file table to view the row
     * @param fileName - name of file to scroll to
     */
    private void scrollToFilename(String fileName)
    {
        int row = getDataVectorLocation(fileName);
        Rectangle rect = fFileTableView.getCellRect(row, 0, true);
        fFileTableView.scrollRectToVisible(rect);
    }


    /**
     * adjusts the state of the file types in the context sensitive menu
     * depending on the state of the filters.
     */
    private void enableFileFilters()
    {
        // Individual file-type filters are enabled only when neither all files nor the
        // MATLAB-files group is shown; the group filter is enabled unless all files are shown.
        boolean bShowAllFiles = getShowAllFiles();
        boolean bShowMatlabFiles = getShowMatlabFiles();
        fMFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMatFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMexFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMdlFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fFigFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fPFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fStateflowFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fRealtimeFilesAction.setEnabled(!bShowAllFiles && !bShowMatlabFiles);
        fMatlabFilesAction.setEnabled(!bShowAllFiles);
    }

    /**
     * Invokes help when the user right clicks and selects to view help for the selected m file.
     */
    private void viewHelpForSelectedMFile()
    {
        if (fMatlab != null)
        {
            String fileName = getSelectedItem();
            if (fileExists(fileName))
            {
                // if we have an m-file get the basename (without ".m") to view help
                // for selected file.
                if (FileUtils.isMFile(fileName))
                    fileName = fileName.substring(0, (fileName.length() - 2));
                fMatlab.evalNoOutput("doc('" +
                                     StringUtils.quoteSingleQuotes(fileName) +
                                     "')");
            }
        }
    }

    /**
     * Gets the selected files in the Current Directory.
     *
     * @return Files[]
     */
    private File[] getSelectedFilesForEditOperation()
    {
        String curDir = getCurrentDirectoryName();

        // if this is windows and the current dir is My Computer
        // just set curDir to an empty string.  Otherwise, ensure the current
        // dir is suffixed with the file separator.
        if ((PlatformInfo.getPlatform() == 1) && (curDir.equals(sRootDirName)))
        {
            curDir = "";
        }
        else if (!curDir.endsWith(sSeparator) &&
                 !curDir.equals(""))
        {
            curDir += sSeparator;
        }

        String fileName;
        String fullPath;
        int[] rows = getSelectedRows();
        // One slot per selected row; a slot stays null when its item does not pass fileExists.
        File[] files = new File[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            fileName = getItemAt(rows[i]);
            if (fileExists(fileName))
            {
                fullPath = curDir + fileName;
                files[i] = new File(fullPath);
            }
        }
        // if this method is being called, it is either from the menu
        // or the context sensitive menu, so enable all paste operations.
        fPasteAction.setEnabled(true);
        fPasteFromKeys.setEnabled(true);
        // return files...
        return files;
    }

    /**
     * adds the files to the system clipboard
     *
     * @param aFiles the files to add to the clipboard
     * @return Transferable the Transferable which contains the java file list flavor.
     */
    private Transferable addFilesToClipboard(File[] aFiles)
    {
        // Create a string buffer that contains the filenames in aFiles
        StringBuffer fileNames = new StringBuffer();
        // The plain-text flavor lists names joined by ", ", e.g. "a.m, b.mat", next to the
        // file-list flavor.
        for (int i = 0; i < aFiles.length; i++)
        {
            if (i == 0)
                fileNames.append(aFiles[i].getName());
            else
                fileNames.append(", " + (aFiles[i]).getName());
        }

        // create a string selection object out of the string buffer and create
        // a java.io.File[] and put it in the system clipboard as a separate flavor
        final StringSelection ss = new StringSelection(fileNames.toString());
        Transferable javaFlavor = MJDataFlavor.encodeJavaFileListFlavor(aFiles);
        Transferable trans = MJTransferable.getCombinedTransferable(new Transferable[]{javaFlavor, ss});

        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing this as owner makes the clipboard call lostOwnership when another owner
            // takes over.
            clipboard.setContents(trans, this);
        }
        catch (IllegalStateException e)
        {
            //clipboard is currently unavailable
            MJOptionPane.showMessageDialog(null,
                                           MJUtilities.intlString("error.ClipboardUnavailable"),
                                           MJUtilities.intlString("error.ClipboardErrorTitle"),
                                           0);
        }

        // We know this FileView object is the owner of the clipboard contents.
        // Set this flag so we know not to display the clipboard contents as a
        // paste option.
        fIsClipboardOwner = true;
        return trans;
    }

    /**
     * Clears the clipboard ownership state when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable old)
    {
        // we no longer own the clipboard
        fIsClipboardOwner = false;
        // sCutIsDone is static, so losing ownership marks the cut done for every FileView.
        sCutIsDone = true;
    }

    /**
     * gets the files from the system clipboard
     *
     * @return File[] the files to paste or null
     */
    private File[] getFilesFromClipboard()
    {
        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable transferable = clipboard.getContents(this);
            // A null transferable or a failed decode ends in the general catch below and yields
            // null, the same as having no files.
            if (transferable.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor))
            {
                File[] fileList = MJDataFlavor.decodeJavaFileListFlavor(transferable);
                return fileList;
            }
            else
            {
                return null; // no files of the right type were in the system clipboard
            }
        }
        catch (IllegalStateException e)
        {
            //clipboard is currently unavailable
            MJOptionPane.showMessageDialog(null,
                                           MJUtilities.intlString("error.ClipboardUnavailable"),
                                           MJUtilities.intlString("error.ClipboardErrorTitle"),
                                           0);
            return null;  //unsuccessfull paste
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Paste the file named in the clipboard to the current directory
     *
     * @param operation   1 to copy, 2 to cut (move)
     */
    private void pasteFromClipboard(int operation)
    {
        // save some info to be used after the directory list has been refreshed
        int oldFileCount = fFileTableView.getRowCount();

        boolean fileSelected = true;
        // When the selected row is a directory, fileSelected stays false so the new rows are not
        // selected and scrolled to at the end.
        if (new File(getItemAt(fFileTableView.getSelectedRow())).isDirectory())
            fileSelected = false;

        // get the current directory.
        String curDir = getCurrentDirectoryName();

        // get selected rows, making sure only one row is selected
        int[] rows = getSelectedRows();

        // Test if we are pasting into a directory (either selected in the context menu
        // or indicated with a drop into the directory in drag and drop
        if ((rows.length == 1) || (fDropFolderRow != -1))
        {
            if (fPastingIntoDir)
            {
                // if user has dropped on the folder indicated by the fDropFolderRow instance variable,
                // then we want to paste into that row.
                if (fDropFolderRow != -1)
                {
                    // Joined with "/" and then passed to fromJavaPath to get the platform's form
                    // of the path.
                    curDir = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/" + getItemAt(fDropFolderRow));
                }
                else
                {
                    // user has selected paste from menu or drag and drop into a directory
                    // get the selected item in the currentFolderTable and append that to the current folder
                    // to derive the full path
                    String selectedItemName = getSelectedItem();
                    String newPath = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/" + selectedItemName);
                    File newFile = new File(newPath);

                    if (newFile.isDirectory())
                    {
                        curDir = newPath;
                    }
                }
            }
        }

        // get the clipboard contents out of the clipboard as files
        File[] fileList = getFilesFromClipboard();
        // nothing to paste if the clipboard holds no files
        if (fileList == null)
            return;

        for (int i = 0; i < fileList.length; i++)
        {
            File clipFile = fileList[i];
            // verify the source file exists.  If it does not exist, show
            // a dialog to the user indicating this and return.
            if (!clipFile.exists())
            {
                alertUser(sRes.getString("error.SrcFileDoesNotExist"),
                          -1,
                          0);
                return;
            }
            File newFile = new File(curDir, clipFile.getName());

            if (operation == 1)
            {
                // if a file with that name already exists, present the 'overwrite dialog'
                // to the user
                if (newFile.exists())
                {
                    // if source and dest are the same, do not ask user but create a copy
                    // under the next free name in the same directory
                    if (clipFile.equals(newFile))
                    {
                        // The first increment has no incremental digit on it.
                        int i1 = 1;

                        // Look to see if a file with the next incremental suffix already exists.
                        // If it does, bump up the incremental count.  Continue looping until a
                        // suffix digit has been found not matching an already existing file or folder.
                        File newerFile = newFile;
                        while (newerFile.exists())
                        {
                            // Candidate names run with suffix "", then "-2", "-3" and so on, since
                            // the suffix is only added once i1 exceeds 1; the NextName pattern
                            // gets the suffix as {0} and the original name as {1}, and the first
                            // name that does not exist is used.
                            String suffix = "";
                            if (i1 > 1)
                                suffix = "-" + (i1);
                            Object[] nextName = {suffix, (newFile).getName()};
                            newerFile = new File(curDir,
                                                 MessageFormat.format(
                                                         sRes.getString("NextName"),
                                                         nextName));
                            i1++;
                        }
                        newFile = newerFile;
                    }
                    else
                    {
                        // call handleExistingFile to resolve the name conflict
                        handleExistingFile(clipFile, newFile);
                    }
                }

                // if file still does not exist then do the copy
                if (!newFile.exists())
                {
                    try
                    {
                        // branch depending on whether the file copy or
                        // the directory/folder copy
                        if (clipFile.isDirectory())
                        {
                            File dest = newFile;
                            // Copying a directory into a path under itself is refused, because
                            // copyDir creates the destination first and the source listing would
                            // then include that new folder, recursing into it again on each level.
                            if (dest.getAbsolutePath().startsWith(clipFile.getAbsolutePath()) &&
                                !dest.getAbsolutePath().equals(clipFile.getAbsolutePath()))
                            {
                                Object[] fileListNonWritable = {};
                                alertUser(MessageFormat.format(
                                        sRes.getString("error.TargetStartsWithSource"),
                                        fileListNonWritable),
                                          -1,
                                          0);
                                return;
                            }

                            copyDir(clipFile.getAbsolutePath(), newFile.getAbsolutePath());
                        }
                        else
                        {
                            FileInputStream in = new FileInputStream(clipFile);
                            FileOutputStream out = new FileOutputStream(newFile);
                            FileUtils.copyStream(in, out);
                            in.close();
                            out.close();
                        }
                    }
                    catch (FileNotFoundException e)
                    {
                    }
                    catch (IOException e)
                    {
                    }

                    // check for a NoWriteExcpetion.  If user has write access to
                    // source and not to target, then a IOException is not thrown.
                    if (!newFile.exists())
                    {
                        Object[] fileListNonWritable = {};
                        alertUser(MessageFormat.format(
                                sRes.getString("error.NoWritePermission"),
                                fileListNonWritable),
                                  -1,
                                  0);
                    }
                }
            }
            else  //this is a move operation
            {

                // verify the source file exists.  If it does not exist, show
                // a dialog to the user indicating this and return.
                if (clipFile.exists())
                {
                    if (newFile.exists()) // if a file with that name already exists, present the 'overwrite dialog'
                        // to the user
                    {
                        // An existing directory with the same name is never replaced: the alert is
                        // shown, the target still exists, and the rename below is skipped.
                        if (newFile.isDirectory())
                        {
                            Object[] args = {clipFile.getPath()};
                            alertUser(MessageFormat.format(sRes.getString("error.DirectoryExists"), args),
                                      -1,
                                      0);
                        }
                        else
                        {
                            // Moving a file onto itself does nothing, because the target exists
                            // and the rename is skipped.
                            if (!clipFile.equals(newFile))
                            {
                                // call handleExistingFile to resolve the name conflict
                                handleExistingFile(clipFile, newFile);
                            }
                        }
                    }

                    // if file still does not exist then do the move

                    if (!newFile.exists())
                    {
                        // if destination file name starts with fully qualified source file
                        // name, error instead of renaming.
                        if (newFile.getAbsolutePath().startsWith(clipFile.getAbsolutePath()) &&
                            !newFile.getAbsolutePath().equals(clipFile.getAbsolutePath()))
                        {
                            Object[] fileListNonWritable = {};
                            alertUser(MessageFormat.format(
                                    sRes.getString("error.TargetStartsWithSource"),
                                    fileListNonWritable),
                                      -1,
                                      0);
                            return;
                        }
                        //move
                        clipFile.renameTo(newFile);
                    }

                    // check for a NoWriteExcpetion
                    if (!newFile.exists() && !fIsDroppingPaste)
                    {
                        Object[] fileListNonWritable = {};
                        alertUser(MessageFormat.format(
                                sRes.getString("error.NoWritePermission"),
                                fileListNonWritable),
                                  -1,
                                  0);
                    }
                    else if (!newFile.exists() && fIsDroppingPaste)
                    {
                        //move failed, do a copy instead
                        pasteFromClipboard(1);
                    }
                }
                else
                {
                    Object[] args = {clipFile.getPath()};
                    alertUser(MessageFormat.format(sRes.getString("error.SrcFileDoesNotExist"), args),
                              -1,
                              0);
                    return;
                }
            }
        }

        // After a cut the source no longer exists where the clipboard points, so paste is disabled
        // and the cut is marked done.
        if (operation == 2)
        {
            // after a CUT operation, disable the Paste and clear the 'clipboard'
            fPasteAction.setEnabled(false);
            fPasteFromKeys.setEnabled(false);
            sCutIsDone = true;
        }

        // No refresh is started while a directory load thread is still running.
        if ((fLoadNewDirThread == null) || (fLoadNewDirThread.isAlive() == false))
            refreshDirectory(false, false);

        int newFileCount = fSorter.getRowCount();

        if ((newFileCount == 10) || (newFileCount == 20) || (newFileCount == 30) ||
            (newFileCount == 40) || (newFileCount == 50))
        {
            fireTableRowsInserted(newFileCount - 1, newFileCount - 1);
        }

        // if the new file count is different than the old and it was not a folder selected,
        // then scroll the new file into view.
        if ((fileSelected) && (oldFileCount != newFileCount))
        {
            // scroll to the newly added file (would be at the end of the new list).
            selectRowsAndScrollOnEventThread(oldFileCount, (newFileCount - 1));
        }
    }

    /**
     * Recursively copies a directory and all its contents.
     * @param src the path of the directory to be copied
     * @param dest the path of the new directory to which the src contents
     * will be copied.
     */
    private void copyDir(String src, String dest) throws IOException
    {
        //create the directory
        new File(dest).mkdirs();
        File srcDir = new File(src);
        // listFiles returns null when the path cannot be listed, leaving only the empty
        // destination directory.
        File[] files = srcDir.listFiles();
        byte[] buf = new byte[1024];

        if (files != null)
        {
            String newDest;
            for (int i = 0; i < files.length; i++)
            {
                newDest = dest + File.separator + files[i].getName();

                if (!files[i].isDirectory()) //it's a file
                {
                    FileInputStream in = new FileInputStream(files[i]);
                    FileOutputStream out = new FileOutputStream(newDest);
                    int charsRead;
                    // read returns -1 at end of file; only the bytes read each time are written.
                    while ((charsRead = in.read(buf)) != -1)
                        out.write(buf, 0, charsRead);
                    in.close();
                    out.close();
                }
                else //it's a directory, recurse
                {
                    // Recursion depth follows the depth of the directory tree.
                    copyDir(files[i].getPath(), newDest);
                }
            }
        }
    }
}
