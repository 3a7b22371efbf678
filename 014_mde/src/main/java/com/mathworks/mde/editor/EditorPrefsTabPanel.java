/*
 * Builds the editor's tab and indent preferences page and saves its values into EditorOptions when
 * the dialog is accepted. As in the display page, createPrefsPanel keeps the newest panel in a
 * static field and commitPrefsChanges saves only that one. Sizes are typed as text and parsed on
 * save: bad input falls back to the current option, and any value below 1 is raised to 1.
 * Hyperlinks under the fields reopen the preferences dialog at related areas whose names come from
 * a shared resource bundle.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * MATLAB Editor - Tab Settings Preferences
 */
public class EditorPrefsTabPanel extends MJPanel 
{
    private final MJTextField   fSpacesPerTabInputField;
    private final MJTextField   fSpacesPerIndentInputField;
    private final MJCheckBox    fChangeTabsToSpaces;
    private final MJCheckBox    fEmacsStyleTab;
    private static EditorPrefsTabPanel sPrefsPanel = null;
    
    /**
     * Loaded when the class initializes; if the bundle is missing, getBundle throws
     * MissingResourceException and the class fails to initialize.
     */
    static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs"); //NON-NLS
    
    /**
     * Constructor
     */
    public EditorPrefsTabPanel()
    {
        final int horizSep = 6;
        final int vertSep = 5;
        final GridBagConstraints c;
        
        // The single group fills the whole page.
        this.setLayout(new MGridLayout(1, 1, horizSep, vertSep, 131072));
        
        // Tab and Indent panel
        MJPanel tabSettingsPanel = new MJPanel(new GridBagLayout());
        tabSettingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                   EditorApplication.intlString("pref.key.GroupIndents")));    
        tabSettingsPanel.setName("Indents");  
        
        MJLabel spacesPerTabInputLabel = new MJLabel(EditorApplication.intlString("pref.key.TabSize")); //$NON-NLS$
        spacesPerTabInputLabel.setName("TabSizeLabel");

        // A three-column text field seeded with the current size as text; nothing restricts
        // typing, so the input is checked in saveOptions.
        fSpacesPerTabInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerTab()), 3/*columns*/);
        fSpacesPerTabInputField.setName("TabSizeInputField");
        fSpacesPerTabInputField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.key.acc.TabSize")); //$NON-NLS$
        
        fChangeTabsToSpaces = new MJCheckBox(EditorApplication.intlString("pref.key.Spaces"), //$NON-NLS-1$
                EditorOptions.isTabChangedToSpaces());
        fChangeTabsToSpaces.setName("TabSpaceCheckbox");
        
        MJLabel spacesPerIndentInputLabel = new MJLabel(EditorApplication.intlString("pref.key.IndentSize")); //$NON-NLS-1$
        spacesPerIndentInputLabel.setName("IndentSizeLabel");

        fSpacesPerIndentInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerIndent()), 3/*columns*/);
        fSpacesPerIndentInputField.setName("IndentSizeInputField");
        fSpacesPerIndentInputField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.key.acc.IndentSize")); //$NON-NLS$
             
        fEmacsStyleTab = new MJCheckBox(EditorApplication.intlString("pref.key.EmacsStyle"), EditorOptions.isEmacsStyleTab()); //$NON-NLS$
        fEmacsStyleTab.setName("EmacsStyleTabCheckbox");
        
        // One constraints object is reused for every cell; GridBagLayout copies it on add, so each
        // later change only affects components added after it.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx =0.0;
        c.weighty =0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, horizSep, vertSep, horizSep);
        tabSettingsPanel.add(spacesPerTabInputLabel, c);
        
        c.gridx = 1;
        // The field column takes all extra width, keeping the checkbox column at its preferred
        // width, while fill NONE keeps the field at its three-column size.
        c.weightx =1.0;
        tabSettingsPanel.add(fSpacesPerTabInputField, c);
        
        c.gridx = 2;
        c.weightx =0.0;
        tabSettingsPanel.add(fChangeTabsToSpaces, c);
        
        c.weightx = 0.0;
        c.gridy = 1;
        c.gridx = 0;
        tabSettingsPanel.add(spacesPerIndentInputLabel, c);
        
        c.gridx = 1;
        c.weightx =1.0;
        tabSettingsPanel.add(fSpacesPerIndentInputField, c);
        
        c.weightx = 0.0;
        c.gridx = 2;
        tabSettingsPanel.add(fEmacsStyleTab, c);
        
        // add
        this.add(tabSettingsPanel);
        
        // Clicking opens the preferences dialog at the area named by the bundle's "area.keyboard"
        // string.
        HyperlinkLabel.HyperlinkItem tabcomption = new HyperlinkLabel.HyperlinkItem(EditorApplication.intlString("pref.key.link.tabcompletion"), //$NON-NLS$
        		new ActionListener() {
        			public void actionPerformed(ActionEvent ae) {
        				MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.keyboard")); //$NON-NLS$
        			}
        		},
                "TabCompPrefLink", "Link to tab completion preferences.");

        HyperlinkLabel tabCompPrefLabel =
        	new HyperlinkLabel(EditorApplication.intlString("pref.key.view.message"), new HyperlinkLabel.HyperlinkItem[]{tabcomption}); //$NON-NLS-1$
        
        HyperlinkLabel.HyperlinkItem indentlangprefs = new HyperlinkLabel.HyperlinkItem(EditorApplication.intlString("pref.key.link.indent"), //$NON-NLS$
        		new ActionListener() {
        			public void actionPerformed(ActionEvent ae) {
        				// The target is the two bundle strings joined by a dot.
        				MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.editordebugger")+"."+sPrefsRes.getString("area.editordebugger.language")); //$NON-NLS$
        			}
        		},
                "EditorLangPrefLink", "Link to Editor language preferences.");

        HyperlinkLabel indentPrefLabel =
        	new HyperlinkLabel(
        			EditorApplication.intlString("pref.key.view.message"), //$NON-NLS$
        			new HyperlinkLabel.HyperlinkItem[] {indentlangprefs}
        	);
        
        c.gridx = 0; 
        c.gridy = 2; 
        // Link rows span all three columns.
        c.gridwidth = 3;
        
        // Outside standalone mode the tab completion link takes row 2 and pushes the indent link
        // to row 3. In standalone mode the indent link sits in row 2, and the tab completion label
        // is built but never added.
        if (!EditorUtils.isStandalone()) {
            tabSettingsPanel.add(tabCompPrefLabel, c);
            c.gridy=3;
        }
        
        tabSettingsPanel.add(indentPrefLabel, c);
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
        sPrefsPanel = new EditorPrefsTabPanel();
        // Each call builds a fresh panel from current EditorOptions; only this newest one is saved
        // by commitPrefsChanges.
        sPrefsPanel.setName("EditorPrefsTabPanel");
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
        // Non-numeric or empty text keeps the current size, and the other options are still saved.
        final Integer tabsize = parseSize(fSpacesPerTabInputField, EditorOptions.getSpacesPerTab());
        final Integer indentsize = parseSize(fSpacesPerIndentInputField, EditorOptions.getSpacesPerIndent());
        // Clamps to at least 1: text "0" or "-3" saves 1, while "4" saves 4.
        EditorOptions.setSpacesPerTab(Math.max(1, tabsize.intValue()));
        EditorOptions.setSpacesPerIndent(Math.max(1, indentsize.intValue()));
        EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.isSelected());
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.isSelected());
    }
    
    
    private static Integer parseSize(MJTextField field, int current)
    {
        try
        {
            // The Integer String constructor does not trim, so " 4" throws just like "abc", "" or
            // "99999999999" (beyond int range), and the current size is returned.
            return new Integer(field.getText());
        }
        catch (NumberFormatException e)
        {
            return new Integer(current);
        }
    }
    
    
    public static String[] getHelpInfo()
    {
        // Same two-element form as the display page: the help map file name, then this page's
        // topic ID.
        String[] help = new String[2];
        help[0] = MLHelpServices.getMapfileName("matlab", "matlab_env"); //NON-NLS
        help[1] = sRefPageTopic;
        return help;
    }
    
    // Help topic IDs.
    private static final String sRefPageTopic = "matlab_env_editorkeyboard_prefs"; //$NON-NLS-1$
}
