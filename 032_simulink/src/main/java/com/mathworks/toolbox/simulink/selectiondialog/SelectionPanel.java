package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.ObjectState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Lays out the control (north), navigation (center) and filter (south) subpanels. It caches the
 * M-function name (-11), action command (-12) and Simulink proxy (-13) from states. Reload, data
 * query and finalize calls go through Simulink.
 */
public abstract class SelectionPanel extends StateBroadcastingCmdPanel
{
    public SelectionPanel()
    {
        setLayout( new BorderLayout() );
    }

    /**
     * The previous subpanel is removed first, so only one ever occupies the NORTH slot.
     */
    public void setControlSubpanel(ControlSubpanel iCSubpanel)
    {
        // Remove the exist subpanel
        if( fCSubpanel != null ) {
            remove( fCSubpanel );
        }

        // Set the new subpanel
        fCSubpanel = iCSubpanel;
        add( fCSubpanel, BorderLayout.NORTH );
    }

    public void setNavigationSubpanel(NavigationSubpanel iNSubpanel)
    {
        // Remove the exist subpanel
        if( fNSubpanel != null ) {
            remove( fNSubpanel );
        }

        // Set the new subpanel
        fNSubpanel = iNSubpanel;
        add( fNSubpanel, BorderLayout.CENTER );
    }

    public void setFilterSubpanel(FilterSubpanel iFSubpanel)
    {
        // Remove the exist subpanel
        if( fFSubpanel != null ) {
            remove( fFSubpanel );
        }

        // Set the new subpanel
        fFSubpanel = iFSubpanel;
        add( fFSubpanel, BorderLayout.SOUTH );
    }

    /**
     * The three ids are cached locally and still forwarded to the superclass. A state with one of
     * these ids but the wrong type throws ClassCastException.
     */
    public void setState(State iState)
    {
        switch( iState.getStateId() )
        {
            case -11:
                fMFunctionName = ((StringState)iState).getValue();
                super.setState( iState );
                break;
            case -12:
                fActionCommand = ((StringState)iState).getValue();
                super.setState( iState );
                break;
            case -13:
                fSimulinkProxy = (SimulinkProxy)((ObjectState)iState).getValue();
                super.setState( iState );
                break;
            default:
                super.setState( iState );
        }
    }

    public State getState(int iID)
    {
        switch( iID ){
            case -11:
                return LocalStateFactory.generateState(iID, fMFunctionName);
            case -12:
                return LocalStateFactory.generateState(iID, fActionCommand);
            case -13:
                return LocalStateFactory.generateState(iID, fSimulinkProxy);
            default:
                return super.getState(iID);
        }
    }

    public double[] getSelectionData()
    {
        return fSelectionData;
    }

    public boolean isCommandEnabled(int iCommandID)
    {
        // Commands 1 and 2 are always enabled.
        if(iCommandID == 1
            ||
           iCommandID == 2)
        {
            return true;
        }
        else
        {
            return super.isCommandEnabled(iCommandID);
        }
    }

    public void doCommand(int iCommandID)
    {
        switch( iCommandID ){
            case 2:
            case 1:
                repopulatePanel();
                break;
            case 11:
                finalizeSelection( fParentSelectionDialog );
                break;
            default:
                super.doCommand(iCommandID);
        }
    }

    /**
     * The fMFunctionName, fActionCommand and fSimulinkProxy fields must be set first. The call
     * sends the masks and links flags with other chain states, expects 8 return values, and
     * delivers them to the proxy's completion observer.
     */
    private void repopulatePanel()
    {
        // Generate proxy production observer for Simulink to callback
        CompletionObserver simProxyObserver = fSimulinkProxy.generateSimProxyCompletionObserver(null);

        // Get the StateChainRoot instance
        StateChainRoot chainRoot = getChainRoot();

        // Send the reload request to Simulink
        fSimulink.feval(fMFunctionName,                                                 // M-function Name
                fActionCommand,                                                 // navigation command
                new Double(-1),
                LocalStateFactory.TranslateStateToObject(chainRoot, -301),      // look under masks on/off
                LocalStateFactory.TranslateStateToObject(chainRoot, -302),      // follow links on/off
                LocalStateFactory.TranslateStateToObject(chainRoot, -101),
                LocalStateFactory.TranslateStateToObject(chainRoot, -621),
                8,                                                              // 8 return arguments
                simProxyObserver);
    }

    public void setParentObject(SelectionDialog iParentObject)
    {
        fParentSelectionDialog = iParentObject;
    }

