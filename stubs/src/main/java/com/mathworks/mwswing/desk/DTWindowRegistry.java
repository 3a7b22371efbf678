// Stand-in for the maker's desktop window registry: keeps the windows registered as closable.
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
}
