/*
 * Keeps a double in step with the text of a field that fires actions only on Enter or on losing
 * focus. Each action parses the text and passes it to setDoubleValue, which lets vetoable-change
 * listeners reject the value before it stores it, notifies listeners and rewrites the text.
 * Unparsable or rejected input shows a dialog and reselects the text, and the action is not fired.
 */
package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyVetoException;

import javax.swing.JOptionPane;

public class DoubleTextField extends FormTextField
{
	// PRIVATE
	private double doubleValue;

	// PUBLIC
	public DoubleTextField()
	{
		super();
	}
	
	public DoubleTextField(double newValue)
	{
		super();
		try	{
			setDoubleValue(newValue);
			}
		catch (PropertyVetoException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			}
	}

	protected void fireActionPerformed()
	{
		try	{
			double DoubleVal = (Double.valueOf(getText())).doubleValue();
			setDoubleValue(DoubleVal);
			super.fireActionPerformed();
			}
		catch (PropertyVetoException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			cancelLastChange();
			}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Value should be a double.");
			cancelLastChange();
			}
	}

	public double getDoubleValue()
	{
		return(doubleValue);
	}

	public void setDoubleValue(double doubleValue) throws PropertyVetoException
	{
		double oldDouble = this.doubleValue;
	
		// A veto thrown here leaves doubleValue and the text as they were.
		fireVetoableChange("doubleValue", new Double(oldDouble), new Double(doubleValue));
		this.doubleValue = doubleValue;
		firePropertyChange("doubleValue", new Double(oldDouble), new Double(doubleValue));
		// The text is always rewritten in Java's double form, so 2 shows as "2.0".
		setText(doubleValue + "");
		return;
	}
}
