// Stand-in for the maker's debug services: sends the debugger's commands to the engine stand-in and reads the
// call stack the engine reports. A stack report is text, one frame a line from the innermost out, each line
// "name<TAB>full file name", optionally followed by "<TAB>line number", the current frame's line starting with
// "> "; the base workspace is implied after the last frame. The engine stand-in answers nothing, which reads as
// no stack (""). Whether the editor follows the debugger (graphical debugging) is a preference.
package com.mathworks.mlservices;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.util.ArrayList;
import java.util.List;

public class MatlabDebugServices {

    /** One call stack: the workspace names (frames, then the base workspace), their files, the current one. */
    public static class StackInfo {
        private final String[] fWorkspaceNames;
        private final String[] fFullFilenames;
        private final int fCurrentEntryIndex;
        private int[] fLineNumbers;

        public StackInfo(String[] workspaceNames, String[] fullFilenames, int currentEntryIndex) {
            fWorkspaceNames = workspaceNames;
            fFullFilenames = fullFilenames;
            fCurrentEntryIndex = currentEntryIndex;
            fLineNumbers = new int[fullFilenames.length];
        }

        public StackInfo(String[] fullFilenames, String[] workspaceNames, int[] lineNumbers, int currentEntryIndex) {
            this(workspaceNames, fullFilenames, currentEntryIndex);
            fLineNumbers = lineNumbers;
        }

        /** The line each frame stands at (0 where the report gives none). */
        public int[] getLineNumbers() {
            return fLineNumbers;
        }

        public String[] getWorkspaceNames() {
            return fWorkspaceNames;
        }

        public String[] getFullFilenames() {
            return fFullFilenames;
        }

        public int getCurrentEntryIndex() {
            return fCurrentEntryIndex;
        }
    }

    /** One breakpoint of a file, at a line counted from 0, with its condition ("" for none) and anonymous-function index (0 for the line). */
    public static class BreakpointInfo {
        private final int fLineNumber;
        private final String fCondition;
        private final int fAnonIndex;

        public BreakpointInfo(int lineNumber) {
            this(lineNumber, "", 0);
        }

        public BreakpointInfo(int lineNumber, String condition, int anonIndex) {
            fLineNumber = lineNumber;
            fCondition = condition;
            fAnonIndex = anonIndex;
        }

        public int getLineNumber() {
            return fLineNumber;
        }

        public String getCondition() {
            return fCondition;
        }

        public int getAnonIndex() {
            return fAnonIndex;
        }
    }

    /**
     * The debugger's stop-if conditions to send: for each one set, 1 stops on all, 2 on the identifiers given, 0 stops
     * no more (then stops again on the identifiers given, if any). The NaN/Inf condition has no identifiers.
     */
    public static class MatlabStopIf {
        private final java.util.Map<String, Object[]> fConditions = new java.util.LinkedHashMap<String, Object[]>();

        public void setStopIfError(int state, String[] identifiers) {
            fConditions.put("error", new Object[] {state, identifiers});
        }

        public void setStopIfCaughtError(int state, String[] identifiers) {
            fConditions.put("caught error", new Object[] {state, identifiers});
        }

        public void setStopIfWarning(int state, String[] identifiers) {
            fConditions.put("warning", new Object[] {state, identifiers});
        }

        public void setStopIfNanInf(int state) {
            fConditions.put("naninf", new Object[] {state, null});
        }

        /** Sends the dbstop / dbclear commands of the conditions set. */
        public void sendToMATLAB() {
            Matlab matlab = new Matlab();
            for (java.util.Map.Entry<String, Object[]> condition : fConditions.entrySet()) {
                int state = (Integer) condition.getValue()[0];
                String[] identifiers = (String[]) condition.getValue()[1];
                if (state == 0) {
                    matlab.eval("dbclear if " + condition.getKey());
                } else if (state == 1) {
                    matlab.eval("dbstop if " + condition.getKey());
                }
                for (int i = 0; state != 1 && identifiers != null && i < identifiers.length; i++) {
                    matlab.eval("dbstop if " + condition.getKey() + " " + identifiers[i]);
                }
            }
        }
    }

    /** Sends a debugger command given by its number to the engine, echoed in the Command Window: 8 clears all breakpoints. */
    public static void dbCommand(int command) {
        if (command == 8) {
            new Matlab().evalConsoleOutput("dbclear all");
        }
    }

