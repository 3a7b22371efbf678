/*
 * Builds a Swing panel of editor display preferences, seeds every control from the current
 * EditorOptions values, and writes the controls back to EditorOptions when a commit is requested.
 * The panel stacks two titled sub-panels: a GridBag section of check boxes with a caret-row color
 * picker, and a FormLayout section for the right-hand limit line. Two check-box listeners keep
 * dependent controls enabled only while their box is selected. The static methods share one stored
 * panel: createPrefsPanel must run before commitPrefsChanges, or the commit saves nothing.
 * getHelpInfo supplies the help map file and topic for the panel.
 */
package com.mathworks.mde.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.color.ColorPicker;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

// The following static methods are called by the preferences panel for the MATLAB
// Editor Display prefs. Static methods are responsibile for doing the dirty work -
// creating, saving, and getting help info:

public class EditorPrefsDisplayPanel extends MJPanel {

    /**
     * Holds the panel built by the latest createPrefsPanel call, and commitPrefsChanges saves from
     * it. It stays null until the first create.
     */
    private static EditorPrefsDisplayPanel sPrefsPanel = null;

    private MJCheckBox      fDataTips;
    private MJCheckBox      fShowLineNumbers;
    private MJCheckBox      fCaretRowHighlighting;
    /**
     * Enabled only while fCaretRowHighlighting is selected, both at construction and through the
     * box's listener.
     */
    private ColorPicker     fCaretRowHighlightingColorPicker;
    private MJCheckBox      fRightHandLine;       // display a line at the limit
    private MJSpinner       fRightHandLimit;      // how many chars before the line
    /**
     * All the right-hand labels, spinners and the limit color picker follow fRightHandLine's
     * selected state through one listener.
     */
    private MJLabel         fRightHandLimitUnitsLabel;
    private MJSpinner       fRightHandLineWidth;  // the drawn width of the line
    private MJLabel         fRightHandLimitWidthLabel;
    private ColorPicker     fRightHandLimitColor; // how the line should look
    private MJLabel         fRightHandLimitColorLabel;
    private MJLabel         fRightHandLimitLabel;
    private MJLabel         fRightHandLineWidthUnitsLabel;

