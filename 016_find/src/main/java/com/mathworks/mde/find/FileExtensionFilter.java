/*
 * Builds a modal dialog from two semicolon-separated preference strings: all known extensions, and
 * the checked ones. The constructor splits both, makes one check box per known extension, and
 * wires the add, OK and Cancel buttons. fBoxes keeps the boxes in the order they were added, so OK
 * writes them back in that order. Only OK saves anything; Cancel just hides the dialog.
 */
package com.mathworks.mde.find;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialog of Find Files that edits the file types left out of a search: each known extension
 * with a check box (checked: left out), a field to add an extension, and OK and Cancel. OK stores
 * the extensions and the checked ones in the Find Files preferences.
 */
final class FileExtensionFilter extends MJDialog {
    /**
     * A single column with one row per check box; a row added while the dialog is showing appears
     * only after the panel is revalidated.
     */
    private final MJPanel fList = new MJPanel(new GridLayout(0, 1));
    /**
     * Holds the same boxes as fList, kept apart from the panel so OK can read each box's text and
     * state.
     */
    private final List<MJCheckBox> fBoxes = new ArrayList<MJCheckBox>();

    FileExtensionFilter(Frame owner) {
        super(owner, FindFilesViewJavaImpl.sRes.getString("button.editExclusions"), true);
        setName("FileExtensionFilter");
        // A known extension starts checked when its trimmed text appears in the selections list.
        // For example, filter ".asv;.bak;" with selections ".asv;" gives .asv checked and .bak
        // unchecked.
        List<String> selected = split(FindFilesPrefs.getExclusionSelections());
        for (String extension : split(FindFilesPrefs.getExclusionFilter())) {
            addBox(extension, selected.contains(extension));
        }
        final MJTextField newExtension = new MJTextField(8);
        newExtension.setName("NewExtensionField");
        MJButton add = new MJButton("+");
        add.setName("AddExtensionButton");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String extension = newExtension.getText().trim();
                if (extension.length() > 0) {
                    // A leading dot is added when it is missing, so "txt" and ".txt" both give
                    // ".txt", and the new box starts checked. Existing boxes are not searched, so
                    // adding an extension already listed gives a second box.
                    addBox(extension.startsWith(".") ? extension : "." + extension, true);
                    newExtension.setText("");
                    // Needed because the box goes into a panel that has already been laid out.
                    fList.revalidate();
                }
            }
        });
        MJButton ok = new MJButton("OK");
        ok.setName("OkButton");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each extension is followed by ';', the form that split reads back. For example,
                // boxes .asv (checked) and .bak give ".asv;.bak;" and ".asv;".
                StringBuilder all = new StringBuilder();
                StringBuilder checked = new StringBuilder();
                for (MJCheckBox box : fBoxes) {
                    all.append(box.getText()).append(';');
                    if (box.isSelected()) {
                        checked.append(box.getText()).append(';');
                    }
                }
                FindFilesPrefs.setExclusionFilter(all.toString());
                FindFilesPrefs.setExclusionSelections(checked.toString());
                setVisible(false);
            }
        });
        MJButton cancel = new MJButton("Cancel");
        cancel.setName("CancelButton");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        MJPanel adding = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        adding.add(newExtension);
        adding.add(add);
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        MJPanel south = new MJPanel(new BorderLayout());
        south.add(adding, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(new MJScrollPane(fList), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(260, 360);
        setLocationRelativeTo(owner);
    }

    private void addBox(String extension, boolean selected) {
        MJCheckBox box = new MJCheckBox(extension, selected);
        box.setName(extension);
        fBoxes.add(box);
        fList.add(box);
    }

    /**
     * Blank pieces are dropped, so the trailing ';' that OK writes is harmless, and an empty
     * string gives an empty list.
     */
    private static List<String> split(String list) {
        List<String> result = new ArrayList<String>();
        for (String extension : Arrays.asList(list.split(";"))) {
            if (extension.trim().length() > 0) {
                result.add(extension.trim());
            }
        }
        return result;
    }
}
