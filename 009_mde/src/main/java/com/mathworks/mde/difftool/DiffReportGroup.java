package com.mathworks.mde.difftool;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.action.AbstractOpenAction;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenu;

/**
 * Singleton docking group for file comparison reports. It holds the ordered list of file type
 * handlers, and earlier entries win in every lookup.
 */
@SuppressWarnings("serial")
public class DiffReportGroup extends DTGroupBase implements DiffReportImplementor {
	/** The singleton instance of this class. */
	private static DiffReportGroup sInstance = null;

	/**
	 * The types of diff allowed from the UI
	 */
	public static enum DiffType {
		FILE_DIFF,
		DIRECTORY_DIFF
	}

	public static final DiffType FILE_DIFF = DiffType.FILE_DIFF;
	public static final DiffType DIRECTORY_DIFF = DiffType.DIRECTORY_DIFF;

	public static final String GROUP_NAME = "File Comparisons";

	/**
	 * Created lazily. Synchronized so that concurrent first calls cannot build two groups.
	 */
	public static synchronized DiffReportGroup getInstance() {
		if (sInstance == null) {
			sInstance = new DiffReportGroup();
		}
		return sInstance;
	}

	/** List of currently registered file type handlers. */
	private final ArrayList<FileTypeComparison> fFileTypes;

	/**
	 * The default text file handler. This is always registered. It is
	 * saved in this member variable so that it can be quickly returned
	 * by findFileHandler()
	 */
	private final TextFileComparison fTextHandler;

	/**
	 * The default binary file handler. This is always registered. It is
	 * saved in this member variable so that it can be quickly checked
	 * for by findCommonFileHandler()
	 */
	private final BinaryFileComparison fBinaryHandler;

	private DiffReportGroup() {
		setGroupName(GROUP_NAME);

		fFileTypes = new ArrayList<FileTypeComparison>();

		// We must alway have a (default) binary and text handler, so they get
		// their own private members
		fBinaryHandler = new BinaryFileComparison();
		// The text handler is the fallback returned when no extension matches. The binary handler
		// ends chains in findCommonFileHandler.
		fTextHandler = new TextFileComparison();
		// The built-ins go in first, and registerFileTypeHandler inserts at index 0, so later
		// handlers are always searched before these three.
		fFileTypes.add(fTextHandler);
		fFileTypes.add(fBinaryHandler);
		fFileTypes.add(new MatFileComparison());

		// Each action constructor registers its key binding, so the toolbar and menu instances
		// both register under the same names.
		MJToolBar tb = new MJToolBar();
		tb.setFloatable(false);
		tb.add(new NewFileDiffAction());
		tb.add(new NewDirDiffAction());
		tb.add(new OpenAction());
		setToolBar(tb);

		// Ignore files dropped on this docktool
		setDropListener(DiffToolUtils.getIgnoreAllDragTargetListener());

		setMenuBar(createGroupMenuBar());

		// Always reopen the primary docktool with at least one
		// (empty) diff.
		setNeverReopenEmpty(true);
	}

	/**
	 * Create the group menu bar with its File menu.
	 * @return a MJMenuBar for the MJDockTool
	 */
	private static MJMenuBar createGroupMenuBar() {
		MJMenuBar menuBar = new MJMenuBar();

		JMenu menu = new MJMenu();
		// Merge tags mark this menu as File and its items as New and Open.
		DTMenuMergeTag.FILE.setTag(menu);

		NewFileDiffAction createFileDiffAction = new NewFileDiffAction();
		menu.add(createFileDiffAction);
		DTMenuMergeTag.NEW.setTag(createFileDiffAction);

		menu.add(new NewDirDiffAction());

		OpenAction openAction = new OpenAction();
		menu.add(openAction);
		DTMenuMergeTag.OPEN.setTag(openAction);

		menuBar.add(menu);

		return menuBar;
	}

	private static FileDiffReport createEmptyFileDiffReport() {
		FileDiffReport fdr = new FileDiffReport();
		addToDesktop(fdr);
		return fdr;
	}

	private static DirectoryDiffReport createEmptyDirectoryDiffReport() {
		DirectoryDiffReport ddr = new DirectoryDiffReport();
		addToDesktop(ddr);
		return ddr;
	}

	public static class NewFileDiffAction extends MJAbstractAction {
		public NewFileDiffAction() {
			MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(DiffToolHTMLRenderer.DIFFTOOL_CONTEXT, "new-file-diff", this);
		}

