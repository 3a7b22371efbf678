/*
 * Drives the mask editor through its setters and Swing components, then checks what the editor
 * sends to the engine through recorded maskedit calls. Setup runs in one edt block that fills the
 * editor and shows it. Each later edit goes through edt or click. The assertions read one shared
 * parameter table model, which both the Apply and the ApplyAndClose calls must pass back as their
 * third argument.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;


import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Edits the mask of a gain block (handle 7) as the engine opens it, on each of its four tabs, and
 * applies it: the engine reads the mask back from the editor it is handed.
 */
public class MaskEditorTest {

    @Test
    public void eachTabIsEditedAndApplied() {
        // The setters run before setVisible, so the editor shows these values when it first
        // appears. The editor is returned out of the lambda for the later steps.
        MaskEditor editor = edt(() -> {
            MaskEditor e = MaskEditor.CreateMaskEditor("plant/Gain");
            e.setBlockHandle(7);
            e.setMaskDisplay("disp('K')");
            e.setMaskInitialization("k2 = K^2;");
            e.setMaskHelp("K is the gain.");
            // One single-element array fills every parameter column this test leaves blank. Each
            // of the eighteen arrays below describes the one parameter K by index.
            String[] one = {""};
            e.setMaskParameters(new String[] {"Gain K"}, new String[] {"K"}, new String[] {"edit"}, one,
                    new String[] {"on"}, new String[] {"on"}, new String[] {"K"}, new String[] {"1"}, one,
                    new String[] {"on"}, new String[] {"on"}, one, one, one, one, one, one, one);
            e.setVisible(true);
            return e;
        });
        // Captured once, so rows added or moved later are read from this same model.
        // DefaultTableModel does not override equals, so the Apply argument must be this very
        // object.
        DefaultTableModel parameters = (DefaultTableModel) editor.getMaskParameters().getModel();

        edt(() -> editor.getMaskDisplay().setText("disp('Gain K')"));
        // The next step expects the row that Add creates at index 1, and fills its columns 1 and
        // 2.
        edt(() -> editor.getMaskParameters().getSelectionModel().setSelectionInterval(0, 0));
        click(editor.getAddButton());
        edt(() -> { parameters.setValueAt("Offset", 1, 1); parameters.setValueAt("b", 1, 2); });
        edt(() -> editor.getMaskParameters().getSelectionModel().setSelectionInterval(1, 1));
        // Moving row 1 up puts b before K in column 2, as the assertion below checks.
        click(editor.getUpButton());
        edt(() -> editor.getMaskInitialization().setText("k2 = K^2 + b;"));
        edt(() -> editor.getMaskHelp().setText("K is the gain, b the offset."));
        click(editor.getApplyButton());

        // Takes the first recorded maskedit Apply call. Its arguments are the action, the block
        // handle as a double, and the parameter model.
        List<Object> apply = fevals("maskedit", "Apply").get(0).args;
        assertEquals(Arrays.asList("Apply", 7.0, parameters), apply);
        assertEquals(Arrays.asList("b", "K"), Arrays.asList(parameters.getValueAt(0, 2), parameters.getValueAt(1, 2)));
        assertEquals(Arrays.asList("disp('Gain K')", "k2 = K^2 + b;", "K is the gain, b the offset."),
                edt(() -> Arrays.asList(editor.getMaskDisplay().getText(), editor.getMaskInitialization().getText(),
                        editor.getMaskHelp().getText())));

        // With no row selected, Delete removes nothing, so the count stays 2.
        edt(() -> editor.getMaskParameters().clearSelection());
        click(editor.getDeleteButton());
        assertEquals(2, parameters.getRowCount());
        click(editor.getOKButton());
        assertEquals(Arrays.asList("ApplyAndClose", 7.0, parameters), fevals("maskedit", "ApplyAndClose").get(0).args);
    }
}
