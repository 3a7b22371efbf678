package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Base class for Runnables that use the EventDispatchThread to set a
 * particular TableModel into a LUTTable.
 */
public class LUTSetModelRunnable implements Runnable, TableModelListener
{
	//----------------------------------------------------------
	//  P   R    O    P     E    R   T   I   E   S
	//----------------------------------------------------------
	private LUTCommonTable			table;
	private TableModel				model;
	private Matlab					fMatlab            = Simulink.getSimulinkInstance();
	private LUT						lutOwner           = null;	

    //----------------------------------------------------------
    //  C    O   N   S   T     R   U   C   T   O   R   S
    //----------------------------------------------------------
    /**
     * Create a new LUTSetModelRunnable for use with the specified
     * TableModel.
     */
    LUTSetModelRunnable(LUTCommonTable table, TableModel model)
    {
        this.model = model;
        this.table = table;
        // Registering here means tableChanged runs for every change to this model, even before
        // run() has set the model into the table.
        model.addTableModelListener(this);
    }
   
    /**
     * Create a new LUTSetModelRunnable for use with the specified
     * LUTDefaultTableModel.
     *
     * @param  table the MJTable to be updated
     * @param  model the LUTDefaultTableModel to be set into the specified LUTTable.
     */
    LUTSetModelRunnable(MJTable table, TableModel model)
    {
        this.model       = model;
        // Throws ClassCastException when the MJTable passed in is not a LUTCommonTable.
        this.table       = (LUTCommonTable) table;
        model.addTableModelListener(this);
    }
	
    /**
     * Create a new LUTSetModelRunnable for use with the specified
     * LUTDefaultTableModel.
     *
     * @param  table the LUTTable to be updated
     * @param  model the LUTDefaultTableModel to be set into the specified LUTTable.
     */
    LUTSetModelRunnable(LUTTable table, TableModel model)
    {
        this.model       = model;
        this.table       = table;
        model.addTableModelListener(this);
    }

    /**
     * Create a new LUTSetModelRunnable for use with the specified
     * LUTDefaultTableModel.
     *
     * @param  table the LUTTable to be updated
     * @param  model the LUTDefaultTableModel to be set into the specified LUTTable.
     * @param  lutOwner the LUT that owns the table
     */
    LUTSetModelRunnable(LUTTable table, TableModel model, LUT lutOwner)
    {
        // Delegating keeps the listener registration to exactly one per instance.
        this(table, model);
        this.lutOwner = lutOwner;
    }
    
    /**
     * Create a new LUTSetModelRunnable for use with the specified
     * LUTDefaultTableModel.
     *
     * @param  table the LUTTable to be updated
     * @param  model the LUTDefaultTableModel to be set into the specified LUTTable.
     * @param  lutOwner the LUT that owns the table
     */
    LUTSetModelRunnable(LUTCommonTable table, TableModel model, LUT lutOwner)
    {
        this(table, model);
        this.lutOwner = lutOwner;
    }
    
    //----------------------------------------------------------
    //   R   U   N   N   A   B   L   E      I  N  T  E  R  F  A  C  E
    //----------------------------------------------------------
	/** 
	 * Set the TableModel into the specified MJTable.
	 * 
	 */
	public void run() {
        table.setModel(model);
        // Turning this on after setModel makes the columns follow the new model, including when
        // the table had it switched off.
        table.setAutoCreateColumnsFromModel(true);
        /*
         * Since we are always making changes to the LUT table owned by this
         * class, we need to update our command states.
         */
        if (lutOwner != null) lutOwner.doUpdateCommandStates();
        /*
         * The dimension selector table is hidden when its model has exactly
         * one column and shown otherwise.
         */
        if (model instanceof LUTDimensionSelectorTableModel)
          table.setVisible(model.getColumnCount() != 1);
    }     
    //----------------------------------------------------------
	//   T    A    B    L    E   M   O  D  E  L   L  I   S  T  E  N  E  R
    //----------------------------------------------------------
	/**
	 * LUTDefaultTableModel notification of table changes.
	 *
	 * @param e the TableModelEvent created by the LUTDefaultTableModel
	 */
	public void tableChanged(TableModelEvent e)
	{
        String event = null;
        
		// Dispatch depends on toString returning one of these two names; any other table fires no
		// event.
		if (table.toString().equals("DataTable"))
		{
          // Only fire the table property change if we are not loading data
          if (lutOwner != null && !lutOwner.isLoadingData())
          {
            event = "doTablePropertyChange";
		    // Flipping the flag instead of setting it true gives it a different value on every
		    // qualifying change.
		    table.setDataChanged(!table.getDataChanged());
          }
		}
		else if (table.toString().equals("DimensionSelector"))
		{                                                     
          // If the data table is being edited, stop the cell editing before
          // the columns in the data table change
          if (lutOwner != null && lutOwner.getDataTable().isEditing()) 
            lutOwner.getDataTable().getCellEditor().stopCellEditing();
        
		  // Only react to changes whose first row is past row 0
          if (e.getFirstRow() > 0) {
		    event = "doUpdateTableFromNDSelector";
            if (lutOwner != null) lutOwner.doUpdateCommandStates();
          }
		}
       
        // Do the fire
        if (event != null) 
        {
          Object[] args = new Object[2];
          args[0] = "java_event";
          args[1] = event;
          // The null observer means no completion callback, so this returns without waiting for
          // MATLAB.
          fMatlab.feval("sltbledit", args, (CompletionObserver) null);
        }
    }
}
