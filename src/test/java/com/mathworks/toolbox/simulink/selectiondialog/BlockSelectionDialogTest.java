package com.mathworks.toolbox.simulink.selectiondialog;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWTable;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Picks blocks of the model plant (handle 1) against a test playing the engine's selectiondialog script,
 * which lists the block Gain (handle 11) and the subsystem Sensor (handle 12) and finalizes the pick.
 */
public class BlockSelectionDialogTest {

    private static Object script(Matlab.Call call) {
        if (!call.command.equals("selectiondialog") || !"GetBlockLayer".equals(call.args.get(0))) return null;
        String[] one = {"1", "1"};
        return new Object[] {new double[] {1}, new String[] {"plant"}, new double[] {11, 12},
            new String[] {"Gain", "Sensor"}, new String[] {"plant/Gain", "plant/Sensor"}, one, one,
            new String[] {"Gain", "SubSystem"}};
    }

    private static BlockSelectionDialog open() {
        BlockSelectionDialog dialog = edt(() -> new BlockSelectionDialog());
        edt(() -> { dialog.setFinalizationCallback("pickedBlocks", "user data"); dialog.showDialog(); });
        return dialog;
    }

    @Test
    public void okHandsThePickToTheEngineAndCancelNothing() {
        Matlab.setScript(BlockSelectionDialogTest::script);
        BlockSelectionDialog dialog = open();
        Window window = window("Select Blocks");
        waitUntil(() -> !all(CustomMWTable.class, t -> t.getCellData(1, 0) != null).isEmpty());
        CustomMWTable blocks = find(CustomMWTable.class, t -> t.getCellData(1, 0) != null);
        int gain = edt(() -> String.valueOf(blocks.getCellData(0, 0)).equals("Gain") ? 0 : 1);

        MWCombobox typed = find(MWCombobox.class, c -> c.isEditable());
        edt(() -> typed.setText("\"Sensor"));
        click(button(window, "OK"));
        assertTrue(find(JLabel.class, l -> "A closing quote is expected.".equals(l.getText())).isShowing());
        assertTrue(fevals("selectiondialog", "Dispose").isEmpty());

        edt(() -> { typed.setText(""); blocks.select(gain, 0); });
        click(button(window, "OK"));
        assertEquals(Arrays.asList("Dispose", dialog), fevals("selectiondialog", "Dispose").get(0).args);
        assertEquals("[11.0]", Arrays.toString(dialog.getSelectionData()));
        assertEquals("pickedBlocks", dialog.getFinalizationFcn());

        edt(dialog::disposeSelectionDialog);
        Matlab.clearCalls();
        open();
        click(button(window("Select Blocks"), "Cancel"));
        assertTrue(fevals("selectiondialog", "Dispose").isEmpty());
        assertTrue(all(CustomMWTable.class, l -> true).isEmpty());
    }
}
