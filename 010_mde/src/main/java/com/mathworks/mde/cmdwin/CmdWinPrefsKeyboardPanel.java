/*
 * Builds the Command Window keyboard preferences panel, with keybinding radio buttons, a tab size
 * field, a tab completion checkbox and a delimiter-matching panel, all seeded from CmdWinPrefs.
 * The Mac keybinding button is created only on Macintosh. The radio buttons are kept mutually
 * exclusive by hand: each RadioAction calls setRadioExclusive with its scheme code instead of
 * using a button group. A static reference to the most recently created panel lets
 * commitPrefsChanges write changed values back to CmdWinPrefs.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxDelimiterPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class CmdWinPrefsKeyboardPanel extends MJPanel {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    /**
     * Replaced by each createPrefsPanel call; commitPrefsChanges saves only this instance.
     */
    private static CmdWinPrefsKeyboardPanel sPrefsPanel = null;
    private MJRadioButton fEmacsRadio;
    private MJRadioButton fWindowsRadio;
    /**
     * Null except on Macintosh, so every use outside the Mac path checks for null first.
     */
    private MJRadioButton fMacRadio;
    private MJCheckBox fTabCompletionCheckbox;
    private MJTextField fSpacesPerTabField;
    private SyntaxDelimiterPanel fDelimiterPanel;
    private Matlab fMatlab;

    public CmdWinPrefsKeyboardPanel() {
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        setName("KeyboardPrefPanel");
        getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.KeyboardPanel"));

        // Keybinding panel
        int gap = 2;
        // Scheme codes are 0 for Emacs, 1 for Windows and 2 for Mac. Vertical spacing grows from 2
        // to 3 when the third button is present.
        if (PlatformInfo.isMacintosh()) {
            // Mac radio option does not exist on Windows or Linux 
            fMacRadio = new MJRadioButton(new RadioAction(CmdWinPrefsKeyboardPanel.this, 2));
            fMacRadio.setSelected(CmdWinPrefs.getKeybindingScheme() == 2);
            fMacRadio.setText(sRes.getString("cwkp.keybinding.mac"));
            fMacRadio.setName("MacKeyRadio");
            fMacRadio.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybinding.mac"));
            gap = 3;
        } 
        MJPanel keybindingsPanel = new MJPanel(new MGridLayout(0, 1, 4, gap, 196608, new Float(0), null));
        keybindingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwkp.keybindings.groupbox")));
        keybindingsPanel.setName("KeybindingsPanel");
        keybindingsPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybindings.groupbox"));

        fEmacsRadio = new MJRadioButton(new RadioAction(CmdWinPrefsKeyboardPanel.this, 0));
        fEmacsRadio.setText(sRes.getString("cwkp.keybinding.emacs"));
        fEmacsRadio.setSelected(CmdWinPrefs.getKeybindingScheme() == 0);
        fEmacsRadio.setName("EmacsKeyRadio");
        fEmacsRadio.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybinding.emacs"));
        fWindowsRadio = new MJRadioButton(new RadioAction(CmdWinPrefsKeyboardPanel.this, 1));
        fWindowsRadio.setSelected(CmdWinPrefs.getKeybindingScheme() == 1);
        fWindowsRadio.setText(sRes.getString("cwkp.keybinding.windows"));
        fWindowsRadio.setName("WindowsKeyRadio");
        fWindowsRadio.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.keybinding.windows"));
        keybindingsPanel.add(fEmacsRadio);
        keybindingsPanel.add(fWindowsRadio);
        // The Mac button is added last, so on Macintosh it appears below Emacs and Windows.
        if (fMacRadio != null) keybindingsPanel.add(fMacRadio);
        add(keybindingsPanel);

        // Tab Key panel
        MJPanel tabKeyPanel = new MJPanel(new MGridLayout(0, 1, 4, 4, 131072));
        tabKeyPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwkp.tabkey.groupbox")));
        tabKeyPanel.setName("TabKeyPanel");
        tabKeyPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwkp.tabkey.groupbox"));

        MJPanel tabSizePanel = new MJPanel(new MGridLayout(0, 2, 4, 4, 65536));
        tabSizePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        tabSizePanel.setName("TabSizePanel");
        MJLabel tabSizeLabel = new MJLabel(sRes.getString("cwkp.tabsize.label"));
        fSpacesPerTabField = new MJTextField(3);
        // Shown as plain text. saveOptions parses it back and falls back to the stored value if
        // parsing fails.
        fSpacesPerTabField.setText(String.valueOf(CmdWinPrefs.getTabSize()));
        fSpacesPerTabField.setName("TabSizeField");
        fSpacesPerTabField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TabSize"));
        tabSizePanel.add(tabSizeLabel);
        tabSizePanel.add(fSpacesPerTabField);
        // Tab completion checkbox
        MJPanel tabCompletionPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fTabCompletionCheckbox = new MJCheckBox(sRes.getString("cwkp.tabcompletion.check"));
        fTabCompletionCheckbox.setSelected(CmdWinPrefs.isTabCompleting());
        fTabCompletionCheckbox.setName("TabCompletionCheckbox");
        fTabCompletionCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TurnOnTabCompletion"));
        MJPanel tabCompletionSpacer = new MJPanel(new FlowLayout());
        tabCompletionSpacer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
        tabCompletionPanel.add(fTabCompletionCheckbox);
        tabCompletionPanel.add(tabCompletionSpacer);

        tabKeyPanel.add(tabSizePanel);
        tabKeyPanel.add(tabCompletionPanel);
        add(tabKeyPanel);

        // Syntax Delimiter panel
        fDelimiterPanel = new SyntaxDelimiterPanel(CmdWinPrefs.getDelimiterMatchingOptions());
        fDelimiterPanel.setName("DelimeterPanel");
        fDelimiterPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.Delimter"));
        add(fDelimiterPanel);
    }

    /**
     * Builds a new panel on every call and replaces the static reference. A later commit therefore
     * saves only the newest panel.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null)
            sPrefsPanel = null;
        sPrefsPanel = new CmdWinPrefsKeyboardPanel();
        return sPrefsPanel;
    }

    /**
     * Does nothing when save is false or when no panel has been created.
     */
    public static void commitPrefsChanges(boolean save) {
        if (save && sPrefsPanel != null)
            sPrefsPanel.saveOptions();
    }

    // Called by commitPrefsChanges.
    private void saveOptions() {
        // The scheme is written only when the chosen code differs from the stored one.
        int keyBindingRadioChoice = getKeyBindingRadioChoice();
        if (keyBindingRadioChoice != CmdWinPrefs.getKeybindingScheme()) {
            CmdWinPrefs.setKeybindingScheme(keyBindingRadioChoice);
        }
        // Text that is not an integer, such as an empty field, keeps the stored tab size.
        int tabSize;
        try {
            // For example, "4" gives 4. Any text that is not an integer, such as "abc", falls to
            // the catch and keeps the stored size. Negative text such as "-2" parses and is saved.
            tabSize = new Integer(fSpacesPerTabField.getText()).intValue();
        } catch (NumberFormatException nfe) {
            tabSize = CmdWinPrefs.getTabSize();
        }
        if (tabSize != CmdWinPrefs.getTabSize()) {
            CmdWinPrefs.setTabSize(tabSize);
        }
        if (fTabCompletionCheckbox.isSelected() != CmdWinPrefs.isTabCompleting()) {
            CmdWinPrefs.setTabCompleting(fTabCompletionCheckbox.isSelected());
        }
        // Written on every save, with no comparison against the stored options.
        CmdWinPrefs.setDelimiterMatchingOption(fDelimiterPanel.getValue());
    }

    /**
     * Windows takes precedence, then Emacs, and anything else counts as 2. On a non-Mac system
     * with a stored scheme of 2, neither button is selected, so 2 is returned and the stored
     * scheme stays unchanged.
     */
    private int getKeyBindingRadioChoice() {
        if (fWindowsRadio.isSelected()) return 1;
        if (fEmacsRadio.isSelected()) return 0;
        return 2;
    }

    /**
     * Carries the owning panel and the scheme code, and passes that code to setRadioExclusive when
     * its radio button fires.
     */
    private static class RadioAction extends AbstractAction {
        private int fType;
        private final CmdWinPrefsKeyboardPanel owner;

        public RadioAction(CmdWinPrefsKeyboardPanel owner, int type) {
            this.owner = owner;
            fType = type;
        }

        public void actionPerformed(ActionEvent e) {
            owner.setRadioExclusive(fType);
        }
    }

    // Called from above action.
    private void setRadioExclusive(int index) {
        // Any index other than 0 or 1 selects the Mac button. Only the Mac button's action uses
        // code 2, so fMacRadio exists whenever this branch runs.
        if (index == 0) {
            fEmacsRadio.setSelected(true);
            fWindowsRadio.setSelected(false);
            if (fMacRadio != null) fMacRadio.setSelected(false);
        } else if (index == 1) {
            fWindowsRadio.setSelected(true);
            fEmacsRadio.setSelected(false);
            if (fMacRadio != null) fMacRadio.setSelected(false);
        } else {
            fMacRadio.setSelected(true);
            fWindowsRadio.setSelected(false);
            fEmacsRadio.setSelected(false);
        }
    }

    private void setCheckboxStateOnEventThread (final MJCheckBox checkbox, final boolean state)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            checkbox.setSelected(state);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable ()
            {  public void run()
               {  checkbox.setSelected(state);
               }
            });

        }
    }

    /**
     * Returns the help map file name followed by the topic id for the keyboard panel.
     */
    public static String[] getHelpInfo() {
        return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_cwkeyboard_prefs"
        };
    }
}
