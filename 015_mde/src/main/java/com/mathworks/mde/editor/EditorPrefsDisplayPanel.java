/*
 * Builds the Swing preferences page for editor display settings as three titled sub-panels:
 * general display (caret row highlighting with a color, line numbers, data tips), the right-hand
 * text limit line, and codepad cell options. The constructor seeds every control from
 * EditorOptions or CodepadOptions, and checkbox listeners enable or disable the controls that
 * depend on them. createPrefsPanel builds a panel and keeps it in a static field.
 * commitPrefsChanges then writes that panel's control values back through saveOptions, but only
 * when changes were applied. getHelpInfo supplies the help map file and topic for this page.
 */
package com.mathworks.mde.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mde.editor.codepad.CodepadOptions;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

/**
 * Panel for the MATLAB Editor preferences dealing with Editor display options.
 * Part of the MATLAB Editor Preferences.
 *
 */
public class EditorPrefsDisplayPanel extends MJPanel {

    /**
     * Holds the panel from the latest createPrefsPanel call; commitPrefsChanges reads controls
     * from this instance only, so while it is null a commit saves nothing.
     */
    private static EditorPrefsDisplayPanel sPrefsPanel = null;

    private MJCheckBox   fDataTips;
    private MJCheckBox   fShowLineNumbers;
    private MJCheckBox   fCaretRowHighlighting;
    /**
     * Its enabled state follows fCaretRowHighlighting, both at construction and through that
     * checkbox's listener.
     */
    private ColorPicker  fCaretRowHighlightingColorPicker;

    // Code pad related display options.
    private MJCheckBox   fShowHighlighting;
    /**
     * Its enabled state follows fShowHighlighting in the same way.
     */
    private ColorPicker  fHighlightingColorPicker;
    private MJCheckBox   fShowCellDividers;

    // Widgets controlling the properties of the RHS text limit line
    private MJCheckBox       fRightHandLine;
    /**
     * Column position of the limit line, bounded 1 to 160 by its spinner model.
     */
    private MJSpinner        fRightHandLimit;
    private MJLabel          fRightHandLimitUnitsLabel;
    private MJSpinner        fRightHandLineWidth;
    private MJLabel          fRightHandLimitWidthLabel;
    private ColorPicker      fRightHandLimitColor;
    private MJLabel          fRightHandLimitColorLabel;
    /**
     * Every control and label from fRightHandLimit to fRightHandLineWidthUnitsLabel follows
     * fRightHandLine's selected state for enablement.
     */
    private MJLabel          fRightHandLimitLabel;
    private MJLabel          fRightHandLineWidthUnitsLabel;

    /**
     * One GridBagConstraints object is reused and mutated between adds; GridBagLayout copies the
     * constraints on each add, so later field changes affect only components added afterwards.
     */
    public EditorPrefsDisplayPanel() {

        // Constants used for padding
        final int vGap = 5;
        final int hGap = 6;
        
        // Display Panel holds
        // Colour toggle checkbox: Caret Row Highlighting
        // Colour chooser:         Caret Row Highlighting
        // Checkbox: Show Line Numbers
        // Checkbox: Data Tips
        
        MJPanel displayPanel = new MJPanel(new GridBagLayout());
        String displayTitle = EditorUtils.lookup("pref.disp.Display");
        displayPanel.setBorder(BorderFactory.createTitledBorder(displayTitle));
        displayPanel.setName("Display");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;  
        // Bottom inset vGap and right inset hGap space the rows and separate a checkbox from the
        // color picker beside it.
        gridBagConstraints.insets = new Insets(0, 0, vGap, hGap);
        
        fCaretRowHighlighting = new MJCheckBox(EditorUtils.lookup("pref.disp.CaretRowHighlighting"));
        fCaretRowHighlighting.setName("ShowCaretRowHighlightingCheckbox");
        fCaretRowHighlighting.setSelected(EditorOptions.isCaretRowHighlightingOn());
        displayPanel.add(fCaretRowHighlighting, gridBagConstraints);
        
        // Column 1 gets weightx 1.0, so it absorbs all extra width and column 0 stays at the
        // checkbox's preferred width. With fill NONE, the picker keeps its own size and is
        // anchored west.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 1.0; 
        gridBagConstraints.fill = GridBagConstraints.NONE;  
        
        fCaretRowHighlightingColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS, 
                                                           ColorPicker.NO_ICON, 
                                                           "Color");                                                               
        fCaretRowHighlightingColorPicker.setValue(EditorOptions.getHighlightCaretRowColor());                                                              
        fCaretRowHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
        // The enabled state comes from the stored option, not from the checkbox, but both read
        // isCaretRowHighlightingOn, so they start in agreement.
        fCaretRowHighlightingColorPicker.setEnabled(EditorOptions.isCaretRowHighlightingOn());
        
