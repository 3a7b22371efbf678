// Stand-in for the maker's desktop window registry: keeps the registered closers so the desktop
// can ask them all to close.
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

    /** Closes every registered window that agrees; true when all agreed. */
    public boolean closeAll() {
        boolean all = true;
        for (DTWindowCloser c : new Vector<DTWindowCloser>(closers)) {
            if (c.canClose()) {
                c.close();
                closers.remove(c);
            } else {
                all = false;
            }
        }
        return all;
    }
}
