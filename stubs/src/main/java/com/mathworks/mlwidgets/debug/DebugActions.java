// Stand-in for the maker's desktop widget library DebugActions: the debugger's actions. Each sends its
// debugger command to the engine (seen in the engine stand-in's record).
package com.mathworks.mlwidgets.debug;

import com.mathworks.jmi.Matlab;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class DebugActions {
    private static final class CommandAction extends AbstractAction {
        private final String fCommand;

        CommandAction(String name, String command, KeyStroke key) {
            super(name);
            fCommand = command;
            putValue(ACCELERATOR_KEY, key);
        }

        public void actionPerformed(ActionEvent e) {
            new Matlab().evalConsoleOutput(fCommand);
        }
    }

    private static final Action sGraphicalDebug = new CommandAction("Enable Graphical Debugging", "dbstop('if','error')", null);
    private static final Action sStep = new CommandAction("Step", "dbstep", KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
    private static final Action sStepIn = new CommandAction("Step In", "dbstep in", KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
    private static final Action sStepOut = new CommandAction("Step Out", "dbstep out", KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK));
    private static final Action sContinue = new CommandAction("Continue", "dbcont", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    private static final Action sClearAll = new CommandAction("Clear Breakpoints in All Files", "dbclear all", null);
    private static final Action sErrorBkpts = new CommandAction("Stop if Errors/Warnings", "dbstop if error", null);
    private static final Action sExit = new CommandAction("Exit Debug Mode", "dbquit", null);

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
