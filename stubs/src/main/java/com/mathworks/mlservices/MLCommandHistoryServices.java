// Stand-in for the maker's desktop service registry MLCommandHistoryServices: it hands each call on to
// the Command History (com.mathworks.mde.cmdhist.CmdHistory: removeAll on its instance, save to the
// history file through CmdHistoryIO); without one it does nothing.
package com.mathworks.mlservices;

public class MLCommandHistoryServices {
    private static void call(String className, String method, boolean onInstance) {
        try {
            Class<?> type = Class.forName(className);
            Object target = onInstance ? type.getMethod("getInstance").invoke(null) : null;
            type.getMethod(method).invoke(target);
        } catch (ReflectiveOperationException | LinkageError e) {
            // No Command History here.
        }
    }

    public static void save() {
        call("com.mathworks.mde.cmdhist.CmdHistoryIO", "saveHistory", false);
    }

    public static void removeAll() {
        call("com.mathworks.mde.cmdhist.CmdHistory", "removeAll", true);
    }
}
