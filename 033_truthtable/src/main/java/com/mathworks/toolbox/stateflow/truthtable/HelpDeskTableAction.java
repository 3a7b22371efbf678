package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine for the help desk.
 */
class HelpDeskTableAction extends TruthTableAction {
    HelpDeskTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.help_desk();
    }
}