    /**
     * State -502 holds { double[] handles, String[] names } for the selected items. State -611
     * holds the typed text. Empty text uses the selected handles directly. Otherwise the text is
     * parsed, and handles are looked up only when the parsed names differ from the selected names.
     * A validation failure shows an alert and skips the finalization call.
     */
    public void finalizeSelection(Object dialog)
    {
        ObjectState selectionState = (ObjectState)getChainRoot().lookupState( -502 );
        StringState typedListState = (StringState)getChainRoot().lookupState( -611 );

        Object[] selectionData =  (Object[])selectionState.getValue();
        String typedList = typedListState.getValue();

        double[] dataLookup = selectionData == null ? null : (double[])selectionData[0];
        boolean confirmFinalization = false;

        // No validation is needed when the text field is empty
        if(typedList == null || typedList.length() == 0)
        {
            // Do not do data lookup
            fSelectionData = dataLookup;
            confirmFinalization = true;
        }
        else
        {
            try
            {
                // Parse out the text input and validate the each piece of it
                String[] inputData = parseTypedText(typedList);
                // Validation is completed

                // Check if typed list has changed
                String[] prevInputData = selectionData == null ? null : (String[])selectionData[1];
                boolean update = false;

                // Update the selection data when the manual input is different from the selected items
                if(prevInputData == null || prevInputData.length != inputData.length)
                    update = true;
                else
                    for(int i = 0; i < inputData.length; ++i)
                    {
                        if(!inputData[i].equals(prevInputData[i]))
                        {
                            update = true;
                            break;
                        }
                    }

                if(update)
                    // The selection data is updated using the manual input
                    // Handle data lookup
                    fSelectionData = queryDataHandles(inputData);
                else
                // The selection data is updated using the selected items because the users are just typing around
                // This is for the performance consideration
                    fSelectionData = dataLookup;
                confirmFinalization = true;
            }
            catch(DataValidationException e)
            {
                // Do not finalize the selection and stop the data lookup process
                launchAlertDialog(e);
            }
        }

        // Execute the finalization M-call
        executeConditionalFinalizationMCall(confirmFinalization, dialog);
    }

    private void launchAlertDialog(DataValidationException e)
    {
        String dataEntry = e.getDataEntry();
        String message = e.getDescription();

        // Obtain the parent frame
        Container parent = this;
        Frame owner = null;

        message = dataEntry + "\n" + message + "\n" + fAdditionalAlertText;

        // The panel must sit inside a Frame. Otherwise the walk reaches a null parent and throws
        // NullPointerException.
        while(!(parent instanceof Frame))
            parent = parent.getParent();
        owner = (Frame)parent;

        // Create the alert dialog with the message included
        MWAlert dlg = new MWAlert(owner, fErrorAlertTitle, message, 1);

    }

    /**
     * The finalize command is sent with the dialog object, no expected return values and no
     * observer.
     */
    private void executeConditionalFinalizationMCall(boolean confirmFinalization, Object dialog)
    {
        // Execute M-call
        if(confirmFinalization)
            fSimulink.feval(fMFunctionName,
                fFinalizationCommand,
                dialog,
                0,
                null);
    }

    /**
     * Unquoted text becomes one name, the whole trimmed string, commas included. Quoted text must
     * be "a", "b" with only spaces between fields. For example, "a" , "b" gives {a, b}. Text
     * inside quotes is kept as typed. A trailing comma is accepted. A stray character or an
     * unclosed quote throws DataValidationException.
     */
    private String[] parseTypedText(String typedList) throws DataValidationException
    {
        String[] nameArray = null;

        // If the input is null, return
        if(typedList == null)
            return nameArray;

        // Trim white space at the beginning and the end
        typedList = typedList.trim();

        // Parse the information in the first field
        if(!typedList.startsWith("\""))
        {
            nameArray = new String[1];
            nameArray[0] = typedList;
        }
        else
        {
            // First field is enclosed by a matching pair of quote characters
            // Parse through the text to obtain all the fields
            boolean atEnclosedField  = true;
            boolean atCommaSeperator = false;
            // Index 1 skips the opening quote of the first field.
            int iFirstField = 1;
            Vector names = new Vector();

            // Parse through the variable name fields
            for(int i = iFirstField; i < typedList.length(); ++i)
                if(atEnclosedField)
                {
                    // At marked field and ready to add to the name list
                    if(typedList.charAt(i) == '"')
                    {
                        atEnclosedField  = false;
                        atCommaSeperator = true;
                        names.addElement(typedList.substring(iFirstField, i));
                    }
                }
                else if(atCommaSeperator)
                {
                    // At comma seperator and ready to process the next field
                    if(typedList.charAt(i) == ',')
                        atCommaSeperator = false;
                    else
                        if(typedList.charAt(i) != ' ')
                            throw new DataValidationException(typedList.substring(iFirstField), sRes.getString("exception.CommaExpected"));
                }
                else
                {
                    // At new field and ready to find the starting quote character for the current field
                    if(typedList.charAt(i) == '"')
                    {
                        atEnclosedField  = true;
                        iFirstField      = i + 1;
                    }
                    else
                        if(typedList.charAt(i) != ' ')
                            throw new DataValidationException(typedList.substring(i), sRes.getString("exception.QuoteExpected"));
                }

            // Check if all quotes are in pairs
            if(atEnclosedField)
                throw new DataValidationException(typedList.substring(iFirstField), sRes.getString("exception.MatchingQuoteExpected"));

            // Copy all the fields into the array for return
            nameArray = new String[names.size()];
            names.copyInto(nameArray);
        }

        return nameArray;
    }

