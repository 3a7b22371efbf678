// Stand-in for the maker's source-control manager MWSccManager, which links the desktop to a source-control
// system. No source-control system is set up on this machine: the providers are kept, and no window gets a
// source-control menu.
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mwswing.MJMenu;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MWSccManager {
    private static final List<SccFileProvider> sProviders = new CopyOnWriteArrayList<SccFileProvider>();

    public static void registerSccFileProvider(SccFileProvider provider) {
        if (!sProviders.contains(provider)) {
            sProviders.add(provider);
        }
    }

    /** The source-control menu for the provider's file: none, as no source-control system is set up. */
    public static MJMenu getSccMenu(SccFileProvider provider, String fileName) {
        return null;
    }

    public static MJMenu getSccMenu(SccFileProvider provider) {
        return null;
    }
}
