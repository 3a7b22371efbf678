/*
 * Builds the Live Editor preferences panel for code completion and automatic coding, and saves its
 * choices back. The constructor reads each current preference into a check box and lays the boxes
 * out in two titled sub-panels. createPrefsPanel keeps the newly built panel in a static field.
 * commitPrefsChanges later writes that panel's check box states through LiveEditorPreferences, but
 * only when the dialog closed with OK, so nothing is saved unless createPrefsPanel ran first. The
 * master toggle enables or disables the eleven automatic-coding boxes, which are paired by index
 * with Preference constant names.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class LiveEditorPrefsAutoCodingPanel extends MJPanel {
    
    /**
     * Holds the most recently created panel, which is the only one commitPrefsChanges saves from;
     * it stays null until createPrefsPanel first runs.
     */
    private static LiveEditorPrefsAutoCodingPanel sPrefsPanel = null;
    
    private MJCheckBox fMasterToggle;
    /**
     * Parallel to fPrefList: the box at index i is loaded from, and saved to, the Preference
     * constant named fPrefList[i].
     */
    private MJCheckBox[] fFeatures;
    private String[] fPrefList;
   
    private MJCheckBox fShowAutomatically;
    private MJCheckBox fShowOnTab;
    private MJCheckBox fAcceptOnRightArrow;
 
    /* Panel Collections */
    private final ArrayList<MJPanel> panels = new ArrayList<>();

    /**
     * getString throws MissingResourceException for an absent key; inside the constructor that
     * exception is caught by the general catch, which stops building the panel.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
        "com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
       
    private static final String PREFERENCE_PANEL_NAME =  "LiveEditorPrefsAutoCodingPanel";
    
    private LiveEditorPrefsAutoCodingPanel() {
        super();
        try {
            MJPanel autoCompletionPreferencesPanel = new MJPanel(new GridBagLayout());
            autoCompletionPreferencesPanel.setBorder(
                BorderFactory.createTitledBorder(
                    BUNDLE.getString("pref.automaticcoding.AutCompletions")));
            
            // This one constraints object is reused for every add, with gridy changed between
            // calls. That works because GridBagLayout keeps its own copy of the constraints at
            // each add.
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 1; 
            gc.gridy = 0;
            gc.gridheight = 1; 
            gc.gridwidth = 1; 
            gc.weightx = 1;
            gc.weighty = 1;
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.HORIZONTAL;

            // Sets the outer panel's layout; the later setLayout call replaces it, and Swing lays
            // components out only with the container's current layout manager.
            setLayout(new MGridLayout(8, 5, 0, 0));
            
            // show automatically auto completion
            fShowAutomatically = new MJCheckBox(
                BUNDLE.getString("pref.automaticcoding.ShowAutomatically").trim());
            // This box's initial state is read from EditorOptions, while the other boxes are read
            // from LiveEditorPreferences.
            fShowAutomatically.setSelected(EditorOptions.getLiveEditorAutoCompletions());
            fShowAutomatically.setName("ShowAutomatically");
            gc.gridy = 1;
            autoCompletionPreferencesPanel.add(fShowAutomatically, gc);

            // show on tab auto completion
            fShowOnTab = new MJCheckBox(BUNDLE.getString("pref.automaticcoding.ShowOnTab").trim());
            // getValue must return a Boolean. A different type throws ClassCastException, and a
            // null throws NullPointerException when it is unboxed for setSelected; the
            // constructor's catch handles both.
            fShowOnTab.setSelected((Boolean)
                LiveEditorPreferences.getValue(Preference.SHOW_ON_TAB));
            fShowOnTab.setName("ShowOnTab");
            gc.gridy = 2;
            autoCompletionPreferencesPanel.add(fShowOnTab, gc);

            // accept on right arrow auto completion
            fAcceptOnRightArrow = new MJCheckBox(BUNDLE.getString(
                "pref.automaticcoding.AcceptOnRightArrow"));
            fAcceptOnRightArrow.setSelected((Boolean)
                LiveEditorPreferences.getValue(Preference.ACCEPT_ON_RIGHT_ARROW));
            fAcceptOnRightArrow.setName("AcceptOnRightArrow");
            gc.gridy = 3;
            autoCompletionPreferencesPanel.add(fAcceptOnRightArrow, gc);

            add(autoCompletionPreferencesPanel);
            
            // Auto-Coding Options
            GridBagConstraints gc2 = new GridBagConstraints();
            gc2.gridx = 1;
            gc2.gridheight = 1;
            gc2.gridwidth = 1;
            gc2.insets = new Insets(0, 0, 0, 0);
            gc2.weightx = 1;
            gc2.weighty = 1;
            gc2.anchor = GridBagConstraints.WEST;
            gc2.fill = GridBagConstraints.HORIZONTAL;
        
            // Replaces the layout set earlier, so this layout decides where the completion and
            // automatic-coding sub-panels go.
            setLayout(new MGridLayout(3, 1, 0, 10, 131072));
            
            MJPanel autoCodingPreferencesPanel = new MJPanel(new GridBagLayout());
            autoCodingPreferencesPanel.setBorder(
                    BorderFactory.createTitledBorder(
                            BUNDLE.getString("pref.automaticcoding.Options.SectionTitle")));

            // Add the master toggle for auto-coding
            fMasterToggle = new MJCheckBox(
                    BUNDLE.getString("pref.automaticcoding.MasterToggle"));
            fMasterToggle.setSelected(( Boolean)
                    LiveEditorPreferences.getValue(Preference.AUTOMATIC_CODING));
            fMasterToggle.setName("MasterToggle");
            // Rows 0 to 3 of this sub-panel hold nothing, and GridBagLayout gives empty rows no
            // height, so the master toggle appears at the top.
            gc2.gridy = 4; 
            autoCodingPreferencesPanel.add(fMasterToggle, gc2);
            
            // The size 11 must match the indices 0 to 10 filled below. A new feature needs both
            // arrays enlarged and a new index, or savePreferences will reach a null entry.
            fFeatures = new MJCheckBox[11];
            fPrefList = new String[11];
            
            // Pairs
            {
                MJLabel pairLabel = new MJLabel(BUNDLE.getString("pref.automaticcoding.Pairs.Label"));
                gc2.gridy = 5;
                autoCodingPreferencesPanel.add(pairLabel, gc2);
                
                fFeatures[0] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Pairs.RoundParentheses"));
                // The string must spell a Preference constant name exactly, such as
                // AUTOMATIC_CODING_ROUND_PARENTHESES, because Preference.valueOf throws
                // IllegalArgumentException for any other string.
                fPrefList[0] = "AUTOMATIC_CODING_ROUND_PARENTHESES";
                fFeatures[0].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[0])));
                fFeatures[0].setName("RoundParentheses");
                gc2.gridy = 6; 
                autoCodingPreferencesPanel.add(fFeatures[0], gc2);
                
                fFeatures[1] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Pairs.CurlyParentheses"));
                fPrefList[1] = "AUTOMATIC_CODING_CURLY_PARENTHESES";
                fFeatures[1].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[1])));
                fFeatures[1].setName("CurlyParentheses");
                gc2.gridy = 7; 
                autoCodingPreferencesPanel.add(fFeatures[1], gc2);
                
                fFeatures[2] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Pairs.SquareParentheses"));
                fPrefList[2] = "AUTOMATIC_CODING_SQUARE_PARENTHESES";
                fFeatures[2].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[2])));
                fFeatures[2].setName("SquareParentheses");
                gc2.gridy = 8; 
                autoCodingPreferencesPanel.add(fFeatures[2], gc2);
                
                fFeatures[3] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Pairs.SingleQuotes"));
                fPrefList[3] = "AUTOMATIC_CODING_SINGLE_QUOTES";
                fFeatures[3].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[3])));
                fFeatures[3].setName("SingleQuotes");
                // Starts the second column. For example, single quotes land at column 2, row 6,
                // next to round parentheses, and double quotes at column 2, row 7, next to curly
                // parentheses, because gridx stays 2 until it is reset.
                gc2.gridx = 2;
                gc2.gridy = 6;
                autoCodingPreferencesPanel.add(fFeatures[3], gc2);
                
                fFeatures[4] = new MJCheckBox(
                    BUNDLE.getString("pref.automaticcoding.Pairs.DoubleQuotes"));
                fPrefList[4] = "AUTOMATIC_CODING_DOUBLE_QUOTES";
                fFeatures[4].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[4])));
                fFeatures[4].setName("DoubleQuotes");
                gc2.gridy = 7;
                autoCodingPreferencesPanel.add(fFeatures[4], gc2);
            }
            
            // Splitting
            {
                MJLabel splittingLabel = new MJLabel(
                        BUNDLE.getString("pref.automaticcoding.Splitting.Label"));
                gc2.gridy = 9;
                // Resets gridx to column 1, since the pairs block left it at 2; without this the
                // label would appear in the second column.
                gc2.gridx = 1;
                autoCodingPreferencesPanel.add(splittingLabel, gc2);
                
                fFeatures[5] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Splitting.SplitComment"));
                fPrefList[5] = "AUTOMATIC_CODING_SPLIT_COMMENT";
                fFeatures[5].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[5])));
                fFeatures[5].setName("SplitComment");
                gc2.gridy = 10; 
                autoCodingPreferencesPanel.add(fFeatures[5], gc2);
                
                fFeatures[6] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Splitting.SplitSingleQuoteString"));
                fPrefList[6] = "AUTOMATIC_CODING_SPLIT_SINGLE_QUOTE_STRING";
                fFeatures[6].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[6])));
                fFeatures[6].setName("SplitSingleQuoteString");
                gc2.gridy = 11;
                autoCodingPreferencesPanel.add(fFeatures[6], gc2);
                
                fFeatures[7] = new MJCheckBox(
                    BUNDLE.getString("pref.automaticcoding.Splitting.SplitDoubleQuoteString"));
                fPrefList[7] = "AUTOMATIC_CODING_SPLIT_DOUBLE_QUOTE_STRING";
                fFeatures[7].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[7])));
                fFeatures[7].setName("SplitDoubleQuoteString");
                // Split double-quote strings go to column 2, row 10, beside split comment, and
                // split parentheses go to column 2, row 11, beside split single-quote strings.
                gc2.gridx = 2; 
                gc2.gridy = 10; 
                autoCodingPreferencesPanel.add(fFeatures[7], gc2);
                
                fFeatures[8] = new MJCheckBox(
                    BUNDLE.getString("pref.automaticcoding.Splitting.SplitParentheses"));
                fPrefList[8] = "AUTOMATIC_CODING_SPLIT_PARENTHESES";
                fFeatures[8].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[8])));
                fFeatures[8].setName("SplitParentheses");
                gc2.gridy = 11;
                autoCodingPreferencesPanel.add(fFeatures[8], gc2);
            }
            
            // Completing Blocks
            {
                MJLabel blocksLabel = new MJLabel(
                        BUNDLE.getString("pref.automaticcoding.Blocks.Label"));
                gc2.gridy = 12;
                gc2.gridx = 1;
                autoCodingPreferencesPanel.add(blocksLabel, gc2);
                
                fFeatures[9] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Blocks.CompleteControlFlows"));
                fPrefList[9] = "AUTOMATIC_CODING_COMPLETE_CONTROL_FLOWS";
                fFeatures[9].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[9])));
                fFeatures[9].setName("CompleteControlFlows");
                gc2.gridy = 13; 
                autoCodingPreferencesPanel.add(fFeatures[9], gc2);
                
                fFeatures[10] = new MJCheckBox(
                        BUNDLE.getString("pref.automaticcoding.Blocks.CompleteDefinitions"));
                fPrefList[10] = "AUTOMATIC_CODING_COMPLETE_DEFINITIONS";
                fFeatures[10].setSelected(( Boolean)
                        LiveEditorPreferences.getValue(Preference.valueOf(fPrefList[10])));
                fFeatures[10].setName("CompleteDefinitions");
                // gridy is still 13 from control flows, so complete definitions sits beside it in
                // column 2.
                gc2.gridx = 2;
                autoCodingPreferencesPanel.add(fFeatures[10], gc2);
            }
            
            /* END FEATURES */
            
            add(autoCodingPreferencesPanel);
            // This list is what the master toggle hands to setPanelEnabled.
            panels.add(autoCodingPreferencesPanel);
            // Applies the loaded master state once before any click, so the feature boxes start
            // disabled when automatic coding is off.
            setPanelEnabled(panels, fMasterToggle.isSelected());
            // Re-applies the enabled state on each click of the master toggle. Only enablement
            // changes; the feature boxes keep their selections.
            fMasterToggle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setPanelEnabled(panels, fMasterToggle.isSelected());
                }
            });
        } 
        catch(Exception e) {
            // After a failure the panel keeps only the components added before it, and fields that
            // were not yet assigned stay null.
            e.printStackTrace();
        }
    }
    
    /**
     * Applies the same enabled state once for each panel in the list.
     */
    private void setPanelEnabled(ArrayList<MJPanel> panels, boolean enabled) {
        for(MJPanel panel : panels) {
            setPanelEnabled(panel, enabled);
        }
    }
    
    /**
     * Enables or disables each of the eleven boxes in fFeatures. The master toggle and the three
     * completion boxes stay enabled whatever value is passed.
     */
    private void setPanelEnabled(MJPanel panel, boolean enabled) {
        for (MJCheckBox feature : fFeatures) {
            feature.setEnabled(enabled);
        }
    }
    
    /**
     * Each call builds a new panel and replaces the static reference, so a later commit saves only
     * from the newest panel; selections left in an older panel are not saved.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new LiveEditorPrefsAutoCodingPanel();
        sPrefsPanel.setName(PREFERENCE_PANEL_NAME);
        return sPrefsPanel;
    }

    /**
     * Persists the preference changes when the preferences dialog is closed with OK.
     */
    public static void commitPrefsChanges( boolean closedWithOK ) {
        // Cancelling, or committing before any panel exists, saves nothing.
        if( closedWithOK && sPrefsPanel != null) {
            sPrefsPanel.savePreferences();
        }
    }

    /**
     * Save auto coding preferences.  
     */
    private void savePreferences() {
        // If writing SHOW_AUTOMATICALLY throws ClassCastException, the value is saved through
        // EditorOptions instead.
        try {
            LiveEditorPreferences.setPreference(Preference.SHOW_AUTOMATICALLY,
                                                fShowAutomatically.isSelected());
        } catch( ClassCastException e ){
            EditorOptions.setLiveEditorAutoCompletions(fShowAutomatically.isSelected());
        }

        // Every box is written, including feature boxes that are disabled because the master
        // toggle is off; their selections persist unchanged.
        LiveEditorPreferences.setPreference(Preference.SHOW_ON_TAB, fShowOnTab.isSelected());
        LiveEditorPreferences.setPreference(Preference.ACCEPT_ON_RIGHT_ARROW, fAcceptOnRightArrow.isSelected());
        
        LiveEditorPreferences.setPreference(Preference.AUTOMATIC_CODING,
                                            fMasterToggle.isSelected());
        // Walks fPrefList by index, pairing each constant name with the box at the same index in
        // fFeatures.
        for (int ii = 0; ii < fPrefList.length; ii++) {
            LiveEditorPreferences.setPreference(Preference.valueOf(fPrefList[ii]),
                                                fFeatures[ii].isSelected());
        }
    }

    /**
     * Returns two strings: the help map file for the matlab_env group, and the topic identifier
     * for these preferences.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "matlab_env_autocoding_prefs"};
    }
}
