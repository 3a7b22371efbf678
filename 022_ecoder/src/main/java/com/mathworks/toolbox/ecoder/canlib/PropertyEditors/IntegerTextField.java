/*
 * Keeps an int in step with the field's text. Each committed action parses the text as decimal and
 * passes it to setIntValue, which fires a vetoable change, stores the value, fires a property
 * change and rewrites the text. A parse failure or a veto shows a dialog and reselects the text,
 * and the action reaches listeners only when the value is accepted.
 */
package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyVetoException;

import javax.swing.JOptionPane;

public class IntegerTextField extends FormTextField
{
	// PRIVATE
	private int intValue = 0;

	// PUBLIC
	public IntegerTextField()
	{
		super();
	}
	
	public IntegerTextField(int newValue)
	{
		super();
		try	{
			setIntValue(newValue);
			}
		catch (PropertyVetoException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			}
	}

	protected void fireActionPerformed()
	{
		try	{
			setIntValue(Integer.parseInt(getText()));
			super.fireActionPerformed();
			}
		catch (PropertyVetoException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			cancelLastChange();
			}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Value should be an integer.");
			cancelLastChange();
			}
	}

	public int getIntValue()
	{
		return(intValue);
	}

	public void setIntValue(int intValue) throws PropertyVetoException
	{
		int oldInt = this.intValue;
	
		// A veto thrown here leaves intValue and the text as they were.
		fireVetoableChange("intValue", new Integer(oldInt), new Integer(intValue));
		this.intValue = intValue;
		firePropertyChange("intValue", new Integer(oldInt), new Integer(intValue));
		setText(intValue + "");
		return;
	}
}
