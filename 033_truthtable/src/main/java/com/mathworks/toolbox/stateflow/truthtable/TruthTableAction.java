package com.mathworks.toolbox.stateflow.truthtable;

import javax.swing.AbstractAction;

/**
 * An action of the truth table editor: a menu item or tool bar button that runs one of the editor's
 * commands.
 */
abstract class TruthTableAction extends AbstractAction {
    /** Truth table editor to which this action applies. */
    final TruthTableEditor truth;

    /**
     * @param truth Reference to the truth table editor.
     * @param text String to show as the action name.
     */
    TruthTableAction(TruthTableEditor truth, String text) {
        super(text);
        this.truth = truth;
    }
}
