// Stand-in for the maker's debug services: sends the debugger's commands to the engine stand-in and reads the
// call stack the engine reports. A stack report is text, one frame a line from the innermost out, each line
// "name<TAB>full file name", the current frame's line starting with "> "; the base workspace is implied after
// the last frame. The engine stand-in answers nothing, which reads as no stack ("").
package com.mathworks.mlservices;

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

        public StackInfo(String[] workspaceNames, String[] fullFilenames, int currentEntryIndex) {
            fWorkspaceNames = workspaceNames;
            fFullFilenames = fullFilenames;
            fCurrentEntryIndex = currentEntryIndex;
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

    /** Asks the engine for its call stack; the listener gets the report text as the event's result. */
    public static void executeDBstack(Matlab matlab, final MatlabListener listener) {
        matlab.feval("dbstack", new Object[] {"-completenames"}, new MatlabListener() {
            public void matlabEvent(MatlabEvent event) {
                Object result = event.getResult() == null ? "" : event.getResult();
                listener.matlabEvent(new MatlabEvent(event.getSource(), event.getStatus(), result));
            }
        });
    }

    /** The command that moves the current stack level by levels: up (toward the base) when positive. */
    public static String getStackLevelChangeCommand(int levels) {
        return levels > 0 ? "dbup " + levels : "dbdown " + (-levels);
    }

    /** Reads a stack report; null when it holds no frame. */
    public static StackInfo createStackInfo(String report) {
        List<String> names = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        int current = 0;
        for (String line : report.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            if (line.startsWith("> ")) {
                current = names.size();
                line = line.substring(2);
            }
            int tab = line.indexOf('\t');
            names.add(tab < 0 ? line.trim() : line.substring(0, tab).trim());
            files.add(tab < 0 ? "" : line.substring(tab + 1).trim());
        }
        if (names.isEmpty()) {
            return null;
        }
        names.add("base");
        return new StackInfo(names.toArray(new String[0]), files.toArray(new String[0]), current);
    }
}
