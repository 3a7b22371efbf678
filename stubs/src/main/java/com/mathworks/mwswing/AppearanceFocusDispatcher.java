// Stand-in for the maker's Swing extension AppearanceFocusDispatcher: a focus listener that passes
// focus changes on to its appearance focus listeners, leaving out temporary losses.
package com.mathworks.mwswing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppearanceFocusDispatcher implements FocusListener {
    private final List<AppearanceFocusListener> fListeners = new CopyOnWriteArrayList<AppearanceFocusListener>();

    public void addAppearanceFocusListener(AppearanceFocusListener listener) {
        fListeners.add(listener);
    }

    public void focusGained(FocusEvent e) {
        for (AppearanceFocusListener l : fListeners) {
            l.appearanceFocusGained(new AppearanceFocusEvent(e));
        }
    }

    public void focusLost(FocusEvent e) {
        if (e.isTemporary()) {
            return;
        }
        for (AppearanceFocusListener l : fListeners) {
            l.appearanceFocusLost(new AppearanceFocusEvent(e));
        }
    }
}
