package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Appends a decision column to the condition table.
 */
class AddColumnAction extends TruthTableAction {
    AddColumnAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.addColumn();
    }
}