    /**
     * Each control's starting value comes from EditorOptions, so reopening the panel shows the
     * saved settings rather than defaults.
     */
    public EditorPrefsDisplayPanel() {
        super();

        // Panel setup
        MJPanel displayPanel = new MJPanel(new GridBagLayout());
        displayPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.disp.Display")));
        displayPanel.setName("Display");
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weightx = 0.0;
        gridbagconstraints.weighty = 0.0;
        gridbagconstraints.anchor = GridBagConstraints.WEST;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        // Vertical and horizontal gaps in pixels; they set the cell insets here and the gaps of
        // the outer grid that stacks the two sub-panels.
        final int __V = 5;
        final int __H = 6;
        // Only the bottom and right insets are set, so items sit flush left and top and are spaced
        // from the next row and column.
        gridbagconstraints.insets = new Insets(0, 0, __V, __H);

        // Caret Row Highlighting
        fCaretRowHighlighting = new MJCheckBox(EditorUtils.lookup("pref.disp.CaretRowHighlighting"));
        fCaretRowHighlighting.setName("ShowCaretRowHighlightingCheckbox");
        fCaretRowHighlighting.setSelected(EditorOptions.isCaretRowHighlightingOn());

        displayPanel.add(fCaretRowHighlighting, gridbagconstraints);

        // Column 1 gets weightx 1.0, so all spare width goes to it, while fill NONE keeps the
        // picker at its preferred size next to the check box.
        gridbagconstraints.gridx = 1;
        gridbagconstraints.weightx = 1.0;
        gridbagconstraints.fill = GridBagConstraints.NONE;

        fCaretRowHighlightingColorPicker = new ColorPicker(ColorPicker.PickerIcon.NONE);
        fCaretRowHighlightingColorPicker.setValue(EditorOptions.getHighlightCaretRowColor());
        fCaretRowHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
        // The starting enabled state uses the saved flag, matching what the listener below would
        // set for that selection.
        fCaretRowHighlightingColorPicker.setEnabled(EditorOptions.isCaretRowHighlightingOn());

        displayPanel.add(fCaretRowHighlightingColorPicker, gridbagconstraints);

        // Disabling the picker doesn't clear its value; saveOptions still stores the picker's
        // color when highlighting is off.
        fCaretRowHighlighting.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                fCaretRowHighlightingColorPicker.setEnabled(fCaretRowHighlighting.isSelected());
            }
        });
            
        // Line numbering
        fShowLineNumbers = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLineNumbers"),
                EditorOptions.getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");

        // Row 1 spans both columns. The constraints object is reused, so gridx 0, gridwidth 2 and
        // HORIZONTAL fill carry over to the Data Tips row, where only gridy changes.
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.weightx = 0;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;

        displayPanel.add(fShowLineNumbers, gridbagconstraints);

        // Data Tips
        gridbagconstraints.gridy = 2;

        fDataTips = new MJCheckBox(EditorUtils.lookup("pref.disp.DataTips"),
                EditorOptions.getDataTips());
        fDataTips.setName("DataTips");
        displayPanel.add(fDataTips, gridbagconstraints);

        // Right-hand text limit
        MJPanel rightHandPanel = new MJPanel(new FormLayout(
                MJUtilities.getCheckBoxIndent() + "px, p, 2dlu, l:p, 2dlu, p",
                "p, 2dlu, p, 4dlu, p, 4dlu, p"));
        rightHandPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.disp.RightHand")));
        rightHandPanel.setName("RightHand");
        // Column 1 is a check-box indent, so labels in column 2 line up with the check box text.
        // Columns 4 and 6 hold the inputs and unit labels. Rows 3, 5 and 7 hold limit, width and
        // color, with 2dlu and 4dlu gap rows between.
        CellConstraints rightHandConstraints = new CellConstraints();

        // Bounds of the text limit spinner
        final boolean textLimitOn = EditorOptions.isTextLimitOn();
        // With a step of 5, a limit of 80 goes to 85 on one up click. SpinnerNumberModel throws
        // IllegalArgumentException if the saved limit lies outside 1..160.
        final int MIN_TEXTLIMIT = 1;
        final int MAX_TEXTLIMIT = 160; 

        fRightHandLine = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLine"), textLimitOn);
        // The listener reads fields that are assigned later in this constructor. That works
        // because it only runs on a user click, after construction has finished.
        fRightHandLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enableTextLimitControls = fRightHandLine.isSelected();
                fRightHandLimit.setEnabled(enableTextLimitControls);
                fRightHandLimitUnitsLabel.setEnabled(enableTextLimitControls);
                fRightHandLimitLabel.setEnabled(enableTextLimitControls);
                fRightHandLineWidth.setEnabled(enableTextLimitControls);
                fRightHandLimitWidthLabel.setEnabled(enableTextLimitControls);
                fRightHandLineWidthUnitsLabel.setEnabled(enableTextLimitControls);
                fRightHandLimitColor.setEnabled(enableTextLimitControls);
                fRightHandLimitColorLabel.setEnabled(enableTextLimitControls);
            }
        });
        // xyw(1,1,5) starts the box in the indent column and spans columns 1 through 5, so the
        // controls below appear indented under it.
        rightHandPanel.add(fRightHandLine, rightHandConstraints.xyw(1,1,5));

        fRightHandLimitLabel = new MJLabel(EditorUtils.lookup("pref.disp.LineLabel")); //$NON-NLS-1$
        fRightHandLimitLabel.setEnabled(textLimitOn);
        rightHandPanel.add(fRightHandLimitLabel, rightHandConstraints.xy(2, 3));

        fRightHandLimit = new MJSpinner(new SpinnerNumberModel(
                                            EditorOptions.getTextLimit(),
                                            MIN_TEXTLIMIT, MAX_TEXTLIMIT, 5 ));
        fRightHandLimit.setEnabled(textLimitOn);
        // The accessible name is a literal string, not looked up through EditorUtils like the
        // visible labels.
        fRightHandLimit.setDefaultEditorAccessibleName("Right-hand text limit spinner, specified as number of columns");
        rightHandPanel.add(fRightHandLimit, rightHandConstraints.xy(4, 3));

        fRightHandLimitUnitsLabel = new MJLabel(EditorUtils.lookup("pref.disp.LineUnitsLabel"));
        fRightHandLimitUnitsLabel.setEnabled(textLimitOn);
        rightHandPanel.add(fRightHandLimitUnitsLabel, rightHandConstraints.xy(6, 3));

        fRightHandLimitWidthLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineWidth"));
        fRightHandLimitWidthLabel.setEnabled(textLimitOn);
        rightHandPanel.add(fRightHandLimitWidthLabel, rightHandConstraints.xy(2, 5));

        final int MIN_LINEWIDTH = 1;
        final int MAX_LINEWIDTH = 100;
        // Width steps by 1 within 1..100 pixels. As with the limit, the model rejects a saved
        // width outside that range.
        fRightHandLineWidth = new MJSpinner(new SpinnerNumberModel(
                EditorOptions.getTextLimitLineWidth(), MIN_LINEWIDTH, MAX_LINEWIDTH, 1));
        fRightHandLineWidth.setEnabled(textLimitOn);
        fRightHandLineWidth.setDefaultEditorAccessibleName("Right-hand text limit line width spinner, specified as number of pixels");
        rightHandPanel.add(fRightHandLineWidth, rightHandConstraints.xy(4, 5));

        fRightHandLineWidthUnitsLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineWidthUnits"));
        fRightHandLineWidthUnitsLabel.setEnabled(textLimitOn);
        rightHandPanel.add(fRightHandLineWidthUnitsLabel, rightHandConstraints.xy(6, 5));

        fRightHandLimitColorLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineColor"));
        fRightHandLimitColorLabel.setEnabled(textLimitOn);
        rightHandPanel.add(fRightHandLimitColorLabel, rightHandConstraints.xy(2, 7));

        // Row 7 has no units label, so column 6 stays empty there.
        fRightHandLimitColor = new ColorPicker(ColorPicker.PickerIcon.NONE);
        fRightHandLimitColor.setValue(EditorOptions.getTextLimitLineColor());
        fRightHandLimitColor.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
        fRightHandLimitColor.setEnabled(textLimitOn);
        rightHandPanel.add(fRightHandLimitColor, rightHandConstraints.xy(4, 7));

        // Setup the prefs panel
        setLayout(new MGridLayout(0, 1, __H, __V, 131072));
        add(displayPanel);
        add(rightHandPanel);
    }

    /**
     * Each call builds a fresh panel and replaces the stored one. A later commit then saves only
     * from this newest panel, and earlier panels' edits are ignored.
     */
    public static MJPanel createPrefsPanel() {
        //Are we creating the prefsPanel a *second* time? Throw away the existing one if
        //so.

        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new EditorPrefsDisplayPanel();
        sPrefsPanel.setName("EditorPrefsDisplayPanel");
        return sPrefsPanel;
    }

    /**
     * When commit is false, or no panel has been created yet, nothing is written and edits are
     * discarded.
     */
    public static void commitPrefsChanges(boolean commit) {
        if (commit && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Every control is written whether or not it is enabled, so the limit, width and color are
     * stored even when the limit line is turned off. Spinner values come back as Integer from
     * their number models, and picker values are cast to Color.
     */
    private void saveOptions() {
        EditorOptions.setShowLineNumbers(fShowLineNumbers.isSelected());
        EditorOptions.setDataTips(fDataTips.isSelected());
        EditorOptions.setTextLimitOn(fRightHandLine.isSelected());
        EditorOptions.setTextLimit(((Integer)fRightHandLimit.getValue()));
        EditorOptions.setTextLimitLineWidth(((Integer)fRightHandLineWidth.getValue()));
        EditorOptions.setTextLimitLineColor((Color)fRightHandLimitColor.getValue());
        // The caret-row flag and its color are stored together in one call.
        EditorOptions.setCaretRowHighlightingOptions(fCaretRowHighlighting.isSelected(), 
                (Color)fCaretRowHighlightingColorPicker.getValue());
    }

    /**
     * Returns a two-element array: the help map file resolved from the help service for the
     * "matlab" and "matlab_env" keys, then the topic id for this panel.
     */
    public static String[] getHelpInfo() {
        return new String[]{ MLHelpServices.getMapfileName("matlab", "matlab_env"),
                             "matlab_env_editordisplay_prefs" };
    }
}
