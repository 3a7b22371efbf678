/*
 * Calls EmlMan's five debugger commands in order and, after waiting for the engine, checks that
 * each was sent as one sf call. Each call's first two arguments must be "Private" and "eml_man",
 * and the third must name the command, in the order the commands were called.
 */
package com.mathworks.mde.editor.debug;

import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.Matlab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The embedded-code debugger's step, step in, step out, continue and stop reach the engine as sf('Private','eml_man',...). */
public class EmlManTest {

    @Test
    public void eachDebuggerCommandIsSentToTheEngine() throws Exception {
        // Cleared first, so that only these five calls are recorded; every recorded call must pass
        // the per-call asserts.
        Matlab.clearCalls();
        EmlMan.debugger_step();
        EmlMan.debugger_step_in();
        EmlMan.debugger_step_out();
        EmlMan.debugger_continue();
        EmlMan.debugger_stop();
        Matlab.waitForEngine();
        List<String> sent = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            assertEquals("sf", call.command);
            assertEquals(Arrays.asList("Private", "eml_man"), call.args.subList(0, 2));
            // The third argument names the command, and the list of these must match the calling
            // order exactly.
            sent.add((String) call.args.get(2));
        }
        assertEquals(Arrays.asList("debugger_step", "debugger_step_in", "debugger_step_out", "debugger_continue",
                                   "debugger_stop"), sent);
    }
}
