/*
 * Builds the Command Window keyboard preferences page and writes its choices back to CmdWinPrefs.
 * The constructor reads each current preference from CmdWinPrefs to set the starting state of
 * three titled groups: keybinding radios, tab size with tab completion, and delimiter matching.
 * createPrefsPanel keeps the newest panel in a static field, and commitPrefsChanges later saves
 * from that same panel, so a panel must be created before a commit has any effect. The radio
 * buttons use the codes 0 for Emacs, 1 for Windows and 2 for Mac, both when read from preferences
 * and when saved.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxDelimiterPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * Creates a panel with keybinding (Windows, Emacs or Mac) option,
 * tab preferences (length and on/off) and delimiter matching options.
 */
public class CmdWinPrefsKeyboardPanel extends MJPanel {
	
	// Preferences resource bundle
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    
    /**
     * Most recent panel from createPrefsPanel; commitPrefsChanges saves from it and does nothing
     * while it is null.
     */
    private static CmdWinPrefsKeyboardPanel sPrefsPanel = null;
    
    /**
     * Keybinding radios; they are not placed in a ButtonGroup, so RadioAction and
     * setRadioExclusive keep one selected after each click.
     */
    private MJRadioButton fEmacsRadio;
    private MJRadioButton fWindowsRadio;
    /**
     * Created only on Macintosh and null elsewhere; uses check for null except the branch reached
     * through RadioAction(2), which exists only when this radio does.
     */
    private MJRadioButton fMacRadio;
    private MJCheckBox fTabCompletionCheckbox;
    private MJFormattedTextField fSpacesPerTabField;
    private SyntaxDelimiterPanel  fDelimiterPanel;

    private Matlab fMatlab;

