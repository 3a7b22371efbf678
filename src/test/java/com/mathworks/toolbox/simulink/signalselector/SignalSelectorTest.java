/*
 * Checks the signal selector of a scope against a scripted engine. The script answers the Populate
 * request with two signals, the test clicks rows of the signal table, and then the AddSelection
 * and RemoveSelection requests are read back. It also checks that the hierarchy label is laid out
 * clear of its neighbours.
 */
package com.mathworks.toolbox.simulink.signalselector;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Picks signals for a scope (handle 5) against a test playing the engine's signalselector script:
 * the model has the signals speed (port 21) and angle (port 22), and angle is picked already.
 */
public class SignalSelectorTest {

    /**
     * Answers only signalselector calls whose first argument is "Populate", and returns null for
     * every other call. The eleven values are arrays running in parallel per signal: ports 21 and
     * 22, names speed and angle, and a third array in which only angle is set.
     */
    private static Object script(Matlab.Call call) {
        if (!call.command.equals("signalselector") || !"Populate".equals(call.args.get(0))) return null;
        String[] none = {"", ""};
        return new Object[] {new double[] {21, 22}, new String[] {"speed", "angle"}, new double[] {0, 1}, new String[2],
            new String[] {"plant/Gain", "plant/Sensor"}, new String[] {"off", "on"}, new String[] {"double", "double"},
            new double[] {1}, none, new double[] {0}, new double[] {0}};
    }

    @Test
    public void clickingASignalPicksOrDropsIt() {
        Matlab.setScript(SignalSelectorTest::script);
        SignalSelector selector = edt(() -> SignalSelector.CreateSignalSelector("plant/Scope", 1.0, 5.0, 1, 1, "Axis",
                1, "plant", false, false, false));
        edt(() -> SwingUtilities.getWindowAncestor(selector).setVisible(true));
        SignalTable list = find(SignalTable.class, t -> true);
        // The table fills only once the Populate reply is handled, so the test waits for rows
        // before it clicks.
        waitUntil(() -> list.getData().getHeight() > 0);
        // the tree's label stands clear of its two image buttons beside it
        JLabel hierarchy = find(JLabel.class, l -> "Model hierarchy".equals(l.getText()));
        // Component 1 of the label's parent is taken as the next component to its right, and the
        // label's right edge must not pass that component's left edge.
        assertTrue(edt(() -> hierarchy.getX() + hierarchy.getWidth() <= hierarchy.getParent().getComponent(1).getX()));
        JTable cells = cells(list);

        // Three clicks: the first row, the second row and the last row. The assertions below allow
        // exactly two requests from them in all.
        clickCell(cells, 0, 0);
        clickCell(cells, 1, 0);
        clickCell(cells, cells.getRowCount() - 1, 0);
        List<Object> add = fevals("signalselector", "AddSelection").get(0).args;
        // Arguments 1 and 2 of AddSelection echo the 5.0 and 1 given to CreateSignalSelector.
        // Argument 3 holds the picked ports as boxed doubles, here port 21 for speed.
        assertEquals(Arrays.asList(5.0, 1), add.subList(1, 3));
        assertArrayEquals(new Double[] {21.0}, (Double[]) add.get(3));
        List<Object> remove = fevals("signalselector", "RemoveSelection").get(0).args;
        assertArrayEquals(new Double[] {22.0}, (Double[]) remove.get(3));
        // Counts both kinds of request together, so an extra add or remove from any click fails
        // here.
        assertEquals(2, fevals("signalselector", "AddSelection").size() + fevals("signalselector", "RemoveSelection").size());
    }
}
