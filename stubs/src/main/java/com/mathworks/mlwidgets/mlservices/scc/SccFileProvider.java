// Stand-in for the maker's source-control interface SccFileProvider: a window whose files the
// source-control manager can act on (the editor, the file browser).
package com.mathworks.mlwidgets.mlservices.scc;

import java.awt.Frame;

public interface SccFileProvider {
    void addSccFileListener(SccFileListener listener);

    void removeSccFileListener(SccFileListener listener);

    void sccStatusChange(String fileName, int status);

    boolean save(String fileName);

    String[] getSelectedFiles();

    boolean isDocumentDirty(String fileName);

    void reload(String fileName);

    Frame getFrame(String fileName);
}
