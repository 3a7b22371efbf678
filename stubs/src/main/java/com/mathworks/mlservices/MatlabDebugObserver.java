// Stand-in for the maker's debug services: MatlabDebugObserver, told of the debugger's stops and mode changes.
package com.mathworks.mlservices;

public interface MatlabDebugObserver {
    /** The debugger stopped in the file at the line. */
    void doDBStop(String fileName, int line);

    /** The current stack level moved (dbup, dbdown) to the file and line. */
    void doDbupDbdownChange(String fileName, int line);

    void doDebugMode(boolean debugging);

    /** All breakpoints were cleared. */
    default void doDBClearAll() {
    }

    /** The breakpoints of the file were set. */
    default void doSetBreakpoints(String fileName, java.util.List<MatlabDebugServices.BreakpointInfo> breakpoints) {
    }

    /** The breakpoints at these lines (counted from 0) of the file were removed. */
    default void doRemoveBreakpoints(String fileName, int[] lineNumbers) {
    }

    /** The stop-if conditions changed. */
    default void doStopConditions(int state) {
    }
}
