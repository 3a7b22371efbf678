// Stand-in for the maker's desktop window registry: keeps the windows registered as closable, and the windows
// outside the desktop that can be brought to the front.
package com.mathworks.mwswing.desk;

import java.util.Vector;

public class DTWindowRegistry {
    private static final DTWindowRegistry INSTANCE = new DTWindowRegistry();
    private final Vector<DTWindowCloser> closers = new Vector<DTWindowCloser>();

    public static DTWindowRegistry getInstance() {
        return INSTANCE;
    }

    public void addCloser(DTWindowCloser closer) {
        closers.addElement(closer);
    }

    private final Vector<DTWindowActivator> activators = new Vector<DTWindowActivator>();

    /** A window outside the desktop that its Window menu lists. */
    public void addActivator(DTWindowActivator activator) {
        activators.addElement(activator);
    }

    public void removeActivator(DTWindowActivator activator) {
        activators.removeElement(activator);
    }

    /** Told that a listed window's title changed; the list shows titles as they are when it is read. */
    public void nameChange(DTWindowActivator activator) {
    }
}