        displayPanel.add(fCaretRowHighlightingColorPicker, gridBagConstraints);
        
        
        // Only enablement is toggled; saveOptions still reads the picker's color when highlighting
        // is off, so the chosen color is kept.
        fCaretRowHighlighting.addActionListener(new ActionListener() {                 
            public void actionPerformed(ActionEvent arg0) {
                fCaretRowHighlightingColorPicker.setEnabled(fCaretRowHighlighting.isSelected());
            }           
        });
            
        fShowLineNumbers = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLineNumbers"),
                                          EditorOptions.getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");
        // Row 1 restarts at column 0 with gridwidth 2 and weightx 0, so the checkbox spans both
        // columns of the grid.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridx = 0; 
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL; 
        displayPanel.add(fShowLineNumbers, gridBagConstraints);

        // Data tips inherits gridx 0 and gridwidth 2 from the line-numbers row and only moves down
        // one row.
        gridBagConstraints.gridy = 2;
        fDataTips = new MJCheckBox(EditorUtils.lookup("pref.disp.DataTips"), EditorOptions.getDataTips());
        fDataTips.setName("DataTips");
        displayPanel.add(fDataTips, gridBagConstraints);

        /*
         * Controls for the RHS limit line.
         */

        // Form layout grid holding the right-hand text limit controls.
        
        MJPanel rhtPanel = new MJPanel(new FormLayout(MJUtilities.getCheckBoxIndent() + "px p 2dlu l:p 2dlu p", "p 2dlu p 4dlu p 4dlu p"));
        // The FormLayout above makes column 1 a fixed indent equal to the checkbox indent. Columns
        // 2, 4 and 6 hold label, spinner or picker, and units, with 2dlu gaps between them. Rows
        // 1, 3, 5 and 7 hold controls, separated by 2dlu and 4dlu gaps.
        rhtPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.disp.RightHand")));
        rhtPanel.setName("RightHand");
        CellConstraints cc = new CellConstraints();

