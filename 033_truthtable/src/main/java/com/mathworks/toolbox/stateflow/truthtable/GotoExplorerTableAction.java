package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine to show the table's data and ports.
 */
class GotoExplorerTableAction extends TruthTableAction {
    GotoExplorerTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.gotoExplorer();
    }
}
