package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * Creates an AbstractMultiFieldControl to display the curvature of the
 * corners of a rectangle, expressed as a 1x2 double. The x and y
 * fields are drawn side by side.
 */
public class CurvatureControl extends AbstractMultiFieldControl {
    
    protected MJTextField fXTF, fYTF;

    // Normalized curvature values, each between 0 and 1.
    protected double[] fCurrentCurvature;

    /**
     * Marks the second slot when only one value is given. Entered curvatures lie between 0 and 1,
     * so -1 is never a typed value.
     */
    private static int NO_SECOND_ELEMENT = -1;
    
    /** The last text displayed in the direction fields. */
    private String fPrevXText,fPrevYText;
    
    /** Create a CurvatureControl with no parameters. */
    public CurvatureControl () {
        fXTF = new MJTextField();
        fYTF = new MJTextField();
        fCurrentCurvature = new double[2];
    constructorHelper ();
    }
    
    /** Create a CurvatureControl with user-specified parameters. */
    public CurvatureControl (String propertyName, CellEditorListener editorListener) {
        super (propertyName, editorListener);
        fXTF = new MJTextField();
        fYTF = new MJTextField();
        fCurrentCurvature = new double[2];
        constructorHelper ();
    }
    /** Sets the names of the two fields. */
    public void setName(String name){
    	fName = name;
    	fXTF.setName(fName + "X");
    	fYTF.setName(fName + "Y");
    }
        
    /**
     * Both fields share one listener of each kind. doEventResponse tells them apart by the X
     * suffix, so field names must be set before events arrive.
     */
    private void constructorHelper () {
        fXTF.addFocusListener (focusLsnr);
        fYTF.addFocusListener (focusLsnr);
        fXTF.addActionListener (actionLsnr);
        fYTF.addActionListener (actionLsnr);
        fXTF.addKeyListener (enterLsnr);
        fYTF.addKeyListener (enterLsnr);
    // The editor will be a two-component box together.
        GridLayout layout = new GridLayout (1, 2, 5, 5);
    MJPanel panel = new MJPanel (layout);
        panel.add (fXTF);
        panel.add (fYTF);
        setCustomEditor (panel);
    // Set up the tooltip text very simply.
        fXTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.X"));
        fYTF.setToolTipText(PropertyEditorResources.getBundle().getString("axis.Y"));
    }

    protected void doEventResponse (JTextField fieldChanged) {
        String fieldText = fieldChanged.getText ();
    // Any field whose name does not end in X is treated as Y.
    boolean isX = fieldChanged.getName().endsWith("X");

    // Ensure that the X field is never left blank.
    if ((isX) && ((fieldText == null) || (fieldText.length() == 0))) {
            fXTF.setText(fPrevXText);
            return;
    }

    // Leave the mixed-values placeholder untouched.
    if (fieldText.equals((String)PropertyControl.MIXED_VALUES)) return;

    // If the second text is blank, act as if the first text is the sole value.
    if (!isX && ((fieldText == null) || (fieldText.length() == 0))) {
        // A blank Y means a single value, so getDisplayedValue returns only {x}.
        fCurrentCurvature[1] = NO_SECOND_ELEMENT;
    } else {

        // Attempt to parse the text in the field into a double.
            double newCurvature;
            try {
                // Accepts any text Double.parseDouble does, e.g. "0.25" or "2.5e-1".
                newCurvature = Double.parseDouble (fieldText);
            } catch (NumberFormatException nfe) {
                String errorMsg = MessageFormat.format (PropertyEditorResources.getBundle().getString ("PropertyControl.error.parse"), new Object[]{fieldText});
                ErrorHandler.showSimpleError (errorMsg, getTopLevelAncestor ());
                // Reverts to the text last set by setDisplayedValue, not to any valid text typed
                // since.
                if (isX)    fXTF.setText (fPrevXText);
                else        fYTF.setText (fPrevYText);
                return;
            }

            // Verify that the newly supplied value is between 0 and 1.
            if (!((newCurvature >= 0) && (newCurvature <= 1))) {
                // Entering 1.5 shows this error and puts back the previous text.
                String errorMsg = MessageFormat.format (PropertyEditorResources.getBundle().getString ("PropertyControl.error.normalized"),
                                                        new Object[] {new Double (newCurvature)});
                ErrorHandler.showSimpleError (errorMsg, getTopLevelAncestor ());
                if (isX)    fXTF.setText (fPrevXText);
                else        fYTF.setText (fPrevYText);
                return;
            }
            
            // Set the new property value.
            fCurrentCurvature[isX ? 0 : 1] = newCurvature;
        }
    }    
    
    /**
     * null redisplays the last texts. MIXED_VALUES shows the placeholder in both fields and leaves
     * fCurrentCurvature alone. For a double[], only the first two values are used, and they are
     * not range-checked.
     */
    public void setDisplayedValue (Object newValue) {
    String xText = null;
    String yText = null;
    if (newValue == null) {
            xText = fPrevXText;
            yText = fPrevYText;
    } else if (newValue == PropertyControl.MIXED_VALUES) {
        xText = yText = (String) PropertyControl.MIXED_VALUES;
    } else if (newValue.getClass().getName().startsWith("[D")) {
        // Use the first one or two values.
        double[] curValues = (double[])newValue;
            int length = curValues.length;
        // An empty array, like any other type, leaves both texts null and clears the fields, while
        // fCurrentCurvature keeps its old values.
        if (length > 0) {
                fCurrentCurvature[0] = curValues[0];
                xText = fNumberFormat.format (curValues[0]);
                if (length == 1) {
            // Only one value has been supplied; mark the second as absent.
                fCurrentCurvature[1] = NO_SECOND_ELEMENT;
            yText = "";
        } else {
            fCurrentCurvature[1] = curValues[1];
            yText = fNumberFormat.format (curValues[1]);
        }
            }
        }


    // Recorded before display so later invalid edits revert to exactly these texts.
    fPrevXText = xText;
    fPrevYText = yText;
    fXTF.setText (xText);
    fYTF.setText (yText);
    }
    
    /**
     * Returns a new array on each call: {x} when Y is absent, else {x, y}, e.g. {0.2, 0.4}.
     */
    public Object getDisplayedValue () {
        // Return one number if only X has been supplied.
    return
            (fCurrentCurvature[1] == NO_SECOND_ELEMENT)
            ?   new double[] {fCurrentCurvature[0]}
            :   new double[] {fCurrentCurvature[0], fCurrentCurvature[1]};
    }

    /** Support stopping editing on a value change. */
    public void addEditStoppedSupport () {
        // These edit-stopped listeners are added to both fields on top of the validation listeners
        // added at construction.
        fXTF.addActionListener (action);
        fXTF.addFocusListener (focus);
        fXTF.addKeyListener (enterKey);
        fYTF.addActionListener (action);
        fYTF.addFocusListener (focus);
        fYTF.addKeyListener (enterKey);
    }
    
    /** Handle a user option of this panel on or off. */
    public void setEnabled (boolean isEnabled) {
        fXTF.setEnabled (isEnabled);
        fYTF.setEnabled (isEnabled);
    }
    
    /**
     * Stops editing only when neither field shows mixed values.
     */
    protected void propertyEditStopped () {
        // A placeholder in either field means fCurrentCurvature holds no entered value for it, so
        // nothing is committed.
        if (fXTF.getText ().equals (PropertyControl.MIXED_VALUES) ||
            fYTF.getText ().equals (PropertyControl.MIXED_VALUES))
            return;
        super.propertyEditStopped ();
    }
    
}