		public void actionPerformed(ActionEvent e) {
			createEmptyFileDiffReport();
		}
	}

	public static class NewDirDiffAction extends MJAbstractAction {
		public NewDirDiffAction() {
			MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(DiffToolHTMLRenderer.DIFFTOOL_CONTEXT, "new-dir-diff", this);
		}

		public void actionPerformed(ActionEvent e) {
			createEmptyDirectoryDiffReport();
		}
	}

	public static class OpenAction extends AbstractOpenAction {
		@Override
		@SuppressWarnings("synthetic-access")
		public void actionPerformed(ActionEvent e) {
			openNewDiff(true);
		}
	}

	/**
	 * true adds an empty file report to the desktop and then asks for the left file. false builds
	 * a directory report and browses without adding it to the desktop here.
	 */
	static void openNewDiff(boolean fileDiff) {
		if (fileDiff) {
			FileDiffReport fdr = createEmptyFileDiffReport();
			fdr.openFile(FileDiffReport.Side.LEFT);
		}
		else {
			DirectoryDiffReport ddr = new DirectoryDiffReport();
			ddr.openFile(FileDiffReport.Side.LEFT);
		}
	}

	private static void addToDesktop(DiffReport report) {
		MLDesktop.getInstance().addClient(report, report.getTitle());
	}

	// --------------------------------------------------------------------
	/*
	 * DiffReportImplementor implementation.
	 */

	public void showUnsavedChangesDiff(final String fileOnDisk, final String bufferText, final int radius) {
		// Reports are Swing components, so they are built on the event dispatch thread whichever
		// thread calls.
		MJUtilities.runOnEventDispatchThread(new Runnable() {
			public void run() {
				addToDesktop(new UnsavedChangesDiffReport(fileOnDisk, bufferText, radius));
			}
		});
	}

	public void showFileDiff(final String left, final String right, final int radius) {
		MJUtilities.runOnEventDispatchThread(new Runnable() {
			public void run() {
				addToDesktop(new FileDiffReport(left, right, radius));
			}
		});
	}

	public void showFileDiff(final String left, final String right) {
		// 80 is the default radius.
		showFileDiff(left, right, 80);
	}

	public void showDirectoryDiff(final String left, final String right) {
		MJUtilities.runOnEventDispatchThread(new Runnable() {
			public void run() {
				addToDesktop(new DirectoryDiffReport(left, right));
			}
		});
	}

