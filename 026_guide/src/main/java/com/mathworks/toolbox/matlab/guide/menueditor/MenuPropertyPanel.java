/*
 * Builds the property page for one kind of menu-editor node and binds it both ways to the MenuNode
 * it shows. synchToNode fills the widgets from the node, and user edits go back through the node's
 * setters. Text fields commit on Enter or focus loss; the accelerator combo and the check boxes
 * commit on each action. Every commit passes through edit(), which drops it while no node is shown
 * or while synchToNode is filling the widgets, so showing a node never writes its own values back
 * to it.
 */
package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * The property page of the node selected in the menu editor. Page 0 is empty (nothing selected),
 * page 1 edits a menu or menu item (label, tag, accelerator, separator, check mark, enable,
 * callback), page 2 a context menu (tag, callback). Each edit goes to the menu node, which sends
 * it to the engine.
 */
public class MenuPropertyPanel extends MJPanel {
    /** The check boxes, with the accelerator row on top for items of the menu bar. */
    MJPanel fcheckboxPanel;
    /** The accelerator row, taken out for items of context menus. */
    MJPanel faccelPanel;

    private final MenuEditor fEditor;
    private final MJTextField fLabel = new MJTextField(20);
    private final MJTextField fTag = new MJTextField(20);
    private final MJTextField fCallback = new MJTextField(20);
    private final MJComboBox<String> fAccelerator = new MJComboBox<String>();
    private final MJCheckBox fSeparator = new MJCheckBox(MenuEditorUtils.getResource("checkbox.Separator"));
    private final MJCheckBox fChecked = new MJCheckBox(MenuEditorUtils.getResource("checkbox.Checked"));
    private final MJCheckBox fEnabled = new MJCheckBox(MenuEditorUtils.getResource("checkbox.Enable"));
    /**
     * The node whose properties are shown; null until the first synchToNode, and while it is null
     * the View button and edit() do nothing.
     */
    private MenuNode fNode;
    /**
     * True only while synchToNode sets the widgets, so the action and focus events that setText,
     * setSelectedItem and setSelected raise are not committed back to the node.
     */
    private boolean fSynching;

    public MenuPropertyPanel(MenuEditor editor, int type) {
        super(new BorderLayout());
        fEditor = editor;
        // The type number goes into the panel's name, so each page kind gets its own component
        // name.
        setName("propertyPanel" + type);
        fSeparator.setName("checkbox.Separator");
        fChecked.setName("checkbox.Checked");
        fEnabled.setName("checkbox.Enable");
        // A ROOT page stays empty: it returns before any field or listener is made, so it never
        // commits anything.
        if (type == MenuNode.ROOT) {
            return;
        }
        MJPanel fields = new MJPanel();
        fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
        if (type == MenuNode.UIMENU) {
            fields.add(row("label.Label", fLabel));
        }
        fields.add(row("label.Tag", fTag));
        // Four rows with 8 pixels between them: the accelerator row and the three check boxes.
        fcheckboxPanel = new MJPanel(new GridLayout(4, 1, 0, 8));
        if (type == MenuNode.UIMENU) {
            // The empty first entry stands for "no accelerator"; synchToNode selects it when the
            // node's accelerator is null, giving 27 entries in all with A to Z.
            fAccelerator.addItem("");
            for (char c = 'A'; c <= 'Z'; c++) {
                fAccelerator.addItem(String.valueOf(c));
            }
            faccelPanel = row("label.Accelerator", fAccelerator);
            fcheckboxPanel.add(faccelPanel);
            fcheckboxPanel.add(fSeparator);
            fcheckboxPanel.add(fChecked);
            fcheckboxPanel.add(fEnabled);
            fields.add(fcheckboxPanel);
        }
        MJButton view = new MJButton(MenuEditorUtils.getResource("button.View"));
        view.setName("viewCallback");
        view.addActionListener(e -> {
            if (fNode != null) {
                fNode.editCallback(fEditor);
            }
        });
        MJPanel callback = row("label.Callback", fCallback);
        callback.add(view, BorderLayout.EAST);
        fields.add(callback);
        setBorder(BorderFactory.createTitledBorder(MenuEditorUtils.getResource(type == MenuNode.UIMENU ? "title.Menu" : "title.ContextMenu")));
        add(fields, BorderLayout.NORTH);

        // Focus loss commits the text even when it is unchanged, so the setter can run repeatedly
        // with the same value.
        commitOnEnterAndFocusLost(fLabel, () -> fNode.setLabel(fLabel.getText()));
        commitOnEnterAndFocusLost(fTag, () -> fNode.setTag(fTag.getText()));
        commitOnEnterAndFocusLost(fCallback, () -> fNode.setCallback(fCallback.getText()));
        fAccelerator.addActionListener(e -> edit(() -> fNode.setAccelerator((String) fAccelerator.getSelectedItem())));
        fSeparator.addActionListener(e -> edit(() -> fNode.setSeparator(fSeparator.isSelected())));
        fChecked.addActionListener(e -> edit(() -> fNode.setChecked(fChecked.isSelected())));
        fEnabled.addActionListener(e -> edit(() -> fNode.setEnabled(fEnabled.isSelected())));
    }

    private static MJPanel row(String labelKey, java.awt.Component field) {
        MJPanel row = new MJPanel(new BorderLayout(4, 0));
        row.add(new MJLabel(MenuEditorUtils.getResource(labelKey)), BorderLayout.WEST);
        // The field is named after its label's resource key, so, for example, the tag field is
        // named "label.Tag".
        field.setName(labelKey);
        row.add(field, BorderLayout.CENTER);
        return row;
    }

    private void commitOnEnterAndFocusLost(MJTextField field, Runnable commit) {
        // Enter and focus loss run the same commit; pressing Enter and then tabbing away commits
        // twice.
        field.addActionListener(e -> edit(commit));
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                edit(commit);
            }
        });
    }

    /** Runs an edit of the shown node, unless the page is only being filled from the node. */
    private void edit(Runnable change) {
        if (fNode != null && !fSynching) {
            change.run();
        }
    }

    /** Shows the properties of the given node. */
    public void synchToNode(MenuTreeNode treeNode, MenuNode node) {
        // fSynching is cleared in the finally block, so an exception from a getter does not leave
        // every later edit blocked.
        fSynching = true;
        try {
            fNode = node;
            fLabel.setText(node.getLabel());
            fTag.setText(node.getTag());
            fCallback.setText(node.getCallback());
            fAccelerator.setSelectedItem(node.getAccelerator() == null ? "" : node.getAccelerator());
            fSeparator.setSelected(node.getSeparator());
            fChecked.setSelected(node.getChecked());
            fEnabled.setSelected(node.getEnabled());
        } finally {
            fSynching = false;
        }
    }
}
