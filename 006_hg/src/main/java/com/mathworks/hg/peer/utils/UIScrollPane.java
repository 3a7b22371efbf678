package com.mathworks.hg.peer.utils;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.Component;
import java.awt.event.AdjustmentListener;

/**
 * The scroll pane of a multi-line edit uicontrol.
 */
public class UIScrollPane extends MJScrollPane {
    public UIScrollPane(Component view) {
        super(view);
    }

    /** Hears the moves of both scroll bars. */
    public void addAdjustmentListener(AdjustmentListener listener) {
        getHorizontalScrollBar().addAdjustmentListener(listener);
        getVerticalScrollBar().addAdjustmentListener(listener);
    }
}
