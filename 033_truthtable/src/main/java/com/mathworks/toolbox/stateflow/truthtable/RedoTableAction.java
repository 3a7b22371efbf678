/*
 * Redoes through the undo stack the editor returns, fetched on every event, rather than through an
 * editor command method.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Redoes the last undone edit.
 */
class RedoTableAction extends TruthTableAction {
    RedoTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.getUndoStack().redo();
    }
}
