package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.SpinnerNumberModel;

/**
 * Preferences panel for the editor general preferences
 */
public class EditorPrefsGeneralPanel extends com.mathworks.mwswing.MJPanel
{
    // "Use built-in editor" radio button active?
    private static final int BUILTIN_RADIO_ACTIVE = 1;

    // "Use other editor" radio button active?
    private static final int UNREGISTERED_RADIO_ACTIVE = 2;

    /**
     * Holds the most recently created panel. The static commit and validate methods act only on
     * it, and before createPrefsPanel runs they do nothing (validation passes).
     */
    private static EditorPrefsGeneralPanel sPrefsPanel = null;

    // --- instance data ---
    private com.mathworks.mwswing.MJRadioButton fUseBuiltinEditor = null;
    private com.mathworks.mwswing.MJRadioButton fUseUnregisteredEditor = null;
    private com.mathworks.mwswing.MJTextField fUserDefinedEditorTextField = null;
    private com.mathworks.mwswing.MJButton fUserDefinedEditorBrowseButton = null;
    private com.mathworks.mwswing.MJSpinner fMRUSize = null;
    private com.mathworks.mwswing.MJCheckBox fReopenFiles = null;
    private com.mathworks.mwswing.MJCheckBox fAutoReloadFromDisc = null;
    private com.mathworks.mwswing.MJCheckBox fAutoTerminateFile = null;

