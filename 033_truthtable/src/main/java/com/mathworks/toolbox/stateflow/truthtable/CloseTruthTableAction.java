package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Ends the cell edit and asks the engine to close the editor, as the window's close box does.
 */
class CloseTruthTableAction extends TruthTableAction {
    CloseTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.stopEditing();
        truth.requestCloseEditor();
    }
}
