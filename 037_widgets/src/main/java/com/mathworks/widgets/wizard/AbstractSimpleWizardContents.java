package com.mathworks.widgets.wizard;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wizard contents that keep the frame's listeners: a subclass calls notifyNavigationListeners
 * whenever what may be done on its current page changes, and the frame refreshes its buttons.
 */
public abstract class AbstractSimpleWizardContents implements IWizardContents {

    private final List<ActionListener> fListeners = new CopyOnWriteArrayList<ActionListener>();

    public void addActionListener(ActionListener listener) {
        fListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fListeners.remove(listener);
    }

    /** Sends NAVIGATION_UPDATE_EVENT to the listeners. */
    protected void notifyNavigationListeners() {
        for (ActionListener listener : fListeners) {
            listener.actionPerformed(NAVIGATION_UPDATE_EVENT);
        }
    }
}
