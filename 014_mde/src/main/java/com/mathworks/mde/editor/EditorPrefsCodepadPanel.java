/*
 * Builds the editor's codepad preferences page with two titled sections, one for code evaluation
 * and one for published output (format, HTML stylesheet and output folder), each control seeded
 * from EditorOptions when the panel is constructed. createPrefsPanel keeps the single live
 * instance in a static field, and the static validatePrefsPanel and commitPrefsChanges act on it;
 * before any panel exists, validation returns true and commit does nothing. Listeners on check
 * boxes and radio buttons enable dependent fields only while their controlling option allows them.
 * Validation checks the custom output folder by creating and then removing it, and requires a
 * non-empty custom stylesheet path; saving writes every value back in one
 * EditorOptions.setCodepadOptions call.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * The constructor is private, so instances come only from createPrefsPanel, which also records
 * them in sPrefsPanel.
 */
public class EditorPrefsCodepadPanel extends MJPanel {

    /**
     * Holds the most recently created panel, which the static validate and commit methods read. It
     * stays null until the first createPrefsPanel call, and each later call replaces it.
     */
    private static EditorPrefsCodepadPanel sPrefsPanel = null;

    private MJCheckBox fEvalCode;
    private MJCheckBox fCreateFigure;
    private MJCheckBox fDisplayCode;
    private MJRadioButton fDefaultDir;
    private MJRadioButton fCustomOutputDir;
    private MJTextField fCustomOutputDirText;
    private MJRadioButton fDefaultStyle;
    private MJRadioButton fCustomStyle;
    private MJTextField fCustomStyleText;
    private MJComboBox fFormatCombo;
    private MJCheckBox fRestrictOutput;
    private MJFormattedTextField fMaxOutputLines;
    private MJLabel fLinesLabel;

