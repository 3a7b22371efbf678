/*
 * One of three actions that set the underspecification diagnostic mode; they differ only in the
 * editor constant they pass.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Makes an underspecified table an error.
 */
class UnderSpecErrorTruthTableAction extends TruthTableAction {
    UnderSpecErrorTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.setUnderSpecDiagMode(TruthTableEditor.UNDERSPEC_ERROR, true);
    }
}
