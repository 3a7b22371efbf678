package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table view of one folder's contents. It handles rename, creation of M-files, models and folders,
 * deletion and MATLAB path actions.
 */
public class FileView extends MJPanel implements FileViewInterface, SccFileProvider, ClipboardOwner 
{
    ////////////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    ////////////////////////////////////////////////////////////////////////
   
    private static String sSeparator = System.getProperty("file.separator");
    /**
     * Static, so the table model is shared by every FileView.
     */
    private static FileViewTableModel sFileTableModel;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    /**
     * On platform 1 the root is shown with a localised label, and elsewhere with the file
     * separator.
     */
    private static final String sRootDirName = PlatformInfo.getPlatform() == 1 ? sRes.getString("MyComputer")
            : sSeparator;
    private FileListTable fFileTableView;
    private MJFrame fFrame = null;
    private boolean fDoNotRefresh                       = false;
    private boolean fChangeAll                          = false;
    private boolean fCancelDelete                       = false;
    boolean         fAlerting                           = false;
    private int[] fColumnWidths                         = {150, 100, 100, 100};
    private int[] fColumnOrder                          = {0,1,2,3};

    String        fCurrentFilename;
    private String fRenameString;
    private Matlab fMatlab;
    private TableColumn fFileNameColumn;
    private TableColumn fFileTypeColumn;
    private TableColumn fModColumn;
    private TableColumn fDescColumn;

    private static SccFileListener sFileListener             = null;



    ////////////////////////////////////////////////////////////////////////
    // INNER CLASS DEFINITIONS
    ////////////////////////////////////////////////////////////////////////
    // Moves files to the Windows Recycle Bin; meant to run on its own
    // thread so the caller is not blocked.
    static class WindowsRecycleBin implements Runnable 
    {
        Component fComponent = null;
        private int fhWnd = 0;
        private String fFiles = null;

        private WindowsRecycleBin(Component component, String files)
        {
            fComponent = component;
            // The window handle is read here, on the caller's thread, before the worker thread
            // starts. If it is 0, nothing is recycled, but the refresh and the deletion checks
            // still run.
            fhWnd = NativeJava.hWndFromComponent(component);
            fFiles = files;
        }

        public void run()
        {
            if (0 != fhWnd) {
                NativeJava.recycleFile(fhWnd, fFiles);
            }
            // run() executes off the event thread, so the refresh is posted to the queue rather
            // than called directly. fComponent must be a FileView for this cast, and
            // deleteSelectedFiles always passes this.
            QueueEvent.postQueueEvent(new QueueEvent()
                {
                    public void dispatchEvent()
                    {
                        ((FileView)fComponent).refreshDirectory(true, false);
                    }
                });

            // Send a fileDeleted event for every file that no longer exists.
            StringTokenizer tokens = new StringTokenizer(fFiles, "\0");
            while(tokens.hasMoreTokens()) {
                String f = tokens.nextToken();
                if( !(new File(f).exists()) && (sFileListener != null)) {
                    sFileListener.fileDeleted(
                        new FileEvent(this, 6, f));
                }
            }
        }
    }

    private class AddToPathObserver implements CompletionObserver
    {
        private boolean faddWithSubDirs;

        public AddToPathObserver(boolean addWithSubDirs)
        {
            faddWithSubDirs = addWithSubDirs;
        }

