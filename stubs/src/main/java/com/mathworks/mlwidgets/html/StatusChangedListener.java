// Stand-in for the maker's HTML browser panel: told when the panel starts and ends loading a page.
package com.mathworks.mlwidgets.html;

public interface StatusChangedListener {
    void statusChanged(StatusChangedEvent event);

    /** The panel is busy (loading a page) or idle again. */
    class StatusChangedEvent extends java.util.EventObject {
        private final boolean fBusy;

        public StatusChangedEvent(Object source, boolean busy) {
            super(source);
            fBusy = busy;
        }

        public boolean isBusy() {
            return fBusy;
        }
    }
}