    /** The engine's stop-if states (0 none, 1 all, 2 some identifiers) and identifiers: the stand-in reports none. */
    public static int getStopIfErrorState() {
        return 0;
    }

    public static String[] getStopIfErrorIdentifiers() {
        return new String[0];
    }

    public static int getStopIfCaughtErrorState() {
        return 0;
    }

    public static String[] getStopIfCaughtErrorIdentifiers() {
        return new String[0];
    }

    public static int getStopIfWarningState() {
        return 0;
    }

    public static String[] getStopIfWarningIdentifiers() {
        return new String[0];
    }

    public static int getStopIfNanInfState() {
        return 0;
    }

    /** Asks the engine for its call stack; the listener gets the report text as the event's result. */
    public static void executeDBstack(Matlab matlab, final MatlabListener listener) {
        matlab.feval("dbstack", new Object[] {"-completenames"}, new MatlabListener() {
            public void matlabEvent(MatlabEvent event) {
                Object result = event.getResult() == null ? "" : event.getResult();
                listener.matlabEvent(new MatlabEvent(event.getSource(), event.getStatus(), result));
            }
        });
    }

    /** Asks the engine for its call stack; the observer gets the report text as the result. */
    public static void executeDBstack(Matlab matlab, CompletionObserver observer, int options) {
        matlab.feval("dbstack", new Object[] {"-completenames"}, observer);
    }

    /** Whether the editor opens the file where the debugger stops. */
    public static boolean isGraphicalDebuggingEnabled() {
        return com.mathworks.services.Prefs.getBooleanPref("EditorGraphicalDebugging", true);
    }

    private static final List<MatlabDebugObserver> sObservers = new java.util.concurrent.CopyOnWriteArrayList<MatlabDebugObserver>();

    /** Adds an observer of the debugger's stops and mode changes (which the engine reports). */
    public static void addDefaultObserverListener(MatlabDebugObserver observer) {
        sObservers.add(observer);
    }

    public static void removeDefaultObserverListener(MatlabDebugObserver observer) {
        sObservers.remove(observer);
    }

    /** Lets go of all the debug observers (as when the editor changes). */
    public static void unregisterObservers() {
        sObservers.clear();
    }

    /** Whether the engine's developer switch lets breakpoints stop code that the tools run: it has none here. */
    public static boolean isMWDebugOverride() {
        return false;
    }

    /** Whether the engine waits at a keyboard prompt (K>>): never, as the engine stand-in never stops. */
    public static boolean isMatlabKeyboardMode() {
        return false;
    }

    /** Takes the frames of the tools' own code out of the stacks the desktop shows (as the live editor's does). */
    public interface DebugStackPruner {
        StackInfo prune(StackInfo stackInfo);

        boolean shouldFilenameBePruned(String filename);

        int getDeltaForPrunedStack(int delta);
    }

    private static volatile DebugStackPruner sStackPruner;

    /** The engine installs the pruner of the stacks that createStackInfo reads; null for none. */
    public static void setDebugStackPruner(DebugStackPruner pruner) {
        sStackPruner = pruner;
    }

    /** The command that moves the current stack level by levels: up (toward the base) when positive. */
    public static String getStackLevelChangeCommand(int levels) {
        if (sStackPruner != null) {
            levels = sStackPruner.getDeltaForPrunedStack(levels);
        }
        return levels > 0 ? "dbup " + levels : "dbdown " + (-levels);
    }

    /** Reads a stack report; null when it holds no frame. */
    public static StackInfo createStackInfo(String report) {
        List<String> names = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        List<Integer> lines = new ArrayList<Integer>();
        int current = 0;
        for (String line : report.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            if (line.startsWith("> ")) {
                current = names.size();
                line = line.substring(2);
            }
            String[] fields = line.split("\t");
            names.add(fields[0].trim());
            files.add(fields.length > 1 ? fields[1].trim() : "");
            lines.add(fields.length > 2 ? Integer.parseInt(fields[2].trim()) : 0);
        }
        if (names.isEmpty()) {
            return null;
        }
        names.add("base");
        StackInfo info = new StackInfo(names.toArray(new String[0]), files.toArray(new String[0]), current);
        for (int i = 0; i < lines.size(); i++) {
            info.fLineNumbers[i] = lines.get(i);
        }
        return sStackPruner == null ? info : sStackPruner.prune(info);
    }
}
