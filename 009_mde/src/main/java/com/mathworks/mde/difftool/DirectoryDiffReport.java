/*
 * Compares two directories, reusing FileDiffReport's two-sided input UI. Each update destroys any
 * comparison still pending. When both sides are filled, it starts a new FileListComparison over
 * two DirectoryListSource objects and passes itself in as the listener. A result arriving through
 * showHTML or showText turns the pending comparison into the showing one and destroys the previous
 * showing one. Cleanup destroys both.
 */
package com.mathworks.mde.difftool;

import com.mathworks.jmi.MatlabPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class DirectoryDiffReport extends FileDiffReport implements FileComparisonListener {

	private static final String TYPE_HERE = DiffToolUtils.intlString("container.combo.typeDirNameHere");
	/**
	 * Static counter shared by all instances and not synchronized. A report draws its title number
	 * from it once, on its first title request.
	 */
	private static int sCounter = 1;           // Allocator of next doc number

	private int fReportIndex = -1;

	/**
	 * Pending is the comparison still running. Showing is the one whose output is on screen. Both
	 * are destroyed once they are replaced, and on cleanup.
	 */
	private FileListComparison fPendingComparison;
	private FileListComparison fShowingComparison;

	DirectoryDiffReport() {
		this("", "");
	}

	DirectoryDiffReport(String leftString, String rightString) {
		super(leftString, rightString);
		setOpenActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The open action fills the first empty side, left before right. Once both sides
				// are set, it starts a new directory comparison at the left browse.
				if (getLeftFile() == null) {
					doBrowse(Side.LEFT);
				}
				else if (getRightFile() == null) {
					doBrowse(Side.RIGHT);
				}
				else {
					DiffReportGroup.openNewDiff(false);
				}
			}

		});
		setNumCharsSupported(false);
	}

	@Override
	protected void updateDiffReport() {
		setWaitCursor(true);

		updateLeftCombo();
		updateRightCombo();

		if (fPendingComparison != null) {
			fPendingComparison.destroy();
			fPendingComparison = null;
		}

		if (!isFileEntryEmpty(Side.LEFT) && !isFileEntryEmpty(Side.RIGHT)) {
			DirectoryListSource leftSource = new DirectoryListSource(getLeftFile());
			DirectoryListSource rightSource = new DirectoryListSource(getRightFile());
			fPendingComparison = new FileListComparison(leftSource, rightSource, this, false);
		}
		else {
			// With a side empty, null clears the view. Because showHTML also promotes pending to
			// showing, the old showing comparison is destroyed and showing becomes null.
			showHTML(null);
		}
	}

	/**
	 * Called when this container's comparison has
	 * completed.  This makes the comparison
	 * that has completed the "showing comparison."
	 */
	private void comparisonCompleted() {
		if (fShowingComparison != null) {
			fShowingComparison.destroy();
		}
		// For example, update A makes A pending and A's output makes it showing. Update B then
		// makes B pending, and B's output destroys A and makes B showing.
		fShowingComparison = fPendingComparison;
		fPendingComparison = null;
	}

	@Override
	public void showHTML(String html) {
		// Comparison output, and browse errors sent through showText, both arrive here, so
		// promotion runs before every display.
		comparisonCompleted();
		super.showHTML(html);
	}

	@Override
	public void showText(String text) {
		comparisonCompleted();
		super.showText(text);
	}

	@Override
	protected void assignComparisonTool() {
		// Nothing to do here.
	}

	@Override
	protected String getPromptString() {
		return TYPE_HERE;
	}

	@Override
	protected String getNewReportTitle() {
		if (fReportIndex < 0) {
			// For example, if two reports already took numbers, this one gets 3 and keeps it on
			// later calls.
			fReportIndex = sCounter++;
		}
		return DiffToolUtils.intlString("container.newDirDiffName") + ": " + fReportIndex;
	}

	@Override
	protected void cleanup() {
		if (fPendingComparison != null) {
			fPendingComparison.destroy();
		}
		if (fShowingComparison != null) {
			fShowingComparison.destroy();
		}
		super.cleanup();
	}

	@Override
	protected void doBrowse(Side side) {
		String start = (side == Side.LEFT ? getLeftFile() : getRightFile());
		// If the current value of start is null, start from the
		// current MATLAB directory
		if (start == null) {
			start = MatlabPath.getCWD();
		}
		// A side with no path starts at the current MATLAB directory. A typed path that does not
		// exist falls back to the same directory.
		if (!new File(start).exists()) {
			// Not an existing path.  Use current MATLAB directory instead
			start = MatlabPath.getCWD();
		}

		DirectoryListSource browseFile = new DirectoryListSource(start);
		assert browseFile.isReady();
		browseFile.doBrowse(this, new DirectoryBrowseListener(side));
	}

	class DirectoryBrowseListener implements FileListSource.BrowseListener {
		Side iSide;

		DirectoryBrowseListener(Side side) {
			iSide = side;
		}
		public void browseFailed(String errorMessage) {
			showText(errorMessage);
		}
		public void browseCompleted(FileListSource source) {
			if (source instanceof DirectoryListSource) {
				setFile(iSide, source.getLocationName());
			}
			else {
				throw new IllegalArgumentException("Only DirectoryListSource instances can be accepted");
			}
		}
	}
}
