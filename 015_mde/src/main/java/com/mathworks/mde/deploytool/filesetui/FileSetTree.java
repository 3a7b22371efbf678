/*
 * Describes the tree-shaped view the file-set editor works with: its Swing component and model
 * change listeners, JTree-style navigation of nodes, rows, paths and bounds, editing, expansion,
 * selection and visible-row sizing, and a fileChanged entry point that receives files reported as
 * changed.
 */
package com.mathworks.mde.deploytool.filesetui;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public interface FileSetTree {
    JComponent getComponent();
    void addModelChangeListener(ChangeListener l);
    void dispose();
    
    Object getRoot();
    int getRowCount();
    int getChildCount(Object parent);
    Object getChild(Object parent, int index);
    TreePath getPathForLocation(int x, int y);
    int getRowForPath(TreePath path);
    TreePath getPathForRow(int row);
    Rectangle getRowBounds(int row);
    Rectangle getPathBounds(TreePath path);
    
    void startEditingAtPath(final TreePath path);
    void expandPath(final TreePath path);
    TreeSelectionModel getSelectionModel();
    void setVisibleRowCount(final int rows);
    void fileChanged(final File file);
}
