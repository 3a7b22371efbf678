/*
 * Sets the underspecification diagnostic to the warning constant, with the same true flag its
 * error and ignore counterparts pass.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Makes an underspecified table a warning.
 */
class UnderSpecWarningTruthTableAction extends TruthTableAction {
    UnderSpecWarningTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.setUnderSpecDiagMode(TruthTableEditor.UNDERSPEC_WARNING, true);
    }
}
