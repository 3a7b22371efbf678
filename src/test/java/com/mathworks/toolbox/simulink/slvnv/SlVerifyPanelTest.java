/*
 * Shows a verification panel for figure 1 in a frame and fills its tree through populate_tree. It
 * then checks the engine requests that the context menu's view item and the refresh button send to
 * vnv_panel_mgr.
 */
package com.mathworks.toolbox.simulink.slvnv;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Shows the verification blocks the engine sends to the panel of figure 1, and sends the panel's
 * requests to the engine's vnv_panel_mgr script.
 */
public class SlVerifyPanelTest {

    /** The last request to the engine, as its arguments. */
    private static String lastRequest() {
        // Formats the last recorded call as its command, a space, and List.toString of its
        // arguments, for example "vnv_panel_mgr [jcbRefresh, 1.0, <panel>, null]".
        java.util.List<Matlab.Call> calls = Matlab.calls();
        return calls.get(calls.size() - 1).command + " " + calls.get(calls.size() - 1).args;
    }

    @Test
    public void blocksTheEngineSendsAreShownAndWorked() {
        SlVerifyPanel panel = edt(() -> {
            SlVerifyPanel p = new SlVerifyPanel(1.0);
            JFrame frame = new JFrame("Verification");
            frame.getContentPane().add(p.getPane());
            frame.setSize(400, 400);
            frame.setVisible(true);
            return p;
        });
        // Empty arrays give back null rather than an empty node array.
        assertNull(edt(() -> panel.populate_tree(new double[0], new int[0], new int[0], new String[0])));
        // Four parallel arrays, one entry per node. The assertions show that this yields labels in
        // the same order, Check range placed under plant, and handle 12 mapped to the Assertion
        // node.
        SlVerifyNode[] nodes = edt(() -> panel.populate_tree(new double[] {0, 12, 13}, new int[] {1, 2, 2},
                new int[] {0, 1, 1}, new String[] {"plant", "Assertion", "Check range"}));
        settle();
        assertEquals(Arrays.asList("plant", "Assertion", "Check range"),
                Arrays.asList(nodes[0].getLabel(), nodes[1].getLabel(), nodes[2].getLabel()));
        assertEquals(nodes[0], nodes[2].getParent());
        assertEquals(nodes[1], panel.handle2node(12));

        edt(() -> panel.getTree().setSelectionPath(new TreePath(nodes[2].getPath())));
        // With Check range selected, the popup's view item sends jcbContext with figure 1.0, the
        // panel and "view", and the selection reports handle 13.
        click(panel.verifyPopup.view);
        assertEquals("vnv_panel_mgr [jcbContext, 1.0, " + panel + ", view]", lastRequest());
        assertEquals("[13.0]", Arrays.toString(panel.selected_handles()));

        // The refresh button is looked up by its tooltip only after enableRefresh. Its request
        // carries null as the last argument.
        edt(panel::enableRefresh);
        settle();
        click(tip("Refresh verification blocks"));
        assertEquals("vnv_panel_mgr [jcbRefresh, 1.0, " + panel + ", null]", lastRequest());
    }
}
