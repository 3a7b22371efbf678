package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.toolbox.simulink.databrowser.util.EntryDataRec;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.util.ResourceBundle;

/**
 * Supplies default states for the browser's state chain and forwards
 * command 1 as command 2.
 */
public class Plug extends StateBroadcastingCmdPanel
{	
    private static ResourceBundle sRes = ResourceBundle.getBundle
        ("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
    
    public Plug(){
    }
    
	/**
	 * Fixed default states. -801 and -802 are false and -800 is true, the same initial values
	 * MasksLinksControlButtonGroup sets. -402 is 101, and -401 and -101 are true.
	 */
	public State getState(int stateId){
		
		EntryDataRec workspaceData = null;
		
		switch (stateId) {
			
			/**
			 * look under masks state
			 */
			case -802:
                return StateFactory.generateState(stateId, false);
				
			/**
			 * follow links state
			 */
			case -801:
                return StateFactory.generateState(stateId, false);
				
			case -800:
                return StateFactory.generateState(stateId, true);
				
            /**
             * list type state
             */
            case -402:
				return StateFactory.generateState
                    (-402, 101);
				
            case -401:
                return StateFactory.generateState(-401, true);
				
			/**
			 * Workspace Selector States
			 */
			case -102:
				// Only -102 builds a record: the workspace entry, labelled with the resource
				// string.
				workspaceData = new EntryDataRec(0,
												 -1, -1.0, sRes.getString("string.MatlabWorkspace"), "", false);
				return StateFactory.generateState
                    (stateId, workspaceData);
				
			case -101:
                return StateFactory.generateState(-101, true);

            default:
                return super.getState(stateId);
		}
	}

	/**
	 * do the command identified by the argument.  Command 1 is forwarded to
	 * the command center as command 2; all others go to the superclass.
	 * 
	 * @param commandId <code>int</code> specifying the command to execute.
	 */
	public void doCommand(int commandId)
	{	   
		switch (commandId){
		
		    case 1:
                // Needs an attached command center; a null one throws NullPointerException here.
                getCommandCenter().doCommand(2);
				break;
			default:
				super.doCommand(commandId);
		}
	}
}
