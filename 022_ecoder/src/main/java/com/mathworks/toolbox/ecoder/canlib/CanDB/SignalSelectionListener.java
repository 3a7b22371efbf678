package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.EventListener;

/**
 * Told by MessageTablePanel when the selected signal changes.
 */
public interface SignalSelectionListener extends EventListener
{
    void signalSelected(SignalSelectionEvent e);
}
