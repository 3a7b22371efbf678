/*
 * Static helpers build the breakpoint dialogs. Setting a breakpoint runs showSetBreakpointDialog,
 * which calls showGetAnonymousIndex to choose between a line breakpoint and one of a line's
 * anonymous functions, then createBreakpointForAnonymousIndex to build the result. Cancelling
 * gives null. promptUserForExpression shows a modal ConditionalBreakpointDialog and returns its
 * condition: null when dismissed without OK, "" for an empty entry, or the cleaned expression. The
 * error helpers can first move an open editor to a line number parsed from a MATLAB message, then
 * queue a warning dialog on the event thread.
 */
package com.mathworks.mde.editor.breakpoints;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MLexer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BreakpointDialogs {

    /**
     * These names are given to the conditional dialog and its components through setName, so the
     * components can be found by name.
     */
    public static final String CONDITIONAL_BREAKPOINT_DIALOG = "conditionalBreakpointDialog";
    public static final String CONDITIONAL_BREAKPOINT_TEXTFIELD = "conditionalBreakpointTextField";
    public static final String CONDITIONAL_BREAKPOINT_OK = "conditionalBreakpointOkButton";
    public static final String CONDITIONAL_BREAKPOINT_CANCEL = "conditionalBreakpointCancelButton";

    /**
     * All members are static, so instances are never needed.
     */
    private BreakpointDialogs() {

    }

    public static String promptUserForExpression(final MatlabBreakpoint breakpoint,
                                                 final int anonFuncCount) {
        // The dialog is modal, so show() returns only after the dialog is disposed, and the
        // condition is read afterwards.
        ConditionalBreakpointDialog pane = new ConditionalBreakpointDialog(breakpoint, anonFuncCount);
        pane.show();
        return pane.getCondition();
    }

    public static MatlabBreakpoint showSetBreakpointDialog(final int line,
                                                           final Collection<MatlabBreakpoint> existingBreakpoints,
                                                           final int anonFuncCount,
                                                           final File file) {
        // if this line has an existing line breakpoint, do not allow the line breakpoint to be checked
        boolean allowLineBreakpoint = true;
        // Any line breakpoint in existingBreakpoints removes the line option, so the dialog can
        // only offer anonymous functions.
        for (final MatlabBreakpoint existingBreakpoint : existingBreakpoints) {
            if (MatlabBreakpoint.isLineBreakpoint(existingBreakpoint)) {
                allowLineBreakpoint = false;
                break;
            }
        }

        // Only anonymous-function indices that do not already carry a breakpoint are offered. They
        // are derived from anonFuncCount and the existing breakpoints.
        final Collection<Integer> anonIndicesWithoutBreakpoints = MatlabBreakpointUtils.getAnonymousFunctionIndciesWithoutBreakpoints(anonFuncCount, existingBreakpoints);
        final int anonymousChoice = showGetAnonymousIndex(EditorUiUtils.getFrameToCenterDialogOn(file),
                                                          MatlabBreakpointUtils.lookup("dialog.anonymousSetBkpt"),
                                                          allowLineBreakpoint, anonIndicesWithoutBreakpoints,
                                                          anonFuncCount);
        // The choice is passed through unchanged; createBreakpointForAnonymousIndex turns -1 into
        // null.
        return createBreakpointForAnonymousIndex(line, anonymousChoice, file);
    }

    /**
     * Pop the show dialog that asks the user which anonymous function s/he would like to set a breakpoint at
     *
     * @param comp           the component to use as the parent component for the dialog
     * @param dialogTitle    the message shown at the top of the dialog
     * @param allowLine      true if the line breakpoint option should be presented, false if it should not
     * @param listOfIndicies the collection of anonymous indices to be used to populate the list of options
     * @param anonFunctionCount the number of anonymous functions on the line
     * @return -1 if the dialog is cancelled, 0 if the line option was selected (and valid), or the index of the
     * anonymous function selected (and valid)
     */
    private static int showGetAnonymousIndex(final Component comp,
                                             final String dialogTitle,
                                             final boolean allowLine,
                                             final Collection<Integer> listOfIndicies,
                                             final int anonFunctionCount) {
        // With no line option and no free anonymous index there is nothing to choose from, so an
        // error is shown and -1 is returned as if the dialog were cancelled.
        if (!allowLine && listOfIndicies.isEmpty()) {
            DialogFactory.showErrorMessage(comp, MatlabBreakpointUtils.lookup("dialog.anonymousError"));
            return -1;
        }

        // The line option starts selected even when allowLine is false. The return logic then
        // ignores it and falls through to the combo box.
        final MJRadioButton lineRadioButton = new MJRadioButton(MatlabBreakpointUtils.lookup("dialog.beginningLine"), true);

        final MJRadioButton anonRadioButton = new MJRadioButton(MatlabBreakpointUtils.lookup("dialog.anonymousFunction"), false);

        final ButtonGroup bG = new ButtonGroup();
        bG.add(lineRadioButton);
        bG.add(anonRadioButton);

        final MJComboBox menu = new MJComboBox(listOfIndicies.toArray()) {
            public Dimension getPreferredSize() {
                final Dimension d = super.getPreferredSize();
                return new Dimension(d.width + 5, d.height);
            }
        };
        // The combo box is disabled while the line option is selected; the listener below enables
        // it whenever the anonymous option is selected.
        if (allowLine) {
            menu.setEnabled(false);
        }

        if (!listOfIndicies.isEmpty()) {
            // Selecting the first entry ensures getSelectedItem is non-null whenever indices
            // exist, including when the combo box itself is never shown.
            menu.setSelectedIndex(0);
        }

        ActionListener radioButtonListener = new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                menu.setEnabled(!lineRadioButton.isSelected());
            }
        };
        lineRadioButton.addActionListener(radioButtonListener);
        anonRadioButton.addActionListener(radioButtonListener);
        final MJPanel jp = new MJPanel(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridwidth = 2;
        cons.gridheight = 1;
        cons.weightx = 1;
        cons.anchor = GridBagConstraints.WEST;
        cons.gridy = 0;
        cons.gridx = 0;
        final int pad = 6;
        cons.insets = new Insets(0, pad, pad, 0);
        final MJLabel label = new MJLabel(dialogTitle);
        jp.add(label, cons);
        cons.weightx = 0;
        cons.gridwidth = 1;
        cons.gridy = 1;
        // If both options exist, two radio buttons are shown. If only the line option exists (the
        // list is empty, which the earlier check allows only when allowLine is true), its text is
        // shown as a plain label. If only anonymous indices exist, the anonymous text is the plain
        // label.
        if (allowLine && !listOfIndicies.isEmpty()) {
            cons.insets = new Insets(pad, 2 * pad, pad, 0);
            jp.add(lineRadioButton, cons);
        } else if (listOfIndicies.isEmpty()) {
            cons.insets = new Insets(pad, pad, pad, 0);
            jp.add(new MJLabel(lineRadioButton.getText()), cons);
        }
        cons.gridy = 2;
        if (allowLine && !listOfIndicies.isEmpty()) {
            cons.insets = new Insets(0, 2 * pad, pad, 0);
            jp.add(anonRadioButton, cons);
        } else if (!listOfIndicies.isEmpty()) {
            cons.insets = new Insets(pad, pad, pad, 0);
            jp.add(new MJLabel(anonRadioButton.getText()), cons);
        }

        // The combo box appears only when there is more than one anonymous function on the line.
        // With exactly one, the preselected first index is returned without being shown.
        if (!listOfIndicies.isEmpty() && anonFunctionCount > 1) {
            cons.gridx = 1;
            // The combo box sits in column 1 of the same row as the anonymous option. It keeps
            // that row's top and bottom insets but uses a smaller left gap.
            cons.insets = new Insets(cons.insets.top, 4, cons.insets.bottom, cons.insets.right);
            jp.add(menu, cons);
        }

        int answer = MJOptionPane.showConfirmDialog(comp, jp, EditorUtils.EDITOR_TITLE,
                                                    JOptionPane.OK_CANCEL_OPTION);
        // Cancel, closing the dialog, or any answer other than OK yields -1.
        if (answer != JOptionPane.OK_OPTION) {
            return -1;
        } else if (lineRadioButton.isSelected() && allowLine) {
            return 0;
        } else {
            // This branch is reached only when indices exist. For example, with allowLine true and
            // an empty list, the line option stays selected and 0 is returned above, so this
            // unboxing never sees a null.
            return (Integer) menu.getSelectedItem();
        }
    }

    /**
     * A modal dialog for editing a breakpoint condition. fCondition stays null unless OK is
     * pressed with an empty or valid expression, which is how callers recognise a cancel.
     */
    private static class ConditionalBreakpointDialog extends MJDialog {

        private MJTextField fConditionalTextField = new MJTextField(30);
        private MJButton fOkButton;
        private String fCondition;

        private ConditionalBreakpointDialog(final MatlabBreakpoint breakpoint,
                                            int anonymousFunctionCount) {
            super(EditorUiUtils.getFrameToCenterDialogOn(breakpoint.getFile()), EditorUtils.EDITOR_TITLE, true);
            setName(CONDITIONAL_BREAKPOINT_DIALOG);

            final String filePath = MatlabBreakpointUtils.convertFileToStringPath(breakpoint.getFile());
            final String printableAddition = MatlabBreakpointUtils.lookup("errorMessage.file") + " " +
                                             MFilePathUtil.getTruncatedFilename(filePath);

            // There are three columns: the icon, a gap and the content. The rows hold the file
            // name, the line description, the text field, a note and finally the button bar,
            // separated by gaps.
            final FormLayout layout = new FormLayout("p, 9dlu, p", "p, 10dlu, p, 3dlu, p, 10dlu, p, 10dlu, p");

            PanelBuilder builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();

            setContentPane(builder.getPanel());

            CellConstraints CC = new CellConstraints();
            // The question icon spans rows 1 to 8 of the first column and is centred beside all
            // the text rows.
            builder.add(new MJLabel(DialogIcon.QUESTION_32x32.getIcon()),
                        CC.xywh(1, 1, 1, 8, CellConstraints.CENTER, CellConstraints.CENTER));

            builder.add(new MJLabel(printableAddition), CC.xy(3, 1));

            String line;
            // There are three message variants. A line breakpoint names only the line. An
            // anonymous breakpoint on a line with several anonymous functions also names the
            // index. A line's only anonymous function omits the index.
            if (MatlabBreakpoint.isLineBreakpoint(breakpoint.getAnonymousIndex())) {
                line = MessageFormat.format(MatlabBreakpointUtils.lookup("dialog.conditionLine"),
                                            breakpoint.getOneBasedLineNumber());
            } else if (anonymousFunctionCount > 1) {
                line = MessageFormat.format(MatlabBreakpointUtils.lookup("dialog.conditionLineAnonymous"),
                                            breakpoint.getOneBasedLineNumber(), breakpoint.getAnonymousIndex());
            } else {
                line = MessageFormat.format(MatlabBreakpointUtils.lookup("dialog.conditionLineSingleAnonymous"),
                                            breakpoint.getOneBasedLineNumber());
            }

            builder.add(new MJLabel(line), CC.xy(3, 3));

            fConditionalTextField.setName(CONDITIONAL_BREAKPOINT_TEXTFIELD);
            // The field is prefilled with the breakpoint's current expression; selectAll further
            // down makes typing replace it.
            fConditionalTextField.setText(breakpoint.getExpression());
            fConditionalTextField.getAccessibleContext().setAccessibleName(MatlabBreakpointUtils.lookup("dialog.condition.acc"));

            builder.add(fConditionalTextField, CC.xy(3, 5));

            builder.add(new MJLabel(MatlabBreakpointUtils.lookup("dialog.conditionBeforeLine")),
                        CC.xy(3, 7));

            fOkButton = new MJButton(MJUtilities.intlString("labelOK"));
            fOkButton.setName(CONDITIONAL_BREAKPOINT_OK);
            fOkButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {
                    final String text = MatlabBreakpointUtils.cleanupExpression(fConditionalTextField.getText());
                    // After cleanup, an empty or null text stores "" and closes the dialog.
                    if (text == null || text.isEmpty()) {
                        fCondition = "";
                    } else if (!MLexer.isExpression(text)) {
                        // An invalid expression shows an error and reselects the text. The dialog
                        // stays open and fCondition keeps its previous value.
                        MJOptionPane.showMessageDialog(ConditionalBreakpointDialog.this,
                                                       MatlabBreakpointUtils.lookup("dialog.conditionError"),
                                                       EditorUtils.EDITOR_TITLE, JOptionPane.ERROR_MESSAGE);
                        fConditionalTextField.selectAll();
                        return;
                    } else {
                        fCondition = text;
                    }
                    closeWindow();
                }
            });

            // Cancel closes the dialog without touching fCondition, so promptUserForExpression
            // returns null.
            final MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
            cancelButton.setName(CONDITIONAL_BREAKPOINT_CANCEL);
            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {
                    closeWindow();
                }
            });

            final MJButton helpButton = new MJButton(MJUtilities.intlString("labelHelp"));
            helpButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent e) {
                    MLHelpServices.cshDisplayTopic(ConditionalBreakpointDialog.this,
                                                   MLHelpServices.getMapfileName("matlab", "helptargets"),
                                                   "matlab_env_conditional_breakpoints");
                }
            });

            JComponent buttonBar = ButtonBarFactory.buildOKCancelHelpBar(fOkButton, cancelButton, helpButton);
            builder.add(buttonBar, CC.xywh(1, 9, 3, 1));
            fConditionalTextField.selectAll();
            // On every activation the text field takes focus and OK becomes the default button, so
            // Enter runs the same validation as clicking OK.
            addWindowListener(new WindowEventHandler());
            pack();
            setLocationRelativeTo(EditorUiUtils.getFrameToCenterDialogOn(breakpoint.getFile()));
        }

        private class WindowEventHandler extends WindowAdapter {
            public void windowActivated(final WindowEvent e) {
                fConditionalTextField.requestFocus();
                getRootPane().setDefaultButton(fOkButton);
            }

            /**
             * Closing from the window frame also leaves fCondition unset, matching Cancel.
             */
            public void windowClosing(final WindowEvent e) {
                closeWindow();
            }
        }


        private void closeWindow() {
            dispose();
        }

        public String getCondition() {
            return fCondition;
        }
    }

    private static void showErrorDialogLater(final File file,
                                             final String matlabErrorMessage) {
        // The warning is queued with invokeLater, so it appears after the current event finishes.
        // Its text is the fixed prefix followed by the MATLAB error message.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogFactory.showWarningMessage(EditorUiUtils.getFrameToCenterDialogOn(file),
                                                 MatlabBreakpointUtils.lookup("errorMessage.cannotSetBreakpoint") +
                                                 matlabErrorMessage);
            }
        });
    }

    public static void tryAndGotoLineInErrorMessageAndShowErrorDialogLater(final File file,
                                                                           final String matlabErrorMessage) {
        // The editor is moved only when the file is open and a line number can be parsed from the
        // message. The warning dialog is queued in every case.
        final Editor editor = MLEditorServices.getEditorApplication().findEditor(new FileStorageLocation(file));
        if (MatlabBreakpointParseUtils.doesErrorMessageContainLineNumber(matlabErrorMessage) && editor != null) {
            int line = MatlabBreakpointParseUtils.getLineNumberFromErrorMessage(matlabErrorMessage);
            editor.goToLine(line, true);
        }
        showErrorDialogLater(file, matlabErrorMessage);
    }

    public static void showClassNotOnPathErrorDialogLater(final File file,
                                                          final String matlabErrorMessage) {
        // The message pattern is filled with the valid path-entry parent of the file and placed
        // before the MATLAB error text.
        final String printableAddition = MessageFormat.format(MatlabBreakpointUtils.lookup("errorMessage.classNotOnPath"),
                                                              MatlabPath.getValidPathEntryParent(file));
        showErrorDialogLater(file, printableAddition + matlabErrorMessage);
    }

    private static MatlabBreakpoint createBreakpointForAnonymousIndex(final int line,
                                                                      final int anonymousChoice,
                                                                      final File file) {
        final MatlabBreakpoint breakpoint;
        // -1 means the chooser was cancelled or offered no options, so no breakpoint is created.
        if (anonymousChoice == -1) {
            // dialog cancelled
            breakpoint = null;
        } else if (MatlabBreakpoint.isLineBreakpoint(anonymousChoice)) {
            breakpoint = MatlabBreakpoint.create(line, file);
        } else {
            breakpoint = MatlabBreakpoint.createAnonymous(line, anonymousChoice, file);
        }
        return breakpoint;
    }

}
