/*
 * Describes one integer preference shown as a spinner beside an optional label. addPrefsWidget
 * builds the spinner, and configPrefsWidget records the value read from MATLAB as a baseline and
 * shows it. getSetPrefsString compares the spinner with that baseline and, when they differ,
 * returns the base template with each %<spin> tag replaced by the new value. configPrefsWidget
 * must run after addPrefsWidget, since it writes to the spinner that method creates.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class SpinnerPrefsDescriptor extends PrefsDescriptor {
	//=======================================================================
	private MJSpinner fSpinner;
	/**
	 * Baseline for change detection; -1 lies outside the spinner's 0 to 100 range, so before
	 * configPrefsWidget runs, every spinner value counts as changed.
	 */
	private Integer 	fInitialValue = new Integer(-1);
	private static final String SPIN_TAG = "%<spin>";
	
    //=======================================================================
    private LayoutManager fLayout;
    
    //=======================================================================
    private static GridBagLayout gbLayout = new GridBagLayout();
    /**
     * One static constraints object serves every instance: each field fills its row horizontally,
     * inset 6 pixels left and 3 right.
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
    //--- [JAVA] Constructor
    //-----------------------------------------------------------------------
    public SpinnerPrefsDescriptor(String prefsString) {
    	super(prefsString);
    	// Two equal columns: the prompt panel on the left, the spinner panel on the right.
    	fLayout = new GridLayout(1, 2);	// Defaults
    }
    public SpinnerPrefsDescriptor(String prefsString,
    			LayoutManager layout) {
    	super(prefsString);				// Overridden behavior
    	fLayout = layout;
    }

    //***********************************************************************
    //--- [JAVA] Creates and packs a spin panel widget
    //-----------------------------------------------------------------------
    public void addPrefsWidget(MJPanel parentPanel, ResourceBundle bundle) {
    	super.addPrefsWidget(parentPanel, bundle);

    	MJPanel panel = new MJPanel(fLayout);
    	MJPanel promptPanel = new MJPanel();
    	promptPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 2));
    	MJPanel textFieldPanel = new MJPanel();
    	textFieldPanel.setLayout(gbLayout);
    	
    	String prompt = getPrompt();
    	// With no prompt, only the spinner panel is added, so it takes the first grid cell.
    	if (prompt != null) {
	    	promptPanel.add(new MJLabel(prompt, JLabel.LEFT));
	    	panel.add(promptPanel);
    	}
    	// Starts at 50, range 0 to 100, step 1, until configPrefsWidget supplies the stored value.
    	fSpinner = new MJSpinner(new SpinnerNumberModel(50, 0, 100, 1));
       	textFieldPanel.add(fSpinner, gbc);
    	panel.add(textFieldPanel);
    	parentPanel.add(panel);
	}
    //***********************************************************************
    //--- [JAVA] Feeds data into each preferences widget
    //-----------------------------------------------------------------------
    public void configPrefsWidget(Object data) {
    	// The data must be a String holding a decimal integer; the spinner update is queued on the
    	// Swing event thread.
    	fInitialValue = Integer.valueOf((String)data);
	    SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	    		fSpinner.setValue(fInitialValue);
	    	}
	    });
	    return;
	}	

    //***********************************************************************
    //--- [JAVA] Pull preference information, if it's changed
    //-----------------------------------------------------------------------
    public String getSetPrefsString() {
    	Integer curText = (Integer)fSpinner.getValue();
    	TaggedString setPrefsString = new TaggedString(super.getSetPrefsString());
   		// A null template means this descriptor has nothing to send.
   		if (setPrefsString.toString() == null)
   			return null;
    	String newSetPrefsString = null;					// default					
    	// Example: baseline 20 and spinner 35 yield the template with 35 in place of each tag, and
    	// the baseline becomes 35. A second commit without edits then returns null.
    	if (curText.compareTo(fInitialValue) != 0) {
    		newSetPrefsString = setPrefsString.replaceTag(SPIN_TAG, curText.toString());
    		fInitialValue = curText;
    	}
		return newSetPrefsString;
	}
}