	/**
	 * left is checked first, so when both are directories the message names left as the directory.
	 */
	public void showFileSourceDiff(final FileSource left, final FileSource right) {
		// A directory can't be compared with a file: show a message report instead.
		if (left.isDirectory()) {
			showHTMLReport(MessageFormat.format(DiffToolUtils.intlString("fileSourceDiff.oneDirectory"), left.getName(), right.getName()),
						   DiffToolUtils.intlString("fileSourceDiff.oneDirectoryTitle"));
		}
		else if (right.isDirectory()) {
			showHTMLReport(MessageFormat.format(DiffToolUtils.intlString("fileSourceDiff.oneDirectory"), right.getName(), left.getName()),
						   DiffToolUtils.intlString("fileSourceDiff.oneDirectoryTitle"));
		}
		else {
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				public void run() {
					addToDesktop(new FileSourceDiffReport(left, right));
				}
			});
		}
	}

	public void showHTMLReport(final String html, final String title) {
		MJUtilities.runOnEventDispatchThread(new Runnable() {
			public void run() {
				addToDesktop(new HTMLTextDiffReport(html, title));
			}
		});
	}

	/**
	 * The parent data type must already be registered, so a parent goes in before its children.
	 * Nothing rejects duplicates, and registering twice adds two entries.
	 */
	public void registerFileTypeHandler(FileTypeComparison ftc) {
		String parentType = ftc.getParentDataTypeName();
		FileTypeComparison parentHandler = findDataTypeHandler(parentType);

		// If we don't already have a handler for the parent data type, this is a problem
		if (parentHandler == null) {
			throw new IllegalArgumentException("No handler registered for parent data type");
		}

		// Add the new file type handler at the head of the list of file types
		// This gives custom handlers a chance to handle a given file type
		// before more generic handlers (like plain text).
		fFileTypes.add(0, ftc);
	}
	
	public FileTypeComparison unregisterFileTypeHandler(String nameOfFormat) {
		FileTypeComparison fileHandler = findFileHandler(nameOfFormat);
		if (fileHandler != null && fileHandler != fTextHandler) {
			// Removes only the first entry equal to the handler.
			fFileTypes.remove(fileHandler);
		}
		return fileHandler;
	}

	public FileTypeComparison unregisterDataTypeHandler(String nameOfFormat) {
		FileTypeComparison fileHandler = findDataTypeHandler(nameOfFormat);
		if (fileHandler != null) {
			fFileTypes.remove(fileHandler);
		}
		return fileHandler;
	}
	
	// --------------------------------------------------------------------
	// Helper methods

	/**
	 * Debugging and information only method. Prints a dump of all
	 * registered data types and all valid file extensions.
	 */
	public void displayRegisteredHandlers() {
		// Display a list of registered file handlers
		int n = 0;
		// Entries are numbered from 1, in search order.
		for (FileTypeComparison ftc : fFileTypes) {
			n++;
			System.out.println("" + n + ":\tData type \"" + ftc.getDataTypeName() + "\", parent data type \"" + ftc.getParentDataTypeName() + "\"");
			System.out.print("\tRegistered file extensions:");
			java.util.Collection<String> extensions = ftc.getExtensions();
			for (String extension : extensions) {
				System.out.print("  " + extension);
			}
			// Finish off this line
			System.out.println("");
		}
	}

	/**
	 * Returns appropriate FileTypeComparison object for a fully specified path or
	 * filename. If the filename does not match a registered extension, the
	 * default text file handler is returned.
	 * @param path
	 */
	public FileTypeComparison findFileHandler(String path) {
		String extension;
		// The extension keeps its dot, so "a/b.tar.gz" gives ".gz". Registered extensions must
		// include the dot, and the match is case sensitive.
		int begin = path.lastIndexOf('.');

		if (begin != -1) {
			extension = path.substring(begin);

			// The first handler in list order that lists the extension wins.
			for (FileTypeComparison ftc : fFileTypes) {
				// Check the extension against all the registered types
				java.util.Collection<String> validExtensions = ftc.getExtensions();
				if (validExtensions.contains(extension)) {
					return ftc;
				}
			}
		}

		// No match found, use the default text handler
		return fTextHandler;
	}

	/**
	 * Given two filenames determine the most appropriate compare tool based on
	 * common file parent data types. If common handler is found, the method returns
	 * most specific handler.
	 * @param left
	 * @param right
	 * @return fileHandler
	 */
	public FileTypeComparison findCommonFileHandler(String left, String right) {

		// Get handlers for left and right files
		FileTypeComparison leftHandler = findFileHandler(left);
		// If the left file cannot be handled by anyone other than the binary
		// handler, we have nothing possible and the binary file handler
		// wins by default.
		if (leftHandler == fBinaryHandler) {
			return leftHandler;
		}

		FileTypeComparison rightHandler = findFileHandler(right);
		// If left and right use the same handler, that handler is
		// most appropriate
		if (leftHandler == rightHandler) {
			return leftHandler;
		}

		
		// Go up the line until we hit the root text handler
		for (; leftHandler != null; leftHandler = findDataTypeHandler(leftHandler
						.getParentDataTypeName())) {
			// Compare the left data type to all the parents of right
			// as they move up the chain
			String leftType = leftHandler.getDataTypeName();

			// Look up the hierarchy of the list for a matching
			// parent. We are then guaranteed to have the most
			// efficient match for comparison
			for (FileTypeComparison rightParent = rightHandler; rightParent != null; rightParent = findDataTypeHandler(rightParent
					.getParentDataTypeName())) {
				// The outer loop walks left's chain from most specific upward, and the inner loop
				// walks all of right's chain. The first hit is therefore the most specific type
				// both share. If both chains end at text, text is returned. A chain stops when a
				// parent name is not registered.
				if (rightParent.getDataTypeName().equals(leftType)) {
					return rightParent;
				}
			}
		}

		// We always know there is a default handler.
		return fTextHandler;
	}

	/**
	 * Returns the appropriate FileTypeComparison object for a pure data type
	 * name.
	 */
	public FileTypeComparison findDataTypeHandler(String name) {
		// Linear search, so the first entry in list order wins. A null name matches nothing and
		// yields null.
		Iterator<FileTypeComparison> iter = fFileTypes.iterator();

		while (iter.hasNext()) {
			FileTypeComparison ftc = iter.next();
			if (ftc.getDataTypeName().equals(name)) {
				return ftc;
			}
		}

		// Not found
		return null;
	}
}
