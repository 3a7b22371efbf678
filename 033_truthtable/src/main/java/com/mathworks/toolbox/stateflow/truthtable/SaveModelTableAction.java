package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine to save the model.
 */
class SaveModelTableAction extends TruthTableAction {
    SaveModelTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.saveModel();
    }
}
