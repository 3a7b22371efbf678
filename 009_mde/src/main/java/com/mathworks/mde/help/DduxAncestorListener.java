package com.mathworks.mde.help;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Would tell the usage log when a help browser is shown and hidden; the usage-logging service is not rebuilt,
 * so nothing is logged.
 */
final class DduxAncestorListener implements AncestorListener {
    DduxAncestorListener(Object helpBrowser) {
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
    }
}
