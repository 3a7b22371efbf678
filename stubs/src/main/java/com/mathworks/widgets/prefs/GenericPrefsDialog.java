// Stand-in for the maker's preference framework: a preference dialog, the nodes of its model in a list on
// the left and the panel of the node shown on the right (as large as the panels need, within the given minimum
// and maximum sizes), with OK, Cancel, Apply and Help. Apply checks every
// panel (validateChanges) and, when all accept, commits them (commitChanges); Cancel cancels every panel's
// edits; OK applies and closes.
package com.mathworks.widgets.prefs;

import com.mathworks.mwswing.MJDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GenericPrefsDialog extends MJDialog {
    /** The list of the dialog's nodes; show selects a node and shows its panel. */
    public class Navigator {
        public void show(PrefsNode node) {
            fList.setSelectedValue(node, true);
        }
    }

    private final PrefsModel fModel;
    private final List<PrefsNode> fNodes = new ArrayList<PrefsNode>();
    private final JList<PrefsNode> fList;
    private final JPanel fPanels = new JPanel(new CardLayout());
    private final Navigator fNavigator = new Navigator();

    public GenericPrefsDialog(String title, String helpKey, PrefsModel model, Dimension minimumSize, Dimension maximumSize) {
        super((java.awt.Frame) null, title, false);
        fModel = model;
        collect(model.getRoot());
        fList = new JList<PrefsNode>(fNodes.toArray(new PrefsNode[0]));
        fList.setName("PrefsNavigator");
        for (int i = 0; i < fNodes.size(); i++) {
            PrefsEditorPanelV1 panel = fNodes.get(i).getPanel();
            fPanels.add(panel == null ? new JPanel() : panel.getComponent(fNodes.get(i)), String.valueOf(i));
        }
        // the panels' side: as large as its panels need, within the minimum and maximum sizes (no maximum when null)
        Dimension size = fPanels.getPreferredSize();
        size = new Dimension(Math.max(size.width, minimumSize.width), Math.max(size.height, minimumSize.height));
        if (maximumSize != null) {
            size = new Dimension(Math.min(size.width, maximumSize.width), Math.min(size.height, maximumSize.height));
        }
        fPanels.setPreferredSize(size);
        fList.addListSelectionListener(e -> {
            if (fList.getSelectedIndex() >= 0) {
                ((CardLayout) fPanels.getLayout()).show(fPanels, String.valueOf(fList.getSelectedIndex()));
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("OK", () -> {
            if (doApply()) {
                dispose();
            }
        }));
        buttons.add(button("Cancel", () -> {
            for (PrefsNode node : fNodes) {
                if (node.getPanel() != null) {
                    node.getPanel().cancelChanges(node);
                }
            }
            dispose();
        }));
        buttons.add(button("Apply", this::doApply));
        buttons.add(button("Help", () -> {
            PrefsNode node = fList.getSelectedValue();
            if (node != null && node.getPanel() != null) {
                node.getPanel().doHelp();
            }
        }));
        getContentPane().add(new JScrollPane(fList), BorderLayout.WEST);
        getContentPane().add(fPanels, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private void collect(PrefsNode node) {
        for (PrefsNode child : node.getChildren()) {
            fNodes.add(child);
            collect(child);
        }
    }

    private JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.setName(text + "Button");
        button.addActionListener(e -> action.run());
        return button;
    }

    public PrefsModel getModel() {
        return fModel;
    }

    public Navigator getNavigator() {
        return fNavigator;
    }

    /** Commits every panel's edits once all of them accept them; false, and nothing committed, otherwise. */
    public boolean doApply() {
        for (PrefsNode node : fNodes) {
            if (node.getPanel() != null && !node.getPanel().validateChanges(node)) {
                return false;
            }
        }
        for (PrefsNode node : fNodes) {
            if (node.getPanel() != null) {
                node.getPanel().commitChanges(node);
            }
        }
        return true;
    }
}
