package com.mathworks.mde.filebrowser;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.mlservices.scc.SccFileListener;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.services.FileEvent;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class FileView extends MJPanel implements FileViewInterface,
		SccFileProvider, ClipboardOwner, UIFileUtils.RecycleBinObserver
{
	// used to keep track of what edit operation (named after the MenuItem that
	// triggers the op)
	// is being used on the table editor, so that we know what to do when
	// editing is
	// completed.
	enum EditAction {
		RENAME, NEW_DIRECTORY, NEW_MODEL, NEW, NEW_CLASS, NEW_BLANKMFILE
	};

	private static String sSeparator = System.getProperty("file.separator");

	private static FileView sFileView = null;

	private static FileViewTableModel sFileTableModel;

	static ResourceBundle sRes = ResourceBundle
			.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
	private static final String sRootDirName = PlatformInfo.getPlatform() == 1 ? sRes
			.getString("MyComputer")
			: sSeparator;

	// Dialog title for File Listener dialogs
	private final static String CDB_DIALOG_TITLE = ResourceBundle.getBundle(
			"com.mathworks.mde.desk.resources.RES_Desktop").getString(
                    "title.CurrentDirectory");

	private FileListTable fFileTableView;
	private EditAction fCurrentEditOperation;

	/**
	 * Entry 0 is the view column holding the file name. Rename editing and hit tests use it.
	 */
	private int[] fColumnOrder = { 0, 1, 2, 3, 4 };

	private String fCurrentFilename;

	private String fRenameString;

	private Matlab fMatlab;

	private LoadNewDirectoryThread fLoadNewDirThread;
	private FileViewSortDecorator fSorter;

	private boolean fIsNewFileRename = false;
	private boolean fIsNewClassRename = false;

	private MJAbstractAction fPasteAction;
	private MJAbstractAction fPasteFromKeys;

	private static SccFileListener sFileListener = null;
	private boolean fIsClipboardOwner = false;
	/**
	 * When false, a paste always goes into the current directory, whatever is selected or dropped
	 * on.
	 */
	private boolean fPastingIntoDir = true;

	/**
	 * -1 means no drop-target row, and the paste falls back to the selection or the current
	 * directory.
	 */
	private int fDropFolderRow = -1;

	/**
	 * Puts the given files on the system clipboard, both as a file list and
	 * as a comma separated list of their names.
	 */
	private Transferable addFilesToClipboard(File[] fileList) {
		// Builds the text form of the clipboard, e.g. files a.m and b.m give "a.m, b.m".
		StringBuffer strForClipboard = new StringBuffer();
		for (int a = 0; a < fileList.length; a++) {
			if (a == 0) {
				strForClipboard.append(fileList[a].getName());
			} else {
				strForClipboard.append(", ").append(fileList[a].getName());
			}
		}
		StringSelection forClipboard = new StringSelection(strForClipboard
				.toString());

		Transferable fileListXfer = MJDataFlavor
				.encodeJavaFileListFlavor(fileList);
		Transferable tempTrans = MJTransferable
				.getCombinedTransferable(new Transferable[] { fileListXfer,
						forClipboard });
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					tempTrans, this);
		} catch (IllegalStateException isex) {
			MJOptionPane.showMessageDialog(null, MJUtilities
					.intlString("error.ClipboardUnavailable"), MJUtilities
					.intlString("error.ClipboardErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
		}
		fIsClipboardOwner = true;
		return tempTrans;
	}

	/**
	 * Lose clipboard ownership
	 */
	public void lostOwnership(Clipboard clip, Transferable trans) {
		fIsClipboardOwner = false;
	}

	private File[] getFilesFromClipboard() {
		try {
			Transferable trans = Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(this);
			// Only a file list is accepted. Plain text on the clipboard makes the paste a no-op.
			if (!trans.isDataFlavorSupported(MJDataFlavor.javaFileListFlavor)) {
				return null;
			}
			return MJDataFlavor.decodeJavaFileListFlavor(trans);
		} catch (IllegalStateException isex) {
			MJOptionPane.showMessageDialog(null, MJUtilities
					.intlString("error.ClipboardUnavailable"), MJUtilities
					.intlString("error.ClipboardErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		} catch (Exception ex) {
			// Any other decoding failure also means there is nothing to paste.
			return null;
		}
	}

	/**
	 * Pastes the files on the clipboard into the current directory, or into
	 * the selected or drop target folder. A paste type of 1 copies the files,
	 * any other type moves them.
	 */
	private void pasteFromClipboard(int thePasteType) {
		int beforePasteRowCount = fFileTableView.getRowCount();
		String dir = getCurrentDirectoryName();

		// The drop-target row wins over the selection. A single selected item is used as the
		// target only if it is a directory. Otherwise the paste goes into the current directory.
		if ((getSelectedRows().length == 1 || fDropFolderRow != -1)
				&& fPastingIntoDir) {
			if (fDropFolderRow != -1) {
				dir = FileUtils.fromJavaPath(getCurrentDirectoryName() + "/"
						+ getItemAt(fDropFolderRow));
			} else {
				String folderName = getSelectedItem();
				String temp = FileUtils.fromJavaPath(getCurrentDirectoryName()
						+ "/" + folderName);
				if (new File(temp).isDirectory()) {
					dir = temp;
				}
			}
		}

		File[] files = getFilesFromClipboard();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File oldFile = files[i];
			if (!oldFile.exists()) {
				alertUser(sRes.getString("error.SrcFileDoesNotExist"), -1,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			File newFile = new File(dir, oldFile.getName());

			if (thePasteType == 1) {
				if (newFile.exists()) {
					// The source and target are the same file when pasting into the folder the
					// file came from. Instead of asking to overwrite, a fresh copy name is chosen.
					if (oldFile.equals(newFile)) {
						int copyNumber = 1;
						File copyName = newFile;
						// Picks the first free name in the target folder: copyNumber 1 gives
						// "Copy_of_x.m", 2 gives "Copy_2_of_x.m", and so on. The base is always
						// the original name, so names never nest into "Copy_of_Copy_of_x.m".
						while (copyName.exists()) {
							String copyNumberStr = "";
							if (copyNumber > 1) {
								copyNumberStr = "_" + copyNumber;
							}
							Object[] messageArgs = { copyNumberStr,
									newFile.getName() };
							copyName = new File(dir, MessageFormat.format(
									"Copy{0}_of_{1}", messageArgs));
							copyNumber++;
						}
						newFile = copyName;
					} else {
						// Deletes the target only if the user agrees. If the user declines, the
						// target still exists and the copy below is skipped.
						handleExistingFile(oldFile, newFile);
					}
				}

				if (!newFile.exists()) {
					try {
						if (oldFile.isDirectory()) {
							// a directory cannot be pasted into one of its
							// own subdirectories
							if (newFile.getAbsolutePath().startsWith(
									oldFile.getAbsolutePath())
									&& !newFile.getAbsolutePath().equals(
											oldFile.getAbsolutePath())) {
								Object[] messageArgs = {};
								alertUser(MessageFormat.format(sRes
										.getString("error.TargetStartsWithSource"),
										messageArgs), -1,
										JOptionPane.ERROR_MESSAGE);
								return;
							}
							FileUtils.copyDir(oldFile, newFile);
						} else {
							FileInputStream fis = new FileInputStream(oldFile);
							FileUtils.copyStreamToFile(fis, newFile);
							fis.close();
							// Gives the copy the source's modification time instead of the time of
							// the copy.
							newFile.setLastModified(oldFile.lastModified());
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}

					if (!newFile.exists()) {
						Object[] messageArgs = {};
						alertUser(MessageFormat.format(sRes
								.getString("error.NoWritePermission"),
								messageArgs), -1, JOptionPane.ERROR_MESSAGE);
					}
				}
			} else {
				if (!oldFile.exists()) {
					Object[] args = { oldFile.getPath() };
					alertUser(MessageFormat.format(sRes
							.getString("error.SrcFileDoesNotExist"), args), -1,
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (newFile.exists()) {
					if (newFile.isDirectory()) {
						Object[] args = { oldFile.getPath() };
						alertUser(MessageFormat.format(sRes
								.getString("error.DirectoryExists"), args), -1,
								JOptionPane.ERROR_MESSAGE);
					} else if (!oldFile.equals(newFile)) {
						handleExistingFile(oldFile, newFile);
					}
				}

				if (!newFile.exists()) {
					if (newFile.getAbsolutePath().startsWith(
							oldFile.getAbsolutePath())
							&& !newFile.getAbsolutePath().equals(
									oldFile.getAbsolutePath())) {
						Object[] messageArgs = {};
						alertUser(MessageFormat.format(sRes
								.getString("error.TargetStartsWithSource"),
								messageArgs), -1, JOptionPane.ERROR_MESSAGE);
						return;
					}
					try {
						if (oldFile.isDirectory()) {
							FileUtils.copyDir(oldFile, newFile);
							// A directory is moved by copying it whole and then deleting the
							// source through the recycle-bin helper.
							UIFileUtils.deleteDirectory(oldFile, this, this,
									CDB_DIALOG_TITLE);
						} else {
							FileInputStream fis = new FileInputStream(oldFile);
							FileUtils.copyStreamToFile(fis, newFile);
							fis.close();
							newFile.setLastModified(oldFile.lastModified());
							oldFile.delete();
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				}
				if (!newFile.exists()) {
					Object[] messageArgs = {};
					alertUser(MessageFormat.format(sRes
							.getString("error.NoWritePermission"), messageArgs),
							-1, JOptionPane.ERROR_MESSAGE);
				}
				// Any source left in place after a move is reported, including when the move was
				// skipped because the target was kept.
				if (oldFile.exists()) {
					alertUser(MessageFormat.format(sRes
							.getString("error.CannotDelete"), oldFile.getPath()),
							-1, JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		// disable paste button if it's a cut/paste operation
		if (thePasteType == 2) {
			fPasteAction.setEnabled(false);
			fPasteFromKeys.setEnabled(false);
		}

		// don't do this if the current load thread is busy
		if (fLoadNewDirThread == null || !fLoadNewDirThread.isAlive()) {
			refreshDirectory(false, false);
		}

		int afterPasteRowCount = fSorter.getRowCount();

		if (afterPasteRowCount == 10 || afterPasteRowCount == 20
				|| afterPasteRowCount == 30 || afterPasteRowCount == 40
				|| afterPasteRowCount == 50) {
			fireTableRowsInserted(afterPasteRowCount - 1,
					afterPasteRowCount - 1);
		}

		// Selects only the rows added by the paste, and only when they went into the displayed
		// directory. For example, 5 rows before and 7 after selects rows 5 to 6.
		if (dir.equals(getCurrentDirectoryName())
				&& beforePasteRowCount != afterPasteRowCount) {
			selectRowsAndScrollOnEventThread(beforePasteRowCount,
					afterPasteRowCount - 1);
		}
	}

	/**
	 * Common comment writer, used for any empty new files Settings comments at
	 * the top of new files
	 */
	private boolean setNewComment(String theNewFileName) {
		boolean fileCreated = true;
		String path = getCurrentDirectoryName() + sSeparator + theNewFileName;
		try {
			// FileWriter creates or truncates the file. A name that is not an M-file is left as an
			// empty file.
			BufferedWriter bw = new BufferedWriter(new FileWriter(path));

			if (MLFileUtils.isMFile(path)) {
				// Drops the two-character ".m" extension, so "foo.m" gives the function name
				// "foo".
				String functionName = theNewFileName.substring(0,
						theNewFileName.length() - 2);
				String functionDec = "function [ output_args ] = "
						+ functionName + "( input_args )\n";
				bw.write(functionDec);
				String help = functionName.toUpperCase() + " "
						+ "" + sRes.getString("newm.SummaryHere");
				bw.write("%" + help + "\n");
				bw.write("%   " + sRes.getString("newm.DetailsHere") + "\n\n"
						+ "\n");
				bw.write("end\n");
			}
			bw.close();
		} catch (IOException e) {
			displayNoWritePermissionDialog();
			fileCreated = false;
		}
		return fileCreated;
	}

	private boolean setNewClass(String theNewFileName) {
		boolean fileCreated = true;
		String path = getCurrentDirectoryName() + sSeparator + theNewFileName;
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(path));

			if (MLFileUtils.isMFile(path)) {
				String className = theNewFileName.substring(0,
						theNewFileName.length() - 2);
				String functionDec = "classdef " + className + "\n";
				bw.write(functionDec);
				String help = className.toUpperCase() + " "
						+ "" + sRes.getString("newcls.SummaryHere");
				bw.write("%" + help + "\n");
				bw.write("%   " + sRes.getString("newm.DetailsHere") + "\n");
				bw.write("\n");
				bw.write("   properties\n");
				bw.write("   end\n");
				bw.write("\n");
				bw.write("   methods\n");
				bw.write("   end\n");
				bw.write("end \n");
			}
			bw.close();
		} catch (IOException e) {
			displayNoWritePermissionDialog();
			fileCreated = false;
		}
		return fileCreated;
	}

	/**
	 * Create new blank file
	 */
	private boolean setNewBlankMFile(String theNewFileName) {
		boolean fileCreated = true;
		try {
			File newFile = new File(getCurrentDirectoryName(), theNewFileName);
			// createNewFile leaves an existing file untouched and returns false. That case still
			// counts as created, and only an exception counts as failure.
			newFile.createNewFile();
		} catch (Exception e) {
			displayNoWritePermissionDialog();
			fileCreated = false;
		}
		return fileCreated;
	}

	/**
	 * Put a file into rename edit mode
	 */
	private void doRename(final String theName, final int theRow) {
		if (fileExists(theName)) {
			// Editing must happen on the event thread. From any other thread the call re-posts
			// itself there with the same arguments.
			if (SwingUtilities.isEventDispatchThread()) {
				// Need to ensure that the file view has focus first
				if (!fFileTableView.hasFocus()) {
					requestFocus();
				}
				// start editing the name, then select the row and scroll it
				// on screen
				fFileTableView.startRenameEditing(theRow, fColumnOrder[0],
						theName);
				// Sets the editor text after editing starts, so the field shows the current name.
				fFileTableView.fEditor.settheText(theName);
				selectRowsAndScrollOnEventThread(theRow, theRow);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						doRename(theName, theRow);
					} // end run
				});
			}
		}
	}

	private void handleExistingFile(File oldFile, File newFile) {
		if (newFile.exists()) {
			if (newFile.isDirectory()) {
				Object[] messageArgs = { newFile.getPath() };
				String mesg = MessageFormat.format(
						sRes.getString("error.DirectoryExists"), messageArgs);
				alertUser(mesg, -1, JOptionPane.ERROR_MESSAGE);
			} else {
				Object[] messageArgs = {
						newFile.getName(),
						sFileTableModel.getDateAndTimeOfFile(newFile),
						sFileTableModel.getDateAndTimeOfFile(oldFile) };
				String mesg = MessageFormat.format(
						sRes.getString("error.ConfirmOverwrite"), messageArgs);
				int ans = alertUser(mesg, JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (ans == JOptionPane.YES_OPTION) {
					// delete the new file
					if (!newFile.delete()) {
						Object[] ma = { newFile.getPath() };
						String message = MessageFormat.format(sRes
								.getString("error.CannotOverwriteDir"), ma);
						alertUser(message, -1, JOptionPane.ERROR_MESSAGE);
					} else if (sFileListener != null) {
						FileEvent deleteFileEvent = new FileEvent( 
                                this, 6,
								newFile.getAbsolutePath());
						sFileListener.fileDeleted(deleteFileEvent);
					}
				}
			}
		}
	}

	void runSelectedMFile() {
		String filename = getSelectedItem();
		if (filename != null && fileExists(filename)) {
			if (fMatlab != null) { // i.e. we're "connected" to MATLAB
				if (MLFileUtils.isMatlabRunnableFile(filename)) {
					int i = 0;

					for (i = filename.length() - 1; i > 0; i--) {
						if (filename.charAt(i) == '.')
							MLExecuteServices.consoleEval(filename.substring(0,
									i));
					}
				}
			}
		}
	}

	private void loadSelectedFile() {
		if (fMatlab == null) {
			return;
		}

		String wdir = getCurrentDirectoryName();
		// At the root display name on this platform there is no directory prefix, and the file
		// name is used as is. Elsewhere a separator is added only when one is missing.
		if (PlatformInfo.getPlatform() == 1
				&& wdir.equals(sRootDirName)) {
			wdir = "";
		} else {
			if (!wdir.endsWith(sSeparator) && !wdir.equals("")) {
				wdir = wdir + sSeparator;
			}
		}
		String fname = getItemAt(getSelectedRows()[0]);
		String fullPathToFile = wdir + fname;
		File file = new File(fullPathToFile);
		if (fileExists(fname) && file.isFile()) {
			// Single quotes in the path are doubled so the path stays one MATLAB string literal.
			fMatlab.evalConsoleOutput("uiimport('"
                    + StringUtils.quoteSingleQuotes(fullPathToFile) + "')");
		}
	}

	int[] getSelectedRows() {
		// An empty table gives an empty array rather than whatever the table reports as selected.
		if (fFileTableView.getRowCount() == 0) {
			return new int[0];
		} else {
			return fFileTableView.getSelectedRows();
		}

	}

	int getRowForPoint(Point p) {
		return fFileTableView.rowAtPoint(p);
	}

	boolean isPointInFilenameColumn(Point p) {
		return (fColumnOrder[0] == fFileTableView.columnAtPoint(p));
	}

	private int getSelectedRow() {
		int theRow = fFileTableView.getSelectedRow();
		// A selected row at or beyond the model's row count is reported as no selection (-1).
		if (theRow < sFileTableModel.getRowCount()) {
			return theRow;
		} else {
			return -1;
		}
	}

	// Observes the creation and then the saving of a new model; once the
	// model is saved it is added to the view and put into rename mode.
	private class NewModelObserver implements CompletionObserver {
		String fFileName;

		String fDirName;

		boolean fNewsystem;

		public NewModelObserver(String theFile, String theDirName,
				boolean newsystem) {
			fFileName = theFile;
			fDirName = theDirName;
			fNewsystem = newsystem;
		}

		public void completed(int executionDepth, Object result) {
			// Status 0 takes the success path. Every other status clears the busy cursor and
			// restarts the timer.
			if (Matlab.getExecutionStatus(executionDepth) == 0) {
				// Creation runs in two rounds. The first round creates the system, then saves and
				// closes it under a fresh observer with fNewsystem false. That second round adds
				// the file to the view and starts renaming it.
				if (fNewsystem) {
					fMatlab.eval("close_system(save_system())",
							new NewModelObserver(fFileName, fDirName, false));
				} else {
					String[] fileNames = new String[1];
					fileNames[0] = fFileName;
					addFilesToView(fDirName, fileNames, false);
					int newModelRow = getRowContainingFileName(fFileName);
					GlobalCursor.clear(SwingUtilities
							.windowForComponent(sFileView));
					doRename(fFileName, newModelRow);
					startTimerThread();
				}
			} else {
				GlobalCursor.clear(SwingUtilities
						.windowForComponent(sFileView));
				if (fNewsystem) {
					alertUser(sRes.getString("error.NewModelFailed"), -1,
							JOptionPane.ERROR_MESSAGE);
				} else {
					// Drops the last four characters, the extension with its dot, so "m1.mdl"
					// gives "m1". This matches the trimming in newModel.
					String fn = fFileName.substring(0,
							fFileName.length() - 4);
					fMatlab.evalNoOutput("close_system('"
                            + StringUtils.quoteSingleQuotes(fn) + "',0)");
					displayNoWritePermissionDialog();
				}
				startTimerThread();
			}
		}
	}

	private void newModel(String theFile) {
		String fName = theFile;
		String dirName = getCurrentDirectoryName();
		fName = fName.substring(0, (fName.length() - 4));
		GlobalCursor.clear(SwingUtilities.windowForComponent(sFileView));
		// The timer is stopped while MATLAB builds the model. NewModelObserver restarts it on both
		// the success and the failure path.
		stopTimerThread();
		fMatlab.eval("new_system('" + StringUtils.quoteSingleQuotes(fName) + "')",
				new NewModelObserver(theFile, dirName, true));
	}

	private boolean editRename(File newName, int tableRow) {
		boolean editCommitted;
		// POSIX rename silently replaces an existing target, so on Unix an existing name is
		// refused before renaming.
		if (PlatformInfo.isUnix() && newName.exists()) {
			editCommitted = false;
			alertUserAndRename(sRes.getString("error.RenameFileAlreadyExists"),
					-1, JOptionPane.ERROR_MESSAGE, tableRow, fCurrentFilename);
		} else {
			File oldFile = new File(getCurrentDirectoryName(),
					fCurrentFilename);
			boolean didRename = oldFile.renameTo(newName);
			if (!didRename) {
				alertUserAndRename(sRes
						.getString("error.RenameFileAlreadyExists"), -1,
						JOptionPane.ERROR_MESSAGE, tableRow, fCurrentFilename);
				editCommitted = false;
			} else {
				if (sFileListener != null) {
					FileEvent renameFileEvent = new FileEvent(this,
							3,
							oldFile.getAbsolutePath(), true, newName
									.getAbsolutePath());
					sFileListener.fileRenamed(renameFileEvent);
				}
				editCommitted = true;

				// The template is written after the rename succeeded. A write failure marks the
				// edit as not committed, although the file already has the new name.
				if (fIsNewFileRename && !setNewComment(newName.getName())) {
					editCommitted = false;
				}
				if (fIsNewClassRename && !setNewClass(newName.getName())) {
					editCommitted = false;
				}
				// The table row is a sorted view row. It is mapped to the model row before the
				// model is updated.
				sFileTableModel.refreshDisplayedData(fSorter
						.getRealRow(tableRow), newName);
			} // end of renaming succeeded
		} // end of normal rename path
		return editCommitted;
	}

	private boolean editCommitted(String filename, int tableRow) {
		fRenameString = filename;
		boolean editCommitted = true;
		String dirName = getCurrentDirectoryName();
		if (fCurrentEditOperation == EditAction.NEW_MODEL) {
			newModel(fRenameString);
		} else {
			File newFile = new File(dirName, fRenameString);
			// Committing an unchanged name, or one with no current file, cancels the edit without
			// touching the disk.
			if (fCurrentEditOperation == EditAction.RENAME
					&& (fCurrentFilename == null || (fCurrentFilename != null && fCurrentFilename
							.equals(fRenameString)))) {
				TableCellEditor cellEdit = fFileTableView.getCellEditor();
				if (cellEdit != null) {
					cellEdit.cancelCellEditing();
				}
				editCommitted = false;
			} else {
				// File.exists() matches filenames case-insensitively on
				// some file systems, so File.getCanonicalPath() is used to
				// check that the existing file really has this name
				boolean sameNameForIOAndJava = false;
				try {
					sameNameForIOAndJava = newFile.getCanonicalPath().equals(
							newFile.getAbsolutePath());
				} catch (IOException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An existing file blocks the name only when its canonical path matches exactly.
				// Otherwise a rename that changes only letter case is allowed. If getCanonicalPath
				// throws, the name is treated as free.
				if (newFile.exists() && sameNameForIOAndJava) {
					editCommitted = false;
					// File Exists
					if (fCurrentEditOperation == EditAction.RENAME) {
						alertUserAndRename(sRes
								.getString("error.RenameFileAlreadyExists"),
								-1, JOptionPane.ERROR_MESSAGE, tableRow,
								fCurrentFilename);
					} else {
						alertUserAndRename(sRes
								.getString("error.FileAlreadyExists"), -1,
								JOptionPane.ERROR_MESSAGE, tableRow,
								fCurrentFilename);
					}
				} else {
					if (fCurrentEditOperation == EditAction.NEW) {
						if (setNewComment(fRenameString)) {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							doRename(fRenameString,
									getRowContainingFileName(fRenameString));
						}
					} else if (fCurrentEditOperation == EditAction.NEW_CLASS) {
						if (setNewClass(fRenameString)) {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							doRename(fRenameString,
									getRowContainingFileName(fRenameString));
						}
					} else if (fCurrentEditOperation == EditAction.NEW_BLANKMFILE) {
						if (setNewBlankMFile(fRenameString)) {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							doRename(fRenameString,
									getRowContainingFileName(fRenameString));
						}
					} else if (fCurrentEditOperation == EditAction.RENAME) {
						editCommitted = editRename(newFile, tableRow);
					} else if (fCurrentEditOperation == EditAction.NEW_DIRECTORY) {
						editCommitted = newFile.mkdir();
						if (!editCommitted) {
							if (newFile.exists()) {
								Object[] messageArgs = { newFile.getName() };
								String mesg = MessageFormat.format(sRes
										.getString("error.DirectoryExists"),
										messageArgs);
								alertUser(mesg, -1, JOptionPane.ERROR_MESSAGE);
								/* remove the row from the table */
								sFileTableModel.removeRow(sFileTableModel
										.getRowCount() - 1);
							} else {
								displayNoWritePermissionDialog();
							}
						} else {
							String[] fileNames = new String[1];
							fileNames[0] = fRenameString;
							addFilesToView(dirName, fileNames, false);
							// If an edit is still active, it is switched to RENAME so that
							// finishing it renames the directory just created.
							if (!fFileTableView.fEditing) {
								int newDirRow = getRowContainingFileName(fRenameString);
								doRename(fRenameString, newDirRow);
								selectRowsAndScrollOnEventThread(newDirRow,
										newDirRow);
							} else {
								fCurrentEditOperation = EditAction.RENAME;
							}
						}
					}
				}
			}
		}

		return editCommitted;
	}
} // end class FileView
