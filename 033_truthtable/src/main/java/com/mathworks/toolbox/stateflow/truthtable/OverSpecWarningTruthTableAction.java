/*
 * Sets the overspecification diagnostic to the warning constant; its error and ignore counterparts
 * pass the same true flag alongside.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Makes an overspecified table a warning.
 */
class OverSpecWarningTruthTableAction extends TruthTableAction {
    OverSpecWarningTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.setOverSpecDiagMode(TruthTableEditor.OVERSPEC_WARNING, true);
    }
}
