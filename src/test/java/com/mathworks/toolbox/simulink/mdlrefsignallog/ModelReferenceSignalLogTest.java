/*
 * Runs the model-reference signal logging dialog against a scripted engine and checks the commands
 * it sends on Apply. The script answers the Populate query with fourteen parallel values
 * describing two signals, and the dialog fills its SignalTable from them. The test switches the
 * logging mode and marks the second signal. Apply then sends a set_param on the block and a
 * modelrefsiglog ApplyAll call, and the Apply button ends disabled.
 */
package com.mathworks.toolbox.simulink.mdlrefsignallog;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.simulink.signalselector.SignalTable;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Applies the logging of a model block (handle 2) in the model plant (handle 1) against a test playing the
 * engine's modelrefsiglog script: the referenced model logs speed and not angle.
 */
public class ModelReferenceSignalLogTest {

    /**
     * Returns null for every call except modelrefsiglog Populate. In the answer, the second
     * element holds 1 for speed and 0 for angle.
     */
    private static Object script(Matlab.Call call) {
        if (!call.command.equals("modelrefsiglog") || !"Populate".equals(call.args.get(0))) return null;
        // One zero pair fills each column whose value is the same for both signals.
        double[] two = {0, 0};
        return new Object[] {new String[] {"speed", "angle"}, new double[] {1, 0}, two, new String[] {"", ""}, two,
            new double[] {5000, 5000}, two, new double[] {2, 2}, two, new String[] {"ctrl/Gain", "ctrl/Sensor"},
            new double[] {1, 1}, "", two, new String[] {"speed", "angle"}};
    }

    @Test
    public void loggingChoicesAreAppliedToTheBlock() {
        Matlab.setScript(ModelReferenceSignalLogTest::script);
        ModelReferenceSignalLog log = edt(() -> ModelReferenceSignalLog.CreateModelReferenceSignal("plant", 1.0, 2.0,
                "plant", "on", false));
        Window window = edt(() -> SwingUtilities.getWindowAncestor(log));
        edt(() -> window.setVisible(true));
        SignalTable signals = find(SignalTable.class, t -> true);
        // The table fills only after the engine answers. Waiting for two rows and a non-null
        // second-row cell keeps the clicks below from landing on an empty table.
        waitUntil(() -> signals.getData().getHeight() == 2 && signals.getCellData(1, 0) != null);

        click(button(window, "As specified in models"));
        // After the mode switch, the test waits again for row 1 to hold data before clicking it.
        waitUntil(() -> signals.getCellData(1, 0) != null);
        clickCell(cells(signals), 1, 0);
        click(button(window, "Log signal data"));
        click(button(window, "Apply"));

        // The first set_param targets block handle 2.0 and turns DefaultDataLogging off after the
        // mode chosen above.
        assertEquals(Arrays.asList(2.0, "DefaultDataLogging", "off"), Matlab.calls().stream()
                .filter(c -> c.command.equals("set_param")).findFirst().get().args);
        List<Object> apply = fevals("modelrefsiglog", "ApplyAll").get(0).args;
        // Arguments 1 and 2 are the model and block handles. Argument 4 prints as [2] once the
        // second signal has been marked.
        assertEquals(Arrays.asList(1.0, 2.0), apply.subList(1, 3));
        assertEquals("[2]", Arrays.toString((Object[]) apply.get(4)));
        assertFalse(edt(() -> button(window, "Apply").isEnabled()));
    }
}
