/*
 * Drives the data browser end to end against a scripted engine. script lists three workspace
 * variables, marks each validated name taken (-1) or free (1), and converts any selection to one
 * wrapped array holding 2. The test checks the sorted listing, that a selection is converted once
 * after a delay and shown in the property view, and that a press held across window activation
 * still selects. It then checks the New dialog refusing a taken name and accepting a free one, and
 * the Rename and Remove popup commands with their arguments.
 */
package com.mathworks.toolbox.simulink.databrowser;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.ide.inspector.PropertyView;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWListbox;
import com.mathworks.toolbox.simulink.databrowser.util.MXArrayWrapper;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Works the data browser against a test playing the engine's databrowser script: the base workspace
 * holds speed, gain and table, and a new name that is taken is refused.
 */
public class DataBrowserTest {

    /**
     * find_valid_user_classes gets two class names; other commands but databrowser get null.
     * GetDataLayer answers three parallel string arrays in the order speed, gain, table, which the
     * list shows sorted.
     */
    private static Object script(Matlab.Call call) {
        if (call.command.equals("find_valid_user_classes")) return new String[] {"double", "data.Parameter"};
        if (!call.command.equals("databrowser")) return null;
        switch ((String) call.args.get(0)) {
            case "GetDataLayer":
                return new Object[] {new String[] {"speed", "gain", "table"},
                    new String[] {"data.Signal", "data.Parameter", "double"}, new String[] {"Signal", "Parameter", "double"}};
            case "ValidateNewNames": {
                String[] names = (String[]) call.args.get(1);
                double[] flags = new double[names.length];
                // Example: ["offset", "gain"] gives [1, -1], since gain is taken.
                for (int i = 0; i < names.length; i++) flags[i] = Arrays.asList("speed", "gain", "table").contains(names[i]) ? -1 : 1;
                return flags;
            }
            case "ConvertVariablesToJavaBeans":
                // Every request gets one wrapped array [2] with flag 1; the property view shows it
                // as "[2.0]".
                return new Object[] {new Object[] {new MXArrayWrapper(new double[] {2})}, new double[] {1}};
            default: return null;
        }
    }

    /**
     * Reads column 0 of each row on the event thread and joins the values with spaces.
     */
    private static String names(MWListbox list) {
        return edt(() -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < list.getItemCount(); i++) text.append(list.getCellData(i, 0)).append(' ');
            return text.toString().trim();
        });
    }

    @Test
    public void objectsTheEngineSendsAreAddedRenamedAndRemoved() throws Exception {
        Matlab.setScript(DataBrowserTest::script);
        new DataBrowserLauncher(1024, 768);
        Window frame = window(DataBrowser.DIALOG_TITLE);
        MWListbox list = find(MWListbox.class, l -> true);
        // The list is waited on, not read at once, as it may still be empty when the window is
        // found.
        waitUntil(() -> list.getItemCount() == 3);
        assertEquals("gain speed table", names(list));

        // a selection is converted once, a while after it; the property view shows the array's values
        int asked = fevals("databrowser", "ConvertVariablesToJavaBeans").size();
        // asked was taken before this selection, so the counts below measure only new conversions.
        edt(() -> list.setSelectedIndex(0));
        JTable properties = find(JTable.class, t -> SwingUtilities.getAncestorOfClass(PropertyView.class, t) != null);
        waitUntil(() -> properties.getRowCount() == 1);
        // The sleep plus settle leaves time for any late second conversion; exactly one more
        // proves the selection was converted once.
        Thread.sleep(500);
        settle();
        assertEquals(asked + 1, fevals("databrowser", "ConvertVariablesToJavaBeans").size());
        assertEquals("[2.0]", edt(() -> properties.getValueAt(0, 1)));

        // a click while the window is inactive: its activation refreshes the list while the button is down
        int layers = fevals("databrowser", "GetDataLayer").size();
        // layers was counted before activation; waiting for a larger count proves the list
        // reloaded between press and release.
        JTable rows = cells(list);
        mouse(rows, 1, 0, 1, MouseEvent.MOUSE_PRESSED);
        activate(frame);
        waitUntil(() -> fevals("databrowser", "GetDataLayer").size() > layers && list.getItemCount() == 3);
        mouse(rows, 1, 0, 1, MouseEvent.MOUSE_RELEASED);
        // Index 1 is speed in sorted order. Its conversion, the second since asked, carries
        // ["speed"] as the third argument.
        assertEquals(1, (int) edt(() -> list.getSelectedIndex()));
        waitUntil(() -> fevals("databrowser", "ConvertVariablesToJavaBeans").size() == asked + 2);
        assertArrayEquals(new String[] {"speed"},
                (String[]) fevals("databrowser", "ConvertVariablesToJavaBeans").get(asked + 1).args.get(2));

        popup(list, "New...");
        Window dialog = window("New Data Object");
        JTextField name = find(JTextField.class, f -> SwingUtilities.getWindowAncestor(f) == dialog);
        // Comma-separated names are validated together as one array. gain is taken, so the alert
        // appears and no AddNewObjects is sent.
        edt(() -> name.setText("offset, gain"));
        click(button(dialog, "OK"));
        assertArrayEquals(new String[] {"offset", "gain"}, (String[]) fevals("databrowser", "ValidateNewNames").get(0).args.get(1));
        Window alert = SwingUtilities.getWindowAncestor(
                find(JLabel.class, l -> String.valueOf(l.getText()).contains("exists already")));
        // its OK answers the mouse though the New dialog is modal
        JButton ok = (JButton) button(alert, "OK");
        // The press and release are posted to the system event queue rather than dispatched
        // directly, so they take the normal delivery path while the modal New dialog is up.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(ok, id,
                    System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
        }
        settle();
        assertFalse(alert.isShowing());
        assertTrue(fevals("databrowser", "AddNewObjects").isEmpty());
        // With only a free name the add goes through with class "double". offset is appended after
        // the sorted names rather than sorted in.
        edt(() -> name.setText("offset"));
        click(button(dialog, "OK"));
        Matlab.Call add = fevals("databrowser", "AddNewObjects").get(0);
        assertEquals("double", add.args.get(1));
        assertArrayEquals(new String[] {"offset"}, (String[]) add.args.get(2));
        assertEquals("gain speed table offset", names(list));

        edt(() -> list.setSelectedIndex(1));
        popup(list, "Rename");
        type(list, "velocity");
        // RenameObject carries the old name, then the new one.
        assertEquals(Arrays.asList("RenameObject", "speed", "velocity"), fevals("databrowser", "RenameObject").get(0).args);
        // after a rename, the first row can be renamed too
        edt(() -> list.setSelectedIndex(0));
        popup(list, "Rename");
        type(list, "k");
        assertEquals(Arrays.asList("RenameObject", "gain", "k"), fevals("databrowser", "RenameObject").get(1).args);

        // Index 2 is still table, so Remove sends ["table"] to ClearData.
        edt(() -> list.setSelectedIndex(2));
        popup(list, "Remove");
        assertArrayEquals(new String[] {"table"}, (String[]) fevals("databrowser", "ClearData").get(0).args.get(1));
    }
}
