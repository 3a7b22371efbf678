package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Moves the selected decision column one place to the right.
 */
class MoveColumnRightAction extends TruthTableAction {
    MoveColumnRightAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.moveColumnRight();
    }
}
