package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine to check the table and generate its diagram.
 */
class GenerateTableAction extends TruthTableAction {
    GenerateTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.generateTable();
    }
}
