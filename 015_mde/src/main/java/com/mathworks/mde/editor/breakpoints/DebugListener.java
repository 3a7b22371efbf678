package com.mathworks.mde.editor.breakpoints;

import java.io.File;
import java.util.Collection;

/**
 * Told of the debugger's events: breakpoints added, removed or cleared, a breakpoint hit, and an error in the
 * expression of a conditional breakpoint. Lines count from 0.
 */
public interface DebugListener {
    void breakpointsAdded(Collection<Breakpoint> breakpoints);

    void breakpointsRemoved(Collection<Breakpoint> breakpoints);

    void breakpointsCleared();

    void breakpointHit(int lineNumber, File file);

    void errorInBreakpointExpression(int lineNumber, File file, String errorMessage);
}
