/*
 * Builds and drives a preferences panel from an array of PrefsDescriptor objects, talking to
 * MATLAB through one shared MatlabMCR. createPrefsPanel lets each descriptor add its widget.
 * initPrefsPanel evaluates all get strings in one call and hands the results back to the widgets.
 * commitPrefsChanges evaluates all non-empty set strings as one command. The same descriptor array
 * should be passed to all three, since results are matched to descriptors by position.
 */
package com.mathworks.toolbox.vr.preferences;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.simulink.preferences.PrefsDescriptor;

import java.util.ResourceBundle;

public class PrefsPanel extends MJPanel {
	//=======================================================================
	private static MatlabMCR sMatlab = new MatlabMCR();
	/**
	 * Shared by all callers; when true, the MATLAB text built by initPrefsPanel and
	 * commitPrefsChanges is printed before it is sent.
	 */
	private static boolean fDispMatlabTalk = false;
	
    //-----------------------------------------------------------------------
    public static void setDispMatlabTalk(boolean fDisp) {
    	fDispMatlabTalk = fDisp;
	}
    
    //***********************************************************************
    //--- [MATLAB] Turns echoing of MATLAB commands on ("on") or off
    //-----------------------------------------------------------------------
    public static void setDispMatlabTalk(String fOnOff) {
    	// Only the exact, case-sensitive string "on" enables echoing; any other value, such as
    	// "On", disables it.
    	fDispMatlabTalk = fOnOff.compareTo("on") == 0 ? true : false;
	}
    
    //***********************************************************************
    //--- [MATLAB] Passes a descriptor of a preferences set to create a
    //                preferences panel.
    //-----------------------------------------------------------------------
    public static MJPanel createPrefsPanel(MJPanel panel, 
    									   ResourceBundle bundle, 
    									   PrefsDescriptor[] panelDesc) {
    	for (int i = 0; i < panelDesc.length; i++)
    		panelDesc[i].addPrefsWidget(panel, bundle);
		return panel;
	}

    //***********************************************************************
    //--- [MATLAB] Feeds data into each preferences widget
    //-----------------------------------------------------------------------
    public static void initPrefsPanel(ResourceBundle bundle, 
    								  final PrefsDescriptor[] panelDesc) {
    	String getPrefsAll = "";
    	String separator = ", ";
    	// Records which descriptors contributed, so the callback can skip the rest. Example: get
    	// strings "a", null, "c" give queried [true, false, true] and evalText "{ a, c }".
    	final boolean[] queried = new boolean[panelDesc.length];
    	for (int i = 0; i < panelDesc.length; i++) {
    		String getPrefsString = panelDesc[i].getGetPrefsString();	// per pref
    		queried[i] = getPrefsString != null;
    		if (getPrefsString != null) getPrefsAll += getPrefsString + separator;
		}
		// Drops the trailing separator and wraps the list in braces, so one eval returns every
		// value in a single cell array.
		String evalText = "{ " + getPrefsAll.substring(0, getPrefsAll.length() - separator.length()) + " }";
    	if (fDispMatlabTalk) System.out.println("initPrefs: " + evalText);

    	// Asks for one output, which the observer receives as an Object array; the widgets are
    	// filled inside the observer rather than here.
    	sMatlab.feval("eval", 
    				  new Object[] { evalText }, 
    				  1, 
    				  new CompletionObserver() {
    					  public void completed(int nargout, Object result) {
    					  	Object[] oo = (Object[])result;
    					  	// Results are paired, in order, with the descriptors that supplied a
    					  	// get string. The count is limited to the shorter of the two.
    					  	int size = oo == null ? 0 : oo.length;
    				    	if (oo != null)
				    			for (int i = 0, j = 0; i < panelDesc.length && j < size; i++)	// per pref.
				    				if (queried[i])
				    					panelDesc[i].configPrefsWidget(oo[j++]);
				    	}
    				  });    	
    }	

    //***********************************************************************
    //--- [MATLAB] Pull preference information from widgets into MATLAB
    //-----------------------------------------------------------------------
    public static void commitPrefsChanges(ResourceBundle bundle, 
    									  PrefsDescriptor[] panelDesc) {
    	String setPrefsAll = "";
    	// Statements are joined with semicolons, so "x=1" and "y=2" become "x=1; y=2; ", evaluated
    	// as one command with no output.
    	String separator = "; ";
    	for (int i = 0; i < panelDesc.length; i++) {
    		String setPrefsString = panelDesc[i].getSetPrefsString();	// per pref
    		// Spinner and string descriptors return null when their value is unchanged, so only
    		// edited preferences are sent.
    		if (setPrefsString != null && setPrefsString.compareTo("") != 0)
    			setPrefsAll += setPrefsString + separator;
		}
    	if (fDispMatlabTalk) System.out.println("commitPrefs: " + setPrefsAll);
	    sMatlab.evalNoOutput(setPrefsAll);
    }
    
    //***********************************************************************
    //--- [MATLAB] Help information to access completers information
    //-----------------------------------------------------------------------
    public static String[] getHelpInfo() {
    	// Pairs the help map file under the documentation root with the topic key for this dialog.
    	return new String[] { MLHelpServices.getDocRoot() + "/toolbox/vr/vr.map", 
    						  "vrpreferencesdialog" };
    }    
}
