package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;

import java.util.Iterator;
import java.util.List;

/**
 * <code>DebugEventHandler</code> is an <code>MatlabDebugObserver</code>
 * that sends notifications back to Emacs when debugging events occur.
 * <p>
 *
 */
public class DebugEventHandler implements MatlabDebugObserver {

    /**
     * Captured once at construction, so an Emacs instance must exist before this handler is
     * created, or every callback hits a null reference.
     */
    private Emacs sEmacs;

    /**
     * Creates a <code>DebugEventHandler</code> instance.
     **/
    public DebugEventHandler() {
        sEmacs = Emacs.getTheEditor();
    }

    /**
     * Called when a debugging event occurs.
     * <p>
     *
     * @param file  The name of the file containing executable code that is in debug mode. Can be either a full pathname or a name on the Matlab path.
     * @param line  The line number at which execution has paused, or the next line to execute. The line numbering is 0-based. For example, if <code>line</code> is 0, execution is paused before the first line of code in <code>file</code>.
     */
    public void doDBStop(String file, int line) {
        // Unlike the other callbacks, a stop is sent without an isRunning check, so sendMessage
        // launches Emacs if needed.
        String adjustedFilePath = Emacs.normalizePath(file);
        // Debugger sees lines numbers as indexed from 0. Emacs uses 1-based index
        // so increment line number by 1.
        sEmacs.sendMessage("(matlab-eei-event-stop \"" + adjustedFilePath + "\" " + (line + 1) + ")");
    }

    /**
     * Called by the Matlab Java debug core to clear any set breakpoints in code modules
     */
    public void doDBClearAll() {
        // When Emacs is not running the event is dropped rather than sent, since sendMessage would
        // otherwise launch Emacs just to deliver it.
        if (sEmacs.isRunning() == true) {
            sEmacs.sendMessage("(matlab-eei-event-clear-breakpoints)");
        }
    }

    /**
     * Called by the Matlab Java debug core to effect the continuing execution
     */
    public void doDBCont() {
        if (sEmacs.isRunning() == true) {
            sEmacs.sendMessage("(matlab-eei-event-continue)");
        }
    }

    /**
     * Called by the Matlab Java debug core to quit the current debugging session
     */
    public void doDBQuit() {
        if (sEmacs.isRunning() == true) {
            sEmacs.sendMessage("(matlab-eei-event-exit-debug)");
        }
    }

    /**
     * Called by the Matlab Java debug core to set a breakpoint at the given locations
     *
     * @param file       the filePath
     * @param breakpts   array of breakpoints
     */
    public void doSetBreakpoints(String file, List<MatlabDebugServices.BreakpointInfo> breakpts) {
        if (sEmacs.isRunning() == true) {
            // An empty list sends nothing; each breakpoint becomes its own message.
            Iterator<MatlabDebugServices.BreakpointInfo> iter = breakpts.iterator();
            while (iter.hasNext()) {
                MatlabDebugServices.BreakpointInfo bp = iter.next();
                // Same path for every entry, e.g. breakpoints at 0-based lines 4 and 9 send lines
                // 5 and 10.
                String adjustedFilePath = Emacs.normalizePath(file);
                int line = bp.getLineNumber();
                // Debugger sees lines numbers as indexed from 0. Emacs uses 1-based index
                // so increment line number by 1.
                line += 1;
                sEmacs.sendMessage("(matlab-eei-event-set-breakpoint \"" + adjustedFilePath + "\" " + line + ")");
            }
        }
    }

    /**
     * Called by the Matlab Java debug core to remove a breakpoint from the given locations.
     *
     * @param file       the filePath
     * @param  fileLines  - array of the line locations for breakpoints to remove
     */
    public void doRemoveBreakpoints(String file, int[] fileLines) {
        if (sEmacs.isRunning() == true) {
            for (int i = 0; i < fileLines.length; i++) {
                String adjustedFilePath = Emacs.normalizePath(file);
                // Debugger sees lines numbers as indexed from 0. Emacs uses 1-based index
                // so increment line number by 1.
                int line = fileLines[i] + 1;
                sEmacs.sendMessage("(matlab-eei-event-clear-breakpoint \"" + adjustedFilePath + "\"" + line + ")");
            }
        }
    }

    /**
     * Called by the Matlab Java debug core when updating stop conditions when debugging
     */
    public void doStopConditions(int cond) {
        // Events are dropped while Emacs is not running.
        if (sEmacs.isRunning() == true) {
            // The list takes bit 1, then bit 4, then bit 2, then bit 8, so positions do not follow
            // bit order. For cond = 5 the form is "(list t t nil nil )".
            String message = "(list ";
            message += (((cond & 1) != 0) ? "t " : "nil ");
            message += (((cond & 4) != 0) ? "t " : "nil ");
            message += (((cond & 2) != 0) ? "t " : "nil ");
            message += (((cond & 8) != 0) ? "t " : "nil ");
            message += ")";
            sEmacs.sendMessage("(matlab-eei-event-stop-if " + message + ")");
        }
    }

    /**
     * Called by the Matlab Java debug core to effect the condition
     */
    public void doDebugMode(boolean debugMode) {
        // Do nothing.
    }

    /**
     * Called when there is a change in the workspace during a call-stack change
     *
     * @param   call - <code>StackInfo</code> instance associated with this workspace change.
     */
    public void doWorkspaceChange(MatlabDebugServices.StackInfo call) {
        if (sEmacs.isRunning() == true) {
            // Builds a quoted name per frame plus the current index, e.g. names a, b and index 1
            // give (matlab-eei-event-stack-update (list "a" "b" ) 1).
            String[] entries = call.getWorkspaceNames();
            String message = "(matlab-eei-event-stack-update (list ";
            for (int i = 0; i < entries.length; i++) {
                message += "\"" + entries[i] + "\" ";
            }
            message += ") ";
            message += call.getCurrentEntryIndex() + ")";
            sEmacs.sendMessage(message);
        }
    }

    /**
     * Called when the current stack frame changes.
     *
     * @param   file   The name of the file containing executable code that is in debug mode. Can be either a full pathname or a name on the Matlab path.
     * @param   frame  The stack frame index.
     */
    public void doDbupDbdownChange(String file, int frame) {
        // Do nothing.
    }
}
