package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action switches the editor to use Embedded MATLAB.
 */
class LangEmAction extends AbstractAction {
    /** Truth table editor to which this action applies. */
    TruthTableEditor truth;

    /**
     * Constructor of the Embedded MATLAB action.
     * @param truth Reference to the truth table editor.
     * @param text String to show as the action name.
     */
    LangEmAction(TruthTableEditor truth, String text) {
        // The text becomes the action's name.
        super(text);
        this.truth = truth;
    }

    /** Switch to EML mode. */
    public void actionPerformed(ActionEvent event) {
        // Language 1 selects Embedded MATLAB; LangSfClassicAction passes 0.
        truth.setLanguage(1, true);
    }
}
