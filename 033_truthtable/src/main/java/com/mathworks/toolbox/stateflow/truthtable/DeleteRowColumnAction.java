package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Deletes the selected row or column of the active table.
 */
class DeleteRowColumnAction extends TruthTableAction {
    DeleteRowColumnAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.deleteRowColumn();
    }
}
