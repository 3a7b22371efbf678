package com.mathworks.toolbox.simulink.iomanager;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Works the signal and scope manager from the example's start, whose engine plays the sigandscopemgr
 * script: the model (handle 1) has one generator and one scope, a new scope gets the handle 13, a rename
 * gives back the name the block has after it, and each object shows the signals on its ports.
 */
public class IOManagerTest {

    @Test
    public void viewersAreAddedRenamedDeletedAndGivenSignals() throws Exception {
        examples.ModelTools.main(new String[] {"iomanager"});
        waitUntil(() -> !all(IOManager.class, m -> true).isEmpty());
        IOManager manager = find(IOManager.class, m -> true);
        waitUntil(() -> manager.getViewerTable().getData().getHeight() == 1);

        // Scope under Viewers stays selected at its new row, and Attach on, while a press on the expander of
        // Generators (at the left of its row, where clickCell presses) collapses it and expands it again
        AbstractButton attach = find(AbstractButton.class, b -> b.getText().contains("Attach to model"));
        JTable types = cells(manager.getTypeTree());
        clickCell(types, 3, 0);
        clickCell(types, 0, 0);
        assertEquals(Arrays.asList(2, "Scope", true), edt(() -> Arrays.asList(manager.getTypeTree()
                .getFirstSelectedRow(), manager.getTypeTree().getCellData(2, 0), attach.isEnabled())));
        clickCell(types, 0, 0);
        assertEquals(3, manager.getTypeTree().getFirstSelectedRow());
        click(attach);
        assertEquals("[AddObject, 1.0, Scope]", fevals("sigandscopemgr", "AddObject").get(0).args.toString());
        waitUntil(() -> manager.getViewerTable().getData().getHeight() == 2);
        assertEquals("Scope2", edt(() -> manager.getViewerTable().getCellData(1, 0)));
        // activating the window again lists the blocks the model holds now, Scope2 among them
        activate(SwingUtilities.getWindowAncestor(manager));
        assertEquals(2, manager.getViewerTable().getData().getHeight());

        // a click on a generator's name selects it and edits the name, which the answer to its selection (that
        // fills the list and sets the port count) leaves open; the selection asks for its signals once
        int asked = fevals("sigandscopemgr", "GetSelectionData").size();
        clickCell(cells(manager.getGeneratorTable()), 0, 0);
        waitUntil(() -> manager.getSelections().getData().getHeight() == 1);
        settle();
        assertEquals(asked + 1, fevals("sigandscopemgr", "GetSelectionData").size());
        assertEquals("angle", edt(() -> manager.getSelections().getData().getDataAsText(0, 1)));
        type(manager.getGeneratorTable(), "Source");
        assertEquals(Arrays.asList("RenameObject", 11.0, "Source"), fevals("sigandscopemgr", "RenameObject").get(0).args);

        // Scope1 shows a signal on each of its two axes, also when a press on it is held while the window's
        // activation lists the blocks again: the press selects it and asks for its signals; a third axis and the
        // new Scope2's axis have none
        mouse(cells(manager.getViewerTable()), 0, 1, 1, MouseEvent.MOUSE_PRESSED);
        activate(SwingUtilities.getWindowAncestor(manager));
        mouse(cells(manager.getViewerTable()), 0, 1, 1, MouseEvent.MOUSE_RELEASED);
        waitForSignals(manager, 2);
        assertEquals("speed angle", edt(() -> manager.getSelections().getData().getDataAsText(0, 1) + " "
                + manager.getSelections().getData().getDataAsText(1, 1)));
        // a double-click on a signal opens its properties
        JTable signals = cells(manager.getSelections());
        clickCell(signals, 0, 1);
        edt(() -> signals.dispatchEvent(new MouseEvent(signals, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        assertEquals(Arrays.asList("SigPropDialog", 21.0, -1.0), fevals("sigandscopemgr", "SigPropDialog").get(0).args);
        edt(() -> cells(manager.getViewerTable()).setValueAt("3", 0, 2));
        waitForSignals(manager, 3);
        assertEquals("", edt(() -> manager.getSelections().getData().getDataAsText(2, 1)));
        edt(() -> manager.getViewerTable().select(1, 0));
        waitForSignals(manager, 1);
        assertEquals("", edt(() -> manager.getSelections().getData().getDataAsText(0, 1)));

        edt(() -> manager.getViewerTable().select(1, 0));
        popup(manager.getViewerTable(), "Rename");
        type(manager.getViewerTable(), "Scope2");
        assertEquals(1, fevals("sigandscopemgr", "RenameObject").size());
        popup(manager.getViewerTable(), "Rename");
        type(manager.getViewerTable(), "Main scope");
        assertEquals(Arrays.asList("RenameObject", 13.0, "Main scope"), fevals("sigandscopemgr", "RenameObject").get(1).args);
        assertEquals("Main scope", edt(() -> manager.getViewerTable().getCellData(1, 0)));
        // the engine refuses a name that another block has: the old name comes back to the cell
        popup(manager.getViewerTable(), "Rename");
        type(manager.getViewerTable(), "Scope1");
        assertEquals("Main scope", edt(() -> manager.getViewerTable().getCellData(1, 0)));

        click(tip("Select the signals of the selected object"));
        assertEquals(Arrays.asList("Create", "signalselector", 13.0, 1, 1, "Axis", 1.0, "Main scope"),
                fevals("signalselector", "Create").get(0).args);

        click(tip("Delete the selected object"));
        assertEquals(Arrays.asList("DeleteObject", 13.0), fevals("sigandscopemgr", "DeleteObject").get(0).args);
        assertEquals(1, manager.getViewerTable().getData().getHeight());
        // and after the changes: the renamed generator, Scope1 with three axes, the deleted scope gone
        activate(SwingUtilities.getWindowAncestor(manager));
        assertEquals("Source", edt(() -> manager.getGeneratorTable().getCellData(0, 0)));
        assertEquals(1, manager.getViewerTable().getData().getHeight());
        assertEquals(3, edt(() -> ((IOObject) manager.getViewerTable().getCellData(0, 3)).getNumPorts()).intValue());

        // deleting the first of two viewers selects the one that takes its place and lists its signals; deleting
        // the only one left empties the list
        edt(() -> manager.getTypeTree().select(3, 0));
        click(attach);
        waitUntil(() -> manager.getViewerTable().getData().getHeight() == 2);
        edt(() -> manager.getViewerTable().select(0, 0));
        waitForSignals(manager, 3);
        click(tip("Delete the selected object"));
        assertEquals(Arrays.asList("DeleteObject", 12.0), fevals("sigandscopemgr", "DeleteObject").get(1).args);
        waitForSignals(manager, 1);
        assertEquals("", edt(() -> manager.getSelections().getData().getDataAsText(0, 1)));
        click(tip("Delete the selected object"));
        assertEquals(0, manager.getSelections().getData().getHeight());

        // the engine's CreateIOManager alone brings up a manager's window
        IOManager other = IOManager.CreateIOManager("plant", -1);
        waitUntil(other::isShowing);
        edt(() -> SwingUtilities.getWindowAncestor(other).dispose());
    }

    /** Waits until the signal list holds the rows and the last one's signal: the engine's answer fills them in turn. */
    private static void waitForSignals(IOManager manager, int rows) {
        waitUntil(() -> manager.getSelections().getData().getHeight() == rows
                && manager.getSelections().getData().getDataAsText(rows - 1, 1) != null);
    }
}
