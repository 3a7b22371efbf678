/*
 * Builds and shows modal dialogs for editing breakpoints: a prompt for a breakpoint condition, a
 * chooser between a line's start and one of its anonymous functions, a single-pick list, and a
 * dialog that manages all breakpoints on one line. Three of the four build an OK/Cancel panel with
 * GridBagLayout, show it through MJOptionPane.showConfirmDialog, and return a value on OK or -1 or
 * null on Cancel. The condition prompt is its own modal MJDialog whose OK handler checks the text
 * before storing it. In the all-breakpoints dialog, listeners supplied by the caller change the
 * list, and updateList keeps the buttons in step with the current selection.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds only static methods; the private constructor at the end keeps it from being instantiated.
 */
class BreakpointDialogs {

    /**
     * Prompt the user for their desired Conditional Breakpoint.  This dialog is
     * a multi-input or "form" style dialog.  It reports back what the user
     * entered as the break point condition or empty string "".
     *
     * @param parent Parent component.
     * @param message Text to prompt the user before text field
     * @param lineNumber zero-based line index for identification.
     * @param anonParts index of the anonymous function, 0 for the line itself.
     * @param anonCount number of anonymous functions on the line.
     * @param inputCondition text to fill initially into the text field.
     * @return String of a breakpoint condition or empty string "".  Null for cancel.
     */
    static String showConditionalBreakpointDialog(Component parent, String message, int lineNumber, int anonParts, int anonCount, String inputCondition) {
        // The constructor only builds and packs the dialog. Because the dialog is modal, show()
        // blocks, so getCondition runs after the user has closed it. The result is null after
        // Cancel or the window close box, "" after OK with a blank field, and otherwise the
        // accepted expression.
        ConditionalBreakpointDialog dialog = new ConditionalBreakpointDialog(parent, message, lineNumber, anonParts, anonCount, inputCondition);
        dialog.show();
        return dialog.getCondition();
    }

