package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Deletes the selection of the active table.
 */
class DeleteTableAction extends TruthTableAction {
    DeleteTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.delete();
    }
}
