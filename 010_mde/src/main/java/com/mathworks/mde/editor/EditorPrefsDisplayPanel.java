/*
 * Builds the editor's Display preferences pane and writes its choices back to EditorOptions. The
 * constructor reads each current option into a checkbox, spinner or color picker, arranged in
 * titled groups: a right-hand line group, a display group and, only when the editor is not
 * standalone, a Codepad group. createPrefsPanel keeps the newly built pane in a static field, and
 * commitPrefsChanges later saves that same pane's controls, so a commit applies to the most
 * recently created pane. Listeners keep dependent controls enabled only while their controlling
 * checkbox is selected.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

public class EditorPrefsDisplayPanel extends MJPanel {

    /**
     * Holds the pane last built by createPrefsPanel; it stays null until the first
     * createPrefsPanel call, and a commit before then does nothing.
     */
    private static EditorPrefsDisplayPanel sPrefsPanel = null;
    /**
     * Created in every mode so saveOptions can always read it, but added to the display group only
     * when not standalone.
     */
    private MJCheckBox fDataTips;
    private MJCheckBox fShowLineNumbers;
    private MJCheckBox fShowHighlighting;
    /**
     * Exists only when not standalone, like fShowHighlighting and fShowCellDividers; every use of
     * these three is guarded by the same standalone check.
     */
    private ColorPicker fHighlightingColorPicker;
    private MJCheckBox fShowCellDividers;
    private MJCheckBox fRightHandLine;
    private MJSpinner fRightHandLimit;
    private MJLabel fRightHandLimitLabel;

    /**
     * Constructs the General Panel holding the GUI components.
     */
    public EditorPrefsDisplayPanel() {

        // Spacing shared by the grid insets and the outer MGridLayout: vGap below each row, hGap
        // to the right of each control.
        final int vGap = 5;
        final int hGap = 6;

        // Display grouping panel
        MJPanel displayPanel = new MJPanel(new GridBagLayout());
        displayPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                EditorApplication.intlString("pref.disp.Display")));
        displayPanel.setName("Display");

        // Constraints for the display panel items
        GridBagConstraints constraints = new GridBagConstraints();
        // One constraints object is reused for both the display and right-hand groups, so each
        // field change carries over until it is reset; weightx 1.0 with HORIZONTAL fill lets the
        // display checkboxes stretch across the group.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, vGap, hGap);

        fShowLineNumbers = new MJCheckBox(
                EditorApplication.intlString("pref.disp.ShowLineNumbers"),
                EditorOptions.getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");
        displayPanel.add(fShowLineNumbers, constraints);

        // Data tips go on the second row; when standalone the checkbox is built but never added,
        // leaving the group with only the line-number row.
        constraints.gridy = 1;
        fDataTips = new MJCheckBox(EditorApplication.intlString("pref.disp.DataTips"),
                EditorOptions.getDataTips());
        fDataTips.setName("DataTips");
        // Only show the checkbox when not running standalone
        if (!EditorApplication.isStandalone())
            displayPanel.add(fDataTips, constraints);


        // RightHand grouping panel
        MJPanel rightHandPanel = new MJPanel(new GridBagLayout());
        rightHandPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                EditorApplication.intlString("pref.disp.RightHand")));
        rightHandPanel.setName("RightHand");
        // Reset from the display group's settings: the right-hand controls share row 0, and
        // weightx 0 with fill NONE keeps them at natural size, while the label added last takes
        // weightx 1.0 to absorb the extra width so the row stays packed to the left.
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        // Read once so the checkbox, spinner and label all start in the same enabled state; after
        // that the listener below keeps spinner and label in step with the checkbox.
        boolean textLimitOn = EditorOptions.isTextLimitOn();
        fRightHandLine = new MJCheckBox(
                EditorApplication.intlString("pref.disp.ShowLine"),
                textLimitOn);
        // fRightHandLimit and fRightHandLimitLabel are assigned later in this constructor, before
        // any user click can reach this listener.
        fRightHandLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enabled = fRightHandLine.isSelected();
                fRightHandLimit.setEnabled(enabled);
                fRightHandLimitLabel.setEnabled(enabled);
            }
        });

        rightHandPanel.add(fRightHandLine, constraints);

        // Allows 1 to 160 in steps of 5, starting from the saved limit; SpinnerNumberModel throws
        // IllegalArgumentException if the saved limit lies outside 1..160. For example a saved 80
        // steps to 85 or 75, and a step that would pass 160 or go below 1 is refused.
        fRightHandLimit = new MJSpinner(new
                SpinnerNumberModel(EditorOptions.getTextLimit(), 1,
                        160, 5));
        fRightHandLimit.setEnabled(textLimitOn);
        constraints.gridx = 1;
        rightHandPanel.add(fRightHandLimit, constraints);

        fRightHandLimitLabel = new MJLabel(
                EditorApplication.intlString("pref.disp.LineLabel"));
        fRightHandLimitLabel.setEnabled(textLimitOn);
        constraints.gridx = 2;
        constraints.weightx = 1.0;
        // Adds an hGap left inset so the label does not touch the spinner.
        constraints.insets = new Insets(0, hGap, vGap, hGap);
        rightHandPanel.add(fRightHandLimitLabel, constraints);

        /*
       * Now add all the panels together in the current panel
       */
        final MGridLayout mgl = new MGridLayout(0, 1, hGap, vGap, 131072);
        this.setLayout(mgl);

        this.add(rightHandPanel);
        this.add(displayPanel);

        // Now add in the preferences related to the Codepad if we are embedded.
        if(!EditorApplication.isStandalone()){
            MJPanel codepadPanel = new MJPanel(new GridBagLayout());
            codepadPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    EditorApplication.intlString("pref.disp.CodepadDisplay")));
            codepadPanel.setName("CodepadDisplayPanel");
            // The Codepad group uses its own constraints; weightx 0 keeps the highlighting
            // checkbox at its width, and the color picker beside it, given weightx 1.0 and fill
            // NONE, takes the spare space without stretching.
            GridBagConstraints codepadConstraints = new GridBagConstraints();
            codepadConstraints.gridx = 0;
            codepadConstraints.gridy = 0;
            codepadConstraints.gridheight = 1;
            codepadConstraints.gridwidth = 1;
            codepadConstraints.weightx = 0.0;
            codepadConstraints.weighty = 0.0;
            codepadConstraints.anchor = GridBagConstraints.WEST;
            codepadConstraints.fill = GridBagConstraints.HORIZONTAL;
            codepadConstraints.insets = new Insets(0, 0, vGap, hGap);

            // Create the checkbox that controls highlighting
            fShowHighlighting = new MJCheckBox(
                    EditorApplication.intlString("pref.disp.CodepadShowHighlighting"));
            fShowHighlighting.setName("ShowHighlightingCheckbox");
            // Selection comes from the saved option, and the color picker's enabled state below is
            // read from the same option, so both start consistent.
            fShowHighlighting.setSelected(EditorOptions.isCodepadHighlightingOn());
            codepadPanel.add(fShowHighlighting, codepadConstraints);
            // Create the color picker
            codepadConstraints.gridx = 1;
            codepadConstraints.weightx = 1.0;
            codepadConstraints.fill =  GridBagConstraints.NONE;
            // Shows the stored codepad color; saveOptions later casts the picker value back to
            // Color.
            fHighlightingColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS,
                    ColorPicker.NO_ICON, "Color");
            fHighlightingColorPicker.setValue(
                    EditorOptions.getCodepadHighlightingColor());
            fHighlightingColorPicker.getAccessibleContext().setAccessibleName(
                    EditorApplication.intlString("prefs.language.acc.ColorPicker"));
            fHighlightingColorPicker.setEnabled(EditorOptions.isCodepadHighlightingOn());
            codepadPanel.add(fHighlightingColorPicker, codepadConstraints);
            // Keeps the color picker usable only while highlighting is selected; its value is
            // still saved when it is disabled.
            fShowHighlighting.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent event) {
                    fHighlightingColorPicker.setEnabled(fShowHighlighting.isSelected());
                }
            });

            // Create the checkbox that determines whether titles and dividers are shown.
            codepadConstraints.fill = GridBagConstraints.HORIZONTAL;
            // Second row goes back to HORIZONTAL fill and weightx 0 at column 0, undoing the color
            // picker's settings.
            codepadConstraints.weightx = 0.0;
            codepadConstraints.gridx = 0;
            codepadConstraints.gridy = 1;
            fShowCellDividers = new MJCheckBox(
                    EditorApplication.intlString("pref.disp.CodepadShowCellDividers"));
            fShowCellDividers.setName("ShowBoldTitlesCheckbox");
            // Loaded from the bold-titles option and saved back as the third argument of
            // setCodepadDisplayOptions.
            fShowCellDividers.setSelected(EditorOptions.isCodepadBoldTitlesOn());
            codepadPanel.add(fShowCellDividers, codepadConstraints);

            this.add(codepadPanel);
        }
    }

    /**
     * Creates the Display preference panel.
     *
     * @return the MJPanel for the display option preference panel
     */
    public static MJPanel createPrefsPanel(){
        // Remove any previous instance of the preferences panel
        if (sPrefsPanel != null) sPrefsPanel = null;
        // Each call builds a new pane, which re-reads every option, and replaces the previous
        // reference.
        sPrefsPanel = new EditorPrefsDisplayPanel();
        sPrefsPanel.setName("EditorPrefsDisplayPanel");
        return sPrefsPanel;
    }

    /**
     * Commit any changes in the preferences panel to the default
     * preferences.
     *
     * @param commit true if changes should be committed, false indicates
     * cancel operation and should not be committed
     */
    public static void commitPrefsChanges(boolean commit){
        // Commit the changes, in effect "OK"
        if (commit && sPrefsPanel != null)
            sPrefsPanel.saveOptions();
    }

    /**
     * Save all options switches being held here to the editor options
     */
    private void saveOptions() {
        // Only reads widgets; when standalone, the data tips value is still saved from the hidden
        // checkbox, which keeps the value it was loaded with.
        EditorOptions.setShowLineNumbers(fShowLineNumbers.isSelected());
        EditorOptions.setDataTips(fDataTips.isSelected());
        EditorOptions.setTextLimitOn(fRightHandLine.isSelected());
        // The spinner's model was built from int arguments, so its value is an Integer and this
        // cast holds.
        EditorOptions.setTextLimit(((Integer) fRightHandLimit.getValue()).intValue());
        // Codepad options are written in one call and only when the Codepad controls were built.
        if(!EditorApplication.isStandalone())
            EditorOptions.setCodepadDisplayOptions(fShowHighlighting.isSelected(),
                    (Color) fHighlightingColorPicker.getValue(), fShowCellDividers.isSelected());
    }

    /**
     * Returns information necessary to hook up help for this preference pane.
     * @return help key information
     */
    public static String[] getHelpInfo()
    {
        // Two entries: the help map file name from MLHelpServices, then the topic key for this
        // pane.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "matlab_env_editordisplay_prefs"
        };
    }
}