        // Add the RHL checkbox and the spinner controlling the limit
        boolean rhtEnabled = EditorOptions.isTextLimitOn();
        // rhtEnabled also fixes the initial enabled state of all eight dependent labels and
        // controls below.
        fRightHandLine = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLine"), rhtEnabled);
        // The listener touches fields that are only assigned further down this constructor, so it
        // relies on all of them existing before the checkbox is first toggled.
        fRightHandLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean state = fRightHandLine.isSelected();
                fRightHandLimit.setEnabled(state);
                fRightHandLimitUnitsLabel.setEnabled(state);
                fRightHandLimitLabel.setEnabled(state);
                fRightHandLineWidth.setEnabled(state);
                fRightHandLimitWidthLabel.setEnabled(state);
                fRightHandLineWidthUnitsLabel.setEnabled(state);
                fRightHandLimitColor.setEnabled(state);
                fRightHandLimitColorLabel.setEnabled(state);
            }
        });
        // xyw(1, 1, 2) spans the indent column and column 2, so the checkbox starts at the left
        // edge while the labels below sit in column 2, in line with the checkbox text.
        rhtPanel.add(fRightHandLine, cc.xyw(1, 1, 2));
        
        fRightHandLimitLabel = new MJLabel(EditorUtils.lookup("pref.disp.LineLabel"));
        fRightHandLimitLabel.setEnabled(rhtEnabled);
        rhtPanel.add(fRightHandLimitLabel, cc.xy(2, 3));
        // Spinner controlling the position of the RHL
        fRightHandLimit = new MJSpinner(new SpinnerNumberModel(EditorOptions.getTextLimit(),1, 160, 5));
        // The model above allows 1 to 160 in steps of 5. SpinnerNumberModel rejects a stored limit
        // outside that range with IllegalArgumentException. Stepping past a bound yields no value,
        // so at 158 the up arrow does nothing because 163 exceeds 160.
        fRightHandLimit.setEnabled(rhtEnabled);
        fRightHandLimit.setDefaultEditorAccessibleName("Right-hand text limit spinner");
        rhtPanel.add(fRightHandLimit, cc.xy(4, 3));
        // Columns units label
        fRightHandLimitUnitsLabel = new MJLabel(EditorUtils.lookup("pref.disp.LineUnitsLabel"));
        fRightHandLimitUnitsLabel.setEnabled(rhtEnabled);
        rhtPanel.add(fRightHandLimitUnitsLabel, cc.xy(6, 3));
        
        // Add line width settings
        fRightHandLimitWidthLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineWidth"));
        fRightHandLimitWidthLabel.setEnabled(rhtEnabled);
        rhtPanel.add(fRightHandLimitWidthLabel, cc.xy(2, 5));
        
        // Line width ranges from 1 to 100 in steps of 1; a stored width outside this range makes
        // the model constructor throw.
        fRightHandLineWidth = new MJSpinner(new SpinnerNumberModel(EditorOptions.getTextLimitLineWidth(), 1, 100, 1));
        fRightHandLineWidth.setEnabled(rhtEnabled);
        fRightHandLineWidth.setDefaultEditorAccessibleName("Right-hand text limit line width spinner");
        rhtPanel.add(fRightHandLineWidth, cc.xy(4, 5));
        
        fRightHandLineWidthUnitsLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineWidthUnits"));
        fRightHandLineWidthUnitsLabel.setEnabled(rhtEnabled);
        rhtPanel.add(fRightHandLineWidthUnitsLabel, cc.xy(6, 5));
        
        
        fRightHandLimitColorLabel = new MJLabel(EditorUtils.lookup("pref.disp.LimitLineColor"));
        fRightHandLimitColorLabel.setEnabled(rhtEnabled);
        rhtPanel.add(fRightHandLimitColorLabel, cc.xy(2, 7));
        
        // Colour chooser for the RHL
        fRightHandLimitColor = new ColorPicker(ColorPicker.NO_OPTIONS, 
                                               ColorPicker.NO_ICON, 
                                               "Color");                                                               
        // Seeded from the stored line color; the picker's value is what saveOptions writes back.
        fRightHandLimitColor.setValue(EditorOptions.getTextLimitLineColor());                                                              
        fRightHandLimitColor.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
        fRightHandLimitColor.setEnabled(rhtEnabled);
        rhtPanel.add(fRightHandLimitColor, cc.xy(4, 7));

       
        // Layout the outer pane with these two sub-panes
        setLayout(new MGridLayout(0, 1, hGap, vGap, 131072));
        // Sub-panels are added in display order: general display, right-hand limit, and then the
        // codepad panel at the end of the constructor.
        add(displayPanel);
        add(rhtPanel);

        // Secondary panel, relevant only to the CodePad, holds the
        // cell highlighting and divider options.
        MJPanel codepadPanel = new MJPanel(new GridBagLayout());
        codepadPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.disp.CodepadDisplay")));
        codepadPanel.setName("CodepadDisplayPanel");
        // A fresh constraints object keeps the codepad grid from inheriting gridy 2 and gridwidth
        // 2 left over from the display panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;  
        gridBagConstraints.insets = new Insets(0, 0, vGap, hGap);
        
        fShowHighlighting = new MJCheckBox(EditorUtils.lookup("pref.disp.CodepadShowHighlighting"));
        fShowHighlighting.setName("ShowHighlightingCheckbox");
        fShowHighlighting.setSelected(CodepadOptions.isCodepadHighlightingOn());
        codepadPanel.add(fShowHighlighting, gridBagConstraints); 
        
        gridBagConstraints.gridx = 1;
        gridBagConstraints.weightx = 1.0; 
        gridBagConstraints.fill = GridBagConstraints.NONE;  
        
        fHighlightingColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS, 
                                                   ColorPicker.NO_ICON, 
                                                   "Color");                                                               
        fHighlightingColorPicker.setValue(CodepadOptions.getCodepadHighlightingColor());                                                              
        fHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
        // Enablement mirrors the stored codepad highlighting flag, matching the checkbox's initial
        // selection.
        fHighlightingColorPicker.setEnabled(CodepadOptions.isCodepadHighlightingOn());
        
        codepadPanel.add(fHighlightingColorPicker, gridBagConstraints);
            
        
        fShowHighlighting.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent arg0) {
                fHighlightingColorPicker.setEnabled(fShowHighlighting.isSelected());
            }
           
        });
        
        // Restores horizontal fill after the picker's NONE, and resets weightx, column and span so
        // the dividers checkbox spans both columns on row 1.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        fShowCellDividers = new MJCheckBox(EditorUtils.lookup("pref.disp.CodepadShowCellDividers"));
        fShowCellDividers.setName("ShowCellDividersCheckbox");
        fShowCellDividers.setSelected(CodepadOptions.isCodeDividersOn());
        codepadPanel.add(fShowCellDividers, gridBagConstraints); 
     
        add(codepadPanel);
    }

        
    /**
     * Create the panel.
     */
    public static MJPanel createPrefsPanel() {
        // Each call builds a new panel that rereads the current stored options, and it replaces
        // any earlier panel; later commits act only on this newest one.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsDisplayPanel();
        sPrefsPanel.setName("EditorPrefsDisplayPanel");
        return sPrefsPanel;
    }


    /**
     * When changesApplied is false, or no panel has been created, the edits are dropped. The panel
     * stays referenced after a commit, so a repeated commit writes the same control values again.
     */
    public static void commitPrefsChanges(boolean changesApplied) {
        // Commit the changes if they were applied
        if (changesApplied && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Every control's current value is written, including controls disabled by their checkbox. For
     * example, the limit spinner's column is saved even when the limit line is turned off.
     */
    private void saveOptions() {
        // Stash our changes back into the preferences
        EditorOptions.setShowLineNumbers(fShowLineNumbers.isSelected());
        EditorOptions.setDataTips(fDataTips.isSelected());
        // Settings for the RHL
        EditorOptions.setTextLimitOn(fRightHandLine.isSelected());
        // A SpinnerNumberModel built from int arguments holds Integer values, and stepping keeps
        // that class, so the Integer casts match what the spinners produce.
        EditorOptions.setTextLimit((Integer) fRightHandLimit.getValue());
        EditorOptions.setTextLimitLineWidth((Integer) fRightHandLineWidth.getValue());
        EditorOptions.setTextLimitLineColor((Color) fRightHandLimitColor.getValue());
        // Settings for the CodePad
        CodepadOptions.setCodepadDisplayOptions(fShowHighlighting.isSelected(),
                                                (Color) fHighlightingColorPicker.getValue(),
                                                fShowCellDividers.isSelected());   
        
        // Caret row highlighting is saved as a flag-and-color pair in one call, mirroring how the
        // codepad flag, color and dividers are saved together just above.
        EditorOptions.setCaretRowHighlightingOptions(fCaretRowHighlighting.isSelected(), 
                                                     (Color) fCaretRowHighlightingColorPicker.getValue());
    }

    /**
     * Returns a two-element array: element 0 is the help map file name looked up for "matlab" and
     * "matlab_env", and element 1 is the topic id for this preferences page.
     */
    public static String[] getHelpInfo() {
        String[] help = new String[2];
        help[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
        help[1] = "matlab_env_editordisplay_prefs";
        return help;
    }
}
