package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Copies the selection of the active table.
 */
class CopyTableAction extends TruthTableAction {
    CopyTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.copy();
    }
}
