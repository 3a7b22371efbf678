/*
 * Builds the general Command Window preferences panel, with numeric format and spacing combo
 * boxes, wrap-lines and eighty-column checkboxes, a scroll-buffer size spinner and an
 * arrow-navigation checkbox. Most controls start from CmdWinPrefs. When MATLAB is available, the
 * constructor also sends asynchronous queries, and the FormatCallback and DoubleCallback handlers
 * later reselect the combo boxes and the eighty-column checkbox on the Swing event thread. A
 * static reference to the latest panel is shared by those callbacks and by commitPrefsChanges. On
 * commit, the control states are written to CmdWinPrefs and, if MATLAB was reachable when the
 * panel was built, also to MATLAB through set and feature calls.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;

import java.awt.SystemColor;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class CmdWinPrefsGeneralPanel extends MJPanel {
    /**
     * Assigned by createPrefsPanel and also by the constructor when MATLAB is available.
     * commitPrefsChanges saves only this instance, and both callbacks do nothing while it is null.
     */
    private static CmdWinPrefsGeneralPanel sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    /**
     * Command code given to DoubleCallback. It is the only code the callback acts on, and it means
     * the reply sets the eighty-column checkbox.
     */
    private static final int EIGHTY_COLS = 0;

    private MJCheckBox fEightyColsCheckbox;
    private MJComboBox fFormatChoice;
    private MJComboBox fDisplayChoice;
    private MJSpinner fSessionSizeSpinner;
    private SpinnerNumberModel fSpinnerModel;
    private MJCheckBox fWrapLinesCheckbox;
    private MJCheckBox fArrowsCheckbox;
    private FormatCallback fFormatAnswer;
    private Matlab fMatlab;

    /**
     * FormatCallback selects entries by position, for example index 2 for "short e". Reordering
     * this list therefore also requires changing those indices. saveOptions puts the selected
     * string unchanged into set(0, 'Format', ...).
     */
    private String[] fFormatChoices = {
        "short",
        "long",
        "short e",
        "long e",
        "short g",
        "long g",
        "hex",
        "bank",
        "+",
        "rational"
    };

    /**
     * Positions are fixed in the same way: FormatCallback selects 0 for compact and 1 for loose.
     */
    private String[] fDisplayChoices = {
        "compact",
        "loose"
    };

    public CmdWinPrefsGeneralPanel() {

        // Initialize and customize components.
        MJPanel textDisplayPanel = new MJPanel(new MGridLayout(0, 2, 4, 6, 196608, new Float(0), null));
        textDisplayPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwpp.textdisplay.groupbox")));
        textDisplayPanel.setName("TextDisplayPanel");
        textDisplayPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.textdisplay.groupbox"));

        MJLabel formatLabel = new MJLabel(sRes.getString("cwpp.numericformat.label"));
        fFormatChoice = new MJComboBox(fFormatChoices);
        // Stays at "short" until MATLAB replies. Without MATLAB it keeps this value, and
        // saveOptions then stores "short".
        fFormatChoice.setSelectedIndex(0);
        fFormatChoice.setName("NumericFormatCombo");
        fFormatChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericformat"));
        formatLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        textDisplayPanel.add(formatLabel);
        textDisplayPanel.add(fFormatChoice);

        MJLabel displayLabel = new MJLabel(sRes.getString("cwpp.numericdisplay.label"));
        displayLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        fDisplayChoice = new MJComboBox(fDisplayChoices);
        fDisplayChoice.setSelectedIndex(0);
        fDisplayChoice.setName("NumericDisplayCombo");
        fDisplayChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericdisplay"));
        textDisplayPanel.add(displayLabel);
        textDisplayPanel.add(fDisplayChoice);

        // Command window display panel
        MJPanel echoPanel = new MJPanel(new MGridLayout(0, 1, 3, 4, 196608, (new Float(0)), null));
        echoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwpp.display.groupbox")));
        echoPanel.setName("EchoPanel");
        echoPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.display.groupbox"));

        fWrapLinesCheckbox = new MJCheckBox(sRes.getString("cwpp.wraplines.check"));
        fWrapLinesCheckbox.setSelected(CmdWinPrefs.isWrapLines());
        fWrapLinesCheckbox.setName("WrapCheckbox");
        fWrapLinesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.wraplines.check"));
        echoPanel.add(fWrapLinesCheckbox);

        fEightyColsCheckbox = new MJCheckBox(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setSelected(CmdWinPrefs.isEightyColumnLimit());
        fEightyColsCheckbox.setName("EightyColumnsCheckbox");
        fEightyColsCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.eightycols.check"));
        echoPanel.add(fEightyColsCheckbox);
        MJPanel scrollPanel = new MJPanel();
        MJLabel scrollLabel = new MJLabel(sRes.getString("cwpp.scrollbuffer.label"));
        // SpinnerNumberModel rejects a starting value outside its bounds, so the stored session
        // size must lie between 1000 and 25000.
        int sessionSize = CmdWinPrefs.getSessionSize();
        Integer sessionSizeValue = new Integer(sessionSize);
        Integer minSize = new Integer(1000);
        Integer maxSize = new Integer(25000);
        Integer stepSize = new Integer(1000);
        fSpinnerModel = new SpinnerNumberModel(sessionSizeValue, minSize, maxSize, stepSize);
        fSessionSizeSpinner = new MJSpinner(fSpinnerModel);
        fSessionSizeSpinner.setName("SessionSizeSpinner");
        // A replacement editor whose text field is made read-only below. The value can then change
        // only through the spinner arrows in steps of 1000, for example 5000 to 6000.
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(fSessionSizeSpinner);
        JFormattedTextField textField = editor.getTextField();
        textField.setBackground(SystemColor.window);
        textField.setForeground(SystemColor.windowText);
        textField.setBorder(null);
        textField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.scrollbuffer"));
        fSessionSizeSpinner.setEditor(editor);
        editor.getTextField().setEditable(false);
        editor.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.scrollbuffer.label"));
        scrollPanel.add(scrollLabel);
        scrollPanel.add(fSessionSizeSpinner);
        echoPanel.add(scrollPanel);

        // Retrieve the current settings from MATLAB and set up the components
        // accordingly.
        if (Matlab.isMatlabAvailable()) {
            // Get reference to Matlab for internal usage.
            fMatlab = new Matlab();

            // Create a completion observer to pass to the evaluate string command (for format & format spacing).
            fFormatAnswer = new FormatCallback();
            // Registered before the queries are sent, so any reply that arrives finds a non-null
            // panel and does not return early.
            sPrefsPanel = this;

            // Retrieve and set the format and format spacing information for the numeric format and spacing combo boxes.
            fMatlab.eval("disp(get(0, 'Format'))", fFormatAnswer);
            fMatlab.eval("disp(get(0, 'FormatSpacing'))", fFormatAnswer);
            fMatlab.evalStreamOutput("disp(get(0, 'Echo'))", fFormatAnswer);

            // Retrieve and set the information for the 80-column limit checkbox.
            Object args[] = {"EightyColumns"};
            // The first element of the numeric result of feature('EightyColumns') later sets the
            // eighty-column checkbox.
            fMatlab.feval("feature", args, new DoubleCallback(EIGHTY_COLS));
        }

        // Assemble accessibility panel.
        MJPanel accPanel = new MJPanel(new MGridLayout(0, 1, 4, 4, 196608, (new Float(0)), null));
        accPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwpp.acc.groupbox")));
        accPanel.setName("AccDisplayPanel");
        accPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.acc.groupbox"));
        fArrowsCheckbox = new MJCheckBox(sRes.getString("cwpp.arrows"));
        fArrowsCheckbox.setSelected(CmdWinPrefs.getNavigateWithArrows());
        accPanel.add(fArrowsCheckbox);
        // Stacks the three group boxes in a single column.
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(textDisplayPanel);
        add(echoPanel);
        add(accPanel);

    }

     /**
      * Builds a fresh panel on every call and replaces the static reference. A later commit
      * therefore saves only the newest panel's controls.
      */
     public static MJPanel createPrefsPanel() {
         if (sPrefsPanel != null) {
             sPrefsPanel = null;
         }
         sPrefsPanel = new CmdWinPrefsGeneralPanel();
         return sPrefsPanel;
     }

    /**
     * Does nothing when save is false or when no panel has been registered.
     */
    public static void commitPrefsChanges(boolean save) {
        if (save && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    // Called by commitPrefsChanges.
    private void saveOptions() {
        // Get session size setting.
        int intValue = fSpinnerModel.getNumber().intValue();
        // Session size and wrap lines are written only when they differ from the stored value.
        // Format, spacing and the eighty-column limit are written on every save.
        if (CmdWinPrefs.getSessionSize() != intValue) {
            CmdWinPrefs.setSessionSize(intValue);
        }

        // Get wrap lines setting.
        if (CmdWinPrefs.isWrapLines() != fWrapLinesCheckbox.isSelected()) {
            CmdWinPrefs.setWrapLines(fWrapLinesCheckbox.isSelected());
        }

        // Tell MATLAB to save the user's numeric format choice.
        String formatChoice = (String)fFormatChoice.getSelectedItem();
        // Stored in CmdWinPrefs in every case. The MATLAB call runs only if fMatlab was created,
        // which happens only when MATLAB was available at construction.
        CmdWinPrefs.setNumericFormat(formatChoice);
        if (fMatlab != null) {
            // For example, selecting "long g" sends set(0, 'Format', 'long g').
            fMatlab.evalNoOutput("set(0, 'Format', '" + formatChoice + "')");
        }

        // Tell MATLAB to save the user's choice of display (spacing) choice.
        String displayChoice = (String)fDisplayChoice.getSelectedItem();
        CmdWinPrefs.setNumericDisplay(displayChoice);
        if (fMatlab != null) {
            fMatlab.evalNoOutput("set(0, 'FormatSpacing', '" + displayChoice + "')");
        }

        // Tell MATLAB to save the user's 80 columns choice.
        CmdWinPrefs.setEightyColumnLimit(fEightyColsCheckbox.isSelected());
        if (fMatlab != null) {
            // A checked box sends feature('EightyColumns', 1); and an unchecked box sends the same
            // call with 0.
            String eightyColsValue = fEightyColsCheckbox.isSelected() ? "1" : "0";
            fMatlab.evalNoOutput("feature('EightyColumns', " + eightyColsValue + ");");
        }
        // The arrow-navigation setting is saved to CmdWinPrefs only and never sent to MATLAB.
        if (CmdWinPrefs.getNavigateWithArrows() != fArrowsCheckbox.isSelected())
            CmdWinPrefs.setNavigateWithArrows(fArrowsCheckbox.isSelected());
    }

    /**
     * Callbacks may run off the event thread. The index is applied at once on the event dispatch
     * thread and otherwise queued with invokeLater.
     */
    private void setFormatChoiceIndex(final int index)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fFormatChoice.setSelectedIndex(index);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {  public void run()
                {  fFormatChoice.setSelectedIndex(index);
                }
            });

        }
    }

    /**
     * Uses the same thread rule as setFormatChoiceIndex, but for the spacing combo box.
     */
    private void setDisplayChoiceIndex(final int index)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fDisplayChoice.setSelectedIndex(index);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable ()
            {  public void run()
               {  fDisplayChoice.setSelectedIndex(index);
               }
            });
        }
    }

    /**
     * Sets any checkbox with the same thread rule; DoubleCallback uses it for the eighty-column
     * box.
     */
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
     * Matches reply text by substring in a fixed order. Spacing words are tested first, and
     * "shortE" and "shortG" come before "short" because "short" matches both. "longE" and "longG"
     * likewise come before "long". For example, "longG" fails every short test and the longE test,
     * then selects index 5. Updates go to the panel that created this callback, not to the static
     * reference.
     */
    class FormatCallback implements CompletionObserver {
        public void completed(int requestId, Object result) {
            String text = (String)result;
            // Empty or null replies leave the controls unchanged.
            if (text == null || text.length() == 0) {
                return;
            }
            if (sPrefsPanel == null) {
                return;
            }

            if (text.indexOf("compact") != -1) {
                setDisplayChoiceIndex(0);
            } else if (text.indexOf("loose") != -1) {
                setDisplayChoiceIndex(1);
            } else if (text.indexOf("shortE") != -1) {
                setFormatChoiceIndex(2);
            } else if (text.indexOf("shortG") != -1) {
                setFormatChoiceIndex(4);
            } else if (text.indexOf("short") != -1) {
                setFormatChoiceIndex(0);
            } else if (text.indexOf("longE") != -1) {
                setFormatChoiceIndex(3);
            } else if (text.indexOf("longG") != -1) {
                setFormatChoiceIndex(5);
            } else if (text.indexOf("long") != -1) {
                setFormatChoiceIndex(1);
            } else if (text.indexOf("hex") != -1) {
                setFormatChoiceIndex(6);
            } else if (text.indexOf("bank") != -1) {
                setFormatChoiceIndex(7);
            } else if (text.indexOf("+") != -1) {
                setFormatChoiceIndex(8);
            } else if (text.indexOf("rational") != -1) {
                setFormatChoiceIndex(9);
            }
        }
    }

    /**
     * Takes a double[] result. A zero first element clears the eighty-column checkbox and any
     * other value checks it. Command codes other than EIGHTY_COLS cause no change.
     */
    class DoubleCallback implements CompletionObserver {
        int fCmd;

        public DoubleCallback(int cmd) {
            fCmd = cmd;
        }

        public void completed(int requestId, Object result) {
            double[] values = (double[])result;
            if (values == null) {
                return;
            }
            if (sPrefsPanel == null) {
                return;
            }

            if (values[0] == 0) {
                if (fCmd == EIGHTY_COLS) {
                    // Updates the checkbox of the instance that created this callback, even though
                    // the guard above tests the static reference.
                    setCheckboxStateOnEventThread(CmdWinPrefsGeneralPanel.this.fEightyColsCheckbox, false);
                }
            } else {
                if (fCmd == EIGHTY_COLS) {
                    setCheckboxStateOnEventThread(CmdWinPrefsGeneralPanel.this.fEightyColsCheckbox, true);
                }
            }
        }
    }

    /**
     * Returns the help map file name followed by the topic id for this panel.
     */
    public static String[] getHelpInfo() {
        return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_commandwindow_prefs"
        };
    }
}
