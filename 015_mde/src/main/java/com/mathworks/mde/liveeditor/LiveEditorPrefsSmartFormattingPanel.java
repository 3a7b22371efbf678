/*
 * Builds a preferences panel of check boxes for the Live Editor's smart formatting options and
 * writes their states back to the Live Editor preferences. createPrefsPanel makes a fresh panel
 * and stores it in sPrefsPanel, and commitPrefsChanges later saves from that stored panel, so the
 * factory must run before a commit and only the newest panel is saved. Each check box starts from
 * its stored Preference value. A master check box enables or disables the four grouped sub-panels
 * without changing their selections, and saving writes every check box whatever its enabled state.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Preferences Panel for configuring auto-formatting settings in the Live Editor.
 * 
 */
public class LiveEditorPrefsSmartFormattingPanel extends MJPanel {
    
    // Panel
	private static LiveEditorPrefsSmartFormattingPanel sPrefsPanel = null;

	// Preferences
    private MJCheckBox fMasterToggle;
    
    /**
     * Fourteen check boxes in all, one per Preference key; each is read in the constructor and
     * written in savePrefernces, so a new option must be added in both places and placed in a
     * sub-panel.
     */
    private MJCheckBox fEquation;
    
    private MJCheckBox fHyperlinkAutomatic;
    private MJCheckBox fHyperlinkUrlTag; 
    private MJCheckBox fHyperlinkLabelUrl;
    
    private MJCheckBox fItalicBoldStar;
    private MJCheckBox fItalicBoldUnderscore;
    private MJCheckBox fMonospace;
    
    private MJCheckBox fTitle;
    private MJCheckBox fHeading;
    private MJCheckBox fBulletedList;
    private MJCheckBox fNumberedList;
    
    private MJCheckBox fSectionBreakSeparator;
    private MJCheckBox fSectionBreakHeading;
    
    // Labels
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Component name given to the returned panel, fixed regardless of the localized labels.
     */
    private static final String PREFERENCE_PANEL_NAME = "LiveEditorPrefsSmartFormattingPanel";
    
