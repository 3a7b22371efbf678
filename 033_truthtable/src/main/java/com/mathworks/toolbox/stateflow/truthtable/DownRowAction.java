package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Moves the selected row of the active table down.
 */
class DownRowAction extends TruthTableAction {
    DownRowAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.downRow();
    }
}
