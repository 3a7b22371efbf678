package com.mathworks.toolbox.stateflow.truthtable;

/**
 * The truth table editor as the engine opens it, for a chart object: its condition table (condition
 * rows, then the row of actions) and its action table, each null for a new table, shown under the
 * title the engine gives. The engine drives it further through the editor's public methods.
 */
public class TruthTableWindow extends TruthTableEditor {
    public TruthTableWindow(int objectId, String title, String[][] predicateTable, String[][] actionTable) {
        super(objectId, predicateTable, actionTable);
        setTitleFromSf(title);
        setVisible(true);
    }
}
