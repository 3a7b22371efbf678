package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine to print the table.
 */
class PrintTableAction extends TruthTableAction {
    PrintTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.print();
    }
}
