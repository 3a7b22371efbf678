/*
 * Forwards editor debugger commands to MATLAB: each debugger_ method passes its command name to
 * eml_man, which builds the arguments "Private", "eml_man", command and hands them to
 * doFeval("sf", ...). doFeval runs the call on the MATLAB thread through a MatlabWorker, then
 * either drops the outcome or gives it to a CompletionObserver on the AWT event dispatch thread.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabWorker;

public final class EmlMan {
    /**
     * Fire-and-forget: passes 0 to feval and returns null, so the event-thread callback has
     * nothing to deliver.
     */
    static void doFeval(final String fcn, final Object[] args) {
        new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                feval(fcn, args, 0);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {}
        }.start();
    }

    static void doFeval(final String fcn,
                        final Object[] args,
                        final CompletionObserver obs) {

        new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // Passes 1 to feval and returns its result, which MatlabWorker then delivers to
                // runOnAWTEventDispatchThread.
                return feval(fcn, args, 1);
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // Runs on the event dispatch thread after the MATLAB call finishes; obs must be
                // non-null or this callback throws.
                obs.completed(0, result);
            }
        }.start();
    }

    // Runs sf('Private', 'eml_man', s) on the MATLAB thread.
    private static void eml_man(final String s, final Object... args) {
        final Object[] fevalArgs = { "Private", "eml_man", s };
        final Object[] fevalArgsCopy = new Object[fevalArgs.length];

        for (int i = 0; i < fevalArgs.length; i++) {
            fevalArgsCopy[i] = fevalArgs[i];
        }

        doFeval("sf", fevalArgsCopy);
    }

    static void debugger_step() {
        eml_man("debugger_step");
    }

    static void debugger_step_in() {
        eml_man("debugger_step_in");
    }

    static void debugger_step_out() {
        eml_man("debugger_step_out");
    }

    static void debugger_stop() {
        eml_man("debugger_stop");
    }

    static void debugger_continue() {
        eml_man("debugger_continue");
    }
}
