/*
 * Drives the bus editor through one session against a scripted engine. script answers the
 * buseditor calls: two buses for the population, a fresh bus for CreateBus, element "a" for
 * AddBusElement, and an error text when a rename asks for ControlBus. The test adds a bus, renames
 * SensorBus (refused, then accepted), moves, adds and deletes elements, and sets the header. After
 * each step it checks both the arguments the editor sent and the state of the shared sensors
 * object, which is the same instance script hands out on every reload.
 */
package com.mathworks.toolbox.simulink.buseditor;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.awt.event.FocusEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * Works the bus editor against a test playing the engine's buseditor script, which holds the buses
 * SensorBus (speed, angle) and ControlBus, and refuses a bus name that is taken.
 */
public class BusEditorTest {

    /**
     * The single bus returned by every population request; the instance initializer below adds
     * speed then angle, so element order starts as "speed angle".
     */
    private final BusObject sensors = new BusObject("SensorBus", "Sensor readings", "sensors.h");

    {
        sensors.addElement(new BusElement("speed", "1", "double", "-1", "real", "Fixed", "Sample based", false));
        sensors.addElement(new BusElement("angle", "1", "double", "-1", "real", "Fixed", "Sample based", false));
    }

    /**
     * Null for any command but buseditor, and empty text for unlisted buseditor requests. For
     * RenameBus the third argument is the new name: "ControlBus" yields the error text, anything
     * else an empty text, which the editor takes as success.
     */
    private Object script(Matlab.Call call) {
        if (!call.command.equals("buseditor")) return null;
        switch ((String) call.args.get(0)) {
            case "GetPopulationData":
                return new Object[] {sensors, new BusObject("ControlBus", "", "")};
            case "CreateBus": return new BusObject("NewBus", "", "");
            case "AddBusElement": return new BusElement("a", false);
            case "RenameBus": return "ControlBus".equals(call.args.get(2)) ? "ControlBus exists" : "";
            default: return "";
        }
    }

    /**
     * Steps down from the root, at each level into the child whose user object is the very
     * instance given (identity, not equals). A path entry that matches nothing leaves node in
     * place, so the selection falls on the deepest match. All of it runs on the event thread
     * because it reads and changes Swing state.
     */
    private static void select(JTree tree, Object... path) {
        edt(() -> {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (Object user : path) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                    if (child.getUserObject() == user) { node = child; break; }
                }
            }
            tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
        });
    }

    /**
     * Element names joined by spaces, e.g. "angle a speed", so an order check is one string
     * comparison.
     */
    private static String names(BusObject bus) {
        StringBuilder text = new StringBuilder();
        for (Object e : bus.getElements()) text.append(((BusElement) e).getName()).append(' ');
        return text.toString().trim();
    }

    @Test
    public void eachChangeToBusesAndElementsGoesToTheEngine() {
        Matlab.setScript(this::script);
        BusEditor editor = edt(() -> BusEditor.CreateBusEditor("SensorBus", false));
        edt(() -> editor.setVisible(true));
        // the window system activates the shown window a little later, and each activation reloads the buses
        waitUntil(editor::isActive);
        settle();
        // The editor has one tree; waiting for two root children makes sure the reload after
        // activation has put both buses in before the add is counted.
        JTree tree = find(JTree.class, t -> true);
        waitUntil(() -> ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount() == 2);

        click(tip("Add a new bus"));
        // One CreateBus call, and NewBus shows as a third root child.
        assertEquals(1, fevals("buseditor", "CreateBus").size());
        assertEquals(3, ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildCount());

        select(tree, sensors);
        javax.swing.JTextField name = find(javax.swing.JTextField.class, f -> "SensorBus".equals(f.getText()));
        // Renaming to a taken name must leave the bus unchanged and show the script's error text
        // in a visible label.
        edt(() -> { name.setText("ControlBus"); name.postActionEvent(); });
        settle();
        assertEquals("SensorBus", sensors.getName());
        assertTrue(find(JLabel.class, l -> l.getText() != null && l.getText().contains("ControlBus exists")).isShowing());
        edt(() -> { name.setText("Sensors"); name.postActionEvent(); });
        settle();
        assertEquals("Sensors", sensors.getName());

        BusElement angle = (BusElement) sensors.getElements().get(1);
        select(tree, sensors, angle);
        click(tip("Move the element up"));
        // angle sits at list index 1 but is sent as position 2, with -1 as the step up.
        assertEquals(Arrays.asList("MoveBusElement", sensors, 2, -1), fevals("buseditor", "MoveBusElement").get(0).args);
        assertEquals("angle speed", names(sensors));

        select(tree, sensors, angle);
        click(tip("Add a new element to the bus"));
        // With angle now first, the add sends position 2 and the new element "a" lands right after
        // angle.
        assertEquals(Arrays.asList("AddBusElement", sensors, 2), fevals("buseditor", "AddBusElement").get(0).args);
        assertEquals("angle a speed", names(sensors));

        select(tree, sensors, angle);
        click(tip("Delete the selected bus or element"));
        // angle is still first, so it goes out as position 1 and leaves "a speed".
        assertEquals(Arrays.asList("RemoveBusElement", sensors, 1), fevals("buseditor", "RemoveBusElement").get(0).args);
        assertEquals("a speed", names(sensors));

        // the header field holds the focus as the window is activated again: after the reload, Enter sets the
        // header typed then
        select(tree, sensors);
        javax.swing.JTextField header = find(javax.swing.JTextField.class, f -> "sensors.h".equals(f.getText()));
        // The focus gain is fed by hand, naming the header field, before the activation that
        // reloads the buses.
        edt(() -> editor.focusGained(new FocusEvent(header, FocusEvent.FOCUS_GAINED)));
        activate(editor);
        edt(() -> { header.setText("plant.h"); header.postActionEvent(); });
        // Enter writes the header straight into the bus object, with no wait needed.
        assertEquals("plant.h", sensors.getHeader());
    }
}
