package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits the check box of a node that has one: a click on such a node selects it and turns its check box
 * over, and the panel tells the engine that the node was activated or deactivated, as its context menu
 * does. Other nodes are not edited.
 */
public class SlVerifyTreeEditor extends AbstractCellEditor implements TreeCellEditor {
    private final SlVerifyTree fTree;
    private final MJPanel fEditor = new MJPanel(new BorderLayout());
    private final MJCheckBox fCheck = new MJCheckBox();
    private final MJLabel fLabel = new MJLabel();
    private SlVerifyNode fNode;

    public SlVerifyTreeEditor(SlVerifyTree tree) {
        fTree = tree;
        fEditor.setOpaque(false);
        fCheck.setMargin(new Insets(2, 2, 2, 2));
        fCheck.setOpaque(false);
        fEditor.add(fCheck, BorderLayout.WEST);
        fEditor.add(fLabel, BorderLayout.CENTER);
        fCheck.addActionListener(e -> {
            SlVerifyNode node = fNode;
            stopCellEditing();
            node.setChecked(fCheck.isSelected());
            fTree.setSelectionPath(new TreePath(node.getPath()));
            fTree.repaint();
            if (fTree.getVerifyPanel() != null) {
                fTree.getVerifyPanel().ml_callback("jcbContext", node.isChecked() ? "activate" : "disactivate");
            }
        });
    }

    public boolean isCellEditable(EventObject e) {
        if (!(e instanceof MouseEvent)) {
            return false;
        }
        MouseEvent me = (MouseEvent) e;
        TreePath path = fTree.getPathForLocation(me.getX(), me.getY());
        return path != null && path.getLastPathComponent() instanceof SlVerifyNode
                && ((SlVerifyNode) path.getLastPathComponent()).hasCheckbox();
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {
        fNode = (SlVerifyNode) value;
        fCheck.setSelected(fNode.isChecked());
        fLabel.setText(fNode.getLabel());
        return fEditor;
    }

    public Object getCellEditorValue() {
        return fNode;
    }
}
