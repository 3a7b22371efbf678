package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
  * Class CustomMWChoice enables or disables an MWLabel together with itself.
  *
  */
public class CustomMWChoice extends MWChoice implements MWCommandSource, ItemListener {
    
    private MWLabel      fTextLabel          = null;
    private MWCommandTarget fTarget          = null; ///< The client for this component
    private int          fCommand;                   ///< Integer command ID

    /**
     * Listening to its own item events makes every selection change reach the target as fCommand.
     */
    public CustomMWChoice(MWLabel aTextLabel) {
        this.fTextLabel = aTextLabel;
	addItemListener(this);
    }
    
    /**
     * Leaves the label null and registers no item listener, so itemStateChanged only runs if a
     * subclass adds the listener.
     */
    protected CustomMWChoice() {
        
    }

    /**
     * Acts only on a real change, so the label is updated only when the choice's own enabled state
     * flips.
     */
    public void setEnabled(boolean aBoolean) {
        if(aBoolean != isEnabled()) {
            super.setEnabled(aBoolean);
            if(fTextLabel != null) {
                fTextLabel.setEnabled(aBoolean);
            }
        }
    }
    
    /**
     * Every item event sends the same command ID, which is 0 if setCommand was never called.
     * Nothing is sent while the target is null.
     */
    public void itemStateChanged(ItemEvent aItemEvent) {
	if (fTarget != null) {
	    fTarget.doCommand(fCommand);
	}
    }
    
/**
      * Set the client for this component
      * @param ref      Handle to this components client
      */
    public void setTarget(MWCommandTarget ref) {
	this.fTarget = ref;
    }

/**
     * Get the client of this component
     * @return MWCommandTarget  	Reference to this components client
     */
    public MWCommandTarget getTarget() {
	return this.fTarget;
    }
    
/**
     * Sets an integer command for this component
     * @param command     Integer command
     */
    public void setCommand(int command) {
	this.fCommand = command;
    }

/**
     * Get's the this component's command ID
     * @return int	Command ID
     */
    public int getCommand() {
	return fCommand;
    }
    
/**
     * Enable the command related to this component.  Components that have
     * appear in many cascaded dialogs on the same window may choose to not be
     * drawn (formally 'setVisible()').  Often however it is better to just
     * grey out the component or otherwise make it unresponsive to events.
     * This method is used to turn on or off this state.
     * @param flag	true == <code>setEnabled(true)</code>, false == <code>setEnabled(false)</code>
     */
    public void enableCommand(boolean flag) {
	// Goes through the overridden setEnabled, so the label is enabled or disabled along with the
	// choice.
	if (flag != isEnabled()) {
	    setEnabled(flag);
	}
    }
}
