/*
 * Keeps an event list of breakpoints that mirrors what the engine reports, and sends set, clear
 * and continue requests to the engine. Reports arrive on the debug listener registered with the
 * notifier. That listener routes adds and removes through update and empties the list on a clear,
 * each under the list's write lock. Readers get the list wrapped in a disposable view. The request
 * methods do not touch the list, so it changes only when the engine reports back, not when a
 * request is sent.
 */
package com.mathworks.mde.editor.breakpoints;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.widgets.glazedlists.DisposableList;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * The engine's debugger. Breakpoints are set and cleared with the engine's db commands; the list of breakpoints
 * follows what the engine reports through the debug interests that the notifier registers (breakpoints added,
 * removed, cleared).
 */
public class MatlabDebugger implements Debugger {

    /**
     * Shared by the listener callbacks and every view that getBreakpoints hands out; each writer
     * here takes its write lock.
     */
    private final EventList<Breakpoint> fBreakpoints = new BasicEventList<Breakpoint>();

    public MatlabDebugger() {
        // The registration callback here does nothing.
        MatlabDebugInterestNotifier notifier = new MatlabDebugInterestNotifier(
                new MatlabDebugInterestNotifier.RegistrationListener() {
                    public void registrationComplete() {
                    }
                });
        notifier.addDebugListener(new DebugListener() {
            public void breakpointsAdded(Collection<Breakpoint> breakpoints) {
                update(breakpoints, true);
            }

            public void breakpointsRemoved(Collection<Breakpoint> breakpoints) {
                update(breakpoints, false);
            }

            // Drops the breakpoints of every file at once.
            public void breakpointsCleared() {
                fBreakpoints.getReadWriteLock().writeLock().lock();
                try {
                    fBreakpoints.clear();
                } finally {
                    fBreakpoints.getReadWriteLock().writeLock().unlock();
                }
            }

            // Hits and expression errors leave the list as it is.
            public void breakpointHit(int lineNumber, File file) {
            }

            public void errorInBreakpointExpression(int lineNumber, File file, String errorMessage) {
            }
        });
    }

    /**
     * Drops the breakpoints at the places of the given ones (file, line, anonymous index), then adds the given
     * ones when they were added.
     */
    private void update(Collection<Breakpoint> breakpoints, boolean added) {
        fBreakpoints.getReadWriteLock().writeLock().lock();
        try {
            for (Breakpoint breakpoint : breakpoints) {
                for (Iterator<Breakpoint> it = fBreakpoints.iterator(); it.hasNext(); ) {
                    Breakpoint existing = it.next();
                    if (existing.getFile().getPath().equals(breakpoint.getFile().getPath())
                            && existing.getZeroBasedLineNumber() == breakpoint.getZeroBasedLineNumber()
                            && existing.getAnonymousIndex() == breakpoint.getAnonymousIndex()) {
                        it.remove();
                    }
                }
                if (added) {
                    fBreakpoints.add(breakpoint);
                }
            }
        } finally {
            fBreakpoints.getReadWriteLock().writeLock().unlock();
        }
    }

    public DisposableList<Breakpoint> getBreakpoints() {
        // Each call wraps the same underlying list in a new view.
        return new DisposableList<Breakpoint>(fBreakpoints);
    }

    public void setBreakpoint(Breakpoint breakpoint, CompletionObserver observer) {
        // Passes the zero-based line; the helper adds 1 for the command.
        EditorBreakpointUtils.setBreakpointConditionInMatlab(breakpoint.getExpression(), breakpoint.isEnabled(),
                MatlabBreakpointUtils.convertFileToStringPath(breakpoint.getFile()),
                breakpoint.getZeroBasedLineNumber(), breakpoint.getAnonymousIndex(), observer);
    }

    public void clearBreakpoint(Breakpoint breakpoint) {
        EditorBreakpointUtils.clearFileBreakpoint(MatlabBreakpointUtils.convertFileToStringPath(breakpoint.getFile()),
                breakpoint.getZeroBasedLineNumber(), breakpoint.getAnonymousIndex());
    }

    public void continueExecution() {
        // Goes out through evalConsoleOutput, like clearBreakpoint, with no completion observer to
        // report back.
        EditorUtils.getMatlab().evalConsoleOutput("dbcont");
    }
}
