package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.ide.inspector.PropertyView;
import com.mathworks.ide.inspector.SelectedBeanDisplay;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Shows the properties of the objects selected in the variables panel. Selection commands are
 * debounced by a timer, converted by the M function named in state -22, and the result is handed
 * to the ObjectRegistry.
 */
public class PropertyEditorWidget extends StateMulticastCmdPanel
{
    /** An instance of the primary element of this class. */
    private SelectedBeanDisplay fSelectedBeanDisplay;
    private PropertyView fPropertyView;
    private ObjectRegistry fObjectRegistry;
    private String fPropertyViewTitle;
    
    /** A general timer, used here to limit the number of repopulate()
        calls that actually occur in response to rapidly occurring
        selection events. Uses a delay of 100ms. */
    private Timer fSelectionCommandTimer;
    
    private String fMFunctionName;

    private String fDataConversionActionCommand = "ConvertVariablesToJavaBeans";
	
    /** A boolean that helps prevent endless recursive repopulate()
        calls which can occur if the initial repopulate() call throws
        an exception, leaving the property editor in an inconsistent
        state. */
    private boolean EMERGENCY_UPDATE_FLAG = false;
    
    /** Resource strings of the data browser. */
    private static ResourceBundle sRes = ResourceBundle.getBundle
        ("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    /**
     * constructor
     *
     */
    public PropertyEditorWidget()
    {
		fPropertyViewTitle = sRes.getString("string.PropertiesPanel");
        fSelectionCommandTimer = new Timer(100, new SelectionCommandTimerListener(),
                                        2, "Selection Command Timer");
        construct();
    }
    /**
     * @param stateId identifier of the requested state
     * 
     * @return State The <code>State</code> for the associated id.
     */
    public State getState(int stateId)
    {
        switch (stateId)
        {
            /**
             * enablement of the property editor components
             */
            case -201:
                return StateFactory.generateState(-201, 
                    this.isComponentEnabled());
                
            default:
                return super.getState(stateId);
        }

    }
    
    /**
     * @param state See <code>com.mathworks.toolbox.simulink.util.state.*</code> 
     * for <code>State</code> subclass creation rules. 
     */
    public synchronized void setState(State state)
    {
        switch (state.getStateId())
        {
            /**
             * enablement of the property editor components
             */
            case -201:
                this.setComponentEnabled(
                    ((BooleanState)state).getValue()
                    );
                break;
                
            // name of the M function used for data conversion
            case -22:
                this.fMFunctionName =
                    ((StringState)state).getValue();
                super.setState(state);
                break;
                
            default:
                super.setState(state);
                break;
         }

    }
    
    /**
     * do the command identified by the argument.
     * 
     * @param commandId <code>int</code> specifying the command to execute.
     */
    public void doCommand(int commandId)
    {
        switch (commandId) 
        {            
         
            // let the superclass handle the command, then dispose the property view
            case 3:
                // The superclass handles command 3 first. After this the property view is disposed
                // and must not be used again.
                super.doCommand(commandId);
                fPropertyView.dispose();
                break;
            
            // reselect the current objects to refresh the property view
            case 7:
				fObjectRegistry.setSelected(fObjectRegistry.getSelectedObjects(), true);
                break;
                
            // selection changed: restart the timer
            case 301:
                // Stopping and restarting resets the 100 ms delay. A burst of selection commands
                // therefore leads to a single processSelectionCommand after the last one.
                fSelectionCommandTimer.stop();
                fSelectionCommandTimer.start();
                break;
                
            default:
                super.doCommand(commandId);
                break;
        }
    }
	
	private void processSelectionCommand()
	{
		// The cast assumes state -302 holds an Object[]. An empty array would throw at
		// objArray[0], so the state must be null or have at least one element.
		Object[] objArray = (Object[]) ((ObjectState) getChainRoot().lookupState
										(-302)).getValue();
		
		//If the objArray and its 0th element are non-empty, then something has been 
		// selected on the variables panel.  If not, the property editor should be
		// cleared.
		if ((objArray != null) && (objArray[0] != null)){
			// Layout expected by requestPopulationData: [0] selection depth as a Double, [1] entry
			// names, [2] handles and [3] icon file names, all as String[].
			requestPopulationData(objArray);
		}
		else {
			clearPropertyEditor();
		}
	}	
   
    /**
     * constructs and lays out the UI elements of the object
     *
     */
    private void construct()
    {
        fObjectRegistry = ObjectRegistry.getRegistry();
        fPropertyView = new PropertyView(fObjectRegistry);
        fSelectedBeanDisplay = new SelectedBeanDisplay(fObjectRegistry);
        fPropertyView.setName(fPropertyViewTitle);
        this.clearPropertyEditor();

        BorderLayout thisLayout = new BorderLayout();
        this.setLayout(thisLayout);
            this.add(fSelectedBeanDisplay, BorderLayout.NORTH);
            this.add(fPropertyView, BorderLayout.CENTER);
        }
        
    /**
     * Asks Simulink to convert the selected entries into Java beans;
     * the result arrives in a <code>DataConversionCompletionObserver</code>.
     */    
    private void requestPopulationData(Object[] objArray)
	{
		if (objArray == null) return;
        Double selectionDepth; // handle
        String[] entryNames;
        String[] simLinkHandle;
        String[] iconFileNames;
        
        // understand what structure values are coming in
        selectionDepth = (Double) objArray[0];
        entryNames = (String[]) objArray[1];
        simLinkHandle = (String[]) objArray[2];
        iconFileNames = (String[]) objArray[3];
        
        // actually send the request
        Simulink worker = Simulink.getSimulinkInstance();
        DataConversionCompletionObserver callback = new DataConversionCompletionObserver
            (iconFileNames);
        // The result arrives later in DataConversionCompletionObserver. fMFunctionName must
        // already have been set through state -22 before any selection is processed.
        worker.feval
            (fMFunctionName, fDataConversionActionCommand, 
             selectionDepth, entryNames, simLinkHandle, 2, callback);     
    }
    
    /**
     * standard <code>CompletionObserver</code> implementation that passes the
     * converted data from Simulink on together with the icon file names.
     */
    private class DataConversionCompletionObserver implements CompletionObserver{
        private String[] fIconFileNames;
        /**
         * The usual constructor.
         */
        public DataConversionCompletionObserver(final String[] entryNames)
        {
            fIconFileNames = entryNames;
        }

        /**
         * getter.
         */
        public String[] getIconFileNames(){
            return fIconFileNames;
        }
        
        public void completed(int status, Object rawValue){
            // repopulate reads element 0 as the labels, so the icon file names serve as the labels
            // here.
            Object[] temp = new Object[2];
            temp[0] = fIconFileNames;
            temp[1] = rawValue;
            processRawSimulnkData(status, temp);
        }
    }

    /**
	 * processes the data returned from Simulink.  On a first failure an
	 * update command is issued; a repeated failure throws.
	 */
    private synchronized void processRawSimulnkData(final int status, final Object rawValue)
    {
        try{    
            // A nonzero status is handled exactly like an exception thrown while repopulating.
            if (status != 0) {
                throw new RuntimeException
					(sRes.getString("string.SimulinkErrorStatus") + 
					 Integer.toString(status));
            }
       
            repopulate((Object[]) rawValue);
            // As long as nothing went wrong along the way, we can be sure that
            // we're out of the woods. (If something did go wrong, calling the 
            // same method again could get us into trouble.)
            EMERGENCY_UPDATE_FLAG = false;
        } catch(Exception e){
            // If something goes wrong somewhere along the way, protect against
            // more than one consecutive attempt at calling this method, since
            // that tends to cause infinite recursion. 
            if (EMERGENCY_UPDATE_FLAG == true){
                // A second failure in a row resets the flag and throws out of completed(). Any
                // success in between clears the flag, so there is at most one automatic retry per
                // failure.
                EMERGENCY_UPDATE_FLAG = false;
                e.printStackTrace();
                throw new RuntimeException("Repeated failure in " + 
                                 "<processRawSimulnkData> method");
            }
            // EMERGENCY_UPDATE_FLAG is presumed to have been set to
            // false since this method has never failed before... 
            EMERGENCY_UPDATE_FLAG = true;

            // Call the update method.
            getCommandCenter().doCommand(2);
        }
    }
    
   /**
    * Selects the converted objects that are marked as selected.
    *
    */
	private void repopulate(final Object[] rawValue)
	{
		if (rawValue == null)
			return;
        Object entryRecs;
        double[] selections;
        Object sources;
		
		// Get selections (of type double[]) and sources
		String[] labels = (String[])rawValue[0];
		
		// rawValue[1] holds [0] the source objects and [1] a double[] of selection flags. The
		// flags and labels must be at least as long as the source array.
		Object[] temp = (Object[])rawValue[1];
		selections = (double[])temp[1];
		sources = temp[0];
		
		// Collect the source objects whose selection value is 1, along with
		//  their labels, keeping their order.
        int objNum;
        Object[] sourceArray = (Object[])sources;
		Vector selectedObjs = new Vector();
		Vector selectedNames = new Vector();
		Object[] objArray = null;
		Object[] nameArray = null;
		// A null source array leaves the registry's current selection unchanged rather than
		// clearing it.
		if(sourceArray != null)
		{
			for (objNum = 0; objNum != sourceArray.length; objNum++){
                // Only an exact 1.0 selects. For example, flags {1, 0, 1} on sources {a, b, c}
                // select {a, c} in that order.
                if (selections[objNum] == 1) {
					selectedObjs.addElement(sourceArray[objNum]);
					selectedNames.addElement(labels[objNum]);
				}
			}
			//The following statements allocate new space for objArray, copy the objects into
			// it, and reassign the new array to the original reference.
			objArray = new Object[selectedObjs.size()];
			nameArray = new Object[selectedNames.size()];
			selectedObjs.copyInto(objArray);
			selectedNames.copyInto(nameArray);
			fObjectRegistry.setSelected(objArray, true);
		}
	}

   /**
    * Reports whether the property editor components are enabled.
    * 
    * @return is enabled
    */
    private boolean isComponentEnabled()
    {
        // Non-short-circuit OR: this reports enabled if either component is enabled.
        // setComponentEnabled always sets both.
        return (this.fSelectedBeanDisplay.isEnabled() | this.fPropertyView.isEnabled());
    }
    
    
   /**
    * Sets the enablement of the property editor components to <code>enableValue</code>.
    */
    private void setComponentEnabled(final boolean enableValue)
    {
        this.fSelectedBeanDisplay.setEnabled(enableValue);    
        this.fPropertyView.setEnabled(enableValue);    
    }

    private class SelectionCommandTimerListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            processSelectionCommand();
        }
    } 

    private void clearPropertyEditor()
    {
		Object[] blankObjArray = {};
		// Selecting an empty array empties the property view.
		fObjectRegistry.setSelected(blankObjArray, true);
    }
}
