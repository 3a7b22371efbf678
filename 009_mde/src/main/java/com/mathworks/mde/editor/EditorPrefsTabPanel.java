/*
 * Builds the Editor preferences panel: two size text fields and two check boxes start from the
 * values held in EditorOptions, and two hyperlinks open other pages of the preferences dialog.
 * createPrefsPanel makes a new panel and keeps it in the static sPrefsPanel. commitPrefsChanges
 * later reads that kept panel and writes its values back through saveOptions. A commit therefore
 * acts only on the most recently created panel, and it does nothing if no panel has been created
 * or if isApply is false.
 */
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
 * Class creating a tab panel for Editor related options.
 */
public class EditorPrefsTabPanel extends MJPanel {

    /* Static data members */
    private static EditorPrefsTabPanel sPrefsPanel = null;

    /* Private data members */
    private final MJTextField fSpacesPerTabInputField;
    private final MJTextField fSpacesPerIndentInputField;
    private final MJCheckBox fChangeTabsToSpaces;

    private final MJCheckBox fEmacsStyleTab;
    
    /** Creates new form EditorPrefsTabPanel */
    public EditorPrefsTabPanel() {

        // A 1x1 grid, so the indents group added below fills the panel's only cell.
        setLayout(new MGridLayout(1 /* rows */, 1 /* cols */,
                                  6, 5, // insets
                                  131072)); // alignment


        // Create group for indent settings.
        MJPanel indentPanel = new MJPanel(new GridBagLayout());
        indentPanel.setBorder(BorderFactory.createTitledBorder(EditorUtils.lookup("pref.key.GroupIndents")));
        indentPanel.setName("Indents");

        MJLabel spacesPerTabLabel = new MJLabel(EditorUtils.lookup("pref.key.TabSize"));
        spacesPerTabLabel.setName("TabSizeLabel");
        // Pre-filled with the currently stored tab size and sized to 3 columns; the text is read
        // back only when the panel is committed.
        fSpacesPerTabInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerTab()), 3);
        fSpacesPerTabInputField.setName("TabSizeInputField");
        fSpacesPerTabInputField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.key.acc.TabSize"));
        fChangeTabsToSpaces = new MJCheckBox(EditorUtils.lookup("pref.key.Spaces"),
                EditorOptions.isTabChangedToSpaces());
        fChangeTabsToSpaces.setName("TabSpaceCheckbox");
        // Create "Indent size:" label and input text field
        MJLabel spacesPerIndentLabel = new MJLabel(EditorUtils.lookup("pref.key.IndentSize"));
        spacesPerIndentLabel.setName("IndentSizeLabel");
        fSpacesPerIndentInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerIndent()), 3);
        fSpacesPerIndentInputField.setName("IndentSizeInputField");
        fSpacesPerIndentInputField.getAccessibleContext().setAccessibleName(EditorUtils.lookup("pref.key.acc.IndentSize"));
        fEmacsStyleTab = new MJCheckBox(EditorUtils.lookup("pref.key.EmacsStyle"),
                EditorOptions.isEmacsStyleTab());
        fEmacsStyleTab.setName("EmacsStyleTabCheckbox");

        // Use different layout manager
        GridBagConstraints gbc = new GridBagConstraints();
        // The grid holds the tab label, field and check box in row 0 and the indent label, field
        // and check box in row 1; rows 2 and 3 hold the two links.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 6, 5, 6);
        indentPanel.add(spacesPerTabLabel, gbc);
        gbc.gridx = 1;
        // Only the text-field column gets weightx 1, so any extra width goes to column 1 and the
        // labels and check boxes keep their preferred size.
        gbc.weightx = 1;
        indentPanel.add(fSpacesPerTabInputField, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0;
    // The same constraints object is reused for every add, so each setting carries over to later
    // components unless it is reset, which is why weightx goes back to 0 here.
    indentPanel.add(fChangeTabsToSpaces, gbc);
        gbc.weightx = 0;
        gbc.gridy = 1;
        gbc.gridx = 0;
        indentPanel.add(spacesPerIndentLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        indentPanel.add(fSpacesPerIndentInputField, gbc);
        gbc.weightx = 0;
        gbc.gridx = 2;
        indentPanel.add(fEmacsStyleTab, gbc); 
        add(indentPanel);

        // Link to tab completion preferences
        HyperlinkTextLabel tabCompLink = new HyperlinkTextLabel
                (MessageFormat.format(EditorUtils.lookup("pref.key.view.message"), // Template message
                        EditorUtils.lookup("pref.key.link.tabcompletion")),                  // Link label
                     new HyperlinkTextLabel.HyperlinkHandler() {
                         // The clicked target string is ignored; the link always opens the
                         // keyboard area of the preferences dialog.
                         public void processHyperlink(String target) {
                             MLPrefsDialogServices.showPrefsDialog(EditorUtils.lookupInPrefsBundle("area.keyboard"));
                         }
                     },
                     false,
                     "TabCompPrefLink",
                     "Link to tab completion preferences.");
        tabCompLink.getComponent().setName("TabCompPrefLinkLabel");

        // Link to Editor language preferences
        HyperlinkTextLabel indentLink = new HyperlinkTextLabel
            (MessageFormat.format(EditorUtils.lookup("pref.key.view.message"),
                    EditorUtils.lookup("pref.key.link.indent")),
                        new HyperlinkTextLabel.HyperlinkHandler() {
                            public void processHyperlink(String target) {
                                // The page is named as the editor/debugger area and its language
                                // sub-area joined by a dot.
                                MLPrefsDialogServices.showPrefsDialog(EditorUtils.lookupInPrefsBundle("area.editordebugger") + "." +
                                        EditorUtils.lookupInPrefsBundle("area.editordebugger.language"));
                            }
                        },
                        false,
                        "EditorLangPrefLink",
                        "Link to Editor language preferences.");

        gbc.gridx = 0;
        gbc.gridy = 2;
        // Both links span all three columns, with anchor WEST, weightx 0 and the insets still
        // carried over from the rows above.
        gbc.gridwidth = 3;
        indentPanel.add(tabCompLink.getComponent(), gbc);
        gbc.gridy = 3;
        indentPanel.add(indentLink.getComponent(), gbc);
        
    }

    /******** Public interface methods ******/

    /*
     * Creates and returns a JPanel-derived Editor panel.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Any earlier panel is replaced, so commitPrefsChanges reads only this new one.
        sPrefsPanel = new EditorPrefsTabPanel();
        sPrefsPanel.setName("EditorPrefsTabPanel");
        return sPrefsPanel;
    }

    /*
     * Exposed method to save the changed preferences.
     */
    public static void commitPrefsChanges(boolean isApply) {
        // Save changes, if any
        if (isApply &&  // don't use cancel button
            sPrefsPanel != null) { // don't use uninitialized panel
	    // Changes are written only on apply and only when a panel exists; cancelling leaves
	    // EditorOptions untouched.
	    sPrefsPanel.saveOptions();
        }
    }

    /******** Private, non-static methods *****/
    private void saveOptions() {
        // An empty or non-numeric entry keeps the stored size of that option. Values below 1 are
        // raised to 1, so "0" or "-4" saves 1.
        EditorOptions.setSpacesPerTab(parseSize(fSpacesPerTabInputField.getText(), EditorOptions.getSpacesPerTab()));
        EditorOptions.setSpacesPerIndent(parseSize(fSpacesPerIndentInputField.getText(), EditorOptions.getSpacesPerIndent()));
    EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.isSelected()); 
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.isSelected());
        
    }

    /**
     * Integer.parseInt accepts an optional sign and digits only, so " 4" with a space, "4.5" or
     * "99999999999" (beyond int range) all throw, and the caller's current value is kept; "8"
     * gives 8.
     */
    static int parseSize(String text, int current) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return current;
        }
    }

    /*
     * Map ID's for help overview
     */
    public static String[] getHelpInfo() {
        // Returns two entries: the help map file name for the environment documentation and the
        // topic ID for this preferences page.
        return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_editorkeyboard_prefs"};
    }
}
