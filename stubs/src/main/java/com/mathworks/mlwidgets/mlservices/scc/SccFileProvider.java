// Stand-in for the maker's source-control interface SccFileProvider: a window whose files the
// source-control manager can act on (the editor, the file browser). Two generations of the interface
// meet here: the older one adds and removes listeners and hears status changes and reloads, the later
// one installs a single listener; what a provider does not implement it does not handle.
package com.mathworks.mlwidgets.mlservices.scc;

import java.awt.Frame;

public interface SccFileProvider {
    default void addSccFileListener(SccFileListener listener) {
    }

    default void removeSccFileListener(SccFileListener listener) {
    }

    default void installSccFileListener(SccFileListener listener) {
    }

    default void uinstallSccFileListener() {
    }

    default void sccStatusChange(String fileName, int status) {
    }

    boolean save(String fileName);

    String[] getSelectedFiles();

    default boolean isDocumentDirty(String fileName) {
        return false;
    }

    default void reload(String fileName) {
    }

    Frame getFrame(String fileName);
}
