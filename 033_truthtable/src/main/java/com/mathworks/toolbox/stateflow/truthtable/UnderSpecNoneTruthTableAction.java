/*
 * Sets the underspecification diagnostic to the ignore constant, letting such a table pass; the
 * event itself is not read.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Lets an underspecified table pass.
 */
class UnderSpecNoneTruthTableAction extends TruthTableAction {
    UnderSpecNoneTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.setUnderSpecDiagMode(TruthTableEditor.UNDERSPEC_IGNORE, true);
    }
}
