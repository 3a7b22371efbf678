package com.mathworks.mde.explorer.control;

import com.mathworks.mde.editor.breakpoints.Breakpoint;
import com.mathworks.mde.editor.breakpoints.UnifiedBreakpoints;
import com.mathworks.mde.explorer.util.MatlabUtils;
import com.mathworks.mlservices.MLEditorServices;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * <p>A snapshot of the editor state for a Project.</p>
 *
 */
final class ProjectEditorSnapshot {

    private final File fActiveDocument;
    private final List<File> fOpenDocuments;
    private final List<SnapshotBreakpoint> fBreakpoints;

    /**
     * Takes the open documents, then every breakpoint, then the active document. It blocks the
     * calling thread until the breakpoint service reports it is initialized, so that the
     * breakpoints read afterwards are current.
     */
    public static ProjectEditorSnapshot capture() {
        List<File> files = new LinkedList<File>();
        for (String file : MLEditorServices.builtinGetOpenDocumentNames()) {
            files.add(new File(file));
        }

        List<SnapshotBreakpoint> breakpoints = new LinkedList<SnapshotBreakpoint>();

        // Ensure that the breakpoint information is up-to-date
        final CountDownLatch latch = new CountDownLatch(1);
        UnifiedBreakpoints.UnifiedBreakpointsListener listener = new UnifiedBreakpoints.UnifiedBreakpointsListener() {
            public void initialized() { latch.countDown(); }
            public void breakpointsChanged() { }
            public void allCleared() { }
        };

        UnifiedBreakpoints.addBreakpointListener(listener);

        try {
            // Released only by initialized() in the listener registered above. The listener must
            // be added before this wait, or the signal has nowhere to arrive.
            latch.await();
        } catch (InterruptedException e) {
            // Cannot recover; wrap and rethrow.
            UnifiedBreakpoints.removeBreakpointListener(listener);
            throw new IllegalStateException(e);
        }

        for (Map.Entry<String, List<Breakpoint>> entry : UnifiedBreakpoints.getBreakpointsPerFile().entrySet()) {
            File file = new File(entry.getKey());
            for (Breakpoint breakpoint : entry.getValue()) {
                breakpoints.add(new SnapshotBreakpoint(file, breakpoint));
            }
        }

        // State breakpoints are keyed by a state name, not a file. They use the String
        // constructor, so restore() issues a "db" command for the state rather than a dbstop at a
        // line.
        for (Map.Entry<String, Breakpoint> entry : UnifiedBreakpoints.getStateBreakpoints().entrySet()) {
            breakpoints.add(new SnapshotBreakpoint(entry.getKey(), entry.getValue()));
        }

        // The listener is removed only after both breakpoint maps have been read.
        UnifiedBreakpoints.removeBreakpointListener(listener);

        File activeDocument = null;
        if (MLEditorServices.builtinGetActiveDocument() != null) {
            // Stays null when the editor has no active document.
            activeDocument = new File(MLEditorServices.builtinGetActiveDocument());
        }

        return new ProjectEditorSnapshot(files, activeDocument, breakpoints);
    }

    ProjectEditorSnapshot(List<File> documents, File activeDocument, List<SnapshotBreakpoint> breakpoints) {
        fActiveDocument = activeDocument;
        // The lists are copied, so later changes to the caller's lists do not alter the snapshot.
        fOpenDocuments = new LinkedList<File>(documents);
        fBreakpoints = new LinkedList<SnapshotBreakpoint>(breakpoints);
    }

    /**
     * Closes every editor and clears all breakpoints first, so the captured state replaces the
     * current one instead of merging with it. Documents that no longer exist are skipped. The
     * active document is opened after all the others.
     */
    public void restore() {
        MLEditorServices.closeAll();
        MatlabUtils.evalAndWait("dbclear all", 0);

        for (File document : fOpenDocuments) {
            if (document.exists()) {
                MLEditorServices.openDocument(document.getAbsolutePath());
            }
        }

        if (fActiveDocument != null) {
            MLEditorServices.openDocument(fActiveDocument.getAbsolutePath());
        }

        // Runs after "dbclear all", so only the captured breakpoints remain afterwards.
        for (SnapshotBreakpoint breakpoint : fBreakpoints) {
            breakpoint.restore();
        }
    }

    /**
     * Returns a {@code List} of File objects (List&lt;File&gt;) corresponding to all of the
     * captured open documents. The returned list is a copy, and modification
     * to the list will not affect the state stored in the snapshot.
     *
     * @return the list of open documents.
     */
    public List<File> getDocuments() {
        return new Vector<File>(fOpenDocuments);
    }

    /**
     * Returns a {@code List} of SnapshotBreakpoint objects (List&lt;SnapshotBreakpoint&gt;) corresponding to the
     * captured list of breakpoints.
     *
     * @return the list of captured breakpoints.
     */
    public List<SnapshotBreakpoint> getBreakpoints() {
        return new Vector<SnapshotBreakpoint>(fBreakpoints);
    }

    public File getActiveDocument() {
        return fActiveDocument;
    }

    /**
     * Simple struct-like data class containing captured breakpoint information.
     */
    public static class SnapshotBreakpoint {

        private final String fState;
        private final File fFile;
        private final Breakpoint fBreakpoint;

        public SnapshotBreakpoint(File file, Breakpoint breakpoint) {
            fFile = file;
            fBreakpoint = breakpoint;
            fState = null;
        }

        public SnapshotBreakpoint(String state, Breakpoint breakpoint) {
            fState = state;
            fBreakpoint = breakpoint;
            fFile = null;
        }

        public String getState() {
            return fState;
        }

        public File getFile() {
            return fFile;
        }

        public Breakpoint getBreakpoint() {
            return fBreakpoint;
        }

        public void restore() {
            // Restores the breakpoint by evaluating the matching MATLAB db command.
            String command;
            if (fState != null) {
                command = "db" + fState.toLowerCase();
            } else {
                // The breakpoint's line number is one less than the line MATLAB expects. A stored
                // 9 gives "... at 10". The path is wrapped in single quotes.
                command = "dbstop -completenames in '" + fFile.getAbsolutePath().replace("'", "''") + "' at " + (fBreakpoint.getLineNumber()+1);
            }
            MatlabUtils.evalAndWait(command, 0);
        }

    }

}