        public void completed(int i, Object o)
        {
            setWaitCursorOnEventThread(false);
            // The status message is set only when fFrame has been set.
            if (fFrame!= null) {
                if(faddWithSubDirs)
                    FileBrowser.setStatusBarMessage(
                        sRes.getString("msg.SelectedFoldersAndSubfoldersAddedToPath"));
                else
                    FileBrowser.setStatusBarMessage(
                        sRes.getString("msg.SelectedFoldersAddedToPath"));
            }   
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // RENAME
    //
    /////////////////////////////////////////////////////////////////////////

    private class RenameOnEventThread implements Runnable
        {
            private String fName;
            private int fRow;
            RenameOnEventThread(String name, int row)
            {
                fName = name;
                fRow = row;
            }
            
            public void run() 
            {
                fFileTableView.startRenameEditing(fRow, 0, fName);
                // The editor text is set again after editing starts, so the editor shows exactly
                // fName.
                fFileTableView.fEditor.settheText(fName);
                selectRowsAndScrollOnEventThread(fRow, fRow);
            }
	}
    
    final void doRename(String name, int row)
    {
        if (fileExists(name)) {
            // Runs on the event thread, and only for a name that fileExists accepts.
            SwingUtilities.invokeLater(new RenameOnEventThread(name, row));
        }
    } 
    ////////////////////////////////////////////////////////////////////////
    // METHOD DEFINITIONS
    ////////////////////////////////////////////////////////////////////////

    // closes the model of the given file if it is a model file
    private void closeModelSystem(String str)
    {
	// The model name is everything before the first ".mdl". Single quotes are escaped before the
	// name is placed in the MATLAB command.
	int index = str.indexOf(".mdl");
	
	if(index!=-1){
	    String name = str.substring(0,index);
	    fMatlab.evalNoOutput("close_system('"+StringUtils.quoteSingleQuotes(name)+"');");
	}
    }

    private void handleExistingFile(File fromFile, File toFile)
    {
        // An existing folder at the target is reported and left in place. An existing file is
        // deleted only after the user picks option 0 in the overwrite dialog, which shows both
        // files' dates.
        if(toFile.exists()) {
            if(toFile.isDirectory()) {
                Object[] size = new Object[] {toFile.getPath()};
                alertUser(MessageFormat.format(sRes.getString("error.DirectoryExists"), size),
                      -1, 0);
            } else {
                // Warn the user about over-writing regular files
                Object[] arguments = 
                        new Object[] {toFile.getName(), 
                                      sFileTableModel.getDateAndTimeOfFile(toFile),
                                      sFileTableModel.getDateAndTimeOfFile(fromFile)};
                if(alertUser(MessageFormat.format(sRes.getString("error.ConfirmOverwrite"), arguments),
                             0, 
                             3) == 0) {
                    if (!toFile.delete()) {
                        Object[] size = new Object[] {toFile.getPath()};
                        alertUser(MessageFormat.format(sRes.getString("error.CannotOverwriteDir"), size),
                              -1,
                              0);
                    } else if (sFileListener != null) {
                        // Listeners hear of the removed target so that any state tied to it is
                        // dropped.
                        sFileListener.fileDeleted(
                            new FileEvent(this, 6, toFile.getAbsolutePath()));
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // EDIT FILE ACTIONS
    //////////////////////////////////////////////////////////////////////////

    // runs the selected MATLAB file
    void runSelectedMFile() 
    {
        String filename = getSelectedItem();

        if (fileExists(filename) && fMatlab != null && FileUtils.isMatlabRunnableFile(filename))
        {
            // The scan stops before index 0, so a dot at the start of the name is never treated as
            // the start of an extension.
            for (int i = filename.length() - 1; i > 0; i--) {
                if (filename.charAt(i) == '.') {
                    MLExecuteServices.consoleEval(filename.substring(0, i));
                }
            }
        }
    }

    // imports the first selected file
    private void loadSelectedFile() 
    {
        if(fMatlab == null){
	    return;
        }
        String prefix = getCurrentDirectoryName();
        
        // fix up components for root
        if ((PlatformInfo.getPlatform() == 1) && prefix.equals(sRootDirName))
            prefix = "";

        if (!prefix.endsWith(sSeparator) && !prefix.equals(""))
            prefix += sSeparator;
        
        int[] indices = getSelectedRows();
        // At least one row must be selected. Only the first selected file is imported.
        String filename = getItemAt(indices[0]);
        prefix += filename;
        File file = new File(prefix);

        if (!fileExists(filename) || !file.isFile()) {
            return;
        }
        
        String cmd = "uiimport('" + StringUtils.quoteSingleQuotes(prefix) + "')";
        fMatlab.evalConsoleOutput(cmd);
    }


    // gets the selected items from fFileTableView
    int[] getSelectedRows()
    {
        if (fFileTableView.getRowCount() == 0)
            return new int[0];
        
        return fFileTableView.getSelectedRows();
    }

    // helper to return the row for a mouse event point
    int getRowForPoint(Point pt)
    {
        return fFileTableView.rowAtPoint(pt);
    }
    
    boolean isPointInFilenameColumn(Point pt)
    {
        // fColumnOrder[0] holds the view index of the file-name column.
        return (fColumnOrder[0] == fFileTableView.columnAtPoint(pt));
    }

    private int getSelectedRow()
    {
        int row = fFileTableView.getSelectedRow();
        // Returns -1 when the selected view row lies past the end of the model, for example while
        // rows are being reloaded.
        return row < sFileTableModel.getRowCount() ? row : -1;
    }
    
    private boolean editCommitted(String text)
    {
        fRenameString = text;
        boolean retValue = true;
        String directoryName = getCurrentDirectoryName();
        File file = new File(directoryName, text);
        String prefix = directoryName + sSeparator + file.getName();
        String fileName = null;// this is used for creating a file
        
        // no edit just go back to normal state
        if (fCurrentEditOperation == 13 && fCurrentFilename.equals(text)) {
            TableCellEditor editor = fFileTableView.getCellEditor();
            if (editor != null) {
                editor.cancelCellEditing();
                fEditCommitted = false;
            }
            return false;
        }
        
        // if the file exists already, tell the user that it can't be renamed
        boolean canonical = false;
        try {
            // exists() alone does not block the name. If the name resolves to a different
            // canonical path, such as a case-only change on a case-insensitive file system or a
            // path through a link, it goes on to the rename branch. If canonicalisation throws,
            // canonical stays false.
            canonical = (file.getCanonicalPath().equals(file.getAbsolutePath()));
        } catch (Exception e) {e.printStackTrace();}

        if (file.exists() && canonical) {
            retValue = false;            
            alertUserAndRename(sRes.getString("error.FileAlreadyExists"), 
                  -1, 0);
       
        } else if (fCurrentEditOperation != 18 && 
                   fCurrentEditOperation != 17) {
            
            if (fCurrentEditOperation == 13) {
                // Special case for UNIX: refuse to rename onto an existing file.
                if (PlatformInfo.isUnix() && file.exists()) {
                    alertUserAndRename(sRes.getString("error.FileAlreadyExists"), 
                          -1, 0);
                } else {
                    File oldFile = new File(directoryName, fCurrentFilename);
                    retValue = oldFile.renameTo(file);
                    if(!retValue) {
                        if (file.exists()) {
                            alertUserAndRename(sRes.getString("error.FileAlreadyExists"), 
                                                  -1, 0);
                        } else {
                            displayNoWritePermissionDialog();
                        }
                        refreshDirectory(true, false);
                    } else if(sFileListener != null) {
                        sFileListener.fileRenamed(
                            new FileEvent(this, 3,
                                          oldFile.getAbsolutePath(),
                                          true, file.getAbsolutePath()));
                    }
                }
            } else if (fCurrentEditOperation == 15) {
                retValue = file.mkdir();
                if (!retValue) {
                    if (file.exists()) {
                        Object[] size = new Object[] {file.getName()};
                        alertUser(MessageFormat.format(sRes.getString("error.DirectoryExists"), size),
                                  -1, 0);
                        // remove the directory we just added
                        sFileTableModel.removeRow(sFileTableModel.getRowCount() - 1);
                    } else {
                        displayNoWritePermissionDialog();
                    }
                } else {// select the row
                    addFilesToView(directoryName, new String[]{text}, false);
                    int row = getRowContainingFileName(text);
                    doRename(text,row);
                    selectRowsAndScrollOnEventThread(row,row);
                }
            }
        } else {
            // create a new M-file or model
            String extraMsg = "";
            BufferedWriter writer = null;
            try {
                // FileWriter creates or truncates the file for models as well. For an M-file the
                // writer adds a function stub before closing.
                writer = new BufferedWriter(new FileWriter(prefix));
                if (writer != null) {
                    if (FileUtils.isMFile(prefix)) {
                        // Drops the two-character ".m" suffix to get the function name, so
                        // "Untitled1.m" gives "Untitled1".
                        String funName = text.substring(0, text.length() - 2);
                        writer.write("function [ output_args ] = " + funName + "( input_args )\n");
                        String topic = funName.toUpperCase() + " " + sRes.getString("newm.SummaryHere");
                        writer.write("%" + topic + "\n");
                        writer.write("%  "+ sRes.getString("newm.DetailsHere") + "\n");
                        fileName = funName + ".m";
                    }
                    writer.close();
                    if (FileUtils.isMdlFile(prefix)) {
                        String fileNameWithMdl = file.getName();
                        // Drops the four-character ".mdl" suffix, so "Untitled1.mdl" gives the
                        // model name "Untitled1".
                        String modelName = fileNameWithMdl.substring(0, fileNameWithMdl.length() - 4);
                        // Set before save_system runs, so the file event that save_system triggers
                        // does not refresh the table while the new row is being set up.
                        fDoNotRefresh = true;
                        String cmd = "save_system(new_system('" + StringUtils.quoteSingleQuotes(modelName) + "'))";
                        fMatlab.evalConsoleOutput(cmd);
                        fileName = modelName + ".mdl";
                    }                            
                }
                addFilesToView(directoryName, new String[]{fileName}, false);
                // do rename
                doRename(fileName,getRowContainingFileName(fileName));
                
            } catch (IOException ioe) {
                displayNoWritePermissionDialog();
            }
        }
        return retValue;
    }

    // opens the selected files in the editor
    private void editSelectedFile() 
    {
        if(fMatlab == null){
            return;
        }
        
        String prefix = getCurrentDirectoryName();
        // fix up components for root
        if ((PlatformInfo.getPlatform() == 1) && prefix.equals(sRootDirName))
            prefix = "";

        if (!prefix.endsWith(sSeparator) && !prefix.equals(""))
            prefix += sSeparator;
        
        int[] indices = getSelectedRows();
        
        for (int i = 0; i < indices.length; i++) {
            String filename = getItemAt(indices[i]);
            
            String fileName = prefix + filename;
            File f = new File(fileName);
            
            if (!fileExists(filename) || !f.isFile()) {
                continue;
            }

	    fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(fileName) + "')");
        }    
    }

    // add to path actions
    private void addCurrentDirectoryToPath()
    {
	if(fMatlab == null){
	    return;
	}
	String path = getCurrentDirectory();

        // A null observer gives no completion callback, so the status message is shown straight
        // away.
        MatlabPath.prepend(path, null);

        Object[] args = {path};
        FileBrowser.setStatusBarMessage(MessageFormat.format(sRes.getString("msg.FolderAddedToPath"), args));
    }
    
    private void addSelectedFoldersToPath(boolean addWithSubDirs)
    {
	if(fMatlab == null){
	    return;
	}
        int[] indices = getSelectedRows();
        boolean isDir = false;

        for (int i = 0; i < indices.length; i++) 
        {
            String filename = getItemAt(indices[i]);
            File f = new File(getCurrentDirectoryName(), filename);
                        
                
            if (fileExists(filename) && f.isDirectory()) {
                String path = f.getAbsolutePath();
                isDir = true;
                if(addWithSubDirs){
                    // Each selected folder starts its own asynchronous path update. Its
                    // AddToPathObserver turns the wait cursor off when that update completes.
                    setWaitCursorOnEventThread(true);
                    MatlabPath.prependRecursively(path, new AddToPathObserver(true));
                } else {
                    setWaitCursorOnEventThread(true);
                    MatlabPath.prepend(path, new AddToPathObserver(false));
                }
            }                
        }

        if (fFrame != null && !isDir) {
            return;
        }
    }
    
    //
    // stores and returns the current column widths
    //
    public int[] getColumnWidths()
    {
        fColumnWidths[0] = fFileNameColumn.getWidth();
        fColumnWidths[1] = fFileTypeColumn.getWidth();
        fColumnWidths[2] = fModColumn.getWidth();
        fColumnWidths[3] = fDescColumn.getWidth();
        // Returns the internal array in the order name, type, modified, description. Callers share
        // it with this view.
        return fColumnWidths;
    }
    
    private void setColumnWidths()
    {
        fFileNameColumn.setPreferredWidth(fColumnWidths[0]);
        fFileTypeColumn.setPreferredWidth(fColumnWidths[1]);
        fModColumn.setPreferredWidth(fColumnWidths[2]);
        fDescColumn.setPreferredWidth(fColumnWidths[3]);
    }
    
    private void reorderColumns()
    {
        TableColumnModel model = fFileTableView.getColumnModel();
        
        // Each column's view index is looked up again, because the previous move may have shifted
        // it.
        int fileNameColumn = fFileTableView.getColumnModel().getColumnIndex(fFileNameColumn.getIdentifier());
        if (fileNameColumn != fColumnOrder[0])
            model.moveColumn(fileNameColumn, fColumnOrder[0]);
        
        int fileTypeColumn = fFileTableView.getColumnModel().getColumnIndex(fFileTypeColumn.getIdentifier());
        if (fileTypeColumn != fColumnOrder[1])
            model.moveColumn(fileTypeColumn, fColumnOrder[1]);
        
        int modColumn = fFileTableView.getColumnModel().getColumnIndex(fModColumn.getIdentifier());
        if (modColumn != fColumnOrder[2])
            model.moveColumn(modColumn, fColumnOrder[2]);
        
        int descColumn = fFileTableView.getColumnModel().getColumnIndex(fDescColumn.getIdentifier());
        
        if (descColumn != fColumnOrder[3])
            model.moveColumn(descColumn, fColumnOrder[3]);
    }
    
    private void setColumnOrder(int[] newColOrder)
    {
        // Stores the caller's array itself, so later changes to that array change the order used
        // here.
        fColumnOrder = newColOrder;
    }
    
    int[] getColumnOrder()
    {
        return fColumnOrder;
    }
    
    ////////////////////////// CREATION OF NEW M/FILES AND DIRECTORIES //////////////////
 
    private void createNewMFile()
    {
       createNewFile(18);
    }

    private void createNewModel()
    {
       createNewFile(17);
    }
    void createNewDirectory()
    {
        createNewFile(15);
    }
    private boolean fEditCommitted = false;
    private int fCurrentEditOperation;
    
    private void createNewFile(int operation)
    {
        fEditCommitted = true;
        if (fFileTableView.isEditing()) {
            stopFilenameEditing();
            refreshDirectory(false, false);
        }
        
        Object[] size = null;
        String defaultFilename = null;

        int counter = 1;
        if (operation == 18) {
            defaultFilename = "Untitled"+counter+".m";
            while (new File(getCurrentDirectory(), defaultFilename).exists()) {
                defaultFilename = "Untitled"+(counter++)+".m";
            }
        } else if (operation == 17) {
            defaultFilename = "Untitled"+counter+".mdl";
            while (new File(getCurrentDirectory(), defaultFilename).exists()) {
                defaultFilename = "Untitled"+(counter++)+".mdl";
            }
        } else {
            defaultFilename = "NewFolder"+counter;
            String previouslySelectedFilename = "";
            // If the table is editing, take the value being edited so the
            // new folder name does not clash with it.
            if (isTableEditing()) {
                previouslySelectedFilename = (String)fFileTableView.getModel().getValueAt(getSelectedRow(),0);
            }
            // A new folder name must also differ from the name currently in the editor, because
            // that name may not exist on disk yet.
            while (new File(getCurrentDirectory(), defaultFilename).exists() || defaultFilename.equals(previouslySelectedFilename)) {
                defaultFilename = "NewFolder"+(counter++);
            }
        }
        fCurrentEditOperation = operation;

	final String theFilename = defaultFilename;
        // Deferred so that the stopped edit and the refresh above are handled before the new entry
        // is committed and renamed.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                editCommitted(theFilename);
            }
        });
    }
    
    private void displayNoWritePermissionDialog()
    {
        alertUser(sRes.getString("error.NoWritePermission"), -1, 0);
    }

    public void update(Graphics g)
    {
        // Paints without the default background clear that update() would otherwise do first.
        paint(g);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    // Delete File
    //
    /////////////////////////////////////////////////////////////////////////
    void deleteSelectedFiles(boolean isShiftKeyDown) 
    {
        setWaitCursorOnEventThread(true);
        // 0 = yes, 100 = yes to all, 1 = no, 2 = cancel
        int dialogResult = 1;
        String currentDirectoryName = getCurrentDirectoryName();
        boolean deleted = false;
        
        int[] indices = getSelectedRows();
        int numOfFiles = indices.length;
        
        if ((PlatformInfo.isWindows()) && !isShiftKeyDown) {
            StringBuffer filesToBeDeleted = new StringBuffer();
            int i = 0;
            for (i = 0; i < numOfFiles; i++) {
                int row = indices[i];
                filesToBeDeleted.append(currentDirectoryName);
                filesToBeDeleted.append(sSeparator);
                filesToBeDeleted.append(getItemAt(row));
                filesToBeDeleted.append("\0");
                
                // Models are closed before the files are handed to the recycle thread.
                if(getItemAt(row).indexOf(".mdl")!=-1){
                    closeModelSystem(getItemAt(row));
                }
            }
            
            // A second terminator ends the list, so each path ends in "\0" and the whole list ends
            // in "\0\0", for example "C:\d\a.m\0C:\d\b.mdl\0\0". The recycle thread splits it on
            // "\0" again.
            filesToBeDeleted.append("\0");
            WindowsRecycleBin action = new WindowsRecycleBin(this, filesToBeDeleted.toString());
            Thread thread = new Thread(action);
            thread.start();
            // The Windows path returns here, so it skips the fChangeAll/fCancelDelete reset and
            // the refresh below. The recycle thread posts its own refresh once it has finished.
            return;
        } else if (numOfFiles > 0) {
            boolean popUp = true;
            for (int i = 0; i < numOfFiles; i++) {
                if (fCancelDelete == true) {
                    break;
                }
                int row = indices[i];
                String filename = getItemAt(row);
                File file = new File(currentDirectoryName, filename);
                if (file.exists()) {
                    deleted = false;
                    if (popUp) {
                        // fAlerting stays true only while the confirmation dialog is showing.
                        fAlerting = true;
                        Frame frame = getFrame();
                        Object[] size = new Object[] {file.getPath()};
                        String message = MessageFormat.format(sRes.getString("dialog.Delete"), size);
                        String[] options = { sRes.getString("dialog.Yes"), 
                                             sRes.getString("dialog.YesToAll"),
                                             sRes.getString("dialog.No"), 
                                             sRes.getString("dialog.Cancel") };
                        int choice = MJOptionPane.showOptionDialog(frame, 
                                          message, 
                                          sRes.getString("CurrentDirectory"),
                                          1, 
                                          3, 
                                          null, 
                                          options, 
                                          sRes.getString("dialog.Yes"));
                        // Maps the chosen option index to a dialog result: Yes to 0, Yes to All to
                        // 100, No to 1. Any other value, including a closed dialog, becomes Cancel
                        // (2).
                        if (choice == 0) {
                            dialogResult = 0;
                        } else if (choice == 1) {
                            dialogResult = 100;
                        } else if (choice == 2) {
                            dialogResult = 1;
                        } else {
                            dialogResult = 2;
                        }
                        fAlerting = false;
                    }
                    
                    // Deletes when "Yes to All" has turned off the prompt, or when the answer was
                    // not "No", and never after "Cancel". dialogResult carries the last answer
                    // forward to later files.
                    if ((!popUp || dialogResult != 1) && dialogResult != 2) {
                        if (file.canWrite()) {
                            deleted = file.delete();
                        } else {
                            deleted = false;
                        }
                        // A plain delete fails for non-empty folders and read-only files. Writable
                        // folders are then deleted recursively, and everything else goes through
                        // the read-only path.
                        if (!deleted) {
                            if (file.isDirectory() && file.canWrite()) {
                                deleted = deleteDirectory(file);
                            }else {
                                deleted = deleteReadOnlyFile(file);
                            }
                        }
                    }
                    
                    if (deleted) {
                        // A deleted model is closed by name so that it does not stay loaded after
                        // its file is gone.
                        if(filename.indexOf(".mdl")!=-1){
                            closeModelSystem(filename);
                        }
                        if(sFileListener != null)
                            sFileListener.fileDeleted(
                                new FileEvent(this, 6, file.getAbsolutePath()));
                    }
                }
                
                // Cancel takes effect at the top of the next iteration through fCancelDelete,
                // which is reset once the loop ends.
                if (dialogResult == 100)
                    popUp = false;
                else if (dialogResult == 2 ||
                         dialogResult == -1)
                    fCancelDelete = true;
                
                setWaitCursorOnEventThread(false);
            }
        }
        fChangeAll = false;
        fCancelDelete = false;
        refreshDirectory(false, true);
    }
   }
