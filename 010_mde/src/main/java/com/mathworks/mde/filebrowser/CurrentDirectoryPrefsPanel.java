/*
 * Builds the preferences page for the current-directory browser and writes its choices back. The
 * constructor fills three titled sections (history size, column and comment display options, and
 * auto-refresh with its interval) from the values stored in CurrentDirectoryPrefs and
 * CwdDisplayPrefs. createPrefsPanel makes a new panel and keeps it in a static field.
 * commitPrefsChanges(true) then runs savePrefs on that panel, which compares each control with its
 * stored value, stores only what differs and passes display changes on to FileBrowser. Clearing
 * the history happens at once from its button, after confirmation, and does not wait for a commit.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.cwd.CwdDisplay;
import com.mathworks.mlwidgets.cwd.CwdDisplayPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CurrentDirectoryPrefsPanel extends MJPanel {
    /**
     * The panel last built by createPrefsPanel; commitPrefsChanges acts only on this one and does
     * nothing while it is null.
     */
    private static CurrentDirectoryPrefsPanel sPrefsPanel = null;

    private MJCheckBox fTypeCheckbox;
	   
    private MJCheckBox fLastModCheckbox;
	
    private MJCheckBox fDescCheckbox;
	
    private MJCheckBox fCommentCheckbox;

    private MJTextField fHistoryNumField;

    private MJCheckBox fAutoRefreshCheckbox;

    private MJSpinner fTimerSpinner;
    private SpinnerNumberModel fSpinnerModel;
    private MJLabel fTimerLabel;
    private MJLabel fTimerLabelEnd;

    /**
     * Supplies every label and accessible name on the page; each key looked up must exist in the
     * bundle, or getString throws MissingResourceException.
     */
    private static ResourceBundle sRes = 
	ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");
    
    public CurrentDirectoryPrefsPanel() {
	// Create history panel.
	// Save most recent { __ } directories    ____ Clear History
        MJPanel historyPanel = new MJPanel(new BorderLayout(5,5));
        historyPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
							       sRes.getString("pref.History")));
	historyPanel.setName("CwdHistoryPanel");
	historyPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.HistoryPanel"));

	// Create sub panel -- Number of directories, { __ } label stuff.
        MJPanel historyEntryPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
	MJLabel saveLabel = new MJLabel(sRes.getString("pref.SaveMostRecent"));
        fHistoryNumField = new MJTextField(3);
	fHistoryNumField.setName("CwdHistoryNumField");
	fHistoryNumField.getAccessibleContext().setAccessibleName(sRes.getString("pref.SaveMostRecent") + " " + 
								  sRes.getString("pref.Directories"));
	// Shows the stored history size as text; the field accepts any text, which savePrefs parses
	// only when the changes are committed.
	fHistoryNumField.setText((new Integer(CwdDisplayPrefs.getNumDirectoriesToSave())).toString());
	MJLabel dirsLabel = new MJLabel(sRes.getString("pref.Directories"));
	historyEntryPanel.add(saveLabel);
	historyEntryPanel.add(fHistoryNumField);
	historyEntryPanel.add(dirsLabel);

	// Create sub panel - Clear history button.
	MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
	// The button takes its label from the action, which asks for confirmation before clearing.
	MJButton clearButton = new MJButton(new ClearHistoryButtonAction(this));
	clearButton.setName("ClearCwdHistoryButton");
	clearButton.getAccessibleContext().setAccessibleName(sRes.getString("pref.ClearHistory"));
	buttonPanel.add(clearButton);
		
	historyPanel.add(historyEntryPanel, BorderLayout.WEST);
	historyPanel.add(buttonPanel, BorderLayout.EAST);

	// Create browser display options panel.
        MJPanel optionsPanel = new MJPanel(new MGridLayout(0,1,0,5,65536));
        optionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							       sRes.getString("pref.BrowserDisplayOptions")));
	optionsPanel.setName("BrowserOptionPanel");
	optionsPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.BrowserOptionPanel"));

	// Each checkbox starts from the cached value in CurrentDirectoryPrefs, so savePrefs can later
	// compare its state against that same source to detect a change.
	fTypeCheckbox = new MJCheckBox(sRes.getString("pref.ShowFileTypes"), CurrentDirectoryPrefs.getShowFileTypes());
	fTypeCheckbox.setName("ShowFileTypeCheckbox");
	fTypeCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowFileTypes"));

	fLastModCheckbox = new MJCheckBox(sRes.getString("pref.ShowLastModifiedDate"), 
					  CurrentDirectoryPrefs.getShowLastModified());
	fLastModCheckbox.setName("ShowLastModCheckbox");
	fLastModCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowLastModifiedDate"));

	fDescCheckbox = new MJCheckBox(sRes.getString("pref.ShowMFileDescriptions"),
				       CurrentDirectoryPrefs.getShowDescriptions());
	fDescCheckbox.setName("ShowDescCheckbox");
	fDescCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowMFileDescriptions"));

	fCommentCheckbox = new MJCheckBox(sRes.getString("pref.ShowMFileComments"),
				       CurrentDirectoryPrefs.getShowCommentBlock());
	fCommentCheckbox.setName("ShowCommentCheckbox");
	fCommentCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowMFileComments"));

	optionsPanel.add(fTypeCheckbox);
	optionsPanel.add(fLastModCheckbox);
	optionsPanel.add(fDescCheckbox);
	optionsPanel.add(fCommentCheckbox);

	fAutoRefreshCheckbox = new MJCheckBox(sRes.getString("pref.AutoRefresh"), 
	    				  CurrentDirectoryPrefs.isAutoRefreshEnabled());
        fAutoRefreshCheckbox.setName("AutoRefreshCheckbox");
	fAutoRefreshCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.AutoRefresh"));
	// The enabled state of the interval label, spinner and end label is set only from this
	// listener, so the three follow the checkbox as it is toggled.
	fAutoRefreshCheckbox.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent event) {
		setTimerSpinnerEnabled();
	    }
	});
	
	// panel containing labels and spinner for "auto refresh every N seconds" part
	MJPanel timerPanel = new MJPanel();
        timerPanel.setName("TimerSpinnerPanel");
	// The 18-pixel left inset places the interval row under the auto-refresh checkbox.
	timerPanel.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
	
	fTimerLabel = new MJLabel(sRes.getString("prefs.timerspinner.labela"));
	fTimerLabel.setName("TimerLabelStart");
	fTimerLabelEnd = new MJLabel(sRes.getString("prefs.timerspinner.labelb"));
        fTimerLabelEnd.setName("TimerLabelEnd");
	Integer min = new Integer(1);
	Integer max = new Integer(1000);
	Integer step = new Integer(1);
	// SpinnerNumberModel requires the initial value to lie between min and max, so a stored
	// interval outside 1..1000 makes this constructor throw IllegalArgumentException.
	fSpinnerModel = new SpinnerNumberModel(new Integer(CurrentDirectoryPrefs.getTimerSize()), min, max, step);
	fTimerSpinner = new MJSpinner(fSpinnerModel);
	fTimerSpinner.setName("TimerSizeSpinner");
	JSpinner.NumberEditor editor = new JSpinner.NumberEditor(fTimerSpinner);
        fTimerSpinner.setEditor(editor);
	editor.getAccessibleContext().setAccessibleName(sRes.getString("acc.AutoSaveTime"));
	// With typing turned off, the value changes only through the spinner's arrows, which the model
	// holds to 1..1000 in steps of 1.
	editor.getTextField().setEditable(false);
	JFormattedTextField textField = editor.getTextField();
	// Window colours and no border keep the read-only text field looking like an ordinary input
	// rather than a greyed-out one.
	textField.setBackground(SystemColor.window);
	textField.setForeground(SystemColor.windowText);
	textField.setBorder(null);
	textField.getAccessibleContext().setAccessibleName(sRes.getString("prefs.timerspinner.labela") + sRes.getString("prefs.timerspinner.labelb"));
	timerPanel.add(fTimerLabel);
	timerPanel.add(fTimerSpinner);
	timerPanel.add(fTimerLabelEnd);

	// group autorefresh & timer	
	MJPanel generalPanel = new MJPanel(new MGridLayout(0,1,0,0,65536));
	generalPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
							       sRes.getString("pref.AutoRefreshGroup")));
	generalPanel.add(fAutoRefreshCheckbox);
	generalPanel.add(timerPanel);
	generalPanel.setName("GeneralPanel");
	generalPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.GeneralPanel"));
		       
        // Stacks the history, display-options and auto-refresh sections in a single column.
        this.setLayout(new MGridLayout(0,1,6,5,131072));
	this.add(historyPanel);
	this.add(optionsPanel);
	this.add(generalPanel);
    }
    
    /********************************************************************************
      createPrefsPanel():
      Description - 
      Here we're instantiating our preference panel.
    **********************************************************************************/
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Each call builds a new panel from the currently stored values and replaces the static
        // reference, so a later commit saves only what is shown on the newest panel.
        sPrefsPanel = new CurrentDirectoryPrefsPanel();
        sPrefsPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.PrefPanel"));
	sPrefsPanel.setName("CurrentDirectoryPrefsPanel");
	return sPrefsPanel;
    }

    private void savePrefs() {
	// Set only by the file-type, last-modified and description checkboxes; it drives the single
	// setDisplayedColumns call at the end.
	boolean fileBrowserPrefsChange = false;

	// Check whether number of directories to save to history has changed.
	// Text that does not parse as an int keeps the stored number, and the later preferences are
	// still saved.
	int historyNum = CwdDisplayPrefs.getNumDirectoriesToSave();
	try {
	    // For the text "25", historyNum becomes 25 and is stored below if it differs from the
	    // current count; text with leading or trailing spaces fails to parse, just as letters or
	    // an empty field do.
	    historyNum = (new Integer(fHistoryNumField.getText())).intValue();
	} catch (NumberFormatException e) {
	}
	if (CwdDisplayPrefs.getNumDirectoriesToSave() != historyNum) {
	    CwdDisplayPrefs.setNumDirToSave(historyNum);
	}

	// Check whether show file types preference has changed.
	boolean fileTypes = fTypeCheckbox.isSelected();
	// Each option is written only when the checkbox differs from the cached value, so an unchanged
	// option causes no Prefs write and no column update.
	if (CurrentDirectoryPrefs.getShowFileTypes() != fileTypes) {
	    CurrentDirectoryPrefs.setShowFileTypes(fileTypes);
	    fileBrowserPrefsChange = true;
	}

	// Check whether show last modified date has changed.
	boolean lastMod = fLastModCheckbox.isSelected();
	if (CurrentDirectoryPrefs.getShowLastModified() != lastMod) {
	    CurrentDirectoryPrefs.setShowLastModified(lastMod);
	    fileBrowserPrefsChange = true;
	}

	// Check whether show file descriptions has changed.
	boolean descriptions = fDescCheckbox.isSelected();
	if (CurrentDirectoryPrefs.getShowDescriptions() != descriptions) {
	    CurrentDirectoryPrefs.setShowDescriptions(descriptions);
	    fileBrowserPrefsChange = true;
	}

	// Check whether show file comments has changed.
	boolean comments = fCommentCheckbox.isSelected();
	if (CurrentDirectoryPrefs.getShowCommentBlock() != comments) {
	    CurrentDirectoryPrefs.setShowCommentBlock(comments);
	    // The comment block is not one of the columns, so it is sent straight to the file view
	    // instead of setting fileBrowserPrefsChange.
	    FileBrowser.getFileBrowser().getFileView().showCommentBlock(comments);
	}

	// Check if auto-refresh has changed - if it has, tell the file browser.
	boolean autoRefresh = fAutoRefreshCheckbox.isSelected();
	if (CurrentDirectoryPrefs.isAutoRefreshEnabled() != autoRefresh) {
	    CurrentDirectoryPrefs.setAutofresh(autoRefresh);
	    // The preference is stored first, and then the file browser is told of the new setting.
	    FileBrowser.setAutoRefreshPreference(autoRefresh);
	}

	// Check if auto-refresh time has changed.
	int timerValue = fSpinnerModel.getNumber().intValue();
	if (CurrentDirectoryPrefs.getTimerSize() != timerValue) {
	    CurrentDirectoryPrefs.setTimerSize(timerValue);
	}
	    
	// if any column value has changed, send the new "options" to the file browser.
	if (fileBrowserPrefsChange) {
	    // All four column flags are passed together. File sizes have no checkbox on this page, so
	    // their stored value is read again. For example, unticking only file types passes false,
	    // the stored sizes flag, and the unchanged last-modified and description states.
	    FileBrowser.setDisplayedColumns(fileTypes, CurrentDirectoryPrefs.getShowFileSizes(), lastMod, descriptions);
	}
    }

    /****************************************************************
      commitPrefsChanges():
      Description - 
      Saves the changed preferences when save is true.
    ************************************************************************/
    public static void commitPrefsChanges(boolean save) {
        // With save false, or before any panel has been created, nothing is stored and any edits
        // on the page are dropped.
        if (save && sPrefsPanel != null) {
	    sPrefsPanel.savePrefs();
        }
    }

    /*****************************************************
      setTimerSpinnerEnabled():
      Description - 
      Turn on/off the timer labels and spinner as the user turns on and off the auto-refresh check box.
    **********************************************************************/
    private void setTimerSpinnerEnabled() {
	// All three controls read the checkbox's current state, so the label, spinner and end label
	// are always enabled or disabled together.
	fTimerLabel.setEnabled(fAutoRefreshCheckbox.isSelected());
	fTimerSpinner.setEnabled(fAutoRefreshCheckbox.isSelected());
	fTimerLabelEnd.setEnabled(fAutoRefreshCheckbox.isSelected());
    }
    
    /*******************************************************
      ClearHistoryButtonAction class
      Description - 
      Class for the clear directories button - throws up a confirmation dialog box, and clears the cwd history.
    **************************************************************************/
    private static class ClearHistoryButtonAction extends MJAbstractAction {
	private final CurrentDirectoryPrefsPanel owner;
	
        public ClearHistoryButtonAction(CurrentDirectoryPrefsPanel panel) {
	    super(sRes.getString("pref.ClearHistory"));
	    owner = panel;
	}

	public void actionPerformed(ActionEvent e) {
	    // The frame taken from the event becomes the dialog's parent, so the dialog is positioned
	    // relative to the window that holds the button.
	    int value = JOptionPane.showConfirmDialog(MJAbstractAction.getFrame(e),
						      sRes.getString("pref.ClearDirectories.message"),
						      sRes.getString("pref.ClearDirectories.title"),
						      JOptionPane.YES_NO_OPTION,
						      JOptionPane.QUESTION_MESSAGE);
	    if (value == JOptionPane.YES_OPTION) {
		CwdDisplay.clearCwdDisplays();
	    }
	}
    }

    /**
     * Returns a two-element array: the help map file name for "matlab" and "matlab_env", followed
     * by the help topic id for this preferences page.
     */
    public static String [] getHelpInfo() {
        return new String [] {MLHelpServices.getMapfileName("matlab", "matlab_env"),
        "matlab_env_currentdirectory_prefs"};
    }
}
