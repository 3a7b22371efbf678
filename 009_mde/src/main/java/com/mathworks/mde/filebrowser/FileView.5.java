package com.mathworks.mde.filebrowser;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.path.PathUtils;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.Graphics;
import java.awt.datatransfer.ClipboardOwner;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sun.awt.shell.ShellFolder;

/**
 * FileView simply displays a list of files and directories.
 */
public class FileView extends MJPanel
        implements FileViewInterface, SccFileProvider, ClipboardOwner,
                   UIFileUtils.RecycleBinObserver
{
    enum EditAction{RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE};
    static private String sSeparator = System.getProperty("file.separator");
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    /**
     * Platform 1 uses a localized MyComputer name as the root; other platforms use the file
     * separator.
     */
    private  static final String sRootDirName = PlatformInfo.getPlatform() == 1 ?
        sRes.getString("MyComputer") : sSeparator;
    private static final String CDB_DIALOG_TITLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory");
    private FileListTable fFileTableView;

    private MJFrame fFrame = null;
    private MJTextArea fCommentDisplay;
    private boolean fShowCommentBlock = false;
    private boolean fShowMFiles = true;
    private boolean fShowMexFiles = false;
    private boolean fShowMatFiles = false;
    private boolean fShowMdlFiles = false;
    private boolean fShowFigFiles = false;
    private boolean fShowPFiles = false;
    private boolean fShowRealtimeFiles = false;
    private boolean fShowAllFiles = false;
    private boolean fShowMatlabFiles = false;
    private boolean fShowDirectories = true;
    private EditAction fCurrentEditOperation;
    /**
     * Default widths in pixels, in the slot order name, type, size, modified, description.
     */
    private int fColumnWidths[] = {150,100,75,100,100};
    private int fColumnOrder[] = {0,1,2,3,4};
    private WhosCallback fWhosCallback;
    private String fPathName = "";
    private Matlab fMatlab;
    private FileViewSortDecorator fSorter;
    private TableColumn fFileNameColumn;
    private TableColumn fFileSizeColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;
    /**
     * -1 means no row is being edited.
     */
    private int fCurrentlyEditingRow = -1;

    private class EvalObserver implements CompletionObserver
    {
        public void completed(int id, Object o) {
            setWaitCursorOnEventThread(false);
        }
    }

    private class FevalMacSysOpenObserver implements CompletionObserver
    {
        public void completed(int id, Object o) {
            // feval of unix was asked for two outputs; the first holds the command's exit status
            // as a double, and anything but zero is reported as a failed open.
            double errno = ((double[]) ((Object[]) o) [0])[0];

            if (errno != 0) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }

            setWaitCursorOnEventThread(false);
        }
    }

    private class EvalPCSysOpenObserver implements CompletionObserver
    {
        public void completed(int id, Object o) {
            // An execution status of 1 or 2 counts as a failed winopen. Either way, the wait
            // cursor is cleared afterwards.
            if (Matlab.getExecutionStatus(id) == 2 ||
                Matlab.getExecutionStatus(id) == 1) {
                alertUser(sRes.getString("error.SysOpenFailed"), -1, 0);
            }
            setWaitCursorOnEventThread(false);
        }
    }


    private class AddToPathObserver implements CompletionObserver
    {
        private boolean faddWithSubDirs;

        public AddToPathObserver(boolean faddWithSubDirs){
            this.faddWithSubDirs = faddWithSubDirs;
        }

        public void completed(int id, Object o)
        {
            setWaitCursorOnEventThread(false);
            // The status message is shown only when a frame is attached.
            if (fFrame != null){
                if (faddWithSubDirs) {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                } else {
                    FileBrowser.setStatusBarMessage(sRes.getString("msg.SelectedFoldersAddedToPath"));
                }
            }
        }
    };


    /**
     * Edit the currently selected files
     */
    private void editSelectedFile()
    {
        if (fMatlab == null) { return; }

        String dirName = getCurrentDirectoryName();
        // On platform 1 the root is the localized MyComputer name, which is not a real path. It is
        // cleared so the file name is taken relative to the current directory.
        if (PlatformInfo.getPlatform() == 1 &&
            dirName.equals(sRootDirName)) {
            dirName = "";
        }

        // Make sure the directory ends with a separator.
        // Empty string is accepted as the path to the current dir.
        if (!dirName.endsWith(sSeparator) && !dirName.equals("")) {
            dirName = dirName + sSeparator;
        }

        int[] selectedRows = getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            String fileName = getItemAt(selectedRows[i]);
            String fullFileName = dirName + fileName;
            File file = new File(fullFileName);
            // fileExists alerts the user about missing entries. Directories are skipped without a
            // message.
            if (fileExists(fileName) && file.isFile()) {
                // The path is embedded in a single-quoted MATLAB literal, so its quotes are
                // escaped first.
                fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(fullFileName) + "')");
            }
        }
    }


    private void addCurrentDirectoryToPath(){
         if (fMatlab != null){
             String currDir = getCurrentDirectory();
             // No observer is passed, so the status message is shown without waiting for the path
             // change.
             MatlabPath.prepend(currDir, null);
             Object[] args = { currDir };
             FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.FolderAddedToPath"),
                                                                  args));
         }
    }

    /**
     * Add a folder or folders recursively to the MATLAB path.
     * @param faddWithSubDirs controls whether just the selected
     * directory or the directory and its subdirectories will be added.
     */
    private void addSelectedFoldersToPath(boolean faddWithSubDirs){
        if (fMatlab != null)
        {
            // Becomes 1 once any selected folder passes path validation.
            int everythingAdded = 0;
            int[] selectedRows = getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++)
            {
                String fileName = getItemAt(selectedRows[i]);
                File file = new File(getCurrentDirectoryName(), fileName);
                if (fileExists(fileName) && file.isDirectory())
                {
                    String newDir = file.getAbsolutePath();

                    if (! MatlabPath.isValidPathEntry(newDir)){
                        PathUtils.showInvalidPathEntryDialog(this, CDB_DIALOG_TITLE);
                    } else {
                        everythingAdded = 1;
                        if (faddWithSubDirs) {
                            // Each folder sets the wait cursor, and its AddToPathObserver clears
                            // it when that path change completes.
                            setWaitCursorOnEventThread(true);
                            MatlabPath.prependRecursively(newDir, new AddToPathObserver(true));
                        } else {
                            setWaitCursorOnEventThread(true);
                            MatlabPath.prepend(newDir, new AddToPathObserver(false));
                        }
                    }
                }
            }

            if (fFrame != null)
            {
                if (everythingAdded == 0)
                {
                }
            }
        }
    }

    /**
     * Gets the preferred width of each column.
     */
    public int[] getColumnWidths()
    {
        // Slots 0 to 4 are name, type, size, modified and description, the same mapping that
        // setColumnWidths and fColumnOrder use.
        fColumnWidths[0] = fFileNameColumn.getPreferredWidth();
        fColumnWidths[1] = fFileTypeColumn.getPreferredWidth();
        fColumnWidths[2] = fFileSizeColumn.getPreferredWidth();
        fColumnWidths[3] = fModColumn.getPreferredWidth();
        fColumnWidths[4] = fDescColumn.getPreferredWidth();

        return fColumnWidths;
    }

    private void setColumnWidths() {
        fFileNameColumn.setPreferredWidth(fColumnWidths[0]);
        fFileTypeColumn.setPreferredWidth(fColumnWidths[1]);
        fFileSizeColumn.setPreferredWidth(fColumnWidths[2]);
        fModColumn.setPreferredWidth(fColumnWidths[3]);
        fDescColumn.setPreferredWidth(fColumnWidths[4]);
    }

    /**
     * Columns are placed one at a time in name, type, size, modified, description order.
     * fColumnOrder[k] is the target view index for column k, and a column already in place is not
     * moved.
     */
    private void reorderColumns() {

        TableColumnModel t = fFileTableView.getColumnModel();
        //Move each column to its stored location
        int offset = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
        int index = fColumnOrder[0];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
        index = fColumnOrder[1];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fFileSizeColumn.getIdentifier());
        index = fColumnOrder[2];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
        index = fColumnOrder[3];
        if (offset != index) {
            t.moveColumn(offset, index);
        }

        offset = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
        index = fColumnOrder[4];
        if (offset != index) {
            t.moveColumn(offset, index);
        }
    }

    private void setColumnOrder(int[] columnOrder){
        // The caller's array is stored as is; getColumnOrder hands back this same array.
        fColumnOrder = columnOrder;
    }

    int[] getColumnOrder()
    {
        return fColumnOrder;
    }

    private void createNewMFile() {
        createNewFile(EditAction.NEW);
    }

    private void createNewModel() {
        createNewFile(EditAction.NEW_MODEL);
    }

    private void createNewClass() {
        createNewFile(EditAction.NEW_CLASS);
    }

    private void createNewBlankMFile() {
        createNewFile(EditAction.NEW_BLANKMFILE);
    }

    void createNewDirectory() {
        createNewFile(EditAction.NEW_DIRECTORY);
    }

    private void createNewFile(final EditAction type) {

        // The row is read before editing is stopped and the directory refreshed, so the deferred
        // commit uses the row as it was when this was called.
        final int row = fCurrentlyEditingRow;

        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
            //Remove any editing that might exist and refresh the rows
            refreshDirectory(false, false);
        }

        fCurrentEditOperation = type;

        // Deferred so that it runs on the event thread after events already queued, including any
        // from the refresh above.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The name in the row being edited is excluded from the collision check. Only
                    // the NewFolder search uses this filter; untitled files are checked with none.
                    final String editingName = (isTableEditing() ?
                        (String)fFileTableView.getModel().getValueAt(getSelectedRow(),0) : "");

                    FileFilter filter = new FileFilter() {
                        public boolean accept(File file) {
                            return !file.getName().equals(editingName);
                        }
                    };

                    if (type == EditAction.NEW || type == EditAction.NEW_MODEL || type == EditAction.NEW_CLASS || type == EditAction.NEW_BLANKMFILE)
                    {
                        // Models get the mdl extension; every other new-file kind gets m.
                        String extension = (type == EditAction.NEW_MODEL) ? "mdl" : "m";
                        File newUntitledFileName = FileUtils.getNextUntitledFile(new File(getCurrentDirectory()), extension, new FileFilter[]{});
                        editCommitted(newUntitledFileName.getName(), row);
                    }
                    else
                    {
                        File newNameFile = FileUtils.getNextNamedFile(new File(getCurrentDirectory()), "NewFolder",
                                                                      "", new FileFilter[]{filter});
                        editCommitted(newNameFile.getName(), row);
                    }
                }
            });
    }

    private void displayNoWritePermissionDialog(){
        alertUser(sRes.getString("error.RenameFileAlreadyExists"), -1, 0);
    }

    /**
     * Paints directly without clearing the background first.
     */
    @Override
    public void update(Graphics g)
    {
        this.paint(g);
    }


    // Deletes or recycles all selected files.
    void deleteSelectedFiles(boolean deletePermanently) {
        String dirName = getCurrentDirectoryName();
        int count = 0;
        boolean filesToDelete = true;

        int[] selectedRows = getSelectedRows();

        final int iSelLength = selectedRows.length;
        final File[] files = new File[iSelLength];

        // An empty selection deletes nothing and skips the refresh.
        if (iSelLength > 0) {
            for (int i = 0; i < iSelLength; i++) {
                String currentFileName = getItemAt(selectedRows[i]);
                files[i] = new File(dirName, currentFileName);
            }

            // This view is passed as the recycle bin observer as well as the dialog parent.
            UIFileUtils.deleteOrRecycleFiles(this, CDB_DIALOG_TITLE, files, this,
                                             deletePermanently);

            refreshDirectory(false, true);


        }
    }

    void selectAllFiles() {
        //Remove any editing that might be going on
        if (fFileTableView.isEditing()) fFileTableView.removeEditor();
        final int rowCount = fFileTableView.getRowCount();
        if (rowCount > 0) {
            int colIndex = fFileTableView.convertColumnIndexToView(0);
            // Selects row 0, then extends the selection to the last row, in the view column that
            // shows model column 0.
            fFileTableView.changeSelection(0,colIndex,
                                           false,false);
            fFileTableView.changeSelection(fFileTableView.getRowCount()-1,colIndex,
                                           false,true);
        }
    }

    /**
     * Returns the name of the current directory.
     */
    public String getCurrentDirectoryName()
    {
        return fPathName;
    }

    /**
     * Decides from the display attributes whether a file is shown.
     */
    private boolean shouldAddFile(String fullFileName, boolean isDir)
    {
        // The first matching branch wins. A directory with fShowDirectories off still falls
        // through to the extension checks, and fShowMatlabFiles turns on every MATLAB file type.
        boolean result = false;
        if (isDir && fShowDirectories)
        {
            result = true;
        }
        else if (fShowAllFiles && !isDir)
        {
            result = true;
        }
        else if (MLFileUtils.isMFile(fullFileName) &&
                 (fShowMFiles || fShowMatlabFiles))
        {
            result =  true;
        }
        else if (MLFileUtils.isMatFile(fullFileName) &&
                 (fShowMatFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isMdlFile(fullFileName) &&
                 (fShowMdlFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isFigFile(fullFileName) &&
                 (fShowFigFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isPFile(fullFileName) &&
                 (fShowPFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (MLFileUtils.isRealtimeMatlabFile(fullFileName) &&
                 (fShowRealtimeFiles || fShowMatlabFiles))
        {
            result = true;
        }
        else if (FileUtils.isRealtimeExternalFile(fullFileName) &&
                 (fShowRealtimeFiles && !fShowMatlabFiles))
        {
            result = true;
        }
        else if ((fShowMexFiles || fShowMatlabFiles) && MLFileUtils.isMexFile(fullFileName))
        {
            result = true;
        }
        return result;
    }

    private void sysOpenSelectedFiles(){
        int[] selectedRows = getSelectedRows();
        String directoryName = getCurrentDirectoryName();

        if (selectedRows.length > 0)
        {
            setWaitCursorOnEventThread(true);
            for (int i = 0; i < selectedRows.length; i++)
            {
                String fileName = getItemAt(selectedRows[i]);
                // With an empty directory name the separator goes after the file name instead.
                // Otherwise the directory gets one trailing separator, which later passes then
                // find already present.
                if (directoryName.equals(""))
                {
                    fileName += sSeparator;
                }
                else if(!directoryName.endsWith(sSeparator))
                {
                    directoryName += sSeparator;
                }
                String fullFileName = directoryName + fileName;

                fullFileName = FileUtils.fromJavaPath(fullFileName);

                if (fileExists(fileName) && fMatlab != null)
                {
                    if (PlatformInfo.isMacintosh()) {
                        String[] args = new String[1];
                        // The path goes inside single quotes for the shell, so each embedded quote
                        // becomes '\'' (close, escaped quote, reopen). For example, it's becomes
                        // 'it'\''s'.
                        args[0] = "open '" + fullFileName.replace("'", "'\\''") + "'";

                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver());
                    } else if (PlatformInfo.isWindows()) {
                        String evalString = "winopen('"
                            + StringUtils.quoteSingleQuotes(fullFileName) + "')";
                        fMatlab.eval(evalString, new EvalPCSysOpenObserver());
                        // On Windows the loop stops after the first selected file that exists, so
                        // only that one is passed to winopen.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hook up the open item. This method opens all selected files.
     */
    private void openSelectedFiles()
    {
        int[] selectedRows = getSelectedRows();

        if (fFileTableView.isEditing())
        {
            stopFilenameEditing();
        }
        String dirName = getCurrentDirectoryName();

        if (selectedRows.length > 0)
        {
            boolean cwdChange=false;
            setWaitCursorOnEventThread(true);
            // singleSelect is true only on the first pass. Together with the length check, cd
            // happens only when exactly one row is selected.
            boolean singleSelect=true;
            for (int i = 0; i < selectedRows.length; i++)
            {
                String fileName = getItemAt(selectedRows[i]);
                if (dirName.equals(""))
                {
                    fileName += sSeparator;
                }
                else if(!dirName.endsWith(sSeparator))
                {
                    dirName += sSeparator;
                }
                String fullFileName = dirName + fileName;

                fullFileName = FileUtils.fromJavaPath(fullFileName);

                File file = new File(fullFileName);
                if (fileExists(fileName)) {
                    //Use uiopen to open the selected files
                    if (file.getPath().endsWith(".lnk") && PlatformInfo.isWindows()) {
                        try {
                            file = ShellFolder.getShellFolder(file).getLinkLocation();
                        } catch (FileNotFoundException ex) {
                            //Continue on and let the next if handle the file (it will provide an error message)
                        }
                    }
                    if (file.isFile() && fMatlab != null)
                    {
                        String evalString;
                        if (MLFileUtils.isMatFile(fullFileName))
                        {
                            evalString = "load('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "')";
                        } else {
                            evalString = "uiopen('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "',1)";
                        }

                        // Only the last file's eval gets an EvalObserver to clear the wait cursor.
                        // cwdChange marks that something else will reset it.
                        if (i < selectedRows.length - 1) {
                            fMatlab.evalConsoleOutput(evalString);
                        } else {
                            fMatlab.evalConsoleOutput(evalString, new EvalObserver());
                            cwdChange = true;
                        }
                    }

                    //Use cd if a single directory is selected
                    if (file.isDirectory() && selectedRows.length == 1 && singleSelect &&
                        !FileUtils.isANativeMacPackage(file)) {
                        // File.list returns null when the directory can't be read, so the user is
                        // alerted instead of changing to it.
                        if (file.list() == null) {
                            alertUser(sRes.getString("error.CannotChangetoDirectory"), -1, 0);
                        } else {
                            MatlabPath.setCWD(file.getAbsolutePath());
                        }

                        setWaitCursorOnEventThread(false);
                        cwdChange = true;
                    }
                    // Native Mac packages are directories, but they are opened with the shell's
                    // open command rather than entered with cd.
                    if (FileUtils.isANativeMacPackage(file)) {
                        String[] args = new String[1];
                        args[0] = "open '" + fullFileName.replace("'", "'\\''") + "'";

                        fMatlab.feval("unix", args, 2, new FevalMacSysOpenObserver());
                        cwdChange = true;
                    }
                }

                singleSelect=false;
            }

            // If nothing scheduled a cursor reset, for example when every selected file is
            // missing, reset it here.
            if (!cwdChange)
            {
                setWaitCursorOnEventThread(false);
            }
        }
    }

    private boolean fileExists(String fileName)
    {
        // Resolved against the current directory name. A missing entry is reported with its
        // absolute path and yields false.
        File file = new File(getCurrentDirectoryName(), fileName);
        if (!file.exists())
        {
            Object args[] = { file.getAbsolutePath() };
            alertUser(MessageFormat.format(sRes.getString("error.FileOrFolderDoesNotExist"), args), -1, 0);
            return false;
        }
        return true;
    }


    private boolean isTableEditing() {
      // getEditingRow is -1 when no cell is being edited.
      return (fFileTableView.getEditingRow() != -1);
    }

    /**
     * Moves the current directory up one directory.
     */
    public void goUpDir() {
        //Need to stop table editing first
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
        }
        // MATLAB resolves .. against its own current directory.
        MatlabPath.setCWD("..");
    }

    private void updateCommentBlock() {
        if (fShowCommentBlock)
        {
            int row = getSelectedRow();
            String commentBlock = null;
            // When getCommentBlock returns null, as it does for MAT files, the previous text stays
            // until the whos callback replaces it.
            if (row != -1)
            {
                commentBlock = getCommentBlock(FileUtils.getLocalizedFilename(
                    getCurrentDirectoryName() + sSeparator + getItemAt(row)));
                if (commentBlock != null)
                {
                    fCommentDisplay.setText(commentBlock);
                }
            }
            else
            {
                fCommentDisplay.setText(sRes.getString("msg.SelecttoDisplay"));
            }

            // Scroll to start of the text.

            fCommentDisplay.setCaretPosition(0);
        }
    }

    private String getCommentBlock(String fileName)
    {
        String commentText = null;
        if (fileName == null)
        {
           return null;
        }
        File file = new File(fileName);
        if (!file.exists())
        {
            return null;
        }

        if( file.isDirectory() || MLFileUtils.isMFile(fileName) || MLFileUtils.isMdlFile(fileName) ) {

            int row = getRowContainingFileName(file.getName());
            // Column 5 of the sorter holds the description text shown for directories, M files and
            // MDL files.
            commentText = (String)fSorter.getValueAt(row, 5);

        } else if (MLFileUtils.isMatFile(fileName)) {
            // The variable list is shown asynchronously by the whos callback
            if (fMatlab != null)
            {
                // The result arrives later through fWhosCallback, so no text is returned here.
                String eval = "whos('-file','"+ StringUtils.quoteSingleQuotes(fileName)+"')";
                fMatlab.eval(eval, fWhosCallback);
            }
        }
        else
        {
            commentText = sRes.getString("msg.SelecttoDisplay");
        }
        return commentText;
    }


    void enableCommands() {
        // enableCommandsContinued always runs on the event dispatch thread, whichever thread calls
        // this.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    enableCommandsContinued();

                }
            });
    }

} // public class FileView
