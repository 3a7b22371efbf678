package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Cuts the selection of the active table.
 */
class CutTableAction extends TruthTableAction {
    CutTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.cut();
    }
}
