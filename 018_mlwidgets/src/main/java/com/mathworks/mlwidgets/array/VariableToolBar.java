package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotPicker;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.spreadsheet.SpreadsheetToolBar;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VariableToolBar extends SpreadsheetToolBar 
{
    private PlotPicker fPlotPicker;
    private boolean fActionListenerAdded = false;
    private IGraphableInfoProvider fGIP = null;
    private ListSelectionListener fGraphListener = null;
    private ActionListener fGraphingActionsListener;

    public static final String TOOL_BAR_CONTENTS_CHANGED = "TOOL_BAR_CONTENTS_CHANGED";    
    
    /** directory name for resources */
    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";

    public VariableToolBar(Object actionProvider)
    {
        this( actionProvider, null );
    }
    
    /**
     * A null upVariableName leaves out the Up button. Items are added in this order: plot picker,
     * optional Up button, stack selector.
     */
    public VariableToolBar( Object actionProvider, String upVariableName )
    {
        super(actionProvider);

        fPlotPicker = new PlotPicker();
        fPlotPicker.setName( "PlotPicker" );
        fPlotPicker.setShowingSelectedLabel(true);
        addSeparator();
        add(fPlotPicker);

        if ( upVariableName != null )
        {
            addSeparator();
            add(new UpAction( this, upVariableName ));
        }

        addSeparator();
        add(new StackComboBoxPanel());

        // Must run after fPlotPicker exists; it attaches the graph listener and fills the picker
        // from the provider.
        reassociateActions(actionProvider);      
    }
    
    /**
     * Adds a listener that is told when the contents of this toolbar change.
     *
     * @param l ActionListener to add
     */
    public void addActionListener(ActionListener l)
    {
        // The multicaster chains any number of listeners into one field; a null listener leaves
        // the chain unchanged.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener,l);
    }
    
    /**
     * Removes a listener that is told when the contents of this toolbar change.
     *
     * @param l ActionListener to be removed
     */
    public void removeActionListener(ActionListener l)
    {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener,l);
    }
    
    /**
     * Overrides super class to move the graphable selection listener to the new action provider.
     */
    public void reassociateActions(Object actionProvider)
    {
        // If this is the first time we've been called, initialize our listener.
        if ( fGraphListener == null )
            fGraphListener = new GraphListener();
        
        // Remove our selection listener from the old action provider.
        if ( fGIP != null && actionProvider != fGIP )
        {
            fGIP.removeGraphableSelectionListener( fGraphListener );
            fGIP = null;
        }
        
        // The superclass rebinds its own actions between the listener removal and the new
        // registration.
        super.reassociateActions(actionProvider);
        
        // Cast it to the right type, add our selection listener.
        if (actionProvider instanceof IGraphableInfoProvider)
        {
            fGIP = (IGraphableInfoProvider)actionProvider;
            fGIP.addGraphableSelectionListener( fGraphListener );
        }
        
        updateComponents();       
    }
    
    /**
     * Overrides super class to handle removing selection listener for graph toolbar action.
     */
    public void cleanup() 
    {
        super.cleanup();

        if ( fGIP != null )
        {
            fGIP.removeGraphableSelectionListener( fGraphListener );
            fGIP = null;
        }
        fGraphListener = null;
    }
    
    /**
     * When a graph is changed, this method needs to be called on the graph
     * tool bar to make sure it has the correct data for the graph.
     */
    private void updateComponents()
    {
        if ( fPlotPicker != null )
        {
            // The picker is updated only when a provider exists; otherwise it keeps its previous
            // list.
            String[] varNames = new String[0];
            String[] varSizes = new String[0];
            String[] varClasses = new String[0];
            
            if (fGIP != null)
            {
                varNames = fGIP.getGraphableNames();
                varSizes = fGIP.getGraphableSizes();
                varClasses = fGIP.getGraphableClasses();
                fPlotPicker.setPlottedVars(varNames, varSizes, varClasses);
            }
        }
        
        // Listeners are notified on every update, even when no graphable provider is set.
        if ( fGraphingActionsListener != null )
        {    
           // Fire action with a specific name in it to indicate the contents changed,
           // if listener is watching for that event, it will watch for that string.
           fGraphingActionsListener.actionPerformed( new ActionEvent( this, 
                                             ActionEvent.ACTION_PERFORMED, 
                                             TOOL_BAR_CONTENTS_CHANGED ) );
        }    
        
    }
    
    /**
     * A class that is used by the graph toolbar to listen for when graphable
     * selections are changed.
     */
    class GraphListener implements ListSelectionListener
    {
        /**
         * Each change in the graphable selection refreshes the picker and notifies the toolbar's
         * listeners.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            updateComponents();
        }       
    }

    static class UpAction extends MJAbstractAction
    {
        private String upVarName;
        private final VariableToolBar toolBar;

        public UpAction(VariableToolBar toolBar,
                        String upVarName)
        {
            super(ArrayUtils.getResource("menu.goUp"));
            this.toolBar = toolBar;
            setTip(ArrayUtils.getResource("tip.goUp"));
            setComponentName("GoUp");
            setButtonOnlyIcon(new ImageIcon(getClass().getResource(RESDIR + "array_up.gif")));
            if (upVarName != null)
            {
                // The parent variable ends at the last field, cell or index access
                int index1 = upVarName.lastIndexOf('.');
                int index2 = upVarName.lastIndexOf('{');
                int index3 = upVarName.lastIndexOf('(');
                // Example: "s.a{2}.b" gives indices 6, 3 and -1, so the parent is "s.a{2}". A
                // plain name such as "x" gives -1, so upVarName stays null and the action is
                // disabled.
                int maxindex = Math.max(Math.max(index2, index1), index3);
                if (maxindex != -1)
                {
                    this.upVarName = upVarName.substring(0, maxindex);
                }
            }
            setEnabled(this.upVarName != null);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (upVarName != null)
            {
                WorkspaceCommands.openVariable(upVarName);
            }
        }
        
    }
   
}
