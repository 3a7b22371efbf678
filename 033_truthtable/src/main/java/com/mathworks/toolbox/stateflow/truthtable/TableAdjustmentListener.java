package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to the scroll bars of a table's scroll pane: scrolling (a scroll bar's value moving) ends the
 * cell edit of the truth table editor, which would otherwise stay where the cell was. Key navigation
 * detaches it while it moves the editing cell.
 */
class TableAdjustmentListener implements AdjustmentListener {
    private TruthTableEditor truth;
    private final Map<Adjustable, Integer> values = new HashMap<Adjustable, Integer>();

    void setTable(TruthTableEditor truth) {
        this.truth = truth;
    }

    public void adjustmentValueChanged(AdjustmentEvent event) {
        Integer old = values.put(event.getAdjustable(), event.getValue());
        if (truth != null && old != null && old != event.getValue()) {
            truth.stopEditing();
        }
    }
}
