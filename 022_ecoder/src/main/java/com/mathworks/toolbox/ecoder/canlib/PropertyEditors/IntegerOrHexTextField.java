/*
 * Holds an int that is edited as either decimal or hexadecimal text, and the decimal flag picks
 * how fireActionPerformed parses the field. Parsed values go through setIntValueInternal, which
 * lets vetoable-change listeners reject them before the value is stored and announced. Failures
 * show a dialog and reselect the text. convertToHex and convertToDec rewrite the text between the
 * two bases, and setIntValue always switches back to decimal.
 */
package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyVetoException;

import javax.swing.JOptionPane;

public class IntegerOrHexTextField extends FormTextField
{
	// PRIVATE
	private boolean decimal = true;	
	private int intValue = 0;

	// PUBLIC
	public IntegerOrHexTextField()
	{
		super();
		setText("0");
	}

	protected void fireActionPerformed()
	{
		try {
			int	intVal;
			if (decimal) {
				intVal = Integer.parseInt(getText());
				}
			else {
				intVal = parseHex(getText());
				}
			setIntValueInternal(intVal);
			super.fireActionPerformed();				
			}
		catch (PropertyVetoException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			cancelLastChange();
			}
		catch (NumberFormatException e) {
			if (decimal)
				JOptionPane.showMessageDialog(this, "Value should be a decimal number.");
			else
				JOptionPane.showMessageDialog(this, "Value should be a hex number.");
			cancelLastChange();
			}
	}

	public void convertToHex()
	{
		if (!decimal) return;
		
		// This uses the stored intValue rather than the text, so -1 becomes FFFFFFFF.
		setText(Integer.toHexString(intValue).toUpperCase());
		decimal = false;
	}

	public void convertToDec()
	{
		if (decimal) return;
		
		// Invalid hex text throws NumberFormatException out of this method, and decimal then stays
		// false.
		setText(parseHex(getText()) + "");
		decimal = true;
	}
		
	public int getIntValue()
	{
		return(intValue);
	}

	public void setIntValue(int intValue) throws PropertyVetoException
	{
		setIntValueInternal(intValue);
		
		decimal = true;
		setText(intValue + "");
		return;
	}

	private static int parseHex(String text)
	{
		long value = Long.parseLong(text, 16);
		// This accepts the unsigned 32-bit range, so the cast wraps "80000000" to
		// Integer.MIN_VALUE.
		if (value < Integer.MIN_VALUE || value > 0xFFFFFFFFL)
			throw new NumberFormatException(text);
		return (int) value;
	}

	private void setIntValueInternal(int intValue) throws PropertyVetoException
	{
		int oldInt = this.intValue;
	
		fireVetoableChange("intValue", new Integer(oldInt), new Integer(intValue));
		this.intValue = intValue;
		firePropertyChange("intValue", new Integer(oldInt), new Integer(intValue));
	}
}
