package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine to show the table in the chart editor.
 */
class GotoEditorTableAction extends TruthTableAction {
    GotoEditorTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.gotoEditor();
    }
}
