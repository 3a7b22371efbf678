/*
 * A button whose component name follows a resource key and whose label is looked up from that key
 * through getString. setAction detaches the button from any earlier action, then copies the new
 * action's name, icon, enabled state and tooltip. It registers the button's shared property
 * listener on the new action. The inner listener then keeps the label, icon, tooltip and enabled
 * state in step with later changes to the action.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A Distribution Fitting button that gets its text from the
 * DistributionFitting string resources.
 */
class DFButton extends MJButton
{
	private DistributionFitting df;
	private Action action;

       	PropertyChangeListener propertyChangeListener;

	DFButton(String name)
	{
		setName(name);
		setText(df.getString(name));
	}

	DFButton(Action a)
	{
		setAction(a);
	}

	public void setAction(Action a)
	{
		// Detaching first stops the old action from both firing on clicks and changing this
		// button.
		if ((action != null) && (propertyChangeListener != null))
		{
			action.removePropertyChangeListener(propertyChangeListener);
			removeActionListener(action);
		}

		action = a;

		// With no action, text and icon are cleared and no listeners are attached.
		if(a == null)
		{
			setText("");
			setIcon(null);
		}

		else
		{
			// The action's name serves as the resource key, as in the String constructor.
			String text = (String)action.getValue("Name");
			setName(text);
			setText(df.getString(text));

			setIcon((Icon)action.getValue("SmallIcon"));

			setEnabled(action.isEnabled());

			String toolTipText = (String)action.getValue("ShortDescription");

			// A null description leaves the current tooltip unchanged.
			if (toolTipText != null)
			setToolTipText(toolTipText);

			addActionListener(action);

			// One listener instance is reused across actions so the same object can later be
			// removed.
			if (propertyChangeListener == null)
			propertyChangeListener = new OurPropertyChangeListener();

			action.addPropertyChangeListener(propertyChangeListener);
		}
	}
	//This tracks changes from the action.
	class OurPropertyChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			String propertyName = e.getPropertyName();
			// These keys match Action.NAME, Action.SMALL_ICON and Action.SHORT_DESCRIPTION, and
			// the "enabled" property that AbstractAction fires.
			if (propertyName.equals("Name")) 
			{
				String text = (String)e.getNewValue();
				setName(text);
				setText(df.getString(text));
			} 
			else if (propertyName.equals("SmallIcon")) 
			{
				Icon icon = (Icon)(e.getNewValue() );
				setIcon(icon);
			} 
			else if (propertyName.equals("ShortDescription")) 
			{
				String text = (String)e.getNewValue();
				setToolTipText(text);
			} 
			else if (propertyName.equals("enabled")) 
			{
				Boolean enabledState = (Boolean)e.getNewValue();
				setEnabled(enabledState.booleanValue());
			}
		}
	}

}
