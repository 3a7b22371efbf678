package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxDelimiterPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

/**
 * Keyboard page of the editor preferences. The most recently created instance is kept in
 * sPrefsPanel, and commitPrefsChanges saves from that instance.
 */
public class EditorPrefsKeyboardPanel extends MJPanel {
    // Static member variables
    private static EditorPrefsKeyboardPanel sPrefsPanel = null;

    // Member variables
    private MJRadioButton fWindowsKeyBindings;
    private MJRadioButton fEmacsKeyBindings;
    private MJRadioButton fMacKeyBindings;

    private MJTextField fSpacesPerTabInputField;
    private MJTextField fSpacesPerIndentInputField;
        
    private MJCheckBox fChangeTabsToSpaces;
    private MJCheckBox fEmacsStyleTab;
    private MJLabel fTabSizeLabel;
    private MJLabel fIndentSizeLabel;

    SyntaxDelimiterPanel fDelimPanel;
    
    /**
       EditorPrefsKeyboardPanel - Create Editor Keyboard Preferences Panel
    */
    public EditorPrefsKeyboardPanel() {
        super();
        
	GridBagConstraints keyPrefGBC;
	Insets leftIndentInsets = new Insets(0, 6, 5, 6);
	Insets rightIndentInsets = new Insets(0, 0, 5, 6);

        // Schemes 1, 2 and 3 each preselect one radio button. Any other value leaves all three
        // unselected, and saveOptions then leaves the stored scheme unchanged.
        int currentKeyScheme = EditorOptions.getKeyBindingScheme();
        
	//  Create the Editor Keyboard Preference Elements
	//	
	//  1. Key bindings

        // Key Bindings Panel
	MJPanel keyBindingsPanel = new MJPanel(new GridBagLayout());
	keyBindingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), EditorApplication.intlString("pref.key.GroupKeyBindings")));
	keyBindingsPanel.setName("KeyBindings");
	
	ButtonGroup kbGroup = new ButtonGroup();
	
	// Key binding schemes: 1 = Windows, 2 = Emacs, 3 = Macintosh
	fWindowsKeyBindings = new MJRadioButton(EditorApplication.intlString("pref.key.Windows"), (currentKeyScheme == 1));
	kbGroup.add(fWindowsKeyBindings);
	fWindowsKeyBindings.setName("WindowsKeyBindingsRB");
	
	fEmacsKeyBindings = new MJRadioButton(EditorApplication.intlString("pref.key.Emacs"),(currentKeyScheme == 2));
	kbGroup.add(fEmacsKeyBindings);
	fEmacsKeyBindings.setName("EmacsKeyBindingsRB");
	
	fMacKeyBindings = new MJRadioButton(EditorApplication.intlString("pref.key.Macintosh"), (currentKeyScheme == 3));
	kbGroup.add(fMacKeyBindings);
	fMacKeyBindings.setName("MacKeyBindingsRB");
	
	keyPrefGBC = new GridBagConstraints();
	keyPrefGBC.gridx        = 0;
	keyPrefGBC.gridy        = 0;
	keyPrefGBC.gridheight   = 1;
	keyPrefGBC.gridwidth    = 1;
	keyPrefGBC.weightx      = 0.0;
	keyPrefGBC.weighty      = 0.0;
	keyPrefGBC.anchor       = GridBagConstraints.WEST;
	keyPrefGBC.fill         = GridBagConstraints.HORIZONTAL;
	keyPrefGBC.insets       = rightIndentInsets;

	// On Macintosh the Emacs, Mac and Windows buttons share the row;
	// elsewhere the Windows button spans the remaining columns.
	if (PlatformInfo.isMacintosh()) {
	    keyPrefGBC.weightx=1.0;
	}
	keyBindingsPanel.add(fEmacsKeyBindings, keyPrefGBC);
	keyPrefGBC.gridx        = 1;
	if (PlatformInfo.isMacintosh()) {
	    keyBindingsPanel.add(fMacKeyBindings,keyPrefGBC);
	    keyPrefGBC.gridx        = 2;
	} else {
	    keyPrefGBC.gridwidth    = 2;
	    keyPrefGBC.weightx      = 1.0;
	}
		
	// The Windows button is always added, even on Macintosh
	keyBindingsPanel.add(fWindowsKeyBindings,keyPrefGBC);

	// The titled key bindings panel is wrapped in its own grid panel before being added to this
	// page.
	MJPanel keyBindingsAlignmentPanel = new MJPanel(new MGridLayout(1, 2, 6, 5, 131072));
	keyBindingsAlignmentPanel.add(keyBindingsPanel);
	
        // Indentation Panel

	MJPanel indentsPanel = new MJPanel(new GridBagLayout());
	indentsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), EditorApplication.intlString("pref.key.GroupIndents")));
	indentsPanel.setName("Indents");

	fTabSizeLabel = new MJLabel(EditorApplication.intlString("pref.key.TabSize"));
	fTabSizeLabel.setName("TabSizeLabel");

	fSpacesPerTabInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerTab()),3);
	fSpacesPerTabInputField.setName("TabSizeInputField");
	fSpacesPerTabInputField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.key.acc.TabSize"));
        
	fChangeTabsToSpaces = new MJCheckBox(EditorApplication.intlString("pref.key.Spaces"),EditorOptions.isTabChangedToSpaces());
	fChangeTabsToSpaces.setName("TabSpaceCheckbox");

	fIndentSizeLabel = new MJLabel(EditorApplication.intlString("pref.key.IndentSize"));
	fIndentSizeLabel.setName("IndentSizeLabel");

	fSpacesPerIndentInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerIndent()),3);
	fSpacesPerIndentInputField.setName("IndentSizeInputField");
	fSpacesPerIndentInputField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.key.acc.IndentSize"));
        
	fEmacsStyleTab = new MJCheckBox(EditorApplication.intlString("pref.key.EmacsStyle"),EditorOptions.isEmacsStyleTab());

	fEmacsStyleTab.setName("EmacsStyleTabCheckbox");

	// keyPrefGBC is reused from the key bindings section. Every field is reset here so that values
	// such as gridwidth 2 or gridx 2 do not carry over into the indents grid.
	keyPrefGBC.gridx        = 0;
	keyPrefGBC.gridy        = 0;
	keyPrefGBC.gridheight   = 1;
	keyPrefGBC.gridwidth    = 1;
	keyPrefGBC.weightx      = 0.0;
	keyPrefGBC.weighty      = 0.0;
	keyPrefGBC.anchor       = GridBagConstraints.WEST;
	keyPrefGBC.fill         = GridBagConstraints.HORIZONTAL;
	keyPrefGBC.insets       = leftIndentInsets;

	// Adds the Tab Size Label.
	indentsPanel.add(fTabSizeLabel, keyPrefGBC);
	keyPrefGBC.gridx        = 1;
	// Adds the TabSizeInput Field
	indentsPanel.add(fSpacesPerTabInputField, keyPrefGBC);
	keyPrefGBC.gridx        = 2;
	keyPrefGBC.weightx      = 1.0;
	// Adds the Spaces Check box
	indentsPanel.add(fChangeTabsToSpaces, keyPrefGBC);
	// Changes the Grid positions to y=1 x=0
	keyPrefGBC.weightx      = 0.0;
	keyPrefGBC.gridy        =  1;
	keyPrefGBC.gridx        =  0;
	// Adds the Indent Size Label
	indentsPanel.add(fIndentSizeLabel, keyPrefGBC);
	keyPrefGBC.gridx        =  1;
	// Adds the Indent Size Input Field
	indentsPanel.add(fSpacesPerIndentInputField, keyPrefGBC);
	keyPrefGBC.weightx      =  1.0;
	keyPrefGBC.gridx        =  2;
	// Adds the Emacs Style Tab Check Box
	indentsPanel.add(fEmacsStyleTab,keyPrefGBC);

	fDelimPanel = new SyntaxDelimiterPanel(EditorOptions.getDelimiterMatchingOption());
	setLayout(new MGridLayout(4,1,6,5, 131072));
	add(keyBindingsAlignmentPanel);
	// adds the indent panel
	add(indentsPanel);
	// adds the delimiter panel
	add(fDelimPanel);
    }
    
    /**
     * Return the options panel.
     */
    public static MJPanel createPrefsPanel() {
	// A previous panel is simply dropped. sPrefsPanel always refers to the newest panel, so
	// changes made in an older one are not saved.
	if(sPrefsPanel != null) {
	    sPrefsPanel = null;
	}
	
	sPrefsPanel = new EditorPrefsKeyboardPanel();
	sPrefsPanel.setName("EditorPrefsKeyboardPanel");
	return sPrefsPanel;
    }
    
    /** 
     * Commits the keyboard preferences changes
     * @param saveOptions indicates if preferences should be saved
     */
    public static void commitPrefsChanges(boolean saveOptions) {
	// Nothing is saved when saveOptions is false or when no panel has been created yet.
	if (saveOptions && sPrefsPanel != null) {
	    sPrefsPanel.saveOptions();
	}
    }
    
    /** Saves the options the keyboard part of the user preferences panel **/
    private void saveOptions() {
	if (fWindowsKeyBindings.isSelected() == true) {
	    EditorOptions.setKeyBindingScheme(1);
	} else if (fEmacsKeyBindings.isSelected() == true) {
	    EditorOptions.setKeyBindingScheme(2);
	// support for macintosh
	} else if (fMacKeyBindings.isSelected() == true) {
	    EditorOptions.setKeyBindingScheme(3);
	}
	// Values below 1 are raised to 1: "0" or "-4" both save as 1. Empty or non-numeric text keeps
	// the stored size of that option.
	EditorOptions.setSpacesPerTab(EditorPrefsTabPanel.parseSize(fSpacesPerTabInputField.getText(), EditorOptions.getSpacesPerTab()));
	EditorOptions.setSpacesPerIndent(EditorPrefsTabPanel.parseSize(fSpacesPerIndentInputField.getText(), EditorOptions.getSpacesPerIndent()));
	EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.isSelected());
	EditorOptions.setEmacsStyleTab(fEmacsStyleTab.isSelected());
	EditorOptions.setDelimiterMatchingOption(fDelimPanel.getValue());
    }
    
    /**
     * Returns the help map file name for the MATLAB environment and the topic id of this page.
     */
    public static String[] getHelpInfo() {
	return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),"matlab_env_editorkeyboard_prefs" };
    }
}
