/*
 * Drives the S-function builder dialog on the event thread as a user would, and checks the engine
 * requests it leaves in Matlab.calls(). The first case opens block 7 and adds one input port and
 * one parameter. It then types a parameter value, new outputs code and a function name, presses
 * Build, and reads back the sfunctionwizard and set_param requests; closing the dialog must then
 * send the port labels as the mask display. The second case checks that deleting a port, adding
 * another and renaming one in the table neither reuses nor loses any port name.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.jmi.Matlab;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Edits the ports, parameters and code of an S-function builder block (handle 7) as the engine opens it,
 * and builds it.
 */
public class SFunctionBuilderTest {

    /** The set_param requests of the block for the parameter, their values in order. */
    private static List<Object> setParam(String parameter) {
        // Keeps only the set_param calls whose second argument is the parameter, and collects
        // their third arguments in call order. A parameter set twice yields both values, and the
        // last one is the newest.
        return Matlab.calls().stream().filter(c -> c.command.equals("set_param") && c.args.get(1).equals(parameter))
                .map(c -> c.args.get(2)).collect(Collectors.toList());
    }

    @Test
    public void portsParametersAndCodeAreBuilt() {
        SFunctionBuilder builder = edt(() -> SFunctionBuilder.CreateSfunctionBuilder("plant/S-Function Builder", 7));
        // The methods panel is seeded with the line "y0[0] = u0[0];" so that the text area holding
        // it can be found by that text further down.
        edt(() -> {
            builder.setBlockHandle(7);
            builder.setMethodsPanel("y0[0] = u0[0];", "", "", false, true, false, false, false, false);
            builder.setDlgLoadStatus(false);
            builder.setVisible(true);
        });
        Window window = window("plant/S-Function Builder");
        SfunBuilderTreeTables tables = builder.getBuilderPortsPanel();
        // Selecting the ports tab needs the panel placed in its tabbed pane, so the test waits for
        // it to become displayable first.
        waitUntil(tables.fPortsConfigPanel::isDisplayable);
        edt(() -> ((JTabbedPane) tables.fPortsConfigPanel.getParent()).setSelectedComponent(tables.fPortsConfigPanel));

        // The first Add goes to the tab selected at the start and adds input u1. Index 2 is
        // selected before the second Add, which adds the parameter p0 that the new outputs code
        // uses.
        click(button(window, "Add"));
        edt(() -> tables.fPortsConfigPanel.setSelectedIndex(2));
        click(button(window, "Add"));
        JTable values = find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, tables.fParametersDeployJPanel));
        // Column 1 of the first parameter row holds its value. "0.5" is later expected as the only
        // Parameters value sent.
        edt(() -> values.setValueAt("0.5", 0, 1));
        JTextComponent outputs = find(JTextComponent.class, t -> "y0[0] = u0[0];".equals(t.getText()));
        edt(() -> outputs.setText("y0[0] = p0[0]*u0[0] + u1[0];"));
        // The function name field is recognised by being empty, editable and 17 columns wide.
        JTextField name = find(JTextField.class, f -> f.getText().isEmpty() && f.isEditable() && f.getColumns() == 17);
        edt(() -> name.setText("gain's"));
        click(find(javax.swing.AbstractButton.class, b -> b.getText().trim().equals("Build")));

        // The build reaches the engine as sfunctionwizard with the block handle as the double 7.0,
        // the action "doBuild", the builder itself and its app data name.
        assertEquals(Arrays.asList(7.0, "doBuild", builder, builder.getAppDataName()),
                Matlab.calls().stream().filter(c -> c.command.equals("sfunctionwizard")).findFirst().get().args);
        assertEquals("y0[0] = p0[0]*u0[0] + u1[0];", builder.getUserCode("tfmdlOutput"));
        List<Object> names = setParam("SfunBuilderFcnName");
        assertEquals("gain's", names.get(names.size() - 1));
        assertEquals(Arrays.asList("0.5"), setParam("Parameters"));
        // The quote in gain's is doubled inside the single-quoted engine string, which gives
        // 'gain''s'.
        assertEquals(Arrays.asList("try, set_param(gcb,'FunctionName','gain''s'), end"), setParam("PreSaveFcn"));

        // The mask display is checked only after doClose. It labels inputs u0 and u1 and then
        // output y0, all in one string.
        edt(builder::doClose);
        assertEquals(Arrays.asList("port_label('input',1,'u0');port_label('input',2,'u1');port_label('output',1,'y0');"),
                setParam("MaskDisplay"));
    }

    /** The names in the first column of the table. */
    private static String names(JTable table) {
        // Reads column 0 of every row on the event thread and renders the list with List.toString,
        // for example "[speed, u2]".
        return edt(() -> java.util.stream.IntStream.range(0, table.getRowCount()).mapToObj(r -> table.getValueAt(r, 0))
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void aPortAddedAfterADeleteAndAPortRenamedInTheTableKeepTheirOwnNames() {
        SFunctionBuilder builder = edt(() -> SFunctionBuilder.CreateSfunctionBuilder("plant/S-Function Builder1", 8));
        edt(() -> { builder.setBlockHandle(8); builder.setDlgLoadStatus(false); builder.setVisible(true); });
        Window window = window("plant/S-Function Builder1");
        SfunBuilderTreeTables tables = builder.getBuilderPortsPanel();
        waitUntil(tables.fPortsConfigPanel::isDisplayable);
        edt(() -> ((JTabbedPane) tables.fPortsConfigPanel.getParent()).setSelectedComponent(tables.fPortsConfigPanel));
        // The inputs table is told apart by its six columns and by being on screen inside the
        // builder.
        JTable inputs = find(JTable.class,
                t -> t.getColumnCount() == 6 && t.isShowing() && SwingUtilities.isDescendingFrom(t, builder));

        // Starting from u0, Add gives u1. Deleting row 0 removes u0, and the next Add gives u2
        // rather than reusing u0 or u1, so renaming row 0 to speed leaves [speed, u2].
        click(button(window, "Add"));
        edt(() -> inputs.setRowSelectionInterval(0, 0));
        click(button(window, "Delete"));
        click(button(window, "Add"));
        edt(() -> inputs.setValueAt("speed", 0, 0));
        assertEquals("[speed, u2]", names(inputs));
        // The seven-column table lists output y0 first and then the inputs, and it must show the
        // rename as well.
        assertEquals("[y0, speed, u2]", names(find(JTable.class,
                t -> t.getColumnCount() == 7 && SwingUtilities.isDescendingFrom(t, builder))));
        edt(builder::dispose);
    }
}