    /**
     * Returns 0 for the start of the line, the Integer chosen in the combo for an anonymous
     * function, and -1 on Cancel or when there is nothing to choose. Items in anonymousFuncs must
     * be Integers, because the selected item is cast on OK.
     */
    static int showGetAnonymousIndex(Component parent, String message, boolean multipleLineStarts, java.util.List anonymousFuncs, int lineNumber) {
        // The chooser only appears when there is something to pick; otherwise an error message is
        // shown.
        if (multipleLineStarts || anonymousFuncs.size() > 0) {
            final MJRadioButton lineStart = new MJRadioButton(EditorUtils.lookup("dialog.beginningLine"), true);
            final MJRadioButton anonymousFunction = new MJRadioButton(EditorUtils.lookup("dialog.anonymousFunction"), false);
            ButtonGroup group = new ButtonGroup();
            group.add(lineStart);
            group.add(anonymousFunction);

            // The combo holds the anonymousFuncs elements as its items, and their order sets the
            // order in the drop-down.
            final MJComboBox indexCombo = new MJComboBox(anonymousFuncs.toArray()) {
                //overridden so there is more space after the number before the combo arrow.
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    return new Dimension(d.width + 5, d.height);
                }
            };

            // Line start is the default selection, so the combo starts disabled when that choice
            // is offered. The radio listener below enables it when the user switches choices.
            if (multipleLineStarts) {
                indexCombo.setEnabled(false);
            }
            // Guarded because JComboBox.setSelectedIndex(0) throws IllegalArgumentException when
            // the combo is empty.
            if (anonymousFuncs.size() > 0) {
                indexCombo.setSelectedIndex(0);
            }

            // One listener serves both radios and enables the combo exactly when the line-start
            // radio is not selected.
            ActionListener radioListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    indexCombo.setEnabled(!lineStart.isSelected());
                }
            };
            lineStart.addActionListener(radioListener);
            anonymousFunction.addActionListener(radioListener);

            //build the gui
            int spacing = 6;
            MJPanel panel = new MJPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 2;
            c.gridheight = 1;
            c.weightx = 1;
            c.anchor = GridBagConstraints.WEST;

            c.gridy = 0;
            c.gridx = 0;
            c.insets = new Insets(0, spacing, spacing, 0);
            panel.add(new MJLabel(message), c);

            c.weightx = 0;
            c.gridwidth = 1;
            c.gridy = 1;
            // Row 1 shows a line-start radio only when both choices exist. When there are no
            // anonymous functions, it shows the line-start text as a plain label. When only
            // anonymous functions exist, row 1 stays empty. Radios get double left indentation.
            if (multipleLineStarts && anonymousFuncs.size() > 0) {
                c.insets = new Insets(spacing, spacing * 2, spacing, 0);
                panel.add(lineStart, c);
            } else if (anonymousFuncs.size() == 0) {
                c.insets = new Insets(spacing, spacing, spacing, 0);
                panel.add(new MJLabel(lineStart.getText()), c);
            }

            c.gridy = 2;
            // Row 2 follows the same pattern for the anonymous-function choice: a radio when both
            // choices exist, a plain label when only anonymous functions exist.
            if (multipleLineStarts && anonymousFuncs.size() > 0) {
                c.insets = new Insets(0, spacing * 2, spacing, 0);
                panel.add(anonymousFunction, c);
            } else if (anonymousFuncs.size() > 0) {
                c.insets = new Insets(spacing, spacing, spacing, 0);
                panel.add(new MJLabel(anonymousFunction.getText()), c);
            }

            // The combo goes in column 1 of row 2 and keeps that row's top and bottom insets, with
            // its left inset reduced by 2. For example, with both choices present row 2 has insets
            // (0, 12, 6, 0), so the combo gets (0, 4, 6, 0).
            if (anonymousFuncs.size() > 0 && lineNumber > 1) {
                c.gridx = 1;
                c.insets = new Insets(c.insets.top,
                        spacing - 2,
                        c.insets.bottom,
                        c.insets.right);
                panel.add(indexCombo, c);
            }

            boolean ok = MJOptionPane.showConfirmDialog(parent,
                    panel,
                    EditorUtils.EDITOR_TITLE,
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
            if (ok) {
                // Line start counts only when the radio was actually offered. With one line start
                // and anonymous functions [1, 2], lineStart is still selected internally but never
                // shown, so choosing 2 returns 2.
                if (lineStart.isSelected() && multipleLineStarts) {
                    return 0;
                }
                return ((Integer) indexCombo.getSelectedItem()).intValue();
            } else {
                return -1;
            }
        } else {
            //nothing to choose from
            DialogFactory.showErrorMessage(parent, EditorUtils.lookup("dialog.anonymousError"));
            return -1;
        }
    }

    /**
     * Lets the user pick one breakpoint out of a list.
     *
     * @param parent Parent component.
     * @param message Text shown above the list.
     * @param items Items to choose from.
     * @return the selected item from items, or null if user decided to cancel.
     */
    static Object showSelectBreakpoint(Component parent, String message, java.util.List items) {

        //populate the list...
        MJList list = new MJList(items.toArray()) {
            // A fixed 300 by 100 pixel viewport keeps the dialog from growing with the item count;
            // longer lists scroll.
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(300, 100);
            }
        };
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first item is preselected so that OK with no click still returns an item. With an
        // empty list getSelectedValue returns null, the same value as Cancel.
        if (list.getModel().getSize() > 0) {
            list.setSelectedIndex(0);
        }//select first item by default

        //construct the message panel
        MJPanel panel = new MJPanel(new GridBagLayout());
        GridBagConstraints panelC = new GridBagConstraints();
        panelC.gridwidth = 2;
        panelC.gridheight = 1;
        panelC.anchor = GridBagConstraints.WEST;

        panelC.gridy = 0;
        panelC.gridx = 0;
        // The message spans both columns with 10 pixels below it, above the list.
        panelC.insets = new Insets(0, 0, 10, 0);
        panel.add(new MJLabel(message), panelC);

        panelC.insets = new Insets(0, 0, 0, 0);
        // Nonzero weights give the scroll pane the extra room when the dialog is larger than its
        // preferred size.
        panelC.weightx = 1;
        panelC.weighty = 1;
        panelC.gridy = 1;
        panel.add(new MJScrollPane(list), panelC);

        boolean ok = MJOptionPane.showConfirmDialog(parent,
                panel,
                EditorUtils.EDITOR_TITLE,
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
        if (ok) {
            return list.getSelectedValue();
        } else {
            return null;
        }
    }

    /**
     * Shows all breakpoints of a line with buttons to add, edit, delete, enable and disable them.
     *
     * @param parent Parent component.
     * @param lineNumber -0 based line number for user display translated to 1 based.
     * @param list List of the breakpoints; its model must be a DefaultListModel.
     * @param addListener listener of the add button
     * @param editListener listener of the set condition button
     * @param deleteListener listener of the delete button
     * @param enableListener listener of the enable button
     * @param disableListener listener of the disable button
     * @return Array list of the contents of list when OK hit, null if cancel hit.
     */
    static java.util.List showAllBreakpoints(Component parent,
                                             int lineNumber,
                                             final MJList list,
                                             final ActionListener addListener,
                                             final ActionListener editListener,
                                             final ActionListener deleteListener,
                                             final ActionListener enableListener,
                                             final ActionListener disableListener) {
        final MJButton addButton = new MJButton(EditorUtils.lookup("prefs.language.addButton"));
        MJPanel panel = new MJPanel(new GridBagLayout());
        // Each button just forwards to the caller's listener. This method never changes the list
        // contents itself; whatever those listeners do to the model is what OK returns.
        addButton.addActionListener(addListener);
        final MJButton editButton = new MJButton(EditorUtils.lookup("dialog.setConditionButton"));
        editButton.addActionListener(editListener);
        final MJButton deleteButton = new MJButton(EditorUtils.lookup("dialog.setDeleteButton"));
        deleteButton.addActionListener(deleteListener);
        final MJButton enableButton = new MJButton(EditorUtils.lookup("dialog.setEnableButton"));
        enableButton.addActionListener(enableListener);
        final MJButton disableButton = new MJButton(EditorUtils.lookup("dialog.setDisableButton"));
        disableButton.addActionListener(disableListener);

        //fill the list and listen
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Recomputes which buttons are enabled on every selection change, including changes the
        // caller's listeners make.
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateList(list, editButton, enableButton, disableButton, deleteButton);
            }
        });
        // Selecting the first entry fires the selection listener, which calls updateList. The
        // explicit call further down covers an empty list, where no event fires.
        if (list.getModel().getSize() > 0) {
            list.setSelectedIndex(0);
        }//light up the first guy

        //data we gotta put on this panel
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 2;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;

        c.gridy = 0;
        c.gridx = 0;
        c.insets = new Insets(0, 0, 10, 0);
        panel.add(new MJLabel(MessageFormat.format(EditorUtils.lookup("dialog.lineContainsMultipleBkpts"), new Object[]{new Integer(lineNumber + 1)})), c);
        c.gridy = 1;
        c.insets = new Insets(0, 0, 5, 0);
        panel.add(new MJLabel(EditorUtils.lookup("dialog.currentBkpts")), c);

        c.insets = new Insets(0, 0, 0, 0);
        c.gridy = 2;
        c.gridwidth = 1;
        // The list fills rows 2 through 6 of column 0, so the five buttons stack beside it in
        // column 1, one per row.
        c.gridheight = 5;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        panel.add(new MJScrollPane(list), c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        c.gridheight = 1;
        c.gridx = 1;
        c.insets = new Insets(2, 5, 2, 5);
        c.anchor = GridBagConstraints.NORTH;

        panel.add(addButton, c);

        c.gridy = 3;
        panel.add(editButton, c);

        c.gridy = 4;
        panel.add(enableButton, c);

        c.gridy = 5;
        panel.add(disableButton, c);

        c.gridy = 6;
        // Giving only the last button vertical weight lets it absorb the extra height. With the
        // NORTH anchor, the buttons stay packed at the top.
        c.weighty = 1;
        panel.add(deleteButton, c);

        // Sets the initial button states, which matters when the list is empty and no selection
        // event has fired.
        updateList(list, editButton, enableButton, disableButton, deleteButton);

        boolean ok = MJOptionPane.showConfirmDialog(parent,
                panel,
                EditorUtils.EDITOR_TITLE,
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
        if (ok) {
            // Copies the model's elements in their current order into a new list. The model must
            // be a DefaultListModel, or this cast fails.
            return Collections.list(((DefaultListModel) list.getModel()).elements());
        } else {
            return null;
        }
    }

    /**
     * With no selection every button is disabled. Edit (set condition) needs exactly one selected
     * entry. Enable, disable and delete accept one or more. For example, three selected entries
     * leave edit off and the other three buttons on.
     */
    private static void updateList(MJList list,
                                   MJButton editButton,
                                   MJButton enableButton,
                                   MJButton disableButton,
                                   MJButton deleteButton) {
        int[] indices = list.getSelectedIndices();
        if (indices.length == 0) {
            editButton.setEnabled(false);
            enableButton.setEnabled(false);
            disableButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            if (indices.length == 1) {
                editButton.setEnabled(true);
            } else {
                editButton.setEnabled(false);
            }
            enableButton.setEnabled(true);
            disableButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    /**
     * A modal condition prompt. fCondition stays null unless the OK handler accepts the input, and
     * that null is how callers detect Cancel.
     */
    static class ConditionalBreakpointDialog extends MJDialog {
        private MJTextField fConditionalTextField;
        private MJButton fOkButton;
        private String fCondition;

        /**
         * Loaded once, when the class is initialized, and shared by every instance.
         */
        private static javax.swing.ImageIcon sQuestionIcon =
                new javax.swing.ImageIcon(BreakpointDialogs.class.getResource("/com/mathworks/mwswing/resources/questionicon.gif"));

        public ConditionalBreakpointDialog(Component parent,
                                           String message,
                                           int lineNumber,
                                           int anonParts,
                                           int anonCount,
                                           String inputCondition) {
            // The dialog is modal and owned by the frame that contains parent.
            super(MJFrame.getFrame(parent), EditorUtils.EDITOR_TITLE, true);
            fConditionalTextField = new MJTextField(30);
            fCondition = null;

            getContentPane().setLayout(new BorderLayout());

            final int spacing = 5;
            final MJLabel icon = new MJLabel(sQuestionIcon);
            icon.setBorder(BorderFactory.createEmptyBorder(spacing, spacing * 2, spacing, spacing));
            getContentPane().add(icon, BorderLayout.WEST);
            final MJLabel questionText = new MJLabel(message);
            questionText.setBorder(BorderFactory.createEmptyBorder(0, 0, spacing * 2, 0));
            final MJLabel lineNumberText = new MJLabel();
            if (anonParts == 0) {
                lineNumberText.setText(MessageFormat.format(EditorUtils.lookup("dialog.conditionLine"),
                        new Object[]{new Integer(lineNumber + 1)}));
            } else if (anonCount > 1) {
                lineNumberText.setText(MessageFormat.format(EditorUtils.lookup("dialog.conditionLineAnonymous"),
                        new Object[]{new Integer(lineNumber + 1), new Integer(anonParts)}));
            } else {
                //one anonymous function on this line, so no need to reference it by
                //number.
                lineNumberText.setText(MessageFormat.format(EditorUtils.lookup("dialog.conditionLineSingleAnonymous"),
                        new Object[]{new Integer(lineNumber + 1)}));
            }
            lineNumberText.setBorder(BorderFactory.createEmptyBorder(spacing, 0, spacing, 0));
            fConditionalTextField.setText(inputCondition);
            fConditionalTextField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("dialog.condition.acc"));

            // Stacks the prompt, line text, text field and note vertically, in that order.
            MJPanel inputPanel = new MJPanel(new MGridLayout(4, 0, 0, 0, 131072));
            inputPanel.add(questionText);
            inputPanel.add(lineNumberText);
            inputPanel.add(fConditionalTextField);
            MJLabel note = new MJLabel(EditorUtils.lookup("dialog.conditionBeforeLine"));
            note.setBorder(BorderFactory.createEmptyBorder(spacing * 3, 0, 0, 0));
            inputPanel.add(note);
            inputPanel.setBorder(BorderFactory.createEmptyBorder(spacing * 2, spacing * 2, spacing * 2, spacing * 2));
            getContentPane().add(inputPanel, BorderLayout.CENTER);

            //construct the buttons
            MJPanel buttons = new MJPanel(new FlowLayout());
            fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
            fOkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // The field text is passed through EditorBreakpointUtils.correctCondition
                    // before any check. A null or empty result stores "", meaning no condition,
                    // and closes the dialog.
                    String text = EditorBreakpointUtils.correctCondition(fConditionalTextField.getText());
                    if (text == null || text.equals("")) {
                        fCondition = "";
                    } else {
                        // Only text that MLexer accepts as an expression is stored. Anything else
                        // shows an error and selects the field for retyping. The early return
                        // keeps the dialog open with fCondition unchanged.
                        if (MLexer.isExpression(text)) {
                            // Condition text is expression and hence allowed. Set the condition.
                            fCondition = text;
                        } else {
                            MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this,
                                    EditorUtils.lookup("dialog.conditionError"),
                                    EditorUtils.EDITOR_TITLE, JOptionPane.ERROR_MESSAGE);
                            fConditionalTextField.selectAll();
                            return;
                        }
                    }
                    // Reached only after fCondition has been set to "" or to a valid expression.
                    closeWindow();
                }
            });


            MJButton cancel = new MJButton(MJUtilities.intlString("labelCancel"));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Cancel closes without touching fCondition, so getCondition returns null.
                    closeWindow();
                }
            });
            MJButton help = new MJButton(MJUtilities.intlString("labelHelp"));
            help.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this,
                            MLHelpServices.getMapfileName("matlab", "matlab_env"),
                            "matlab_env_conditional_breakpoints");
                }
            });
            // On macOS the order is help, cancel, OK, with OK rightmost; elsewhere it is OK,
            // cancel, help.
            if (PlatformInfo.isMacintosh()) {
                buttons.add(help);
                buttons.add(cancel);
                buttons.add(fOkButton);
            } else {
                buttons.add(fOkButton);
                buttons.add(cancel);
                buttons.add(help);
            }

            getContentPane().add(buttons, BorderLayout.SOUTH);

            //finish up our GUI
            fConditionalTextField.selectAll();
            addWindowListener(new WindowEventHandler());
            pack();
            // pack() runs first so the final size is known when the dialog is centered over the
            // owner frame.
            setLocationRelativeTo(MJFrame.getFrame(parent));
        }

        private class WindowEventHandler extends WindowAdapter {
            /**
             * On each activation the text field gets focus and OK becomes the default button, so
             * Enter goes through the same validation as clicking OK.
             */
            public void windowActivated(WindowEvent e) {
                fConditionalTextField.requestFocus();
                getRootPane().setDefaultButton(fOkButton);
            }

            /**
             * Closing from the title bar behaves like Cancel and leaves fCondition null.
             */
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        }

        private void closeWindow() {
            dispose();
        }

        /**
         * Only meaningful after the modal dialog has closed; before that it returns null.
         */
        public String getCondition() {
            return fCondition;
        }
    }

    /**
     * Blocks instantiation, since every entry point is static.
     */
    private BreakpointDialogs() {
    }
}
