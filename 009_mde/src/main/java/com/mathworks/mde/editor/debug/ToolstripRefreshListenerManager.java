/*
 * Keeps a set of RefreshListener objects and passes each onRefresh target and options to all of
 * them. A HashSet drops duplicate listeners and delivers in no fixed order.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;

import java.util.HashSet;

public class ToolstripRefreshListenerManager {
    private HashSet<RefreshListener> listeners = new HashSet<RefreshListener>();

    public final void addRefreshListener(RefreshListener r) {
        listeners.add(r);
    }

    public final void removeRefreshListener(RefreshListener r) {
        listeners.remove(r);
    }

    public final void onRefresh(ToolstripRefresher target, EditorToolstripOptions options) {
        for (RefreshListener l : listeners) {
            l.handleRefresh(target, options);
        }
    }

    public interface RefreshListener {
        void handleRefresh(ToolstripRefresher target, EditorToolstripOptions et);
    }
}
