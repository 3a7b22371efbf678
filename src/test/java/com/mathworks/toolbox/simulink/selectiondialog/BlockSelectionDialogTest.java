/*
 * Exercises the block selection dialog against scripted engine answers to selectiondialog
 * GetBlockLayer, then reads back the Dispose calls and the dialog's selection data. Each test
 * opens the dialog with open and waits for the block list to fill. It then picks blocks by clicks,
 * typing or selection calls. OK with a valid pick sends Dispose with the dialog, and Cancel sends
 * none. Other tests check how rows are drawn, moving into Sensor's layer and back up, switching
 * between list and detailed views, and how SelectionPanel chains its control subpanel.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWListbox;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWTable;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Picks blocks of the model plant (handle 1) against a test playing the engine's selectiondialog script,
 * which lists the block Gain (handle 11) and the subsystem Sensor (handle 12) and finalizes the pick.
 */
public class BlockSelectionDialogTest {

    /**
     * The eight parallel arrays describe one layer: its handle and name, then for each block its
     * handle, name, path, two columns of "1" values, and type.
     */
    private static Object script(Matlab.Call call) {
        if (!call.command.equals("selectiondialog") || !"GetBlockLayer".equals(call.args.get(0))) return null;
        // One pair fills the two columns whose value is the same for both blocks.
        String[] one = {"1", "1"};
        return new Object[] {new double[] {1}, new String[] {"plant"}, new double[] {11, 12},
            new String[] {"Gain", "Sensor"}, new String[] {"plant/Gain", "plant/Sensor"}, one, one,
            new String[] {"Gain", "SubSystem"}};
    }

    /**
     * Sets the finalization callback before showDialog, both inside one edt block, so
     * getFinalizationFcn later returns pickedBlocks.
     */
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
        // Waits until some table has a second row, meaning both blocks have arrived.
        waitUntil(() -> !all(CustomMWTable.class, t -> t.getCellData(1, 0) != null).isEmpty());
        CustomMWTable blocks = find(CustomMWTable.class, t -> t.getCellData(1, 0) != null);
        // Row order is not assumed: gain is 0 if row 0 holds Gain, otherwise 1.
        int gain = edt(() -> String.valueOf(blocks.getCellData(0, 0)).equals("Gain") ? 0 : 1);

        MWCombobox typed = find(MWCombobox.class, c -> c.isEditable());
        // An unclosed quote in the typed name blocks OK: an error label shows and no Dispose is
        // sent.
        edt(() -> typed.setText("\"Sensor"));
        click(button(window, "OK"));
        assertTrue(find(JLabel.class, l -> "A closing quote is expected.".equals(l.getText())).isShowing());
        assertTrue(fevals("selectiondialog", "Dispose").isEmpty());

        // With the text cleared and Gain selected, OK finalizes with Gain's handle 11.
        edt(() -> { typed.setText(""); blocks.select(gain, 0); });
        click(button(window, "OK"));
        assertEquals(Arrays.asList("Dispose", dialog), fevals("selectiondialog", "Dispose").get(0).args);
        assertEquals("[11.0]", Arrays.toString(dialog.getSelectionData()));
        assertEquals("pickedBlocks", dialog.getFinalizationFcn());