    /**
     * Creates every control, reads its starting value from EditorOptions and lays the controls
     * out. It also wires the listeners that keep the enable states consistent. Nothing is written
     * back to EditorOptions here; that happens only in saveOptions.
     */
    private EditorPrefsCodepadPanel() {
        final int VERTICAL_SPACE = 5;
        final int HORIZONTAL_SPACE = 6;

        setLayout(new MGridLayout(4, 1, 0, 0, 131072));

        final MJPanel execPanel = new MJPanel(new MGridLayout(2, 1, HORIZONTAL_SPACE, VERTICAL_SPACE, 131072));

        // One constraints object is reused and mutated for every add call in both sections.
        // GridBagLayout copies the constraints when a component is added, so later changes do not
        // affect components already placed.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        final MJPanel codeExecPanel = new MJPanel(new GridBagLayout());
        final TitledBorder codeExecBorder = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), EditorUtils.lookup("pref.codepad.Execution"));
        codeExecPanel.setBorder(codeExecBorder);
        codeExecPanel.setName("CodepadCodeExecutionPanel");
        fEvalCode = new MJCheckBox(EditorUtils.lookup("pref.codepad.EvalCode"));
        fEvalCode.setName("EvalCodeCheckbox");
        boolean evalOn = EditorOptions.isCodepadEvalCodeOn();
        fEvalCode.setSelected(evalOn);
        // A single listener instance serves both check boxes, because toggling either one can
        // change which restrict-output controls are enabled.
        RestrictOutputActionListener roal = new RestrictOutputActionListener();
        fEvalCode.addActionListener(roal);
        codeExecPanel.add(fEvalCode, gbc);

        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        fRestrictOutput = new MJCheckBox(EditorUtils.lookup("pref.codepad.RestrictOutput"));
        fRestrictOutput.setName("RestrictOutputCheckbox");
        boolean restrictOutput = EditorOptions.isCodepadRestrictOutputOn();
        fRestrictOutput.setSelected(restrictOutput);
        fRestrictOutput.addActionListener(roal);
        // Indents the restrict check box by a check box width so it reads as a sub-option of code
        // evaluation.
        gbc.insets = new java.awt.Insets(0, MJUtilities.getCheckBoxIndent(), VERTICAL_SPACE, HORIZONTAL_SPACE);
        codeExecPanel.add(fRestrictOutput, gbc);

        // The formatter limits values to Integer with a minimum of 0. Negative entries are
        // therefore not committed, and getValue yields an Integer for the cast in saveOptions.
        final NumberFormatter formatter = new NumberFormatter();
        formatter.setValueClass(Integer.class);
        formatter.setMinimum(0);
        fMaxOutputLines = new MJFormattedTextField(formatter);
        fMaxOutputLines.setColumns(5);
        fMaxOutputLines.setName("MaxOutputLinesTextField");
        int maxLines = EditorOptions.getCodepadMaxOutputLines();
        fMaxOutputLines.setValue(maxLines);
        gbc.gridx = 1;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        codeExecPanel.add(fMaxOutputLines, gbc);

        gbc.gridx = 2;
        gbc.weightx = 1.;
        fLinesLabel = new MJLabel(EditorUtils.lookup("pref.codepad.MaxLines"));
        codeExecPanel.add(fLinesLabel, gbc);
        // Must run after fRestrictOutput, fMaxOutputLines and fLinesLabel all exist, because it
        // sets the enabled state of all three. Without it the initial state would ignore the
        // stored options until the first click.
        enableRestrictOutput();

        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        fCreateFigure = new MJCheckBox(EditorUtils.lookup("pref.codepad.UseNewFigure"));
        fCreateFigure.setName("UseNewFigureCheckbox");
        fCreateFigure.setSelected(EditorOptions.isCodepadNewFigureOn());
        codeExecPanel.add(fCreateFigure, gbc);
        gbc.gridy = 3;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        fDisplayCode = new MJCheckBox(EditorUtils.lookup("pref.codepad.DisplayCodeOutput"));
        fDisplayCode.setName("DisplayCodeCheckbox");
        fDisplayCode.setSelected(EditorOptions.isCodepadDisplayCodeOn());
        codeExecPanel.add(fDisplayCode, gbc);

        execPanel.add(codeExecPanel);

        add(execPanel);

        final MJPanel outputFormat = new MJPanel(new GridBagLayout());
        final TitledBorder outputFormatBorder = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), EditorUtils.lookup("pref.codepad.PublishOutput"));
        outputFormat.setBorder(outputFormatBorder);
        outputFormat.setName("CodepadOutputLocationPanel");

        // The constraints are reset here because the first section left gridy, gridwidth, fill and
        // insets at other values.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new java.awt.Insets(0, HORIZONTAL_SPACE, VERTICAL_SPACE, HORIZONTAL_SPACE);
        // Add the default format panel and items
        final MJPanel defaultFormatPanel = new MJPanel(new GridBagLayout());
        defaultFormatPanel.setName("CodepadDefaultFormatPanel");
        defaultFormatPanel.add(new MJLabel(EditorUtils.lookup("pref.codepad.DefaultFormat")), gbc);
        String[] itemList;
        // On Windows the combo offers five formats, including the Word and PowerPoint entries.
        // Elsewhere it offers only HTML, XML and LaTeX.
        if (PlatformInfo.isWindows()) {
            itemList = new String[5];
            itemList[0] = EditorUtils.lookup("pref.codepad.FormatHTML");
            itemList[1] = EditorUtils.lookup("pref.codepad.FormatXML");
            itemList[2] = EditorUtils.lookup("pref.codepad.FormatLatex");
            itemList[3] = EditorUtils.lookup("pref.codepad.FormatWord");
            itemList[4] = EditorUtils.lookup("pref.codepad.FormatPPT");
        } else {
            itemList = new String[3];
            itemList[0] = EditorUtils.lookup("pref.codepad.FormatHTML");
            itemList[1] = EditorUtils.lookup("pref.codepad.FormatXML");
            itemList[2] = EditorUtils.lookup("pref.codepad.FormatLatex");
        }
        fFormatCombo = new MJComboBox(itemList);
        fFormatCombo.setName("CodepadFormatCombo");
        // The stored format is a display string, so it is matched against the localized labels
        // built above.
        fFormatCombo.setSelectedItem(EditorOptions.getCodepadDefaultFormat());
        fFormatCombo.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codepad.acc.formatChoices"));
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        defaultFormatPanel.add(fFormatCombo, gbc);

        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.gridwidth = 3;
        gbc.insets = new java.awt.Insets(0, 0, 0, 0);
        outputFormat.add(defaultFormatPanel, gbc);

        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        gbc.insets = new java.awt.Insets(VERTICAL_SPACE, HORIZONTAL_SPACE, VERTICAL_SPACE, HORIZONTAL_SPACE);
        gbc.fill = GridBagConstraints.NONE;
        outputFormat.add(new MJLabel(EditorUtils.lookup("pref.codepad.HTMLStylesheet")), gbc);

        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.insets = new java.awt.Insets(0, MJUtilities.getCheckBoxIndent(), 0, HORIZONTAL_SPACE);
        boolean stylesheet = EditorOptions.isCodepadDefaultStylesheetOn();
        // The button group keeps exactly one of the default and custom stylesheet buttons
        // selected. The stored flag selects the default button, and its inverse selects the custom
        // one.
        ButtonGroup radioBtnGroup = new ButtonGroup();
        fDefaultStyle = new MJRadioButton(EditorUtils.lookup("pref.codeapd.DefaultStylsheet"), stylesheet);
        fDefaultStyle.setName("DefaultStylesheetButton");
        radioBtnGroup.add(fDefaultStyle);

        fCustomStyleText = new MJTextField(EditorOptions.getCodepadCustomStylesheet(), 10);
        // The text field and browse button start in the same enabled state the item listeners
        // would give them, so the page is consistent before any click.
        fCustomStyleText.setEnabled(!stylesheet);
        fCustomStyleText.setName("CustomStylesheetText");
        fCustomStyleText.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codepad.acc.CustomStylsheet"));

        final MJButton stylesheetBrowseButton = new AdjacentButton(EditorUtils.lookup("pref.Browse"), fCustomStyleText);
        stylesheetBrowseButton.setEnabled(!stylesheet);
        stylesheetBrowseButton.setName("StylesheetBrowseButton");
        stylesheetBrowseButton.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codepad.acc.browseStylesheet"));

        // Item events fire on both selection and deselection. Each handler reads its own button's
        // current state instead of the event type, so either transition leaves the field and
        // button correct.
        fDefaultStyle.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                boolean selected = fDefaultStyle.isSelected();
                fCustomStyleText.setEnabled(!selected);
                stylesheetBrowseButton.setEnabled(!selected);
            }
        });
        outputFormat.add(fDefaultStyle, gbc);

        fCustomStyle = new MJRadioButton(EditorUtils.lookup("pref.codepad.CustomStylsheet"), !stylesheet);
        radioBtnGroup.add(fCustomStyle);
        fCustomStyle.setName("CustomStylesheetButton");
        fCustomStyle.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                boolean selected = fCustomStyle.isSelected();
                fCustomStyleText.setEnabled(selected);
                stylesheetBrowseButton.setEnabled(selected);
                // Focus moves to the path field only when the custom option becomes selected, so
                // the user can type straight away.
                if (selected) {
                    fCustomStyleText.requestFocus();
                }
            }
        });
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.insets = new java.awt.Insets(0, MJUtilities.getCheckBoxIndent(), VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(fCustomStyle, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(fCustomStyleText, gbc);

        stylesheetBrowseButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                chooser.setDialogTitle(EditorUtils.lookup("pref.codepad.StylesheetDialog"));
                chooser.setFileMustExist(true);
                // The chooser reports its result through this ChangeListener rather than a return
                // value. The path is copied only when the dialog was approved and a file was
                // actually chosen.
                chooser.showOpenDialog(EditorPrefsCodepadPanel.this, new ChangeListener() {

                    public void stateChanged(final ChangeEvent e) {
                        final MJFileChooserPerPlatform chooser = (MJFileChooserPerPlatform)e.getSource();
                        if (chooser.getState() == MJFileChooserPerPlatform.APPROVE_OPTION && chooser.getSelectedFile() != null) {
                            // The text field update is posted with invokeLater so it runs on the
                            // Swing event thread after the chooser callback returns.
                            SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                    fCustomStyleText.setText(chooser.getSelectedFile().getPath());
                                }
                            });
                        }
                    }
                });
            }
        });

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(stylesheetBrowseButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        // Zero gap between the default and custom location radio buttons, used as the bottom inset
        // of one and the top inset of the other.
        final int iGap = 0;
        gbc.insets = new java.awt.Insets(VERTICAL_SPACE, HORIZONTAL_SPACE, VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(new MJLabel(EditorUtils.lookup("pref.codepad.outputLocation")), gbc);
        boolean defaultOut = EditorOptions.isCodepadDefaultOutputLocation();
        fCustomOutputDirText = new MJTextField(EditorOptions.getCodepadCustomOutputLocation(), 10);
        fCustomOutputDirText.setEnabled(!defaultOut);
        fCustomOutputDirText.setName("CodepadCustonOutputText");
        fCustomOutputDirText.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codepad.acc.customOutputLoc"));

        final MJButton locationBrowseButton = new AdjacentButton(EditorUtils.lookup("pref.Browse"), fCustomOutputDirText);
        locationBrowseButton.setEnabled(!defaultOut);
        locationBrowseButton.setName("OutputLocationBrowseButton");
        locationBrowseButton.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.codepad.acc.browseLocation"));

        ButtonGroup outputDirBtnGroup = new ButtonGroup();
        // Same pattern as the stylesheet buttons: a group of two, with the stored default-location
        // flag selecting one and its inverse the other.
        fDefaultDir = new MJRadioButton(EditorUtils.lookup("pref.codepad.defaultOutputLoc"), defaultOut);
        outputDirBtnGroup.add(fDefaultDir);
        fDefaultDir.setName("DefaultOutputLocationButton");
        fDefaultDir.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                boolean selected = fDefaultDir.isSelected();
                fCustomOutputDirText.setEnabled(!selected);
                locationBrowseButton.setEnabled(!selected);
            }
        });
        gbc.gridy = 5;
        gbc.gridwidth = 2;
        gbc.insets = new java.awt.Insets(0, MJUtilities.getCheckBoxIndent(), iGap, HORIZONTAL_SPACE);
        outputFormat.add(fDefaultDir, gbc);

        fCustomOutputDir = new MJRadioButton(EditorUtils.lookup("pref.codepad.customOutputLoc"), !defaultOut);
        outputDirBtnGroup.add(fCustomOutputDir);
        fCustomOutputDir.setName("CustonOutputLocationButton");
        fCustomOutputDir.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent e) {
                boolean selected = fCustomOutputDir.isSelected();
                fCustomOutputDirText.setEnabled(selected);
                locationBrowseButton.setEnabled(selected);
                if (selected) {
                    fCustomOutputDirText.requestFocus();
                }
            }
        });
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.insets = new java.awt.Insets(iGap, MJUtilities.getCheckBoxIndent(), VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(fCustomOutputDir, gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(fCustomOutputDirText, gbc);

        // The same listener handles both the button click and the folder chooser's reply, because
        // it passes itself to browseForFolder. The event source tells the two cases apart: the
        // button opens the chooser, and any other source is treated as the chooser's result.
        locationBrowseButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() == locationBrowseButton) {
                    MJFolderChooser.browseForFolder(EditorPrefsCodepadPanel.this,
                                                    EditorUtils.lookup("pref.codepad.OutputDialog"),
                                                    this);
                } else { // folder chooser OK pressed
                    // The chosen folder arrives as the action command. A null or empty command
                    // leaves the current text unchanged.
                    final String selectedFolder = e.getActionCommand();
                    if (null != selectedFolder && selectedFolder.length() >= 1) {
                        fCustomOutputDirText.setText(selectedFolder);
                    }
                }
            }
        });

        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.insets = new java.awt.Insets(0, 0, VERTICAL_SPACE, HORIZONTAL_SPACE);
        outputFormat.add(locationBrowseButton, gbc);

        add(outputFormat);
    }

    /**
     * Writes the codepad prefs chosen on this page when OK was pressed.
     */
    public static void commitPrefsChanges(boolean isOKPressed) {
        // Options are written only when OK was pressed and a panel exists. On cancel, whatever was
        // edited in the controls is dropped.
        if (isOKPressed && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * ActionListener class for both "Evaluate Code" and "Restrict Output" checkbox
     * items. Both can affect the enable state of "Restrict Output" options.
     *
     */
    private class RestrictOutputActionListener implements ActionListener {
        /**
         * Both check boxes route here, so every toggle recomputes all three enable states from
         * scratch.
         */
        public void actionPerformed(ActionEvent ae) {
            enableRestrictOutput();
        }
    }

    /**
     * The restrict box is enabled only while evaluation is on. The line count field and its label
     * need both evaluation and restriction on. For example, with evaluation off and restrict
     * checked, all three controls are disabled, but the restrict box keeps its checked state.
     */
    private void enableRestrictOutput() {
        boolean isEvalCodeSelected = fEvalCode.isSelected();
        boolean isRestrictSelected = fRestrictOutput.isSelected();

        fRestrictOutput.setEnabled(isEvalCodeSelected);
        fMaxOutputLines.setEnabled(isEvalCodeSelected && isRestrictSelected);
        fLinesLabel.setEnabled(isEvalCodeSelected && isRestrictSelected);
    }

    /**
     * Find out what the current values are of the codepad options and store
     * them.
     */
    private void saveOptions() {
        // Argument order must match setCodepadOptions exactly. The Integer cast relies on the
        // formatter's value class set in the constructor. Custom path texts are saved even when
        // the default option is selected.
        EditorOptions.setCodepadOptions(fEvalCode.isSelected(), fCreateFigure.isSelected(),
                                        fDisplayCode.isSelected(),
                                        (String)fFormatCombo.getSelectedItem(),
                                        fDefaultStyle.isSelected(),
                                        fCustomStyleText.getText(),
                                        fDefaultDir.isSelected(),
                                        fCustomOutputDirText.getText(),
                                        fRestrictOutput.isSelected(),
                                        (Integer)fMaxOutputLines.getValue());
    }
    
    /**
     * Validates the selections in the CodePad Pref panel. 
     * 
     * @return boolean whether valid or invalid.
     */
    public static boolean validatePrefsPanel() {
        // With no panel built there is nothing to check, so validation passes.
        if (sPrefsPanel == null) {
            return true;
        }
        return sPrefsPanel.validateOptions();
    }
    
    /**
     * Checks the output folder first, then the stylesheet, and stops at the first error. On an
     * error it shows a dialog, focuses the offending field and returns false. Either check is
     * skipped when its default option is selected.
     */
    private boolean validateOptions() {
        // First, validate the output location.
        String errorMsg = null;
        if (fCustomOutputDir.isSelected()) {
            if ((fCustomOutputDirText.getText() == null) || (fCustomOutputDirText.getText().length() == 0)) {
                errorMsg = EditorUtils.lookup("pref.codepad.invalidDirectory");
            } else {
                File outputDir = new File(fCustomOutputDirText.getText());
                // An existing directory passes at once. A missing path, or one naming a regular
                // file, goes on to a trial creation.
                if (!outputDir.exists() || outputDir.isFile()) {
                    boolean success = true;
                    try {
                        // Finds the nearest ancestor that already exists, so the cleanup below
                        // removes only directories this check created. For example, if /a exists
                        // and /a/b/c is requested, existingParent is /a; mkdirs creates b and c,
                        // and the loop deletes c, then b, then stops at /a.
                        File existingParent = outputDir.getAbsoluteFile().getParentFile();
                        while (existingParent != null && !existingParent.exists()) {
                            existingParent = existingParent.getParentFile();
                        }
                        // If the path names an existing file, mkdirs returns false, so the path is
                        // reported as unusable.
                        success = outputDir.mkdirs(); // Creates the directory tree too.
                        if(success) {
                            // This is only a check; remove the created directories again.
                            try { 
                                File createdDir = outputDir.getAbsoluteFile();
                                while (createdDir != null && !createdDir.equals(existingParent)) {
                                    // The return value of delete is not checked, so a directory
                                    // that cannot be removed stays on disk without affecting the
                                    // result.
                                    createdDir.delete();
                                    createdDir = createdDir.getParentFile();
                                }
                            } catch(Exception ie) {
                                // Since the folder is empty, we are good
                            }
                        } 
                    } catch (Exception ie) {
                        // Any exception thrown during the trial creation, such as a
                        // SecurityException, counts as failure.
                        success = false;
                        // if we catch then we fail
                    } finally {
                        // Runs after both normal completion and an exception, so every failure
                        // path produces the formatted message with the typed path as its argument.
                        if (!success) {
                            final Object[] msgParts = {
                                fCustomOutputDirText.getText()
                            };
                            errorMsg = MessageFormat.format(
                                EditorUtils.lookup("msg.CodepadOutputMakeDirs"), msgParts);
                        }                
                    }
                }
            }
        }
        if (errorMsg != null) {
            DialogFactory.showErrorMessage(this, errorMsg);
            fCustomOutputDirText.requestFocus();
            return false;
        }
         
        // Then, validate the css location.
        errorMsg = null;
        // The custom stylesheet path only has to be non-empty; the file is not checked for
        // existence here.
        if (fCustomStyle.isSelected()) {
            if ((fCustomStyleText.getText() == null) || (fCustomStyleText.getText().length() == 0)) {
               errorMsg = EditorUtils.lookup("pref.codepad.invalidStylesheet");
            }
        }
        if (errorMsg != null) {
            DialogFactory.showErrorMessage(this, errorMsg);
            fCustomStyleText.requestFocus();
            return false;
        }
        return true;        
    }    

    /**
     * Create the panel containing the current values of the codepad options.
     */
    /** The form the preferences dialog calls. */
    public static MJPanel createPrefsPanel() {
        // Delegates with a null size.
        return createPrefsPanel(null);
    }

    /**
     * Each call builds a fresh panel from the current EditorOptions values and replaces the static
     * reference. Later validate and commit calls therefore act on the newest page, not on earlier
     * ones.
     */
    public static MJPanel createPrefsPanel(Dimension panelSize) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new EditorPrefsCodepadPanel();
        sPrefsPanel.setName("EditorPrefsCodepadPanel");

        return sPrefsPanel;
    }

    /**
     * Returns a two-element array: the help map file name and the topic identifier for this page.
     */
    public static String[] getHelpInfo() {
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matab_env_editorpublish_prefs"};
    }

}
