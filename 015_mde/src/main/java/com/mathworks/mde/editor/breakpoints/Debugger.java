package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.widgets.glazedlists.DisposableList;

/**
 * A debugger that the editor's breakpoints are set in: its breakpoints, and the commands that change them and
 * that continue the stopped program.
 */
public interface Debugger {
    /**
     * Every breakpoint of the debugger, kept up to date until the returned list is disposed.
     */
    DisposableList<Breakpoint> getBreakpoints();

    /**
     * Sets the breakpoint, replacing one at the same line and anonymous index; the observer, if any, gets the
     * debugger's reply.
     */
    void setBreakpoint(Breakpoint breakpoint, CompletionObserver observer);

    void clearBreakpoint(Breakpoint breakpoint);

    void continueExecution();
}
