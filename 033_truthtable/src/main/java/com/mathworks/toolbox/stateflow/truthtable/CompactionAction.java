/*
 * Runs the editor's compaction command when the action fires; the event's source and details are
 * never read.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Compacts the active table.
 */
class CompactionAction extends TruthTableAction {
    CompactionAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.compaction();
    }
}