    /**
     * Private, so instances come only from createPrefsPanel, which also records them in
     * sPrefsPanel. Widgets are filled from the stored EditorOptions at construction time.
     */
    private EditorPrefsGeneralPanel()
    {
        // Create file panel
        final com.mathworks.mwswing.MJPanel filePane = new com.mathworks.mwswing.MJPanel(new GridBagLayout());
        filePane.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.Editor")));
        filePane.setName("Editor");

        // Create "built-in editor" radio button
        final boolean builtinEditor = EditorOptions.getBuiltinEditor();
        ButtonGroup editorRadio = new ButtonGroup();
        // Both radio buttons share editorRadio, so selecting one deselects the other. The initial
        // selection follows the stored built-in editor preference.
        fUseBuiltinEditor = new com.mathworks.mwswing.MJRadioButton(EditorUtils.lookup("pref.general.BuiltinEditor").trim(), builtinEditor);
        editorRadio.add(fUseBuiltinEditor);
        fUseBuiltinEditor.setName("BuiltinEditor");

        // Create "other editor" radio button
        final String OtherEditor = EditorUtils.lookup("pref.general.OtherEditor");
        fUseUnregisteredEditor = new com.mathworks.mwswing.MJRadioButton(OtherEditor, !builtinEditor);
        editorRadio.add(fUseUnregisteredEditor);
        fUseUnregisteredEditor.setName("OtherEditor");

        // Add item listeners to keep button states consistent
        BuiltinItemListener editorRadioListener = new BuiltinItemListener();
        // One listener serves both buttons. It recomputes the enabled state from the "other
        // editor" button, so the result is the same whichever button fires.
        fUseBuiltinEditor.addItemListener(editorRadioListener);
        fUseUnregisteredEditor.addItemListener(editorRadioListener);

        // Add text field and tie on accessible name
        fUserDefinedEditorTextField = new com.mathworks.mwswing.MJTextField(EditorOptions.getOtherEditorTextFieldEntry(), 10);
        fUserDefinedEditorTextField.setName("UserEditorTextField");
        fUserDefinedEditorTextField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.general.acc.OtherEditorText"));

        // Add the file chooser browse button
        fUserDefinedEditorBrowseButton = new AdjacentButton(EditorUtils.lookup("pref.Browse"), fUserDefinedEditorTextField);
        fUserDefinedEditorBrowseButton.addActionListener(new FileChooserButtonListener());
        fUserDefinedEditorBrowseButton.setName("OtherEditorBrowseButton");
        fUserDefinedEditorBrowseButton.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.general.acc.OtherEditorBrowse"));

        // Initialize button states
        if (builtinEditor)
        {
            // The item listener reacts only to later changes, so the initial disabled state must
            // be set here to match the selection made above.
            fUserDefinedEditorTextField.setEnabled(false);
            fUserDefinedEditorBrowseButton.setEnabled(false);
        }

        // --- add items to file panel
        GridBagConstraints gbcstr = new GridBagConstraints();
        gbcstr.gridx = 0;
        gbcstr.gridy = 0;
        gbcstr.anchor = GridBagConstraints.WEST;
        gbcstr.weightx = 0.0;
        gbcstr.gridheight = 1;

        // the builtin editor radio button
        gbcstr.gridwidth = 3;
        gbcstr.weightx = 0.0;
        final int HGAP = 6;
        final int VGAP = 5;
        gbcstr.insets = new java.awt.Insets(0, 0, VGAP, HGAP);
        filePane.add(fUseBuiltinEditor, gbcstr);

        // add "other editor" choice and file name
        gbcstr.gridy = 1;
        gbcstr.gridwidth = 1;
        gbcstr.weightx = 0.0;
        gbcstr.insets = new java.awt.Insets(0, 0, VGAP, HGAP);
        filePane.add(fUseUnregisteredEditor, gbcstr);
        gbcstr.gridx = 1;
        // Only the text field takes extra width. gbcstr is reused, so fill is reset to NONE below
        // before the Browse button is added.
        gbcstr.weightx = 1.0;
        gbcstr.fill = GridBagConstraints.HORIZONTAL;
        filePane.add(fUserDefinedEditorTextField, gbcstr);
        gbcstr.gridx = 2;
        gbcstr.weightx = 0.0;
        gbcstr.fill = GridBagConstraints.NONE;
        gbcstr.insets = new java.awt.Insets(0, 0, VGAP, HGAP);
        filePane.add(fUserDefinedEditorBrowseButton, gbcstr);
        if (builtinEditor)
            fUseBuiltinEditor.setSelected(true);
        else
            fUseUnregisteredEditor.setSelected(true);

        final int DEFAULT_MRU_SIZE = 4;

        // Fall back to the default size if the stored value is out of range
        final int MAX_MRU_SIZE = 9;
        // A stored size outside 0..9, for example 12 or -1, is replaced by 4. SpinnerNumberModel
        // throws IllegalArgumentException for an initial value outside its bounds.
        int mruSize = EditorOptions.getMRUSize();
        if (mruSize < 0 || mruSize > MAX_MRU_SIZE) {
            mruSize = DEFAULT_MRU_SIZE;
        }
        fMRUSize = new com.mathworks.mwswing.MJSpinner(new SpinnerNumberModel(mruSize, 0, MAX_MRU_SIZE, 1)) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Widens the spinner by 4 pixels over its computed preferred width.
                size.width += 4;
                return size;
            }
        };
        fMRUSize.setDefaultEditorAccessibleName("Number of entries spinner");
        fMRUSize.setName("MRUSpinner");


        //
        // Create MRU panel
        //
        final com.mathworks.mwswing.MJPanel MRUPane = new com.mathworks.mwswing.MJPanel(new GridBagLayout());
        MRUPane.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.MRU")));
        MRUPane.setName("MRU");
        GridBagConstraints MRUcstr = new GridBagConstraints();
        MRUcstr.gridx = 0;
        MRUcstr.gridy = 0;
        MRUcstr.gridheight = 1;
        MRUcstr.gridwidth = 1;
        MRUcstr.weightx = 0.0;
        MRUcstr.weighty = 0.0;
        MRUcstr.anchor = GridBagConstraints.WEST;
        MRUcstr.fill = GridBagConstraints.NONE;
        MRUcstr.insets = new java.awt.Insets(0, HGAP, VGAP, HGAP);
        final com.mathworks.mwswing.MJLabel numEntriesLabel = new com.mathworks.mwswing.MJLabel(EditorUtils.lookup("pref.general.MRUNumber"));
        numEntriesLabel.setName("NumEntriesLabel");
        MRUPane.add(numEntriesLabel, MRUcstr);
        MRUcstr.gridx = 1;
        MRUcstr.weightx = 1.0;
        MRUPane.add(fMRUSize, MRUcstr);


        //
        // Create file opening options panel
        //
        final com.mathworks.mwswing.MJPanel fileOptsPane = new com.mathworks.mwswing.MJPanel(new GridBagLayout());
        fileOptsPane.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.OpeningFiles")));
        // MRUcstr is reused for the next panels, so every field is reset here. Otherwise gridx 1
        // from the MRU row would carry over.
        MRUcstr.gridx = 0;
        MRUcstr.gridy = 0;
        MRUcstr.gridheight = 1;
        MRUcstr.gridwidth = 1;
        MRUcstr.weightx = 1.0;
        MRUcstr.weighty = 0.0;
        MRUcstr.anchor = GridBagConstraints.WEST;
        MRUcstr.fill = GridBagConstraints.HORIZONTAL;
        MRUcstr.insets = new java.awt.Insets(0, 0, VGAP, 0);
        // Create checkbox
        fReopenFiles = new com.mathworks.mwswing.MJCheckBox(EditorUtils.lookup("pref.general.Reopen"), EditorOptions.isReopenFilesUponStart());
        fReopenFiles.setName("ReopenPreviousCheckbox");
        fileOptsPane.add(fReopenFiles, MRUcstr);


        //
        // Create automatic changes options panel
        //
        final com.mathworks.mwswing.MJPanel fileChangesPane = new com.mathworks.mwswing.MJPanel(new GridBagLayout());
        fileChangesPane.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.general.AutomaticFileChanges")));
            // Create automatically reload from disc
        fAutoReloadFromDisc = new com.mathworks.mwswing.MJCheckBox(EditorUtils.lookup("pref.general.AutoReloadFromDisc"), EditorOptions.isAutoReloadFilesFromDisc());
        fAutoReloadFromDisc.setName("AutoReloadFilesFromDisc");
        // Add to panel
        MRUcstr.gridx = 0;
        MRUcstr.gridy = 0;
        fileChangesPane.add(fAutoReloadFromDisc, MRUcstr);
            // Create automatic file termination (if necessary)
        fAutoTerminateFile = new com.mathworks.mwswing.MJCheckBox(EditorUtils.lookup("pref.general.AutoTerminateFile"), EditorOptions.isAutoTerminateLastLine());
        fAutoTerminateFile.setName("AutoTerminateFile");
        // Add to panel
        MRUcstr.gridy = 1;
        fileChangesPane.add(fAutoTerminateFile, MRUcstr);


        //
        // Put panels together to form general preferences panel
        //
        // Arrange panels in grid
        setLayout(new com.mathworks.mwswing.MGridLayout(4, 1, HGAP, VGAP, 131072));
        // Add panels
        add(filePane);
        add(MRUPane);
        add(fileOptsPane);
        add(fileChangesPane);
    }

    /**
     * Create the general preferences panel
     */
    static public MJPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsGeneralPanel();
        sPrefsPanel.setName("EditorPrefsGeneralPanel");
        return sPrefsPanel;
    }

    /**
     * Commit changes to persistent storage
     */
    static public void commitPrefsChanges(boolean writingToDisk)
    {
        // Nothing is stored when writingToDisk is false or when no panel has been created.
        if (writingToDisk)
        {
            if (sPrefsPanel != null)
            {
                // Let panel save any pref changes
                sPrefsPanel.saveOptions();
            }
        }
    }

    /**
     * Save editor pref options based on pref panel state
     */
    private void saveOptions()
    {
        // Will always want to clear whitespace from the other editor text field
        String otherEditor = fUserDefinedEditorTextField.getText().trim();

        // Choosing the built-in editor clears the saved other-editor setting. The trimmed text is
        // still kept as the field entry below, so it reappears next time.
        switch (activeRadioButton())
        {
            case BUILTIN_RADIO_ACTIVE:
                // builtinEditor: on, otherEditor: reset
                EditorOptions.setBuiltinEditor(true);
                EditorOptions.setOtherEditor("");
                break;

            case UNREGISTERED_RADIO_ACTIVE:
                // builtinEditor: off, otherEditor: set
                EditorOptions.setBuiltinEditor(false);
                EditorOptions.setOtherEditor(otherEditor);
                break;

            default:
                // This should never happen unless the radio buttons are broken.
                EditorOptions.setBuiltinEditor(true);
                EditorOptions.setOtherEditor("");
        }

        // Other editor field: always save it regardless of current editor choice
        EditorOptions.setOtherEditorTextFieldEntry(otherEditor);

        // Reopen files upon start
        EditorOptions.setReopenFilesUponStart(fReopenFiles.isSelected());

        // Set MRU size
        EditorOptions.setMRUSize((Integer)fMRUSize.getValue());

        // Automatically reload files from disc
        EditorOptions.setAutoReloadFilesFromDisc(fAutoReloadFromDisc.isSelected());

        // Automatically terminate a file's last line
        EditorOptions.setAutoTerminateLastLine(fAutoTerminateFile.isSelected());
    }

    /**
     * Validate the panel options.
     *
     * @return true if there is no panel or its options are valid
     */
    static public boolean validatePrefsPanel()
    {
        // With no panel created there is nothing to check, so validation passes.
        if (sPrefsPanel != null)
        {
            return sPrefsPanel.validateOptions();
        }

        return true;
    }

    /**
     * Validates the panel options, showing an error message if they are invalid.
     */
    private boolean validateOptions()
    {
        boolean valid = true;

        // Editor text field; it must not be empty if "other editor" is selected.
        if ( (activeRadioButton() == UNREGISTERED_RADIO_ACTIVE) && (fUserDefinedEditorTextField.getText().trim().length() == 0) )
        {
            // Text made only of whitespace counts as empty, for example "  ". This matches the
            // trim applied in saveOptions.
            DialogFactory.showErrorMessage(this, EditorUtils.lookup("pref.general.OtherEditorErr"));

            valid = false;
        }

        return valid;
    }

    /**
     * Returns the number of the active radio button: 1 - Use Builtin Editor 2 - Use Other Editor
     */
    private int activeRadioButton()
    {
        // The built-in button is checked first. If neither button is selected, built-in is
        // reported.
        if (fUseBuiltinEditor.isSelected())
        {
            return BUILTIN_RADIO_ACTIVE;
        }
        else if (fUseUnregisteredEditor.isSelected())
        {
            return UNREGISTERED_RADIO_ACTIVE;
        }
        else
        {
            // This should never happen unless the radio buttons are broken.
            return 1; // BUILTIN_RADIO_ACTIVE
        }
    }

    /**
     * Keeps radio button states consistent
     */
    private class BuiltinItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Reads the current button state rather than the event, so the deselect and select
            // events of one switch both leave the same result.
            if (fUseUnregisteredEditor.isSelected())
            {
                // "Other editor" is now selected;
                // it must be enabled when selecting "Other editor": the editor field might be empty
                fUserDefinedEditorTextField.setEnabled(true);
                fUserDefinedEditorBrowseButton.setEnabled(true);
            }
            else
            {
                // "Builtin editor" is now selected
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);
            }

        }
    }

    /**
     * Creates and activates a dialog box which pops up a file browser window. The user will then select a file and that file will have
     * its filename and path populated to the file name text field.
     */
    private class FileChooserButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // A new chooser is made per click, and only an existing file can be chosen. The text
            // field changes only when the choice is approved and a file is returned.
            final com.mathworks.mwswing.MJFileChooserPerPlatform fileChooser = new com.mathworks.mwswing.MJFileChooserPerPlatform();
            fileChooser.setDialogTitle(EditorUtils.lookup("pref.general.FileChooserTitle"));
            fileChooser.setFileMustExist(true);
            fileChooser.showOpenDialog(EditorPrefsGeneralPanel.this);
            if (fileChooser.getState() == JFileChooser.APPROVE_OPTION &&
                fileChooser.getSelectedFile() != null)
            {
                // Populate the filename text field
                fUserDefinedEditorTextField.setText(fileChooser.getSelectedFile().getPath());
            }
        }
    }

    /**
     * Return the fully-qualified help map file name and help topic for this panel.
     */
    static public String[] getHelpInfo()
    {
        // The first element is the help map file and the second is the topic key.
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env__editor_prefs" };
    }
}
