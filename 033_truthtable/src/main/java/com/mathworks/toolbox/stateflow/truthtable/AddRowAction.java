package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Appends a row to the active table.
 */
class AddRowAction extends TruthTableAction {
    AddRowAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.addRow();
    }
}
