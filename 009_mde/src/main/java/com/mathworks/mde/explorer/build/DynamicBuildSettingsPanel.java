/*
 * Builds the settings form for one dynamic build target from a parameter set. The constructor lays
 * out one row per parameter on a three-column grid: a label in column 0 and an editor across
 * columns 1–2, or one component across all three. Consecutive parameters of the same category go
 * into a titled sub-panel, and consecutive warnings are merged into one selector. Each editor is
 * registered with a BuildConfigurationUpdater. setConfiguration later hands that updater the
 * project and configuration, and an optional name field writes edits back to the configuration's
 * name.
 */
package com.mathworks.mde.explorer.build;

import com.jidesoft.swing.MultilineLabel;
import com.mathworks.api.explorer.BuildConfiguration;
import com.mathworks.api.explorer.BuildSettingsPanel;
import com.mathworks.api.explorer.BuildTarget;
import com.mathworks.api.explorer.Project;
import com.mathworks.mlwidgets.dialog.BrowseButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Fulfils the settings panel contract: getComponent exposes the panel built here, setConfiguration
 * binds a configuration to the editors, and editConfigurationName focuses the name field.
 */
final class DynamicBuildSettingsPanel implements BuildSettingsPanel {

    private final MJPanel fComponent;
    /**
     * Holds each editor registered against its parameter, and receives the project and
     * configuration in setConfiguration.
     */
    private final BuildConfigurationUpdater fUpdater;
    /**
     * Null when the panel is built without the name row; every use checks for null first.
     */
    private final MJTextField fConfigurationNameField;

    /**
     * Configuration currently shown; it is null until setConfiguration runs, which is why the name
     * listener checks it.
     */
    private BuildConfiguration fConfiguration;