	/**
	 * Preferences panel constructor. Sets up the UI panel for the user. The previously saved
	 * settings is used to initialize the default state of the checkboxes.
	 * 
	 */
	private LiveEditorPrefsSmartFormattingPanel() {
		// Define grid bag constraints used to lay out individual preferences.
		GridBagConstraints gbc = new GridBagConstraints();
		// Column 1 - only one column.
		gbc.gridx = 1;
		// This one GridBagConstraints is reused for every sub-panel: each sub-panel restarts gridy
		// at 1 and counts up, while the other fields carry over unchanged.
		gbc.gridheight = 1;
		gbc.gridwidth =	1;  
		gbc.insets = new Insets(0, 0, 0, 0);
		// Options take up the available space.
		gbc.weightx = 1;
		// A weighty of 1 on every row shares any extra height evenly among a sub-panel's check
		// boxes, rather than leaving them bunched in the middle as zero weights would.
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;
		// The WEST anchor with HORIZONTAL fill keeps each check box left-aligned while stretching
		// it to the sub-panel's width.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Lay out the sub-panels of the host panel in a single column.
		setLayout(new MGridLayout(5, 1, 0, 10, 131072));
		
	    // Master (all or nothing) toggle for auto-formatting.
        MJPanel mainToggle = new MJPanel(new GridBagLayout());
        fMasterToggle = new MJCheckBox(BUNDLE.getString("pref.smartformatting.MasterToggle"));
        // Each preference value is cast to Boolean and unboxed for setSelected, so getValue must
        // return a non-null Boolean for every key read here, or the constructor throws.
        fMasterToggle.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING));
        // The component name stays fixed while the label text comes from the resource bundle.
        fMasterToggle.setName("MasterToggle");
        gbc.gridy = 1;
        mainToggle.add(fMasterToggle, gbc);
        // The master toggle sits alone in the first of the five layout rows and is kept out of the
        // panels array below, so it stays enabled while the other sub-panels are disabled.
        add(mainToggle);
        
        // Text format toggles.
        MJPanel textFormatToggles = new MJPanel(new GridBagLayout());
        textFormatToggles.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.TextFormat.SectionTitle")));
        fItalicBoldStar = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.ItalicBoldStar"));
        fItalicBoldStar.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_ITALICBOLDSTAR));
        fItalicBoldStar.setName("ItalicBoldStar");
        gbc.gridy = 1;
        textFormatToggles.add(fItalicBoldStar, gbc);
        fItalicBoldUnderscore = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.ItalicBoldUnderscore"));
        fItalicBoldUnderscore.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_ITALICBOLDUNDERSCORE));
        fItalicBoldUnderscore.setName("ItalicBoldUnderscore");
        gbc.gridy = 2;
        textFormatToggles.add(fItalicBoldUnderscore, gbc);
        fMonospace = new MJCheckBox(BUNDLE.getString("pref.smartformatting.TextFormat.Monospace"));
        fMonospace.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_MONOSPACE));
        fMonospace.setName("Monospace");
        gbc.gridy = 3;
        textFormatToggles.add(fMonospace, gbc);
        // Sub-panels appear top to bottom in the order they are added: master toggle, text format,
        // section break, insert options, then paragraph.
        add(textFormatToggles);
        
        // Section break toggles.
        MJPanel sectionBreakToggles = new MJPanel(new GridBagLayout());
        sectionBreakToggles.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.SectionBreak.SectionTitle")));
        fSectionBreakSeparator = new MJCheckBox(BUNDLE.getString("pref.smartformatting.SectionBreak.Separator"));
        fSectionBreakSeparator.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SECTIONBREAK_SEPARATOR));
        fSectionBreakSeparator.setName("SectionBreakSeparator");
        gbc.gridy = 1;
        sectionBreakToggles.add(fSectionBreakSeparator, gbc);
        fSectionBreakHeading = new MJCheckBox(BUNDLE.getString("pref.smartformatting.SectionBreak.Heading"));
        fSectionBreakHeading.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_SECTIONBREAK_HEADING));
        fSectionBreakHeading.setName("SectionBreakHeading");
        gbc.gridy = 2;
        sectionBreakToggles.add(fSectionBreakHeading, gbc);
        add(sectionBreakToggles);
        
        // Insert options toggles.
        MJPanel insertOptionsToggles = new MJPanel(new GridBagLayout());
        insertOptionsToggles.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.InsertOptions.SectionTitle")));
        fEquation = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Equation"));
        fEquation.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_EQUATION));
        fEquation.setName("Equation");
        gbc.gridy = 1;
        insertOptionsToggles.add(fEquation, gbc);
        
        // The three hyperlink options are independent check boxes stored under separate keys;
        // nothing here makes them exclusive of one another.
        fHyperlinkAutomatic = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.Automatic"));
        fHyperlinkAutomatic.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_AUTOMATIC));
        fHyperlinkAutomatic.setName("HyperlinkAutomatic");
        gbc.gridy = 2;
        insertOptionsToggles.add(fHyperlinkAutomatic, gbc);

        fHyperlinkUrlTag = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.UrlTag"));
        fHyperlinkUrlTag.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_URLTAG));
        fHyperlinkUrlTag.setName("HyperlinkUrlTag");
        gbc.gridy = 3;
        insertOptionsToggles.add(fHyperlinkUrlTag, gbc);
                
        fHyperlinkLabelUrl = new MJCheckBox(BUNDLE.getString("pref.smartformatting.InsertOptions.Hyperlink.LabelUrl"));
        fHyperlinkLabelUrl.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HYPERLINK_LABELURL));
        fHyperlinkLabelUrl.setName("HyperlinkLabelUrl");
        gbc.gridy = 4;
        insertOptionsToggles.add(fHyperlinkLabelUrl, gbc);
                
        add(insertOptionsToggles);
        
        // Paragraph toggles.        
        MJPanel paragraphToggles = new MJPanel(new GridBagLayout());
        paragraphToggles.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("pref.smartformatting.Paragraph.SectionTitle")));
        fTitle = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.Title"));
        fTitle.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_TITLE));
        fTitle.setName("Title");
        gbc.gridx = 1;
        gbc.gridy = 1;
        paragraphToggles.add(fTitle, gbc);

        fHeading = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.Heading"));
        fHeading.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_HEADING));
        fHeading.setName("Heading");
        gbc.gridy = 2;
        paragraphToggles.add(fHeading, gbc);
                
        fBulletedList = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.BulletedList"));
        fBulletedList.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_BULLETEDLIST));
        fBulletedList.setName("BulletedList");
        gbc.gridy = 3;
        paragraphToggles.add(fBulletedList, gbc);

        fNumberedList = new MJCheckBox(BUNDLE.getString("pref.smartformatting.Paragraph.NumberedList"));
        fNumberedList.setSelected((Boolean)LiveEditorPreferences.getValue(Preference.SMART_FORMATTING_NUMBEREDLIST));
        fNumberedList.setName("NumberedList");
        gbc.gridy = 4;
        paragraphToggles.add(fNumberedList, gbc);
        
        add(paragraphToggles);
        
        // The array order differs from the screen order, which has no effect because all four get
        // the same state; the array is final so the anonymous listener can capture it.
        final MJPanel[] panels = new MJPanel[] { insertOptionsToggles, textFormatToggles, paragraphToggles, sectionBreakToggles };
        // The starting enabled state follows the saved master preference, so a panel opened with
        // smart formatting off starts with all four sub-panels disabled.
        setPanelEnabled(panels, fMasterToggle.isSelected());
        
        // Set up a simple listener to activate / deactivate the panels as the master toggle changes state
        fMasterToggle.addActionListener(new ActionListener() {					
            public void actionPerformed(ActionEvent e) {
                // The check box has already toggled when the action fires, so the sub-panels
                // follow its new selection while their own selections stay as they were.
                setPanelEnabled(panels, fMasterToggle.isSelected());
            }
        });
		
    }
    
    // iterate over all given panels and set
    // their Enabled state.
    private static void setPanelEnabled(MJPanel[] panels, boolean state) {
        for(MJPanel panel : panels) {
            setPanelEnabled(panel, state);
        }
    }
    
    // iterate over all components in the panel and set
    // the Enabled state.
    private static void setPanelEnabled(MJPanel panel, boolean state) {
        // Only the sub-panel and its direct children change state; this covers every check box
        // because each is added straight to its sub-panel, while a nested container's children
        // would need their own call.
        panel.setEnabled(state);
        final Component[] components = panel.getComponents();
        for(Component component : components) {
            component.setEnabled(state);
        }
    }
	
	/**
	 * Public method used to create the Preferences panel for LiveEditor Preferences menu
	 * 
	 * @return panel used by the user to set display preferences.
	 */
	public static MJPanel createPrefsPanel() {
		
		// Instantiate the panel
		if(sPrefsPanel != null) {
		    sPrefsPanel = null;
		}
		// Each call builds a new panel that replaces the stored one, reading the saved preferences
		// rather than unsaved edits from an earlier panel; commitPrefsChanges can then reach only
		// this newest panel.
		sPrefsPanel = new LiveEditorPrefsSmartFormattingPanel();
		sPrefsPanel.setName(PREFERENCE_PANEL_NAME);
		
		return sPrefsPanel;
	}
	
	/**
	 * Save the preference settings if state is true and a panel has been created.
	 * 
	 */
	public static void commitPrefsChanges(boolean state) {
	    
		// Update the preferences
		if(state && sPrefsPanel != null) {
		    // A false state, or no panel created yet, leaves the preferences untouched.
		    sPrefsPanel.savePrefernces();
		}
	}
	
	/**
	 * Writes the checkbox states to the Live Editor preferences.
	 */
	private void savePrefernces() {    
	    // The master value is stored separately from the sub-options, so sub-option choices are
	    // kept while smart formatting is turned off; write order does not follow the on-screen
	    // layout.
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING, fMasterToggle.isSelected());
	    
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_EQUATION, fEquation.isSelected());
	    
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_AUTOMATIC, fHyperlinkAutomatic.isSelected());
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_URLTAG, fHyperlinkUrlTag.isSelected());
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HYPERLINK_LABELURL, fHyperlinkLabelUrl.isSelected());
	    
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_ITALICBOLDSTAR, fItalicBoldStar.isSelected());
	    LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_ITALICBOLDUNDERSCORE, fItalicBoldUnderscore.isSelected());
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_MONOSPACE, fMonospace.isSelected());
        
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_TITLE, fTitle.isSelected());
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_HEADING, fHeading.isSelected());
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_BULLETEDLIST, fBulletedList.isSelected());
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_NUMBEREDLIST, fNumberedList.isSelected());
        
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SECTIONBREAK_SEPARATOR, fSectionBreakSeparator.isSelected());
        LiveEditorPreferences.setPreference(Preference.SMART_FORMATTING_SECTIONBREAK_HEADING, fSectionBreakHeading.isSelected());
	}

    /**
     * Return the help mapping file and key for this panel.
     * 
     * @return String[]{helpmap, mapKey} String[] array.
     */
    public static String[] getHelpInfo() {
        // A new two-element array is built on each call: the help map file name from the "matlab"
        // and "matlab_env" arguments, then the topic key looked up in that map.
        final String[] helpIds = new String[] {
                    MLHelpServices.getMapfileName("matlab", "matlab_env"),
                    "matlab_env_autoformatting_prefs" };
                
        return helpIds;
    }
}
