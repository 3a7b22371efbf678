// Stand-in for the maker's file-browser library: the file system of this machine.
package com.mathworks.mlwidgets.explorer.model.realfs;

public final class RealFileSystem {
    private static final RealFileSystem INSTANCE = new RealFileSystem();

    private RealFileSystem() {
    }

    public static RealFileSystem getInstance() {
        return INSTANCE;
    }
}
