/*
 * Clicks each debugger tool against a scripted engine and checks the text commands the debugger
 * evaluates. A second test starts from the example launcher and checks the break point list as the
 * window is activated again. sModelState is shared between script and the debugger's GetModelState
 * queries: a stop command turns it to "stopped". closeWindows disposes every window and clears the
 * recorded calls after each test.
 */
package com.mathworks.toolbox.simulink.debugger;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWListbox;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Test;

/**
 * Works the model debugger against a test playing the engine's debugger: the model compiles, the
 * selected block is "plant/Bob's gain", and the model runs until it is stopped.
 */
public class SimDebuggerTest {

    /**
     * volatile so a write made by script on one thread is seen by reads on another.
     */
    private static volatile String sModelState = "running";

    /**
     * sldebugui requests get the block path, the model state or a one-frame stack, and any other
     * sldebugui request gets null. Outside sldebugui, a stop command flips the state; every eval
     * then answers with a debugger prompt string, and every other call with null.
     */
    private static Object script(Matlab.Call call) {
        if (call.command.equals("sldebugui")) {
            String request = (String) call.args.get(0);
            return request.equals("GetCurrentBlock") ? "plant/Bob's gain"
                    : request.equals("GetModelState") ? sModelState
                    : request.equals("GetTopLevelStackData") ? new Object[] {new StackObject("plant", 1, "active", 0, null)}
                    : null;
        }
        if (call.command.equals("stop")) sModelState = "stopped";
        return call.kind.equals("eval") ? "%----- (sldebug @0): " : null;
    }

    private static void tool(String text) {
        click(tip(text));
    }

    /** The debugger commands sent so far, after the start. */
    private static List<String> commands() {
        List<String> sent = new ArrayList<String>();
        // matches needs the whole command to fit, so only exactly "slist" or "status" is dropped,
        // plus any command starting with sldebugui or feature. What is left are the commands the
        // tools sent.
        for (Matlab.Call call : Matlab.calls())
            if (call.kind.startsWith("eval") && !call.command.matches("slist|status|sldebugui.*|feature.*"))
                sent.add(call.command);
        return sent;
    }

    @After
    public void closeWindows() {
        edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        Matlab.clearCalls();
    }

    @Test
    public void eachToolSendsItsDebuggerCommand() {
        Matlab.setScript(SimDebuggerTest::script);
        SimDebugger debugger = edt(() -> SimDebugger.CreateSimulinkDebugger("plant"));
        edt(() -> javax.swing.SwingUtilities.getWindowAncestor(debugger).setVisible(true));
        // Start goes out as the eval sldebugui('Start'); the step tools are usable only after
        // that, hence the wait.
        tool("Start or continue");
        assertTrue(Matlab.calls().toString().contains("sldebugui('Start')"));
        waitUntil(() -> tip("Step into the current method").isEnabled());

        tool("Step into the current method");
        tool("Step over the current method");
        tool("Start or continue");
        tool("Break before the selected block");
        tool("Display the inputs and outputs of the selected block when it runs");
        SimSlider slider = find(SimSlider.class, s -> true);
        // The press lands at 40% of the slider's width inside a 5-pixel margin on each side; the
        // expected list pairs it with "animate 2.0".
        edt(() -> slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                5 + (slider.getWidth() - 10) * 4 / 10, 5, 1, false, MouseEvent.BUTTON1)));
        tool("Animate the simulation");
        tool("Stop debugging");
        // The quote in Bob's is doubled inside the single-quoted block path, as MATLAB string
        // syntax requires.
        assertEquals("[step in, step over, cont, break 'plant/Bob''s gain', trace 'plant/Bob''s gain', animate 2.0, "
                + "animate stop, stop]", commands().toString());
        // Stop makes script report "stopped", and the step tool must then turn off.
        waitUntil(() -> !tip("Step into the current method").isEnabled());
    }

    /** From the example's start: a break point stays listed when the window is activated again, until it is cleared. */
    @Test
    public void breakPointsStayListedOnActivationUntilCleared() throws Exception {
        // The example's main brings up the debugger on its own engine, so the list box is waited
        // for before use.
        examples.ModelTools.main(new String[] {"debugger"});
        waitUntil(() -> !all(MWListbox.class, l -> true).isEmpty());
        MWListbox points = find(MWListbox.class, l -> true);
        Window window = edt(() -> javax.swing.SwingUtilities.getWindowAncestor(points));
        tool("Start or continue");
        waitUntil(() -> tip("Step into the current method").isEnabled());
        tool("Break before the selected block");
        activate(window);
        // Activation reloads the break list, which must keep the one break on plant/Gain.
        assertEquals(1, points.getData().getHeight());
        assertEquals("plant/Gain", edt(() -> points.getCellData(0, 0)));
        // A click on column 1 of the row clears the break, and the next activation finds the list
        // empty.
        clickCell(cells(points), 0, 1);
        activate(window);
        assertEquals(0, points.getData().getHeight());

        // a block with a break and a display whose break is cleared in the engine keeps only its display
        tool("Break before the selected block");
        tool("Display the inputs and outputs of the selected block when it runs");
        // The break is cleared in the engine directly, not through the window. The next activation
        // must keep the row with column 1 false and column 2 true.
        new Matlab().evalNoOutput("clear 'plant/Gain'", 2048);
        activate(window);
        assertEquals(List.of("plant/Gain", false, true),
                edt(() -> List.of(points.getCellData(0, 0), points.getCellData(0, 1), points.getCellData(0, 2))));
    }
}
