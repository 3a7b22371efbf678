/*
 * Static helpers the comparison classes share: localized strings from one resource bundle, a
 * file's name, a check that a path is a regular file, a drop listener that turns away every drag
 * and drop, and an error dialog titled for a file or folder comparison. The class holds no state
 * beyond the loaded bundle and cannot be instantiated.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Helpers shared by the comparison reports: their strings, file checks and messages.
 */
final class DiffToolUtils {
    /**
     * Loaded once, when the class initializes; a missing bundle fails class initialization rather
     * than a single lookup.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.difftool.resources.RES_DiffTool");

    private DiffToolUtils() {
    }

    static String intlString(String key) {
        // getString throws MissingResourceException for an unknown key rather than returning null.
        return sRes.getString(key);
    }

    static String getFileName(String path) {
        return new File(path).getName();
    }

    static boolean fileExistsAndIsFile(String path) {
        // isFile is false for a folder as well as for a missing path, so callers get one check for
        // both.
        return new File(path).isFile();
    }

    /** A drop listener that refuses whatever is dragged over it. */
    static DropTargetListener getIgnoreAllDragTargetListener() {
        return new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent e) {
                e.rejectDrag();
            }

            @Override
            public void dragOver(DropTargetDragEvent e) {
                e.rejectDrag();
            }

            public void drop(DropTargetDropEvent e) {
                e.rejectDrop();
            }
        };
    }

    static void showErrorMessage(Object message, Component parent, DiffReportGroup.DiffType type) {
        // Any type other than FILE_DIFF gets the folder comparison title.
        String title = intlString(type == DiffReportGroup.FILE_DIFF ? "container.newFileDiffName" : "container.newDirDiffName");
        // String.valueOf lets a non-string message through as its text.
        MJOptionPane.showMessageDialog(parent, String.valueOf(message), title, JOptionPane.ERROR_MESSAGE);
    }
}