    // Constructor
    public CmdWinPrefsKeyboardPanel() {
      MGridLayout mgl = new MGridLayout(0, 1, 4, 4,
					 131072);
      setLayout(mgl);
      setName("KeyboardPrefPanel");
      getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.KeyboardPanel"));

      // first panel
      // build radio buttons to select keybinding (0 = Emacs, 1 = Windows, 2 = Mac)
      int panelSpacing = 2;
      // The Mac choice is offered only on Macintosh, where it adds a third row to the keybindings
      // group.
      if (PlatformInfo.isMacintosh()) {
          fMacRadio = new MJRadioButton(new RadioAction(2));
          fMacRadio.setSelected(CmdWinPrefs.getKeybindingScheme() == 2);
          fMacRadio.setText(sRes.getString("cwkp.keybinding.mac"));
          fMacRadio.setName("MacKeyRadio");
          fMacRadio.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybinding.mac"));
          panelSpacing = 3;
      }
      MJPanel keybindingsPanel = new MJPanel(new MGridLayout(0, 1, 4, panelSpacing, 196608, new Float(0.0F), null));
      keybindingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
	sRes.getString("cwkp.keybindings.groupbox")));
      keybindingsPanel.setName("KeybindingsPanel");
      keybindingsPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybindings.groupbox"));
      
      // Each radio's action carries its scheme code, so a click routes through RadioAction to
      // setRadioExclusive with that code.
      fEmacsRadio = new MJRadioButton(new RadioAction(0));
      fEmacsRadio.setText(sRes.getString("cwkp.keybinding.emacs"));
      fEmacsRadio.setSelected(CmdWinPrefs.getKeybindingScheme() == 0);
      fEmacsRadio.setName("EmacsKeyRadio");
      fEmacsRadio.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybinding.emacs"));
      
      fWindowsRadio = new MJRadioButton(new RadioAction(1));
      fWindowsRadio.setSelected(CmdWinPrefs.getKeybindingScheme() == 1);
      fWindowsRadio.setText(sRes.getString("cwkp.keybinding.windows"));
      fWindowsRadio.setName("WindowsKeyRadio");
      fWindowsRadio.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybinding.windows"));
      
      keybindingsPanel.add(fEmacsRadio);
      keybindingsPanel.add(fWindowsRadio);
      if (fMacRadio != null) {
          keybindingsPanel.add(fMacRadio);
      }
      this.add(keybindingsPanel);

       // second panel - Tab behavior
      MJPanel tabKeyPanel = new MJPanel(new MGridLayout(0, 1, 4, 4, 131072));
      tabKeyPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
	sRes.getString("cwkp.tabkey.groupbox")));
      tabKeyPanel.setName("TabKeyPanel");
      tabKeyPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.tabkey.groupbox"));
       
     // tab size
      MJPanel tabSizePanel = new MJPanel(new MGridLayout(0, 2, 4, 4, 65536));
      tabSizePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
      tabSizePanel.setName("TabSizePanel");
      MJLabel tabSizeLabel = new MJLabel(sRes.getString("cwkp.tabsize.label"));

      // tab size field - format it as an integer
      // mask for 1-3 digits
      boolean useMask = true;
      MaskFormatter maskFormatter = null;
      // The MaskFormatter constructor throws ParseException for a bad mask; useMask then goes
      // false and a plain field is built, so maskFormatter is only used when it was created.
      try {
          maskFormatter = new MaskFormatter("###");
      }
      catch (ParseException pe) {
          useMask = false;
      }
      
      if (useMask) {
          maskFormatter.setValidCharacters("0123456789");
          fSpacesPerTabField = new MJFormattedTextField(maskFormatter);
      }
      else {
          fSpacesPerTabField = new MJFormattedTextField();
      }
      // COMMIT keeps what the user typed when focus leaves instead of reverting it; saveOptions
      // reads the raw text either way.
      fSpacesPerTabField.setFocusLostBehavior(JFormattedTextField.COMMIT);
      fSpacesPerTabField.setColumns(3);
      // Seeds the field from the stored size, for example 4.
      fSpacesPerTabField.setText(String.valueOf(CmdWinPrefs.getTabSize()));
      fSpacesPerTabField.setName("TabSizeField");
      fSpacesPerTabField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TabSize"));

      tabSizePanel.add(tabSizeLabel);
      tabSizePanel.add(fSpacesPerTabField);
      
      // tab completion
      MJPanel tabCompletionPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      fTabCompletionCheckbox = new MJCheckBox(sRes.getString("cwkp.tabcompletion.check"));
      fTabCompletionCheckbox.setSelected(CmdWinPrefs.isTabCompleting());
      fTabCompletionCheckbox.setName("TabCompletionCheckbox");
      fTabCompletionCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TurnOnTabCompletion"));
      // Empty panel with a 2-pixel right inset, placed after the checkbox as padding in the
      // left-aligned row.
      MJPanel spacerPanel = new MJPanel(new FlowLayout());
      spacerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));

      tabCompletionPanel.add(fTabCompletionCheckbox);
      tabCompletionPanel.add(spacerPanel);

      // add parts for second panel, and add second panel to the page
      tabKeyPanel.add(tabSizePanel);
      tabKeyPanel.add(tabCompletionPanel);

      this.add(tabKeyPanel);
      
      // add the third panel - delimiter matching preferences
      fDelimiterPanel = new SyntaxDelimiterPanel(CmdWinPrefs.getDelimiterMatchingOptions());
      fDelimiterPanel.setName("DelimeterPanel");
      fDelimiterPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.Delimter"));
      this.add(fDelimiterPanel);
      
    }

    // Create the prefs panel
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) { sPrefsPanel = null; }
        // Each call builds a fresh panel from current preferences and replaces the one a later
        // commit will save.
        sPrefsPanel = new CmdWinPrefsKeyboardPanel();
        return sPrefsPanel;
    }

    // Save changes made in this category
    public static void commitPrefsChanges(boolean save) {
        // Nothing is written when save is false or no panel has been created yet.
        if (save && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    // Save choices in prefs panel 
    private void saveOptions()
    {
        // keyboard bindings
        int radioChoice = getKeyBindingRadioChoice();

        // Each preference is written only when it differs from the stored value, so an untouched
        // page sets nothing but the delimiter option.
        if (radioChoice != CmdWinPrefs.getKeybindingScheme()) {
	  CmdWinPrefs.setKeybindingScheme(radioChoice);	  
        }

        // Tab preferences - tab size and tab completion? 
	int tabSize;
	try {
	  // trim strips the placeholder spaces the mask leaves in unused positions: typing 8 gives "8
	  // ", which parses to 8, while an all-blank field fails to parse.
	  tabSize = new Integer(fSpacesPerTabField.getText().trim()).intValue();
	}
	catch (NumberFormatException nfe) {
	  // An empty field keeps the stored tab size.
	  tabSize = CmdWinPrefs.getTabSize();
	}
	if (tabSize != CmdWinPrefs.getTabSize()) {
	  CmdWinPrefs.setTabSize(tabSize);
        }
        
	if (fTabCompletionCheckbox.isSelected() !=  CmdWinPrefs.isTabCompleting()) {
	  CmdWinPrefs.setTabCompleting(fTabCompletionCheckbox.isSelected());
        }
        
        // save the delimiter choice
        CmdWinPrefs.setDelimiterMatchingOption(fDelimiterPanel.getValue());
    }

    // Get the state of the keybinding radios.
    private int getKeyBindingRadioChoice() {
        // Windows is tested before Emacs; any other state, including the Mac radio selected, maps
        // to 2.
        if (fWindowsRadio.isSelected()) { return 1; }
        if (fEmacsRadio.isSelected()) { return 0; }
        return 2;
    }

    // Radio select must be handled exclusively (only one can be true).
    private void setRadioExclusive(int radio) {
        // Selects the radio for the given code and clears the others; 0 is Emacs, 1 is Windows,
        // and any other value selects the Mac radio, which only the Mac-only RadioAction(2)
        // requests.
        if (radio == 0) {
            fEmacsRadio.setSelected(true);
            fWindowsRadio.setSelected(false);
            if (fMacRadio != null) {
                fMacRadio.setSelected(false);
            }
        } else if (radio == 1) {
            fWindowsRadio.setSelected(true);
            fEmacsRadio.setSelected(false);
            if (fMacRadio != null) {
                fMacRadio.setSelected(false);
            }
        } else {
            fMacRadio.setSelected(true);
            fWindowsRadio.setSelected(false);
            fEmacsRadio.setSelected(false);
        }
    }

     // Update the checkbox on the event thread
    private void setCheckboxStateOnEventThread(final MJCheckBox checkbox, final boolean state) 
    {
	// Swing components should change on the event dispatch thread, so calls from other threads
	// queue the update with invokeLater and return before it runs.
	if (SwingUtilities.isEventDispatchThread()) {
	    checkbox.setSelected(state);
	 } else {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() { 
			checkbox.setSelected(state);
		    }
		});
	}
    }	
    
    // Internal class to handle keybind radio buttons
    private class RadioAction extends AbstractAction
    {
        /**
         * Scheme code, 0, 1 or 2, handed to setRadioExclusive on every action.
         */
        private int fType;

        public RadioAction(int type) {
            fType = type;
        }

        public void actionPerformed(ActionEvent e) {
	  setRadioExclusive(fType);
        }
    }
    
    /**
     * Returns a two-element array: the help map file name for the MATLAB environment and the topic
     * id for this preferences page.
     */
    public static String[] getHelpInfo() {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
	                      "matlab_env_cwkeyboard_prefs"};
    }
}
