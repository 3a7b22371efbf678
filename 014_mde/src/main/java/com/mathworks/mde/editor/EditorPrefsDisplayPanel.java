/*
 * Builds the editor's display preferences page from current EditorOptions values and writes the
 * edited values back when the preferences dialog is accepted. createPrefsPanel constructs a panel
 * and keeps it in a static field, and commitPrefsChanges later calls saveOptions on that kept
 * panel, so only the most recently created panel is ever saved. The constructor lays out a
 * right-hand text limit group, a display group and, outside standalone mode, a codepad group. It
 * wires checkboxes to enable or disable the controls that depend on them. The same standalone
 * check decides both whether the codepad controls are created and whether they are saved.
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

/**
 * <B>EditorPrefsDisplayPanel</B> is a singleton that serves 
 * as a factory class for creating and managing the presentation
 * and changes made to the display preferences.
 */
public class EditorPrefsDisplayPanel extends MJPanel
{
    /**
     * Holds the panel returned by the latest createPrefsPanel call; commitPrefsChanges does
     * nothing while it is null.
     */
    private static EditorPrefsDisplayPanel sPrefsPanel = null;
    private MJCheckBox  fDataTips;
    private MJCheckBox  fShowLineNumbers;
    private MJCheckBox  fCaretRowHighlighting;
    private ColorPicker fCaretRowHighlightingColorPicker;
    private MJCheckBox  fShowHighlighting;
    private ColorPicker fHighlightingColorPicker;
    private MJCheckBox  fShowCellDividers;
    private MJCheckBox  fRightHandLine;
    /**
     * Integer spinner bounded 1 to 160, enabled only while fRightHandLine is selected.
     */
    private MJSpinner fRightHandLimit;
    private MJLabel fRightHandLimitLabel;

    
    /**
     * Constructor
     */
    public EditorPrefsDisplayPanel()
    {
        super();
        GridBagConstraints gbc;
        // Pixel gaps reused for the insets in every group and for the gaps of the outer layout.
        final int topSep = 0, horizSep = 6, vertSep = 5;
        MJPanel displayPanel = new MJPanel(new GridBagLayout());
        displayPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                                                                EditorUtils.lookup("pref.disp.Display")));
        displayPanel.setName("Display");
        
        // One GridBagConstraints object is reused for every cell in both displayPanel and
        // rightHandPanel. GridBagLayout copies the constraints on add, so later edits to gbc don't
        // move components already placed, but any field left unchanged carries over to the next
        // cell.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(topSep, 0, vertSep, horizSep);
        fCaretRowHighlighting = new MJCheckBox(EditorUtils.lookup("pref.disp.CaretRowHighlighting"));
        fCaretRowHighlighting.setName("ShowCaretRowHighlightingCheckbox");
        fCaretRowHighlighting.setSelected(EditorOptions.isCaretRowHighlightingOn ());
        displayPanel.add(fCaretRowHighlighting, gbc);
        
        gbc.gridx = 1;
        // Giving the picker column all the extra width keeps the checkbox column at its preferred
        // size, and with fill NONE and a WEST anchor the picker stays next to the checkbox.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        fCaretRowHighlightingColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS, 
                                                           ColorPicker.NO_ICON, "Color");
        fCaretRowHighlightingColorPicker.setValue(EditorOptions.getHighlightCaretRowColor());
        fCaretRowHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
        // The initial enabled state mirrors the saved option, and the listener below keeps it tied
        // to the checkbox afterwards.
        fCaretRowHighlightingColorPicker.setEnabled(EditorOptions.isCaretRowHighlightingOn());        
        displayPanel.add(fCaretRowHighlightingColorPicker, gbc);

        fCaretRowHighlighting.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                fCaretRowHighlightingColorPicker.setEnabled(fCaretRowHighlighting.isSelected());
            }
        });
        
        fShowLineNumbers = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLineNumbers"), 
                                          EditorOptions.getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        // Spans both columns so the row isn't squeezed into the narrow checkbox column.
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        displayPanel.add(fShowLineNumbers, gbc);
        
        gbc.gridy = 2;
        fDataTips = new MJCheckBox(EditorUtils.lookup("pref.disp.DataTips"), 
                                   EditorOptions.getDataTips());
        fDataTips.setName("DataTips");
        // In standalone mode the checkbox is created but never shown, so saveOptions writes back
        // the value it was built with.
        if (!EditorUtils.isStandalone()) {    
            displayPanel.add(fDataTips, gbc);
        }
        
        MJPanel rightHandPanel = new MJPanel(new GridBagLayout());
        rightHandPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                 EditorUtils.lookup("pref.disp.RightHand")));        
        rightHandPanel.setName("RightHand");
        
        // gbc still has gridx 0, a WEST anchor and the insets from the display group, so the
        // right-hand row starts in the first column with the same spacing.
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        boolean isSelected = EditorOptions.isTextLimitOn();
        fRightHandLine = new MJCheckBox(EditorUtils.lookup("pref.disp.ShowLine"), isSelected);
        // The listener reads fRightHandLimit and fRightHandLimitLabel, which are assigned below;
        // this works because it only runs on user clicks after the constructor has finished.
        fRightHandLine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean selected = fRightHandLine.isSelected();
                    fRightHandLimit.setEnabled(selected);
                    fRightHandLimitLabel.setEnabled(selected);
                }
        });
        rightHandPanel.add(fRightHandLine, gbc);
        
        fRightHandLimit = new MJSpinner(
                new SpinnerNumberModel(EditorOptions.getTextLimit(), 1, 160, 5));
        fRightHandLimit.setEnabled(isSelected);
        
        // Accessible name
        fRightHandLimit.setDefaultEditorAccessibleName("Right-hand text limit spinner");

        gbc.gridx = 1;
        rightHandPanel.add(fRightHandLimit, gbc);

        fRightHandLimitLabel = 
            new MJLabel(EditorUtils.lookup("pref.disp.LineLabel"));
        fRightHandLimitLabel.setEnabled(isSelected);
        gbc.gridx = 2;
        gbc.weightx = 1.0;
        // A left gap is added only for the label, so it sits apart from the spinner instead of
        // touching it.
        gbc.insets = new Insets(topSep, horizSep, vertSep, horizSep);
        rightHandPanel.add(fRightHandLimitLabel, gbc);

        // Groups are added in this order: right-hand limit, display, then codepad when not
        // standalone.
        setLayout(new MGridLayout(0, 1, horizSep, vertSep, 131072));
        
        add(rightHandPanel);
        add(displayPanel);

        if (!EditorUtils.isStandalone()) {            
            MJPanel codepadPanel = new MJPanel(new GridBagLayout());
            codepadPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                   EditorUtils.lookup("pref.disp.CodepadDisplay")));
            
            codepadPanel.setName("CodepadDisplayPanel");
            // The codepad group uses its own constraints object, starting from the same defaults
            // the display group used.
            GridBagConstraints gbcCodepad = new GridBagConstraints();
            gbcCodepad.gridx = 0;
            gbcCodepad.gridy = 0;
            gbcCodepad.gridheight = 1;
            gbcCodepad.gridwidth = 1;
            gbcCodepad.weightx = 0.0;
            gbcCodepad.weighty = 0.0;
            gbcCodepad.anchor = GridBagConstraints.WEST;
            gbcCodepad.fill = GridBagConstraints.HORIZONTAL;
            gbcCodepad.insets = new Insets(topSep, 0, vertSep, horizSep);
            fShowHighlighting = new MJCheckBox(EditorUtils.lookup("pref.disp.CodepadShowHighlighting"));
            fShowHighlighting.setName("ShowHighlightingCheckbox");
            fShowHighlighting.setSelected(EditorOptions.isCodepadHighlightingOn ());
            codepadPanel.add(fShowHighlighting, gbcCodepad);
            
            gbcCodepad.gridx = 1;
            gbcCodepad.weightx = 1.0;
            gbcCodepad.fill = GridBagConstraints.NONE;
            fHighlightingColorPicker = new ColorPicker(ColorPicker.NO_OPTIONS, 
                                                       ColorPicker.NO_ICON, "Color");
            fHighlightingColorPicker.setValue(EditorOptions.getCodepadHighlightingColor());
            fHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorUtils.lookup("prefs.language.acc.ColorPicker"));
            // Follows the same enable pattern as the caret row picker: the initial state comes
            // from the option, then the checkbox listener drives it.
            fHighlightingColorPicker.setEnabled(EditorOptions.isCodepadHighlightingOn());
            codepadPanel.add(fHighlightingColorPicker, gbcCodepad);
            
            // Listener for the checkbox.
            fShowHighlighting.addActionListener(new java.awt.event.ActionListener(){
                public void actionPerformed(ActionEvent evt) {
                    fHighlightingColorPicker.setEnabled(fShowHighlighting.isSelected());
                }
            });
            
            gbcCodepad.fill = GridBagConstraints.HORIZONTAL;
            gbcCodepad.weightx = 0.0;
            gbcCodepad.gridx = 0;
            gbcCodepad.gridy = 1;
            // Spans both columns, like the line number row in the display group.
            gbcCodepad.gridwidth = 2;
            fShowCellDividers = new MJCheckBox(EditorUtils.lookup("pref.disp.CodepadShowCellDividers"));
            fShowCellDividers.setName("ShowCellDividersCheckbox");
            fShowCellDividers.setSelected(EditorOptions.isCodeDividersOn ());
            codepadPanel.add(fShowCellDividers, gbcCodepad);
            
            add(codepadPanel);
         }
    }
    
    
    /**
     * Creates the non-scrolling preferences panel and returns it.
     */
    public static MJPanel createPrefsPanel()
    {
        // Free up old panel if still around
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }

        // Create and keep copy of preferences panel
        sPrefsPanel = new EditorPrefsDisplayPanel();
        // Each call builds a fresh panel from current EditorOptions, dropping unsaved edits in any
        // earlier panel, which commitPrefsChanges can no longer reach.
        sPrefsPanel.setName("EditorPrefsDisplayPanel");
        return(sPrefsPanel);
    }


    /**
     * Updates the settings in EditorOptions from the current panel.
     * @param isDialogAccepted whether the options should be committed
     */
    public static void commitPrefsChanges(boolean isDialogAccepted)
    {
        // Passing false, or calling before any panel was created, leaves EditorOptions unchanged.
        if (isDialogAccepted && sPrefsPanel != null)
        {
            sPrefsPanel.saveOptions();
        }
    }
    
    
    private void saveOptions()
    {
        EditorOptions.setShowLineNumbers(fShowLineNumbers.isSelected());
        EditorOptions.setDataTips(fDataTips.isSelected ());
        EditorOptions.setTextLimitOn(fRightHandLine.isSelected ());
        // The cast holds because the spinner model was built from int values, and the value always
        // lies within 1 to 160.
        EditorOptions.setTextLimit((Integer)fRightHandLimit.getValue());
        
        // The codepad fields exist only when the constructor took the same non-standalone branch;
        // in standalone mode they stay null and are not read here.
        if (!EditorUtils.isStandalone()) {            
            EditorOptions.setCodepadDisplayOptions(fShowHighlighting.isSelected(), 
                   (Color) fHighlightingColorPicker.getValue(),
                    fShowCellDividers.isSelected());
        }
        // Caret row options are saved in every mode, since those controls are always created.
        EditorOptions.setCaretRowHighlightingOptions(fCaretRowHighlighting.isSelected (), 
                (Color) fCaretRowHighlightingColorPicker.getValue());
    }
    
    public static String[] getHelpInfo()
    {
        // Returns the help map file name followed by this page's topic ID.
        String[] help = new String[2];
        help[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
        help[1] = sRefPageTopic;
        return help;
    }
    
    // Help topic IDs.
    private static final String sRefPageTopic = "matlab_env_editordisplay_prefs";
}
