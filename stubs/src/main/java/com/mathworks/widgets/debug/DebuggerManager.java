// Stand-in for the maker's debugger framework: DebuggerManager, which knows whether a debugger has stopped the
// program (here: whether the engine waits at its debug prompt, as the debug services report).
package com.mathworks.widgets.debug;

public final class DebuggerManager {
    private DebuggerManager() {
    }

    public static boolean isDebugging() {
        return com.mathworks.mlservices.MatlabDebugServices.isMatlabKeyboardMode();
    }
}
