package com.mathworks.toolbox.simulink.iomanager;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static com.mathworks.toolbox.simulink.ModelToolsUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Works the signal and scope manager against a test playing the engine's sigandscopemgr script: the
 * model (handle 1) has one generator and one scope, a new scope gets the handle 13, and each object
 * shows the signal speed.
 */
public class IOManagerTest {

    private static final IOType SCOPE = new IOType("Scope", "A scope that plots its signals", false);
    private static final IOType SINE = new IOType("Sine Wave", "A sine wave generator", true);

    private static Object script(Matlab.Call call) {
        if (!call.command.equals("sigandscopemgr")) return null;
        switch ((String) call.args.get(0)) {
            case "PopulateObjects":
                return new Object[] {
                    new Object[] {new IOObject(11.0, "Sine Wave1", SINE, 1, false, "Signal", false, "signalselector")},
                    new Object[] {new IOObject(12.0, "Scope1", SCOPE, 1, true, "Axis", true, "signalselector")},
                    new boolean[] {false}};
            case "AddObject": return new IOObject(13.0, "Scope2", SCOPE, 1, true, "Axis", true, "signalselector");
            case "RenameObject": return ((String) call.args.get(2)).trim();
            case "UpdateSimStatus": return new Object[] {new boolean[] {false}};
            case "GetSelectionData":
                return new Object[] {new double[] {1}, new Object[] {"speed"}, new Object[] {new double[] {21}}};
            default: return null;
        }
    }

    @Test
    public void viewersAreAddedRenamedDeletedAndGivenSignals() throws Exception {
        Matlab.setScript(IOManagerTest::script);
        IOManager manager = IOManager.CreateIOManager("plant", -1);
        edt(() -> {
            manager.setModelHandle(1.0);
            int viewers = manager.getTypeTree().addItem(-1, new Object[] {"Viewers", null}, true);
            manager.getTypeTree().addItem(viewers, new Object[] {"Scope", SCOPE}, false);
            manager.getTypeTree().getTreeData().expandItem(viewers);
            SwingUtilities.getWindowAncestor(manager).setVisible(true);
        });
        waitUntil(() -> manager.getViewerTable().getData().getHeight() == 1);

        edt(() -> manager.getTypeTree().select(1, 0));
        click(find(AbstractButton.class, b -> b.getText().contains("Attach to model")));
        assertEquals(Arrays.asList("AddObject", 1.0, SCOPE), fevals("sigandscopemgr", "AddObject").get(0).args);
        waitUntil(() -> manager.getViewerTable().getData().getHeight() == 2);

        // selecting a generator asks for its signals once: the answer fills the list and sets the port count
        int asked = fevals("sigandscopemgr", "GetSelectionData").size();
        edt(() -> manager.getGeneratorTable().select(0, 0));
        waitUntil(() -> manager.getSelections().getData().getHeight() == 1);
        settle();
        assertEquals(asked + 1, fevals("sigandscopemgr", "GetSelectionData").size());
        assertEquals("speed", edt(() -> manager.getSelections().getData().getDataAsText(0, 1)));

        edt(() -> manager.getViewerTable().select(1, 0));
        popup(manager.getViewerTable(), "Rename");
        type(manager.getViewerTable(), "Scope2");
        assertTrue(fevals("sigandscopemgr", "RenameObject").isEmpty());
        popup(manager.getViewerTable(), "Rename");
        type(manager.getViewerTable(), " Main scope ");
        assertEquals(Arrays.asList("RenameObject", 13.0, " Main scope "), fevals("sigandscopemgr", "RenameObject").get(0).args);
        assertEquals("Main scope", edt(() -> manager.getViewerTable().getCellData(1, 0)));

        click(tip("Select the signals of the selected object"));
        assertEquals(Arrays.asList("Create", "signalselector", 13.0, 1, 1, "Axis", 1.0, "Main scope"),
                fevals("signalselector", "Create").get(0).args);

        click(tip("Delete the selected object"));
        assertEquals(Arrays.asList("DeleteObject", 13.0), fevals("sigandscopemgr", "DeleteObject").get(0).args);
        assertEquals(1, manager.getViewerTable().getData().getHeight());
    }
}
