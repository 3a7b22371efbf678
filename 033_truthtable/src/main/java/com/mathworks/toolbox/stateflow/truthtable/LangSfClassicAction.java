package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This action switches the editor to use Stateflow Classic.
 */
class LangSfClassicAction extends AbstractAction {
    /** Truth table editor to which this action applies. */
    TruthTableEditor truth;

    /**
     * Constructor of the classic SF action.
     * @param truth Reference to the truth table editor.
     * @param text String to show as the action name.
     */
    LangSfClassicAction(TruthTableEditor truth, String text) {
        super(text);
        this.truth = truth;
    }

    /** Switch to Stateflow Classic mode. */
    public void actionPerformed(ActionEvent event) {
        // Language 0 selects Stateflow Classic; LangEmAction passes 1.
        truth.setLanguage(0, true);
    }
}
