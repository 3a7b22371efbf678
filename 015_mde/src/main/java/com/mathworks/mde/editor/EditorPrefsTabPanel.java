package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.BorderFactory;

/**
 * Panel for the Editor/Debugger keyboard and indenting preferences.
 */
@SuppressWarnings("serial")
public class EditorPrefsTabPanel extends MJPanel {

    // Hold a single instance of the preferences panel
    private static EditorPrefsTabPanel sPrefsPanel = null;
    
    private final MJTextField fSpacesPerTabInputField;
    private final MJTextField fSpacesPerIndentInputField;
    private final MJCheckBox fChangeTabsToSpaces;
    private final MJCheckBox fEmacsStyleTab;

    public EditorPrefsTabPanel() {
        // A single grid cell holds the middle panel, so that panel takes the whole tab.
        setLayout(new MGridLayout(1, 1,
                                     6, // horizontalGap
                                     5, // verticalGap
                                     131072)); // resizePolicy

        final MJPanel middlePanel = new MJPanel(new GridBagLayout());
        
        middlePanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.key" + ".GroupIndents")));
        middlePanel.setName("Indents");

        final MJLabel tabSizeLabel = new MJLabel(EditorUtils.lookup("pref.key" + ".TabSize"));
        tabSizeLabel.setName("TabSizeLabel");
        // Each field starts from the option value at the time the panel is built, so a new panel
        // always shows the saved state. The 3 is the field's column width.
        fSpacesPerTabInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerTab()),3);
        fSpacesPerTabInputField.setName("TabSizeInputField");
        fSpacesPerTabInputField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.key" + ".acc.TabSize"));
        
        fChangeTabsToSpaces = new MJCheckBox(EditorUtils.lookup("pref.key" + ".Spaces"), EditorOptions.isTabChangedToSpaces()); 
        fChangeTabsToSpaces.setName("TabSpaceCheckbox");

        final MJLabel indentSizeLabel = new MJLabel(EditorUtils.lookup("pref.key" + ".IndentSize"));
        indentSizeLabel.setName("IndentSizeLabel");
        fSpacesPerIndentInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerIndent()),3);
        fSpacesPerIndentInputField.setName("IndentSizeInputField");
        fSpacesPerIndentInputField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.key" + ".acc.IndentSize"));

        fEmacsStyleTab = new MJCheckBox(EditorUtils.lookup("pref.key" + ".EmacsStyle"), EditorOptions.isEmacsStyleTab());
        fEmacsStyleTab.setName("EmacsStyleTabCheckbox");

        // Set some constraints on our middle panel
        GridBagConstraints c = new GridBagConstraints();
        
        // First row
        c.gridx = 0;
        // The one constraints object is reused for every component, so any field not reset below
        // carries over from the previous add.
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        // 6 pixels left and right and 5 below each cell. The top inset is 0, so rows sit 5 pixels
        // apart.
        c.insets = new Insets(0,6,5,6);
        middlePanel.add(tabSizeLabel,c);
        
        c.gridx = 1;
        // Only column 1 takes extra width. Labels and checkboxes keep their preferred width, and
        // with fill NONE the field stays at its 3-column size.
        c.weightx = 1.0;
        middlePanel.add(fSpacesPerTabInputField,c);

        c.gridx = 2;
        c.weightx = 0.0;
        middlePanel.add(fChangeTabsToSpaces,c);
        
        // Second row
        c.weightx = 0.0;
        c.gridy = 1;
        c.gridx = 0;
        middlePanel.add(indentSizeLabel,c);

        c.gridx = 1;
        c.weightx = 1.0;
        middlePanel.add(fSpacesPerIndentInputField,c);

        c.weightx = 0.0;
        c.gridx = 2;
        middlePanel.add(fEmacsStyleTab,c);
        
        this.add(middlePanel);

        // Add links to the tab completion and language preferences
        final HyperlinkTextLabel hyperlinkLabel = new HyperlinkTextLabel(MessageFormat.format(EditorUtils.lookup("pref.key" + ".view.message"),
                EditorUtils.lookup("pref.key" + ".link.tabcompletion")), new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String hyperlink) {
                        MLPrefsDialogServices.showPrefsDialog(EditorUtils.lookupInPrefsBundle("area" + ".keyboard"));
                    }
                }, false, "TabCompPrefLink", "Link to tab completion preferences.");

        final HyperlinkTextLabel hyperlinkLabel2 = new HyperlinkTextLabel(MessageFormat.format(EditorUtils.lookup("pref.key" + ".view.message"),
                EditorUtils.lookup("pref.key" + ".link.indent")), new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String hyperlink) {
                        // The target is two prefs-bundle values joined by a dot, which selects the
                        // language page nested under the editor/debugger area.
                        MLPrefsDialogServices.showPrefsDialog(EditorUtils.lookupInPrefsBundle("area" + ".editordebugger")+"."+EditorUtils.lookupInPrefsBundle("area" + ".editordebugger.language"));
                    }
                }, false, "EditorLangPrefLink", "Link to Editor language preferences.");

        
        // Rows 2 and 3 span all three columns. Weightx is still 0.0 and anchor is still WEST from
        // the rows above, so the links sit at the left.
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 3;
        middlePanel.add(hyperlinkLabel.getComponent(), c);

        c.gridy = 3;
        middlePanel.add(hyperlinkLabel2.getComponent(), c);
        
    }

    /**
     * Create and return a new tab panel instance.  This class holds a single
     * instance of the panel for submission for saving, or discarding during
     * the save operation.
     *
     * @return MJPanel
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
	    sPrefsPanel = null;
	}
        // Every call replaces the held instance, so a later commit saves only the most recently
        // created panel.
        sPrefsPanel = new EditorPrefsTabPanel();
        sPrefsPanel.setName("EditorPrefsTabPanel");
	return sPrefsPanel;
    }

    /**
     * Take the sPrefsPanel instance and commit the options
     * to the Editor if save = true
     */
    public static void commitPrefsChanges(boolean save) {
        // If save is false, or no panel was ever created, nothing is written. The panel reference
        // is kept after a commit.
        if (save && sPrefsPanel != null) {
	    sPrefsPanel.saveOptions();
	}
	// sPrefsPanel is destroyed in createPrefsPanel()
    }
    
    private void saveOptions() {
        // Text is parsed as a decimal int, and values below 1 are raised to 1, so "0" or "-4"
        // stores 1. Non-numeric or empty text keeps the currently saved value for that option.
        EditorOptions.setSpacesPerTab(parseSize(fSpacesPerTabInputField.getText(), EditorOptions.getSpacesPerTab()));
        EditorOptions.setSpacesPerIndent(parseSize(fSpacesPerIndentInputField.getText(), EditorOptions.getSpacesPerIndent()));
        EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.isSelected());
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.isSelected());
    }

    private static int parseSize(String text, int current) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return current;
        }
    }
    
    /**
     * <code>getHelpInfo</code> returns information for
     * the help system.  Returns a String[] with the
     * following keys:
     *          [0] : map file
     *          [1] : topic id
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"),
                      "matlab_env_editorkeyboard_prefs"};
    }
}
