/*
 * Describes one text preference shown as a labelled text field. addPrefsWidget builds the field,
 * and configPrefsWidget stores the text read from MATLAB as a baseline and displays it.
 * getSetPrefsString returns the base template with each %<string> tag replaced by the current
 * text, but only when that text passes validatePrefsText and differs from the baseline. Subclasses
 * in this package can read fText and fInitialText and override the validation hook.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class StringPrefsDescriptor extends PrefsDescriptor {
	//=======================================================================
	protected MJTextField	fText;
	/**
	 * Text last loaded from or sent to MATLAB; getSetPrefsString compares the field against it, so
	 * configPrefsWidget must set it before a commit.
	 */
	protected String 		fInitialText;
	private static final String STRING_TAG = "%<string>";

    //=======================================================================
    private LayoutManager fLayout;
	
    //=======================================================================
    private static GridBagLayout gbLayout = new GridBagLayout();
    /**
     * Shared static constraints: the field stretches across its column, inset 6 pixels left and 3
     * right.
     */
    private static GridBagConstraints gbc = new GridBagConstraints();
    static {
        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 6;
        gbc.insets.right = 3;
    };    

    //***********************************************************************
    //--- getPrefsString() text validation
    //-----------------------------------------------------------------------
    boolean validatePrefsText(String text) { 	// validation of text
		// The default accepts any text; an override returning false makes getSetPrefsString return
		// null, so nothing is sent for this preference.
		return true; }							// default: no constraints

    //***********************************************************************
    //--- [JAVA] Constructor
    //-----------------------------------------------------------------------
    public StringPrefsDescriptor(String prefsString) {
    	super(prefsString);
    	// Two equal columns: the prompt panel on the left, the text field panel on the right.
    	fLayout = new GridLayout(1, 2);	// Defaults
    }
    public StringPrefsDescriptor(String prefsString,
    			LayoutManager layout) {
    	super(prefsString);				// Overridden behavior
    	fLayout = layout;
    }

    //***********************************************************************
    //--- [JAVA] Creates and packs a text field panel widget
    //-----------------------------------------------------------------------
    public void addPrefsWidget(MJPanel parentPanel, ResourceBundle bundle) {
    	super.addPrefsWidget(parentPanel, bundle);

    	MJPanel panel = new MJPanel(fLayout);
    	MJPanel promptPanel = new MJPanel();
    	promptPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 2));
    	MJPanel textFieldPanel = new MJPanel();
    	textFieldPanel.setLayout(gbLayout);

    	// Unlike the spinner descriptor, this one always adds the label, whatever getPrompt
    	// returns.
    	promptPanel.add(new MJLabel(getPrompt(), JLabel.LEFT));
    	panel.add(promptPanel);

    	fText = new MJTextField();
    	textFieldPanel.add(fText, gbc);
    	panel.add(textFieldPanel);
    	parentPanel.add(panel);
	}
    //***********************************************************************
    //--- [JAVA] Feeds data into each preferences widget
    //-----------------------------------------------------------------------
    public void configPrefsWidget(Object data) {
	    // The data must be a String; the field is updated on the Swing event thread, with the
	    // caret moved to the start so long text shows from its beginning.
	    fInitialText = (String)data;
	    SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	    		fText.setText(fInitialText);
	    		fText.setCaretPosition(0);
	    	}
	    });
	    return;
	}	

    //***********************************************************************
    //--- [JAVA] Pull preference information, if it's changed
    //-----------------------------------------------------------------------
    public String getSetPrefsString() {
    	String curText = fText.getText();
    	if (!validatePrefsText(curText))			// validate input text
    		return null;

    	TaggedString setPrefsString = new TaggedString(super.getSetPrefsString());
   		if (setPrefsString.toString() == null)
   			return null;
    	String newSetPrefsString = null;					// default					
    	// The comparison is exact and case-sensitive, and a match leaves the result null. Example:
    	// baseline "abc" and field "abd" give the template with "abd" for each tag, and "abd"
    	// becomes the new baseline.
    	if (fInitialText.compareTo(curText) != 0) {
    		newSetPrefsString = setPrefsString.replaceTag(STRING_TAG, curText);
   			fInitialText = curText;
    	}
		return newSetPrefsString;
	}
}
