/*
 * Compares two directories in a report window, reusing the file report's combo boxes, titles and
 * browse buttons but comparing directory listings instead of file contents. updateDiffReport
 * starts a FileListComparison over two DirectoryListSource objects and keeps it as the pending
 * comparison. The next showHTML or showText call promotes the pending comparison to the showing
 * one and destroys the one it replaces. Browsing opens a DirectoryListSource folder chooser whose
 * listener hands the chosen path to setFile.
 */
package com.mathworks.mde.difftool;

import com.mathworks.jmi.MatlabPath;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class DirectoryDiffReport extends FileDiffReport {
    private static final String TYPE_HERE = DiffToolUtils.intlString("container.combo.typeDirNameHere");
    /**
     * Shared by every directory report in the process; it numbers untitled directory reports from
     * 1, separately from the file reports' counter.
     */
    private static int sCounter = 1;
    /**
     * -1 means no number yet; getNewReportTitle assigns one on its first call and keeps it.
     */
    private int fReportIndex = -1;

    /**
     * Comparison started for the current pair whose output has not been shown yet.
     */
    private FileListComparison fPendingComparison;
    /**
     * Comparison whose output is currently displayed; it is destroyed when replaced or on cleanup.
     */
    private FileListComparison fShowingComparison;

    DirectoryDiffReport() {
        this("", "");
    }

    DirectoryDiffReport(String left, String right) {
        super(left, right);

        // Fills the first empty side by browsing, left before right; once both sides are set it
        // opens another directory diff, passing false where the file report passes true.
        setOpenActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isFileEntryEmpty(Side.LEFT)) {
                    doBrowse(Side.LEFT);
                } else if (isFileEntryEmpty(Side.RIGHT)) {
                    doBrowse(Side.RIGHT);
                } else {
                    DiffReportGroup.openNewDiff(false);
                }
            }
        });
    }

    protected void updateDiffReport() {
        setBusy(true);
        updateLeftCombo();
        updateRightCombo();
        // A comparison still pending from an earlier update is destroyed first, so only the newest
        // pair of directories can become the showing comparison.
        if (fPendingComparison != null) {
            fPendingComparison.destroy();
            fPendingComparison = null;
        }

        if (isFileEntryEmpty(Side.LEFT) || isFileEntryEmpty(Side.RIGHT)) {
            // showHTML also runs comparisonCompleted, which destroys the showing comparison and,
            // with nothing pending, leaves both fields null.
            showHTML("");
        } else {
            FileListSource left = new DirectoryListSource(getLeftFile());
            FileListSource right = new DirectoryListSource(getRightFile());
            fPendingComparison = new FileListComparison(left, right, this, false);
        }
    }

    /**
     * Runs before every displayed result, so a result always replaces the previous comparison;
     * called while nothing is pending, it clears fShowingComparison to null.
     */
    private void comparisonCompleted() {
        if (fShowingComparison != null) {
            fShowingComparison.destroy();
        }
        fShowingComparison = fPendingComparison;
        fPendingComparison = null;
    }

    public void showHTML(String html) {
        comparisonCompleted();
        super.showHTML(html);
    }

    public void showText(String text) {
        comparisonCompleted();
        super.showText(text);
    }

    /**
     * Left empty so the inherited comparison tool stays null, which makes adaptToolAndMenuBar
     * build the plain toolbar and menu bar for directory reports.
     */
    protected void assignComparisonTool() {
    }

    protected String getPromptString() {
        return TYPE_HERE;
    }

    protected String getNewReportTitle() {
        // Example: the first untitled directory report takes 1 and moves the counter to 2; later
        // calls on the same report still return 1.
        if (fReportIndex < 0) {
            fReportIndex = sCounter++;
        }
        return DiffToolUtils.intlString("container.newDirDiffName") + ": " + fReportIndex;
    }

    protected void cleanup() {
        if (fPendingComparison != null) {
            fPendingComparison.destroy();
        }
        if (fShowingComparison != null) {
            fShowingComparison.destroy();
        }
        super.cleanup();
    }

    protected void doBrowse(Side side) {
        String location;
        if (side == Side.LEFT) {
            location = getLeftFile();
        } else {
            location = getRightFile();
        }
        // Starts the chooser in the current directory when the side has no path or its path does
        // not exist.
        if (location == null) {
            location = MatlabPath.getCurrentDirectory().getAbsolutePath();
        }

        File f = new File(location);
        if (! f.exists()) {
            location = MatlabPath.getCurrentDirectory().getAbsolutePath();
        }

        FileListSource candidate = new DirectoryListSource(location);
        // DirectoryListSource.isReady always returns true, so the browse can begin at once.
        assert(candidate.isReady());
        candidate.doBrowse(this, new DirectoryBrowseListener(side));
    }

    private class DirectoryBrowseListener implements FileListSource.BrowseListener {
        private final Side iSide;

        DirectoryBrowseListener(Side side) {
            iSide = side;
        }
        public void browseFailed(String reason) {
            // The failure text is displayed through showText, which also runs comparisonCompleted.
            showText(reason);
        }
        public void browseCompleted(FileListSource source) {
            // Anything other than a DirectoryListSource, null included, ends in an
            // IllegalArgumentException instead of a setFile call.
            if (source instanceof DirectoryListSource) {
                setFile(iSide, source.getLocationName());
            } else {
                throw new IllegalArgumentException("Only DirectoryListSource instances can be accepted");
            }
        }
    }
}
