package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * A control for the limits of axes, represented as two independent
 * text fields.
 */
public class LimitsControl extends AbstractMultiFieldControl {
    
    protected MJTextField fLowTF, fHighTF;

    // The two end points of the limits
    protected double[] fCurrentLimits;

    /** The last text displayed in the two fields. */
    private String fPrevLowText, fPrevHighText;
    
    /** Create a LimitsControl with no parameters. */
    public LimitsControl () {
        fLowTF = new MJTextField();
        fHighTF = new MJTextField();
        fCurrentLimits = new double[2];
        constructorHelper ();
    }
    
    /** Create a LimitsControl with user-specified parameters. */
    public LimitsControl (String propertyName, CellEditorListener editorListener) {
        super (propertyName, editorListener);
        fLowTF = new MJTextField();
        fHighTF = new MJTextField();
        fCurrentLimits = new double[2];
        constructorHelper ();
    }
    
    /** Sets the names of the two fields. */
    public void setName(String name){
    	fName = name;
    	fLowTF.setName(fName + "Min");
    	fHighTF.setName(fName + "Max");
    }
        
    /**
     * Fields are told apart by the Min suffix set in setName, so names must be set before events
     * arrive.
     */
    private void constructorHelper () {
        fLowTF.addFocusListener (focusLsnr);
        fHighTF.addFocusListener (focusLsnr);
        fLowTF.addActionListener (actionLsnr);
        fHighTF.addActionListener (actionLsnr);
        fLowTF.addKeyListener (enterLsnr);
        fHighTF.addKeyListener (enterLsnr);
        // Arrange the two component boxes with an infix label in between
    GridBagLayout layout = new GridBagLayout ();
    MJPanel panel = new MJPanel (layout);
        // Three cells in one row: low field at 0, label at 1, high field at 2. Both fields have
        // weight 1, so they split spare width equally while the label keeps its size.
        GridBagConstraints c = new GridBagConstraints ();
            // Have the boxes grow at exactly the same rate.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
        GridBagConstraints middle = new GridBagConstraints ();
            // The label should not resize, and should have some
            // space around it.
            middle.anchor = GridBagConstraints.SOUTH;
            // Insets are top, left, bottom, right: 5 pixels on either side and 3 below the label.
            middle.insets = new Insets (0,5,3,5);
            // Finally add the components
            c.gridx = 0;
            panel.add (fLowTF, c);
            middle.gridx = 1;
            panel.add (new MJLabel (PropertyEditorResources.getBundle().getString ("LimitsControl.infix")),
                       middle);
            c.gridx = 2;
            panel.add (fHighTF, c);
        // Set the new panel as the editor for this control.
        setCustomEditor (panel);
    // Use the property name as the tooltip text of both fields.
        fLowTF.setToolTipText (getPropertyName ());
        fHighTF.setToolTipText (getPropertyName ());
    }

    protected void doEventResponse (JTextField fieldChanged) {
    String newText = fieldChanged.getText ();
    // Any field whose name does not end in Min is treated as the high field.
    boolean inFirst = fieldChanged.getName().endsWith("Min");

    // Ensure that a limit field is never left blank.
    if ((newText == null) || (newText.length() == 0)) {
            if (inFirst)    fLowTF.setText (fPrevLowText);
            else            fHighTF.setText (fPrevHighText);
            return;
    }

    // Leave the mixed-values placeholder untouched.
    if (newText.equals((String)PropertyControl.MIXED_VALUES)) return;

    // Attempt to parse the text in the field into a double.
    double newValue;
    try {
        // Any double is accepted, including "Infinity". Low and high are compared only when
        // editing stops.
        newValue = Double.parseDouble (newText);
    } catch (NumberFormatException nfe) {
        String errorMsg = MessageFormat.format (PropertyEditorResources.getBundle().getString ("PropertyControl.error.parse"), new Object[]{newText});
            ErrorHandler.showSimpleError (errorMsg, getTopLevelAncestor ());
            // Reverts to the text last set by setDisplayedValue, not to any valid text typed
            // since.
            if (inFirst)    fLowTF.setText (fPrevLowText);
            else            fHighTF.setText (fPrevHighText);
            return;
    }

        // Set the new property value.
        fCurrentLimits[inFirst ? 0 : 1] = newValue;
    }    
    
    /**
     * null redisplays the last texts. MIXED_VALUES shows the placeholder and leaves fCurrentLimits
     * alone. An HGPoint supplies low as X and high as Y. Any other type clears both fields and
     * keeps the limits.
     */
    public void setDisplayedValue (Object newValue) {
    String lowText = null;
    String highText = null;
    if (newValue == null) {
        lowText = fPrevLowText;
            highText = fPrevHighText;
    } else if (newValue == PropertyControl.MIXED_VALUES) {
        lowText = highText = (String) PropertyControl.MIXED_VALUES;
    } else if (newValue instanceof HGPoint) {
        HGPoint curValue = (HGPoint) newValue;
            fCurrentLimits[0] = curValue.getX ();
            fCurrentLimits[1] = curValue.getY ();
            // With five fraction digits, 0 and 1.234567 appear as 0 and 1.23457.
            lowText = fNumberFormat.format (curValue.getX ());
            highText = fNumberFormat.format (curValue.getY ());
    }


    // Recorded before display so later invalid edits revert to exactly these texts.
    fPrevLowText = lowText;
    fPrevHighText = highText;
    fLowTF.setText (lowText);
    fHighTF.setText (highText);
    }
    
    public Object getDisplayedValue () {
    // A new HGPoint on each call, with low as X and high as Y. The low-below-high rule is checked
    // only by propertyEditStopped.
    return new HGPoint (fCurrentLimits[0], fCurrentLimits[1]);
    }

    /** Support stopping editing on a value change. */
    public void addEditStoppedSupport () {
        // Stopping is ignored unless low is strictly below high, so 5 and 5 commit nothing, and
        // also while a placeholder remains in either field.
        fLowTF.addActionListener (action);
        fLowTF.addFocusListener (focus);
        fLowTF.addKeyListener (enterKey);
        fHighTF.addActionListener (action);
        fHighTF.addFocusListener (focus);
        fHighTF.addKeyListener (enterKey);
    }
    
    /** Handle a user option of this panel on or off. */
    public void setEnabled (boolean isEnabled) {
        fLowTF.setEnabled (isEnabled);
        fHighTF.setEnabled (isEnabled);
    }
    
    /**
     * Stops editing only when the low limit is below the high limit and
     * neither field shows mixed values.
     */
    protected void propertyEditStopped () {
        // The first limit must be less than the second.
        if (fCurrentLimits[0] >= fCurrentLimits[1])
            return;
        // Do not set anything from the mixed value
        if (fLowTF.getText ().equals (PropertyControl.MIXED_VALUES) ||
            fHighTF.getText ().equals (PropertyControl.MIXED_VALUES))
            return;
        // Everything is all set - notify the object of the new value.
        super.propertyEditStopped ();
    }
    
}
