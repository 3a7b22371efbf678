// Stand-in for the maker's desktop widget library DebugActions: the debugger's actions. Each sends its
// debugger command to the engine (seen in the engine stand-in's record), echoed in the Command Window or,
// for the step actions of the editor, not.
package com.mathworks.mlwidgets.debug;

import com.mathworks.jmi.Matlab;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class DebugActions {
    private static class CommandAction extends AbstractAction {
        private final String fCommand;
        private final boolean fEcho;

        CommandAction(String name, String command, KeyStroke key) {
            this(name, command, key, true);
        }

        /** Without echo, the command runs without showing in the Command Window. */
        CommandAction(String name, String command, KeyStroke key, boolean echo) {
            super(name);
            fCommand = command;
            fEcho = echo;
            putValue(ACCELERATOR_KEY, key);
        }

        public void actionPerformed(ActionEvent e) {
            if (fEcho) {
                new Matlab().evalConsoleOutput(fCommand);
            } else {
                new Matlab().evalNoOutput(fCommand);
            }
        }
    }

    private static final Action sGraphicalDebug = new CommandAction("Enable Graphical Debugging", "dbstop('if','error')", null);
    private static final Action sStep = new CommandAction("Step", "dbstep", KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
    private static final Action sStepIn = new CommandAction("Step In", "dbstep in", KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
    private static final Action sStepOut = new CommandAction("Step Out", "dbstep out", KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK));
    private static final Action sStepNoEcho = new CommandAction("Step", "dbstep", KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), false);
    private static final Action sStepInNoEcho = new CommandAction("Step In", "dbstep in", KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), false);
    private static final Action sStepOutNoEcho = new CommandAction("Step Out", "dbstep out", KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK), false);
    private static final Action sContinue = new CommandAction("Continue", "dbcont", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    private static final Action sClearAll = new CommandAction("Clear Breakpoints in All Files", "dbclear all", null) {
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            for (ClearBkptListener l : sClearBkptListeners) {
                l.clearBkpts();
            }
        }
    };
    private static final Action sErrorBkpts = new CommandAction("Stop if Errors/Warnings", "dbstop if error", null);
    private static final Action sExit = new CommandAction("Exit Debug Mode", "dbquit", null);

    /** Told when the breakpoints of all files are cleared from the Debug menu. */
    public interface ClearBkptListener {
        void clearBkpts();
    }

    private static final java.util.List<ClearBkptListener> sClearBkptListeners = new java.util.concurrent.CopyOnWriteArrayList<ClearBkptListener>();

    public static void addClearBkptsListener(ClearBkptListener listener) {
        sClearBkptListeners.add(listener);
    }

    public static void removeClearBkptsListener(ClearBkptListener listener) {
        sClearBkptListeners.remove(listener);
    }

    public static Action getEnableGraphicalDebugAction() {
        return sGraphicalDebug;
    }

    public static Action getStepAction() {
        return sStep;
    }

    public static Action getStepInAction() {
        return sStepIn;
    }

    public static Action getStepOutAction() {
        return sStepOut;
    }

    public static Action getStepNoEchoAction() {
        return sStepNoEcho;
    }

    public static Action getStepInNoEchoAction() {
        return sStepInNoEcho;
    }

    public static Action getStepOutNoEchoAction() {
        return sStepOutNoEcho;
    }

    public static Action getContinueAction() {
        return sContinue;
    }

    public static Action getClearAllBkptsAction() {
        return sClearAll;
    }

    public static Action getSetErrorBkptsAction() {
        return sErrorBkpts;
    }

    public static Action getExitDebugAction() {
        return sExit;
    }
}
