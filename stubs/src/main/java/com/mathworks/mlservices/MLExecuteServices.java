// Stand-in for the maker's desktop service registry MLExecuteServices: it hands each call on to the
// registered MLExecute (the Command Window's, found by its registrar class name), or, while there is
// none, sends the command to the engine stand-in and keeps the listeners for later.
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each call constructs the Command Window registrar by reflection, and once that yields an
 * MLExecute, the listeners queued in sPending are flushed into it. Without one, commands go to
 * Matlab.evalConsoleOutput and new listeners wait in sPending.
 */
public class MLExecuteServices {
    private static final String REGISTRAR = "com.mathworks.mde.cmdwin.CmdWinExecuteServices";
    private static final List<MLExecutionListener> sPending = new CopyOnWriteArrayList<MLExecutionListener>();

    private static MLExecute get() {
        try {
            Object registrar = Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            MLExecute execute = ((MLExecuteRegistrar) registrar).getMLExecute();
            if (execute != null) {
                for (MLExecutionListener l : sPending) {
                    execute.addMLExecutionListener(l);
                }
                sPending.clear();
            }
            return execute;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return null;
        }
    }

    public static void executeCommand(String command) {
        MLExecute execute = get();
        if (execute != null) {
            execute.executeCommand(command);
        } else {
            new Matlab().evalConsoleOutput(command);
        }
    }

    public static void consoleEval(String command) {
        MLExecute execute = get();
        if (execute != null) {
            execute.consoleEval(command);
        } else {
            new Matlab().evalConsoleOutput(command);
        }
    }

    public static void notifyDesktopComplete() {
        MLExecute execute = get();
        if (execute != null) {
            execute.notifyDesktopComplete();
        }
    }

    public static void addMLExecutionListener(MLExecutionListener listener) {
        MLExecute execute = get();
        if (execute != null) {
            execute.addMLExecutionListener(listener);
        } else {
            sPending.add(listener);
        }
    }

    public static void removeMLExecutionListener(MLExecutionListener listener) {
        sPending.remove(listener);
        MLExecute execute = get();
        if (execute != null) {
            execute.removeMLExecutionListener(listener);
        }
    }
}
