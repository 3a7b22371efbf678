package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Pastes into the selection of the active table.
 */
class PasteTableAction extends TruthTableAction {
    PasteTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.paste();
    }
}
