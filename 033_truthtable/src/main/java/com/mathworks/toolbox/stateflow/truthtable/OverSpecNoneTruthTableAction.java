/*
 * Sets the overspecification diagnostic to the ignore constant, the choice that lets such a table
 * through; the event is unused.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Lets an overspecified table pass.
 */
class OverSpecNoneTruthTableAction extends TruthTableAction {
    OverSpecNoneTruthTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.setOverSpecDiagMode(TruthTableEditor.OVERSPEC_IGNORE, true);
    }
}
