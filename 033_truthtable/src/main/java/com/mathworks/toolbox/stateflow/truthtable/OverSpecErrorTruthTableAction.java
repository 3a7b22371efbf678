/*
 * One of three actions that set the overspecification diagnostic mode; they differ only in the
 * editor constant they pass.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Makes an overspecified table an error.
 */
class OverSpecErrorTruthTableAction extends TruthTableAction {
    OverSpecErrorTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.setOverSpecDiagMode(TruthTableEditor.OVERSPEC_ERROR, true);
    }
}