        // Closing the dialog and clearing the calls let the Cancel check below see only the second
        // dialog's calls.
        edt(dialog::disposeSelectionDialog);
        Matlab.clearCalls();
        open();
        click(button(window("Select Blocks"), "Cancel"));
        assertTrue(fevals("selectiondialog", "Dispose").isEmpty());
        // After Cancel, no CustomMWTable remains to be found.
        assertTrue(all(CustomMWTable.class, l -> true).isEmpty());
    }

    @Test
    public void aControlSubpanelSetAgainTakesTheOldOnesPlaceInTheCommandChain() {
        SelectionPanel panel = edt(() -> new SelectionPanel() { });
        ControlSubpanel first = edt(() -> new ControlSubpanel(new BorderLayout()));
        ControlSubpanel second = edt(() -> new ControlSubpanel(new BorderLayout()));
        // Setting a second subpanel replaces the first, both as the only child and as the panel's
        // next target.
        edt(() -> { panel.setControlSubpanel(first); panel.setControlSubpanel(second); });
        assertEquals(Arrays.asList(second), edt(() -> Arrays.asList(panel.getComponents())));
        assertSame(second, panel.getNextTarget());
        assertNull(second.getNextTarget());
    }

    /** Whether the list draws the row in the selection's colour, right of the row's name. */
    private static boolean drawnSelected(JTable table, int row) {
        return edt(() -> {
            // Paints the table off screen and samples one pixel at mid-height, five pixels left of
            // the cell's right edge. It then compares that pixel with the selection background.
            BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
            table.paint(image.getGraphics());
            Rectangle cell = table.getCellRect(row, 0, false);
            return image.getRGB(cell.x + cell.width - 5, cell.y + cell.height / 2)
                    == table.getSelectionBackground().getRGB();
        });
    }

    @Test
    public void aClickedBlockIsDrawnSelectedAndAClickBelowTheBlocksPicksNone() {
        Matlab.setScript(BlockSelectionDialogTest::script);
        BlockSelectionDialog dialog = open();
        waitUntil(() -> !all(CustomMWTable.class, t -> t.getCellData(1, 0) != null).isEmpty());
        CustomMWTable list = find(CustomMWTable.class, t -> t.getCellData(1, 0) != null);
        JTable table = cells(list);
        MWCombobox blockName = find(MWCombobox.class, c -> c.isEditable());
        int gain = edt(() -> String.valueOf(list.getCellData(0, 0)).equals("Gain") ? 0 : 1);
        // Clicks Gain, then Sensor, then the empty row 5. Only rows 0 and 1 hold blocks, so row 5
        // leaves the name field empty and neither block drawn selected.
        for (int row : new int[] {gain, 1 - gain, 5}) { // row 5 is empty, below the blocks
            clickCell(table, row, 0, 1);
            assertEquals(row < 2 ? String.valueOf(list.getCellData(row, 0)) : "", edt(blockName::getText));
            assertEquals(row == gain, drawnSelected(table, gain));
            assertEquals(row == 1 - gain, drawnSelected(table, 1 - gain));
        }
        // "gz" typed matches no block: the empty cell after Gain is not picked
        edt(() -> { for (char c : "gz".toCharArray())
            list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)); });
        // The keys go to the list as KEY_TYPED events, and the selection is read only after both
        // have been dispatched.
        assertTrue(edt(() -> list.isSelected(gain, 0) && !list.isSelected(2, 0)));
        edt(dialog::disposeSelectionDialog);
    }

    /** Sensor's layer (handle 12) holds In1 (13) and Out1 (14); the engine answers the other layers as script. */
    private static Object layers(Matlab.Call call) {
        // Only selectiondialog calls whose second argument is 12.0 get Sensor's layer. The rest
        // fall through to script, which itself answers only GetBlockLayer.
        if (!call.command.equals("selectiondialog") || !Double.valueOf(12).equals(call.args.get(1))) return script(call);
        String[] one = {"1", "1"};
        return new Object[] {new double[] {12}, new String[] {"Sensor"}, new double[] {13, 14},
            new String[] {"In1", "Out1"}, new String[] {"plant/Sensor/In1", "plant/Sensor/Out1"}, one, one,
            new String[] {"Inport", "Outport"}};
    }

    /** The names the list shows, top to bottom. */
    private static String shown() {
        // Collects names from every CustomMWTable, stopping at the first null cell or after nine
        // rows.
        List<String> names = new ArrayList<String>();
        for (CustomMWTable list : all(CustomMWTable.class, t -> true))
            for (int row = 0; row < 9 && list.getCellData(row, 0) != null; row++)
                names.add(String.valueOf(list.getCellData(row, 0)));
        return names.toString();
    }

    /** Double-clicks the list's row of the name, as a user does. */
    private static void doubleClick(String name) {
        CustomMWTable list = find(CustomMWTable.class, t -> t.getCellData(1, 0) != null);
        // Only rows 0 and 1 are considered, which covers the two-block layers scripted here.
        clickCell(cells(list), edt(() -> name.equals(String.valueOf(list.getCellData(0, 0)))) ? 0 : 1, 0, 2);
    }

    @Test
    public void aDoubleClickedSubsystemShowsItsLayerAndTheWayUpShowsTheModelAgain() {
        Matlab.setScript(BlockSelectionDialogTest::layers);
        Matlab.clearCalls();
        BlockSelectionDialog dialog = open();
        // The model layer shows Sensor before Gain, the reverse of the scripted order.
        waitUntil(() -> shown().equals("[Sensor, Gain]"));
        // The look-in choice and the up button are told apart from other components by having a
        // LevelControlGroup ancestor.
        CustomMWChoice lookIn = find(CustomMWChoice.class,
                c -> SwingUtilities.getAncestorOfClass(LevelControlGroup.class, c) != null);
        MWButton up = find(MWButton.class, b -> SwingUtilities.getAncestorOfClass(LevelControlGroup.class, b) != null);
        // The top layer has nothing above it, so up starts disabled.
        assertFalse(edt(up::isEnabled));

        doubleClick("Sensor");
        waitUntil(() -> shown().equals("[In1, Out1]"));
        // The second GetBlockLayer call asks for handle 12.0, Sensor's layer.
        assertEquals(12.0, fevals("selectiondialog", "GetBlockLayer").get(1).args.get(1));
        assertEquals("Sensor", edt(() -> lookIn.getSelectedItem().trim()));
        assertTrue(edt(up::isEnabled));
        click(up);
        waitUntil(() -> shown().equals("[Sensor, Gain]"));
        // Going up leaves plant as the only entry in the look-in choice.
        assertEquals("plant 1", edt(() -> lookIn.getSelectedItem() + " " + lookIn.getItemCount()));

        doubleClick("Sensor");
        waitUntil(() -> shown().equals("[In1, Out1]"));
        // The item event is dispatched after select, so the dialog's item listeners run as they
        // would on a user pick.
        edt(() -> { lookIn.select("plant");
            lookIn.dispatchEvent(new ItemEvent(lookIn, ItemEvent.ITEM_STATE_CHANGED, "plant", ItemEvent.SELECTED)); });
        waitUntil(() -> shown().equals("[Sensor, Gain]"));
        assertEquals("plant 1", edt(() -> lookIn.getSelectedItem() + " " + lookIn.getItemCount()));

        // Double-clicking a plain block finalizes the pick at once, as OK does.
        doubleClick("Gain");
        assertEquals(Arrays.asList("Dispose", dialog), fevals("selectiondialog", "Dispose").get(0).args);
        assertEquals("[11.0]", Arrays.toString(dialog.getSelectionData()));
        // Five layer queries in all: the first load, two entries into Sensor and two returns to
        // plant.
        assertEquals(5, fevals("selectiondialog", "GetBlockLayer").size());
        edt(dialog::disposeSelectionDialog);
        Matlab.clearCalls();
    }

    @Test
    public void theDetailedViewShowsTheBlocksInColumnsAndBothViewsKeepTheSelection() {
        Matlab.setScript(BlockSelectionDialogTest::script);
        BlockSelectionDialog dialog = open();
        waitUntil(() -> shown().equals("[Sensor, Gain]"));
        CustomMWTable list = find(CustomMWTable.class, t -> t.getCellData(1, 0) != null);
        // Row 1 is selected before switching views, so both views can be checked for it.
        edt(() -> list.select(1, 0));

        click(tip("Detailed view"));
        // In the detailed view the list table is gone, and a CustomMWListbox shows one column per
        // block field.
        assertTrue(all(CustomMWTable.class, t -> true).isEmpty());
        CustomMWListbox details = find(CustomMWListbox.class, l -> true);
        // Row 1 shows Gain's name, path, the two "1" values and its type, and index 1 is selected.
        assertEquals("[Gain, plant/Gain, 1, 1, Gain] [1]", edt(() -> Arrays.asList(details.getCellData(1, 0),
                details.getCellData(1, 1), details.getCellData(1, 2), details.getCellData(1, 3),
                details.getCellData(1, 4)) + " " + Arrays.toString(details.getSelectedIndexes())));

        click(tip("List view"));
        assertEquals("[Sensor, Gain]", shown());
        assertTrue(edt(() -> find(CustomMWTable.class, t -> true).isSelected(1, 0)));

        CustomMWTable again = find(CustomMWTable.class, t -> true);
        // Row 5 lies below the two blocks, so only row 1 carries over to the detailed view.
        edt(() -> again.select(new Rectangle[] {new Rectangle(0, 1, 1, 1), new Rectangle(0, 5, 1, 1)}));
        click(tip("Detailed view"));
        assertEquals("[1]", edt(() -> Arrays.toString(find(CustomMWListbox.class, l -> true).getSelectedIndexes())));
        edt(dialog::disposeSelectionDialog);
    }
}
