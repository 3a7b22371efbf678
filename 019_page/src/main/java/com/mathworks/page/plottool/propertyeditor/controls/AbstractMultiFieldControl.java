package com.mathworks.page.plottool.propertyeditor.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * A base class for controls that involve two or more text fields. This
 * does everything except for the actual rendering of the fields or
 * construction of the underlying data structure, which must be done by
 * the subclass.
 * <P>
 */
public abstract class AbstractMultiFieldControl extends PropertyControl {

    /** Number format. */
    protected NumberFormat fNumberFormat;

    /** Property name. */
    protected String fName;

    /** 
     * Public constructor. 
     */
    public AbstractMultiFieldControl () {
        // Fields are set up only after the superclass constructor returns, so fNumberFormat is
        // still null while that constructor runs.
        constructorHelper ();
    }

    /** 
     * Public constructor. 
     */
    public AbstractMultiFieldControl (String propertyName, CellEditorListener editorListener) {
        super (propertyName, editorListener);
        constructorHelper ();
    }

    /**
     * Shared by both constructors. Grouping is off so a field never shows thousands separators. At
     * most five fraction digits are shown, so 0.1234567 appears as 0.12346.
     */
    private void constructorHelper () {
        fNumberFormat = NumberFormat.getInstance ();
        fNumberFormat.setGroupingUsed (false);
        setMaximumFractionDigits (5);
    }
    
    /**
     * Returns the name of this control.
     */
    public String getName () {
        return fName;
    }

    /**
     * Gets the <code>maximumFractionDigits</code> of this control's
     * internal <code>NumberFormat</code>. By default, this is 5.
     */
    public int getMaximumFractionDigits() {
        return fNumberFormat.getMaximumFractionDigits();
    }
    
    /**
     * Sets the <code>maximumFractionDigits</code> for this control's internal
     * <code>NumberFormat</code>. By default, this is 5.
     */
    public void setMaximumFractionDigits(int n) {
    	// Affects only values formatted later; text already in the fields is not reformatted.
    	fNumberFormat.setMaximumFractionDigits(n);
    }
    
    /** 
     * Handle a user change of one of this control's input fields.
     * 
     * @param fieldChanged the text field, within the set managed by the
     * control, that has changed.
     */
    protected abstract void doEventResponse (JTextField fieldChanged);

    // Listeners to track a user's editing of the text fields. 
    
    /** Listen for the user tabbing or clicking to a new component. */
    protected FocusListener focusLsnr = new FocusLostResponder(this);

    /** Listen for the user typing Enter within a text field. */
    protected ActionListener actionLsnr = new ActionListener () {
	    // The event source is the edited field, which subclasses tell apart by name. Enter also
	    // reaches enterLsnr, so one press can call doEventResponse twice, and responses must
	    // tolerate a repeat.
	    public void actionPerformed (ActionEvent e) {
			doEventResponse ((JTextField) e.getSource ());
	    }
	};
    /** Listen for the user typing Enter within a text field. */
    protected KeyAdapter enterLsnr = new EnterKeyResponder(this);
}
