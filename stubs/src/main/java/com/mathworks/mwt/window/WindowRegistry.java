// Stand-in for the maker's older toolkit window registry: the window owners that are open, in the order they
// registered.
package com.mathworks.mwt.window;

import java.util.Enumeration;
import java.util.Vector;

public class WindowRegistry {
    private static final WindowRegistry REGISTRY = new WindowRegistry();
    private final Vector<MWWindowOwner> fOwners = new Vector<MWWindowOwner>();

    public static WindowRegistry getRegistry() {
        return REGISTRY;
    }

    public void register(MWWindowOwner owner) {
        fOwners.add(owner);
    }

    public void unregister(MWWindowOwner owner) {
        fOwners.remove(owner);
    }

    public Enumeration<MWWindowOwner> owners() {
        return new Vector<MWWindowOwner>(fOwners).elements();
    }
}
