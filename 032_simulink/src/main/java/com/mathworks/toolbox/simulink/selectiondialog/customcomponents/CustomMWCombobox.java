package com.mathworks.toolbox.simulink.selectiondialog.customcomponents;

import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.toolbox.simulink.util.state.StateContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Class CustomMWCombobox enables or disables an MWLabel together with itself.
  *
  */
public class CustomMWCombobox extends MWCombobox implements MWCommandSource, ActionListener {
    
    private MWLabel      fTextLabel          = null;
    private StateContainer fParentStateContainer = null;  ///< handle to parent stateContainer
    private MWCommandTarget fTarget          = null; ///< The client for this component
    private int          fCommand;                   ///< Integer command ID

    /**
     * CustomMWCombobox constructor
     * @param cmd the string command
     * @param candidates the string list
     * @param textLabel the textLabel to be enabled or disabled
     */
    public CustomMWCombobox(String cmd, String[] candidates, MWLabel textLabel) {
        // Registering as its own action listener routes each action event to the target as
        // fCommand.
        super(cmd, candidates);
        this.fTextLabel = textLabel;
	addActionListener(this);
    }

    /**
     * Constructor taking only the label
     * @param textLabel the textLabel to be enabled or disabled
     */
    public CustomMWCombobox(MWLabel textLabel) {
        // Uses the superclass no-argument constructor, so the combobox starts with no candidates.
        this.fTextLabel = textLabel;
	addActionListener(this);
    }
    
    /**
     * The label follows the combobox only when the enabled state actually changes. A null label is
     * allowed and skipped.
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
     * Enable the command related to this component.  Components that appear in many cascaded dialogs on the same
     * window may choose to not be drawn (formally 'setVisible()').  Often however it is better to just
     * grey out the component or otherwise make it unresponsive to events.
     * This method is used to turn on or off this state.
     * @param flag	true == <code>setEnabled(true)</code>, false == <code>setEnabled(false)</code>
     */
    public void enableCommand(boolean flag) {
	// Goes through the overridden setEnabled, so the attached label changes state too.
	if (flag != isEnabled()) {
	    setEnabled(flag);
	}
    }
    
    /**
      * Actionlistener method for sending commands
      */
    public void actionPerformed(ActionEvent e) {
	// Every action event sends the same command ID, which is 0 unless setCommand was called. The
	// parent state container is not involved here.
	if (fTarget != null) {
	    fTarget.doCommand(fCommand);
	}
    }
}
