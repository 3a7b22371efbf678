/*
 * Builds the workspace statistics preferences panel, which holds a spinner for an element-count
 * limit and a pair of radio buttons choosing whether NaNs are used; all three controls start from
 * the current WorkspacePrefs values. The constructor is private: createPrefsPanel makes a fresh
 * instance on each call and records it as the current panel. commitPrefsChanges(true) then writes
 * that panel's values back to WorkspacePrefs, so it has an effect only after createPrefsPanel has
 * run.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.workspace.WorkspacePrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;

import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

///CSOFF///
public class WorkspaceBrowserPrefsPanel extends MJPanel {
    
    /**
     * The most recent panel from createPrefsPanel; only its values are written by
     * commitPrefsChanges.
     */
    private static WorkspaceBrowserPrefsPanel sPrefsPanel = null;
    private SpinnerNumberModel fMaxElementsSpinnerModel;
    private MJRadioButton fUseNaNsButton;
    
    /**
     * The spinner accepts 0 to 20,000,000 in steps of 10,000, so the arrows move, for example,
     * from 30,000 to 40,000.
     */
    private static final int STAT_NUMEL_MIN = 0;
    private static final int STAT_NUMEL_MAX = 20000000;
    private static final int STAT_NUMEL_STEP = 10000;

    private WorkspaceBrowserPrefsPanel(){
        super();
        final int mSmallBorderThickness = 5;
        final int mLargeBorderThickness = 6; 
        // Zero rows and one column give a single column that grows by one row per child.
        setLayout(new MGridLayout(0,1, mLargeBorderThickness, mSmallBorderThickness, 
            131072));
        
        final MJPanel statPanel = createStatisticsPanel();
       
        //Create a spinner with which users can set the size of the workspace they
        //want to use when calculating statistics like kurtosis and geometric mean.
        Integer fMaxElementsValue = WorkspacePrefs.getStatCalculationsNumelLimit();
        Integer fMinVal = STAT_NUMEL_MIN;
        Integer fstatNumelStep = STAT_NUMEL_STEP;
        Integer fMaxVal = STAT_NUMEL_MAX;            
        
        // SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so a
        // stored limit outside 0 to 20,000,000 makes construction fail.
        fMaxElementsSpinnerModel = new SpinnerNumberModel(fMaxElementsValue, fMinVal, fMaxVal, fstatNumelStep);
        final MJSpinner fMaxElementsSpinner = createMaxElementsSpinner(fMaxElementsSpinnerModel);
        final MJLabel spinnerLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.upperLimitSpinner"));
        final MJPanel maxElementsPanel = new MJPanel();
        maxElementsPanel.add(fMaxElementsSpinner);
        maxElementsPanel.add(spinnerLabel);
        
        //Create a radio button to enable users to tell MATLAB that NaN's should be used
        //in statistical calculations.
        
        MJLabel nanLabel = createNaNLabel(mSmallBorderThickness, mLargeBorderThickness);

        //Create radio buttons without special superclass:
        final ButtonGroup dataGroup = new ButtonGroup();
        // Both buttons join one ButtonGroup, so selecting one clears the other; their initial
        // states come from the same preference, one negated, so exactly one starts selected.
        fUseNaNsButton = createUseNaNsButton(mSmallBorderThickness, mLargeBorderThickness, 
            dataGroup);
        MJRadioButton ignoreNaNsButton = createIgnoreNaNsButton(mSmallBorderThickness, 
            mLargeBorderThickness, dataGroup);
         
        statPanel.add(maxElementsPanel);
        statPanel.add(nanLabel);
        statPanel.add(fUseNaNsButton);
        statPanel.add(ignoreNaNsButton);      
        
        add(statPanel); 
    }
    
    private static MJSpinner createMaxElementsSpinner(final SpinnerModel spinnerModel) {
        final MJSpinner spinner = new MJSpinner(spinnerModel);
        spinner.setName ("SessionSizeSpinner");
        // Replaces the spinner's default editor so the text field can be styled with system window
        // colors and no border.
        final JSpinner.NumberEditor fNumberEditor = new JSpinner.NumberEditor(spinner);
        
        final JFormattedTextField fTextField = fNumberEditor.getTextField();
        fTextField.setBackground(SystemColor.window);
        fTextField.setForeground(SystemColor.windowText);
        fTextField.setBorder(null);
        
        spinner.setEditor(fNumberEditor);
        // Made read-only after installing the editor, so the value changes only through the arrows
        // and cannot be typed outside the model's range.
        fNumberEditor.getTextField().setEditable(false);
        return (spinner);
    }
    
    private static MJRadioButton createIgnoreNaNsButton(final int mSmallBorderThickness, 
        final int mLargeBorderThickness, final ButtonGroup buttonGroup) {
        //Ignore NaNs button:
        final MJRadioButton ignoreNaNsButton = new MJRadioButton(
            WorkspaceBrowserResources.getResource("prefs.ignoreNaNsRadio"), 
            !WorkspacePrefs.getUseNaNsForStatCalculations());  
        ignoreNaNsButton.setName("DontUseNaNsButton");
                
        final Border padIgnoreBorder = BorderFactory.createEmptyBorder(mSmallBorderThickness, 
            mLargeBorderThickness * 4, mSmallBorderThickness, mLargeBorderThickness);
        ignoreNaNsButton.setBorder(padIgnoreBorder);
        buttonGroup.add(ignoreNaNsButton);
        return ignoreNaNsButton;
    }
    
    private static MJRadioButton createUseNaNsButton(final int mSmallBorderThickness, 
        final int mLargeBorderThickness, final ButtonGroup buttonGroup) {
        //Use NaNs button:
        final MJRadioButton useNaNsButton = new MJRadioButton(
            WorkspaceBrowserResources.getResource("prefs.useNaNsForCalcRadio"), 
            WorkspacePrefs.getUseNaNsForStatCalculations());
        useNaNsButton.setName("UseNaNsButton");
        
        //Add some padding on the left to indent the button:
        final Border padUseBorder = BorderFactory.createEmptyBorder(mSmallBorderThickness, 
            mLargeBorderThickness * 4, mSmallBorderThickness, mLargeBorderThickness);
        useNaNsButton.setBorder(padUseBorder);
        buttonGroup.add(useNaNsButton);
        return useNaNsButton;
    }
    
    private static MJLabel createNaNLabel(final int mSmallBorderThickness, final int 
        mLargeBorderThickness) {
        final MJLabel nanLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.NaNLabel"));
        final Border padBorder = BorderFactory.createEmptyBorder(mSmallBorderThickness,
           mLargeBorderThickness, mSmallBorderThickness, mLargeBorderThickness);
        
        nanLabel.setBorder(padBorder);
        return nanLabel;
    }
    
    private static MJPanel createStatisticsPanel() {
        final MJPanel statPanel = new MJPanel(new MGridLayout(0,1, 3, 0, 196608, 
            new Float(0), null));
        statPanel.setBorder(BorderFactory.createTitledBorder(WorkspaceBrowserResources.getResource("prefs.StatLabel")));
        statPanel.setName("WorkspaceStatisticalCalculations");
        return statPanel;
    }
    
    /**
     * Saves the options of the current panel if the changes are to be kept.
     * @param permanent Whether the changes are to be saved.
     */
    public static void commitPrefsChanges(final boolean permanent) {
        // Passing false, or calling before any panel exists, writes nothing, and the panel's
        // choices are not stored.
        if (permanent && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }        
    }
    
    private void saveOptions() {
        // Only the use-NaNs button is read, because the shared ButtonGroup makes the ignore
        // button's state its opposite.
        WorkspacePrefs.setUseNaNsForStatCalculations(fUseNaNsButton.isSelected());
        WorkspacePrefs.setStatCalculationsNumelLimit(fMaxElementsSpinnerModel.getNumber().intValue());
    }

    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Each call builds a new panel that rereads the current preferences and replaces the
        // recorded panel, so a later commit uses only the newest panel.
        sPrefsPanel = new WorkspaceBrowserPrefsPanel();
        sPrefsPanel.setName(WorkspaceBrowserResources.getResource("prefs.panelTitle"));
        return sPrefsPanel;
    }
    
    public static String[] getHelpInfo() {
        // Returns a two-element array: the help map file name first, then the topic identifier for
        // these preferences.
        final String helpTopic = MLHelpServices.getMapfileName("matlab", "matlab_env"); 
        return new String[] {
            helpTopic, "matlab_env_workspace_prefs" //NOI18N
        };
    }
}
///CSON///