    /**
     * Supplies the labels of the type and name rows.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    DynamicBuildSettingsPanel(final BuildTarget toolbox,
                              final BuildTargetParameterSet parameters,
                              final boolean addName) {
        fUpdater = new BuildConfigurationUpdater(parameters);
        fComponent = new MJPanel();


        fComponent.setLayout(new GridBagLayout());
        fComponent.setBorder(new EmptyBorder(4, 4, 4, 4));

        GridBagConstraints lConstraints = new GridBagConstraints();
        lConstraints.gridy = 0;



        // lComponentsConstraints starts as the very same object as lConstraints, so rows added to
        // the top-level panel and category panels placed on it share one gridy counter. It is
        // replaced by a fresh object only while rows go inside a category panel.
        GridBagConstraints lComponentsConstraints = lConstraints;
        MJPanel lCurrentPanel = fComponent;

        // Category of the previous parameter, compared with the current one to decide when a new
        // titled group starts.
        String lOldCategory = null;

        // The optional description occupies gridy 0 across all three columns, with a 10-pixel gap
        // above and below.
        if (parameters.getDescription() != null) {
            MultilineLabel lLabel = new MultilineLabel(parameters.getDescription());
            lLabel.setOpaque(false);
            lLabel.setBorder(null);

            lConstraints.insets = new Insets(10,3,10,3);
            lConstraints.weightx =1.0;
            lConstraints.fill = GridBagConstraints.HORIZONTAL;
            lConstraints.gridwidth = 3;

            fComponent.add(lLabel, lComponentsConstraints);
        }
        // Clearing insets marks the next row as the first one: the insets check below gives a row
        // with null insets a top gap of 10 and every later row 4. A fresh GridBagConstraints
        // starts with non-null insets, so the first row inside a category panel gets a gap of 4.
        lComponentsConstraints.insets = null;
        if (addName) {
            lComponentsConstraints.anchor = GridBagConstraints.WEST;
            lComponentsConstraints.insets = (lComponentsConstraints.insets == null)?new Insets(10,3,4,3):new Insets(4,3,4,3);
            lComponentsConstraints.gridx = 0;

            lComponentsConstraints.weightx = 0.0;
            lComponentsConstraints.weighty = 0.0;

            lComponentsConstraints.gridwidth = 1;
            lComponentsConstraints.fill = GridBagConstraints.NONE;

            // Each new row moves gridy down by one after gridx, weights, width and fill are reset
            // for the label cell.
            lComponentsConstraints.gridy++;

            lCurrentPanel.add(new MJLabel(sRes.getString("build.config.type")), lComponentsConstraints);

            lComponentsConstraints.weightx = 1.0;
            lComponentsConstraints.gridwidth = 2;
            lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;

            lComponentsConstraints.gridx++;

            lCurrentPanel.add(new MJLabel(toolbox.getName()), lComponentsConstraints);

            lComponentsConstraints.gridx = 0;
            lComponentsConstraints.weightx = 0.0;
            lComponentsConstraints.weighty = 0.0;

            lComponentsConstraints.gridwidth = 1;
            lComponentsConstraints.fill = GridBagConstraints.NONE;

            lComponentsConstraints.gridy++;
            lCurrentPanel.add(new MJLabel(sRes.getString("build.config.name")), lComponentsConstraints);

            fConfigurationNameField= new MJTextField();

            lComponentsConstraints.weightx = 1.0;
            lComponentsConstraints.gridwidth = 2;
            lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;

            lComponentsConstraints.gridx++;

            lCurrentPanel.add(fConfigurationNameField, lComponentsConstraints);

            fConfigurationNameField.getDocument().addDocumentListener(new DocumentListener(){
                public void insertUpdate(DocumentEvent e) {
                    // Skips when no configuration is bound yet, and when the text already equals
                    // the name, as when setConfiguration writes the name into the field, so
                    // setName runs only for real edits.
                    if (fConfiguration!=null && !fConfiguration.getName().equals(fConfigurationNameField.getText()))  {
                        fConfiguration.setName(fConfigurationNameField.getText());
                    }
                }

                public void removeUpdate(DocumentEvent e) {
                    insertUpdate(e);
                }

                // Reports attribute changes only; the text is unchanged, so there is nothing to
                // copy.
                public void changedUpdate(DocumentEvent e) {
                }
            });



        } else {
            fConfigurationNameField = null;
        }


        // Parameters are laid out in list order, so a category forms one group only where its
        // parameters are consecutive.
        final List<BuildTargetParameter> lParameters = parameters.getParameters();

        // Stays true unless some editor takes vertical weight itself, in which case no spacer is
        // added at the end.
        boolean lInsertTail = true;

        for (int i = 0; i < lParameters.size(); i++) {
            BuildTargetParameter lParameter = lParameters.get(i);

            String lCategory = parameters.getCategoryName(lParameter);

            // Going from a category back to null returns to the top-level panel and its shared
            // constraints, which continue below the last group. A non-null category that differs
            // from the previous one opens a fresh titled panel with its own row counter, added as
            // a full-width row of the top-level panel. Example: categories [null, A, A, B, null]
            // give one top row, panel A with two rows, panel B with one row, then a top row below
            // B. A category that reappears later gets a second panel with the same title.
            if ((lCategory == null) && (lOldCategory != null)) {
                lComponentsConstraints = lConstraints;
                lCurrentPanel = fComponent;
            } else if ((lCategory != null) && ((lOldCategory == null) || !lOldCategory.equals(lCategory))) {
                lComponentsConstraints = new GridBagConstraints();           
                lComponentsConstraints.gridy = 0;

                lCurrentPanel = new MJPanel(new GridBagLayout());

                lConstraints.gridx = 0;
                lConstraints.gridy++;
                lConstraints.weightx = 1.0;
                lConstraints.weighty = 0.0;
                lConstraints.gridwidth = 3;
                lConstraints.insets = new Insets(10,3,10,3);
                lConstraints.fill = GridBagConstraints.BOTH;

                lCurrentPanel.setBorder(new TitledBorder(lCategory));
                fComponent.add(lCurrentPanel, lConstraints);
            }

            lOldCategory = lCategory;

            // Per-row reset: the label cell sits in column 0, anchored west, one column wide and
            // not stretching.
            lComponentsConstraints.anchor = GridBagConstraints.WEST;
            lComponentsConstraints.insets = (lComponentsConstraints.insets == null)?new Insets(10,3,4,3):new Insets(4,3,4,3);
            lComponentsConstraints.gridx = 0;

            lComponentsConstraints.weightx = 0.0;
            lComponentsConstraints.weighty = 0.0;

            lComponentsConstraints.gridwidth = 1;
            lComponentsConstraints.fill = GridBagConstraints.NONE;

            lComponentsConstraints.gridy++;

            // Each type picks an editor, places it, and registers it with fUpdater so that it is
            // bound to its parameter.
            switch (lParameter.getType()) {
                case ENUM:
                    EnumEditor lEnumEditor = new EnumEditor(lParameter);

                    // The combo style shows a label and an editor two columns wide; any other
                    // style spans all three columns without a label.
                    if (lEnumEditor.getStyle() == EnumEditor.Style.COMBO) {
                        lCurrentPanel.add(new MJLabel(lParameter.getName()), lComponentsConstraints);

                        lComponentsConstraints.gridwidth = 2;
                        lComponentsConstraints.gridx++;
                    } else {
                        lComponentsConstraints.gridwidth = 3;
                    }

                    lCurrentPanel.add(lEnumEditor, lComponentsConstraints);
                    fUpdater.registerComponent(lParameter, lEnumEditor);
                    break;
                case VERSION:
                case STRING:
                    lCurrentPanel.add(new MJLabel(lParameter.getName()), lComponentsConstraints);

                    MJTextField lStringField = new MJTextField();

                    lComponentsConstraints.weightx = 1.0;
                    lComponentsConstraints.gridwidth = 2;
                    lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;

                    lComponentsConstraints.gridx++;

                    lCurrentPanel.add(lStringField, lComponentsConstraints);

                    fUpdater.registerComponent(lParameter, lStringField);
                    break;

                case INT:
                    lCurrentPanel.add(new MJLabel(lParameter.getName()), lComponentsConstraints);

                    // Five-column field; weightx stays 0 and fill stays NONE, so it keeps its
                    // narrow width instead of stretching.
                    MJTextField lNumberField = new MJTextField(5);

                    lComponentsConstraints.gridx++;
                    lComponentsConstraints.gridwidth = 2;
                    lCurrentPanel.add(lNumberField, lComponentsConstraints);

                    fUpdater.registerComponent(lParameter, lNumberField);
                    break;
                // The check box carries the parameter name as its own text, so it spans the full
                // row without a separate label.
                case BOOLEAN:
                    lComponentsConstraints.weightx = 1.0;
                    lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;
                    lComponentsConstraints.gridwidth = 3;

                    MJCheckBox lCheckBox = new MJCheckBox(lParameter.getName());

                    lCurrentPanel.add(lCheckBox, lComponentsConstraints);
                    fUpdater.registerComponent(lParameter, lCheckBox);
                    break;
                case FILE:
                case DIR:
                    // Three cells: label, a text field that stretches but is one column wide from
                    // the per-row reset, and a browse button in column 2 at natural size. FILE
                    // gets a file browse button with an empty filter array; DIR gets a folder
                    // browse button given the parameter name.
                    lCurrentPanel.add(new MJLabel(lParameter.getName()), lComponentsConstraints);

                    MJTextField lFileTextField = new MJTextField();

                    lComponentsConstraints.weightx = 1.0;
                    lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;

                    lComponentsConstraints.gridx++;

                    lCurrentPanel.add(lFileTextField, lComponentsConstraints);
                    fUpdater.registerComponent(lParameter, lFileTextField);

                    lComponentsConstraints.gridx++;

                    lComponentsConstraints.fill = GridBagConstraints.NONE;
                    lComponentsConstraints.weightx = 0.0;

                    if (lParameter.getType() == BuildTargetParameter.Type.FILE) {
                        lCurrentPanel.add(BrowseButton.createFileBrowseButton(lFileTextField, false, null, new FileFilter[0]),
                                          lComponentsConstraints);
                    } else {
                        lCurrentPanel.add(BrowseButton.createFolderBrowseButton(lFileTextField, lParameter.getName()),
                                          lComponentsConstraints);
                    }
                    break;
                case FILE_LIST:
                case DIR_LIST:
                case STRING_LIST:
                    // All list types are edited through one single-line text field.
                    lCurrentPanel.add(new MJLabel(lParameter.getName()), lComponentsConstraints);

                    MJTextField lLineField = new MJTextField();

                    lComponentsConstraints.weightx = 1.0;
                    lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;

                    lComponentsConstraints.gridx++;

                    lCurrentPanel.add(lLineField, lComponentsConstraints);
                    lComponentsConstraints.fill = GridBagConstraints.NONE;
                    lComponentsConstraints.weightx = 0.0;
                    lComponentsConstraints.gridwidth = 2;
                    fUpdater.registerComponent(lParameter, lLineField);
                    break;
                case CLASS_MAPPING:
                    // The editor spans all columns and grows both ways. Because it absorbs spare
                    // height, the trailing spacer is turned off.
                    lComponentsConstraints.gridwidth = 3;
                    lComponentsConstraints.weightx = 1f;
                    lComponentsConstraints.weighty = 1f;
                    lComponentsConstraints.fill = GridBagConstraints.BOTH;

                    lInsertTail = false;

                    ClassMapEditor lEditor = new ClassMapEditor();
                    lCurrentPanel.add(lEditor, lComponentsConstraints);
                    fUpdater.registerComponent(lParameter, lEditor);
                    break;
                case WARNING:
                    // Collects this warning plus any directly following warnings of the same
                    // category.
                    final List<BuildTargetParameter> lWarnings = new Vector<BuildTargetParameter>();
                    lWarnings.add(lParameter);

                    boolean lFoundWarningEnd = false;

                    // Consecutive warnings in the same category share one selector
                    for (int j = i + 1; !lFoundWarningEnd && (j < lParameters.size()); j++) {

                        String lNewCategory =  parameters.getCategoryName(lParameters.get(j));
                        // The XOR term requires both categories to be null or both non-null before
                        // equals is reached, so a null lCategory is never dereferenced. Setting i
                        // to j makes the outer loop resume after the last grouped warning.
                        // Example: [W(A), W(A), W(B)] puts the first two in one selector and
                        // leaves i at 1; W(B) is handled next in a new panel B.
                        if ((lParameters.get(j).getType() == BuildTargetParameter.Type.WARNING) &&
                            !(((lCategory == null) ^ (lNewCategory == null))) &&
                            (((lCategory == null) && (lNewCategory == null)) || lCategory.equals(lNewCategory))) {
                            lWarnings.add(lParameters.get(j));
                            i = j;
                        } else {
                            lFoundWarningEnd = true;
                        }
                    }

                    WarningSelector lWarningSelector = new WarningSelector(lWarnings);

                    lComponentsConstraints.weightx = 1.0;
                    lComponentsConstraints.fill = GridBagConstraints.HORIZONTAL;

                    lComponentsConstraints.gridwidth = 3;

                    // Every grouped warning is registered against the same selector component.
                    for (BuildTargetParameter lWarning : lWarnings) {
                        fUpdater.registerComponent(lWarning, lWarningSelector);
                    }

                    lCurrentPanel.add(lWarningSelector, lComponentsConstraints);

                    break;
                case FLAT_LIBRARY_MAPPING:
                    // Laid out like the class mapping editor: full width, growing both ways, and
                    // the spacer is suppressed.
                    lComponentsConstraints.gridwidth = 3;
                    lComponentsConstraints.weightx = 1f;
                    lComponentsConstraints.weighty = 1f;
                    lComponentsConstraints.fill = GridBagConstraints.BOTH;

                    lInsertTail = false;

                    FlatLibraryMapEditor lFlatLibraryEditor = new FlatLibraryMapEditor();
                    lCurrentPanel.add(lFlatLibraryEditor, lComponentsConstraints);
                    fUpdater.registerComponent(lParameter, lFlatLibraryEditor);
                    break;
                default:
                    // An unhandled type aborts construction with an exception that names the type.
                    throw new IllegalArgumentException("" + lParameter.getType());
            }
        }

        // Adds an empty transparent panel with weighty 1 below all rows, so extra height goes to
        // it and the rows stay at the top. Incrementing lConstraints.gridy places it beneath the
        // last top-level row or category panel.
        if (lInsertTail) {
            GridBagConstraints lTail = lConstraints;
            lTail.gridy++;
            lTail.gridx = 0;
            lTail.gridwidth = 3;
            lTail.weightx = 1.0;
            lTail.weighty = 1.0;
            lTail.fill = GridBagConstraints.BOTH;

            MJPanel lTailPanel = new MJPanel();
            lTailPanel.setOpaque(false);
            fComponent.add(lTailPanel, lTail);
        }
    }

    /**
     * The cast needs a DynamicBuildConfigurationImpl; any other implementation throws
     * ClassCastException. fConfiguration is assigned before setText so that the name listener acts
     * on the new configuration rather than the previous one.
     */
    public void setConfiguration(Project aProject, BuildConfiguration aConfiguration) {
        fConfiguration = aConfiguration;
        fUpdater.setConfiguration(aProject,(DynamicBuildConfigurationImpl) aConfiguration);
        if (fConfigurationNameField!=null) {
            fConfigurationNameField.setText(aConfiguration.getName());
        }
    }

    public void editConfigurationName() {
        if (fConfigurationNameField!=null) {
            // Deferred with invokeLater so the focus request runs after the current event
            // completes, for example once the panel is shown. It leaves the whole name selected
            // with the caret at the end, so typing replaces it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fConfigurationNameField.requestFocus();
                    fConfigurationNameField.selectAll();
                    fConfigurationNameField.moveCaretPosition(fConfigurationNameField.getText().length());
                }
            });
        }
    }

    /**
     * Returns the same panel instance on every call; it is built once in the constructor.
     */
    public JComponent getComponent() {
        return fComponent;
    }
}
