/*
 * Undoes through the undo stack the editor returns on each event, the stack the redo action also
 * reaches through getUndoStack.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Undoes the last edit.
 */
class UndoTableAction extends TruthTableAction {
    UndoTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.getUndoStack().undo();
    }
}