    /**
     * Sends the lookup, then waits on this monitor for up to 10 seconds for
     * DataQueryCompletionObserver to store the result. On timeout, interrupt or a failed query it
     * returns null. Null or empty input returns null without calling Simulink.
     */
    private synchronized double[] queryDataHandles(String[] nameLists) throws DataValidationException
    {
        if(nameLists == null || nameLists.length == 0)
            return null;

        // Initialize the data container
        fSelectionData = null;

        // Make the M-call to query data handles
        fSimulink.feval(fMFunctionName,
                fDataQueryCommand,
                LocalStateFactory.TranslateStateToObject(getChainRoot(), -401),
                LocalStateFactory.TranslateStateToObject(getChainRoot(), -101),
                nameLists,
                1,
                new DataQueryCompletionObserver());

        // Wait for a while for the data lookup to be finished
        try
        {
            // wait releases the monitor. An observer on another thread can only enter its
            // synchronized block after this point, so its notify cannot come before the wait.
            this.wait(10000);
        }
        catch(InterruptedException e)
        {
        }

        if(fSelectionData != null)
        {
            // Result entry i belongs to nameLists[i]. A value of -1.0 means no object matched that
            // name.
            for(int i = 0; i < fSelectionData.length; ++i)
                if(fSelectionData[i] == -1.0)
                    throw new DataValidationException(nameLists[i], sRes.getString("exception.NoCorrespondingObjectFound"));
            return fSelectionData;
        }
        else
            return null;
    }

    private Object getThisReference()
    {
        return this;
    }

// Instance variables
    // The control subpanel
    protected ControlSubpanel fCSubpanel;

    // The navigation subpanel
    protected NavigationSubpanel fNSubpanel;

    // The filter subpanel
    protected FilterSubpanel fFSubpanel;

    // Reference to the common resources
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");

    // The Simulink proxy
    private SimulinkProxy fSimulinkProxy;

    // The M-function name
    private String fMFunctionName;

    // The command name for the M-file commnads
    private String fActionCommand;

    // The command to finalize the selection
    private String fFinalizationCommand = "Dispose";

    // The command to query handles by the corresponding item names
    private String fDataQueryCommand = "LookUpHandlesByNames";

    // Reference to the parent selection dialog
    private SelectionDialog fParentSelectionDialog;

    // Reference to the Simulink instance
    private Simulink fSimulink = Simulink.getSimulinkInstance();

    // Selection data
    private double[] fSelectionData;

    // Error dialog title
    private static String fErrorAlertTitle = sRes.getString("title.Selection");

    // Alert text
    private String fAdditionalAlertText = sRes.getString("string.AdditionalAlertText");

// Private classes
    private class DataQueryCompletionObserver implements CompletionObserver
    {
        public void completed(int error, Object result)
        {
            // This is the outer panel, the same monitor that queryDataHandles waits on.
            Object toSync = getThisReference();
            synchronized(toSync)
            {
                if(error != 0)
                {
                    // The notify comes before the throw so the waiting query wakes at once.
                    // fSelectionData stays null.
                    toSync.notify();
                    throw new RuntimeException(sRes.getString("exception.DataHandleQueryFailed"));
                }
                fSelectionData = (double[])result;
                toSync.notify();
            }
        }
    }

    private class DataValidationException extends Exception
    {
        public DataValidationException(String entry, String message)
        {
            // The entry also becomes the exception message.
            super(entry);
            fDataEntry = entry;
            fDescription = message;
        }

        public String getDataEntry()
        {
            return fDataEntry;
        }

        public String getDescription()
        {
            return fDescription;
        }

        private String fDataEntry;
        private String fDescription;
    }
}
