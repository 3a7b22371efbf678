/*
 * At construction, captures the source editor's selected tree paths whose last node is a File and
 * drops the others. getPaths later returns, in captured order, those paths whose file is in a
 * given collection, so later selection changes do not affect the package.
 */
package com.mathworks.mde.deploytool.filesetui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.TreePath;

// A FileSetTransferPackage records the selected file paths from the source FileSetEditor.
public final class FileSetTransferPackage {
    private final FileSetEditor fEditor;
    private final List<TreePath> fPaths;

    public FileSetTransferPackage(FileSetEditor editor) {
        fEditor = editor;

        fPaths = new ArrayList<TreePath>();
        for (TreePath path : editor.getSelectedPaths()) {
            if (path.getLastPathComponent() instanceof File) {
                fPaths.add(path);
            }
        }
    }

    public FileSetEditor getEditor() {
        return fEditor;
    }

    public List<TreePath> getPaths(Collection<?> files) {
        List<TreePath> paths = new ArrayList<TreePath>();

        for (TreePath path : fPaths) {
            if (files.contains(path.getLastPathComponent())) {
                paths.add(path);
            }
        }

        return paths;
    }
}
