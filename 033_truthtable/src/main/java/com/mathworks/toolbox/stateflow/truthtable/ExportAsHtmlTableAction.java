package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

/**
 * Asks the engine to export the table as HTML.
 */
class ExportAsHtmlTableAction extends TruthTableAction {
    ExportAsHtmlTableAction(TruthTableEditor truth, String text) {
        super(truth, text);
    }

    public void actionPerformed(ActionEvent event) {
        truth.exportAsHtml();
    }
}
