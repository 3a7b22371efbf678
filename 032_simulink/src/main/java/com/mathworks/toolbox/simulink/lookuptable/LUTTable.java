package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This class creates a JTable for the LUT.
 */
public class LUTTable extends LUTCommonTable {
    
    //----------------------------------------------------------------------------
    //  C   O   N   S   T   A   N   T   S                               
    //----------------------------------------------------------------------------
    final static int TWOD_TABLE_AND_BP = 1;
    final static int TWOD_TABLE_ONLY   = 2;
    final static int TWOD_BP_ONLY      = 3;
    final static int ONED_TABLE_AND_BP = 4;
    final static int ONED_TABLE_ONLY   = 5;
    final static int ONED_BP_ONLY      = 6;

    private Matlab fMatlab                    = Simulink.getSimulinkInstance();
    private LUT lutOwner                      = null;
    /**
     * 0 matches none of the mode constants, so renderers fall to the default branch and no minimum
     * width is set until setTableMode is called.
     */
    private int fTableMode                    =  0; 
    private LUTBreakPointRenderer fBPRenderer       = new LUTBreakPointRenderer();
    private LUTRowHeaderRenderer fRowHeaderRenderer = new LUTRowHeaderRenderer();
    private DefaultTableCellRenderer fTblCellRenderer = new DefaultTableCellRenderer();
    private boolean fUpdatePlot = false;
    private boolean fRowBPIsEditable = true;
    private boolean fColumnBPIsEditable = true;
    
    //----------------------------------------------------------
    //  C    O   N   S   T     R   U   C   T   O   R   S
    //----------------------------------------------------------
    /**
     * Create a new LUTTable.
     */
    public LUTTable() {

		// Use background buffering for this component
		setDoubleBuffered(true);
		
		// Set the tooltip
        setToolTipText(LUTResourceBundle.getString("tooltip.lutTable"));
        
        // Set the name
        setName("DataTable");

        // Do not allow reordering columns
        getTableHeader().setReorderingAllowed(false);
		
        // Turn off autoResizing
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Set the row height
         setRowHeight(20);
        
        // Set cell selection mode
		setCellSelectionEnabled(true);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
          
        // Needed for 2D Look Up Tables with many Columns
        setHorizontalAutoScrollEnabled(true);
        
        // Allow only a single contiguous interval to be selected
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

    /**
     * Create a new LUTTable.
     */
    public LUTTable(LUT lutOwner) {
        // Runs the full setup first; tables built with the no-arg constructor keep lutOwner null.
        this();
        this.lutOwner = lutOwner;
	}
        
    // This allows the LUTFrame to notify the LUTTable how it should 
    // call getCellRenderer()
    public void setTableMode(int mode) {
		fTableMode = mode;
	}
    
    // Returns the current table mode
    public int getTableMode() {
		return fTableMode;
	}
    
    // This allows the LUTFrame to update the plot
    public void setUpdatePlot(boolean bValue) {
    	fUpdatePlot = bValue;
	}
        
    //----------------------------------------------------------
    //  P  R  O  P  E  R  T  Y     M  E  T  H  O  D  S
    //----------------------------------------------------------
    /** 
	 * This method sets the value that is called from MATLAB.
     */
	public void setValueAtFromMATLAB(final Object[][] aValue, final int row, final int column, final int isRowVec) {
		//
		//  Implement the Runnable interface, and set the value in the run() method
		//
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				// Runs later on the EventDispatchThread, so the cells change only after this call
				// has returned.
				setValueAtRun(aValue, row, column, isRowVec);
			}
		});
	}
	
	/** 
	 * This method sets the value that is called from MATLAB.
     */
	public void setValueAtFromMATLAB(final Object aValue, final int row, final int column) {
		//
		//  Implement the Runnable interface, and set the value in the run() method
		//
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				setValueAtRun(aValue, row, column);
			}
		});
	}
	
    /** 
	 * Set the value of the LUTDefaultTableModel at row, column. Non-numeric
	 * values are rejected and the old value is kept.
     * @param aValue the value to assign to cell
     * @param row    row of cell
     * @param column column of cell
     */
	public void setValueAt(Object aValue, int row ,int column) {
		// An exception from setValueAtRun, such as a bad index, is printed and the edit is
		// dropped.
		try
		{
			setValueAtRun(aValue, row, column);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setValueAtRun(Object[][] aValues, int row, int column, int isRowVec) {
        // A null or empty array changes nothing; the width of row 0 is taken as the width of every
        // row.
        if ((aValues != null) && (aValues.length > 0)) {
         	int rowLen    = aValues.length;
         	int colLen    = aValues[0].length;
         	
         	// 0 copies a block: a 2x3 array at (1,4) fills rows 1-2, columns 4-6. Otherwise the
         	// first entry of each array row goes along one row: a 3x1 array at (2,5) fills (2,5),
         	// (2,6) and (2,7).
         	if (isRowVec == 0) {
             	for (int r = row; r < row + rowLen; r++) {
             		for (int c = column; c < column + colLen; c++) {
             			
             			setValueAtRun(aValues[r - row][c - column], r, c);
             		}
             	}
         	} else {
             	for (int c = column; c < column + rowLen; c++) {
             		
             		setValueAtRun(aValues[c - column][0], row, c);
             	}        		
         	}
        }
	}
	
	private void setValueAtRun(Object aValue, int row, int column) {
	    Object oldValue = super.getValueAt(row, column);
	    
	    // A cell whose current value is null is never written, even with a valid number.
	    if (oldValue != null) {
            // Cells holding the "--" placeholder keep it, whatever value was entered.
            if (oldValue.toString().equals("--")) {
				super.setValueAt(oldValue, row, column);
				
            } else {
                try {
                    // The parse only validates: "1e3" passes, while "abc" or a null value throws
                    // and lands in the catch below.
                    new Double(aValue.toString());
                	
                    // The original object is stored, not the parsed Double.
                    super.setValueAt(aValue, row, column);

                	// MATLAB is told to replot only after a successful store, and only when
                	// setUpdatePlot(true) was called.
                	if (fUpdatePlot) {
                		Object[] args = new Object[4];
                		args[0] = "java_event";
                		args[1] = "doPlotUpdate";
                		args[2] = new Integer(row);
                		args[3] = new Integer(column);
                		fMatlab.feval("sltbledit", args, (CompletionObserver) null);
                	}
                } catch (Exception e) {
                    new MJOptionPane();
                    MJOptionPane.showMessageDialog(getRootPane(), LUTResourceBundle.getString("msg.nonnum"));
                    // Restores the previous value after a rejected entry.
                    super.setValueAt(oldValue, row, column);
                }
            }
        }
	}
	
	/**
     * Set the table's column width
     */ 
    private void setColumnMinWidth() {
        // These modes have a header or breakpoint column at 0, which gets at least 100 pixels. The
        // column-count check keeps getColumn(0) from running on an empty column model.
        if ((getTableMode() == TWOD_TABLE_AND_BP || getTableMode() == TWOD_BP_ONLY 
        		|| getTableMode() == ONED_TABLE_AND_BP || getTableMode() == ONED_BP_ONLY) 
        		&& getColumnCount() > 0)
            getColumnModel().getColumn(0).setMinWidth(100);
    }
    
    /**
     * Sets the passed in TableModel to this JTable.
     *
     * @param tblModel the TableModel to be set into the LUTTable.
     */
    public void setLUTTableModel(TableModel tblModel)
    {
        Runnable rm  = new Runnable() {
		    public void run() {
                setColumnMinWidth();
            }
        };
        
        // invokeLater runs tasks in order, so the minimum width is applied only after the new
        // model and its columns are in place.
        SwingUtilities.invokeLater(new LUTSetModelRunnable(this, tblModel, lutOwner));
	    SwingUtilities.invokeLater(rm);
    }
    
    //----------------------------------------------------------
    //  J  T  A  B  L  E     O  V  E  R  R  I  D  E  S
    //----------------------------------------------------------
    /**
     * Returns the cell renderer for the LUTTable according
     * to what mode the table is currently in.  
     *
     * @param row LUTTable's row of cell.
     * @param column LUTTable's column of cell.
     * @return TableCellRenderer cellRenderer for desired row and column.
     */
    public TableCellRenderer getCellRenderer(int row,int column)
    {
    	// This renderer is shared by all cells, so the alignment is set again on every call.
    	fTblCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        switch(getTableMode())
        {
        case TWOD_TABLE_AND_BP:
          // Layout here: column 0 holds row headers, column 1 row breakpoints, row 0 from column 2
          // on column breakpoints, and the rest data. Cell (0,1) counts as a row breakpoint.
          // Breakpoints that are not editable are drawn as headers.
          if (column == 0) return fRowHeaderRenderer;                
          else if(column != 1 && row != 0) return fTblCellRenderer;
          else if (column == 1) return (fRowBPIsEditable ? ((TableCellRenderer)fBPRenderer) : ((TableCellRenderer)fRowHeaderRenderer)); 
          else return (fColumnBPIsEditable ? ((TableCellRenderer)fBPRenderer) : ((TableCellRenderer)fRowHeaderRenderer));  
        case TWOD_TABLE_ONLY:
          return fTblCellRenderer;
        case TWOD_BP_ONLY:
          // A new renderer on each call, left at its default alignment.
          return new DefaultTableCellRenderer();
        case ONED_TABLE_AND_BP:
          if (column == 0) return fBPRenderer;    // 1-D BP
          else return fTblCellRenderer;
        case ONED_TABLE_ONLY:
          return fTblCellRenderer;        
        case ONED_BP_ONLY:
          return fBPRenderer;                     // 1-D BP
        default:
          return new DefaultTableCellRenderer();
        }
    }

    /**
     * Gets the cell editor based on the LUT Table mode
     * @param row LUTTable's row of cell
     * @param column LUTTable's column of cell
     * @return TableCellEditor to use
     */
    public TableCellEditor getCellEditor(int row, int column)
    {
        // Breakpoint cells use a centered TextField
    	if (getTableMode() == ONED_BP_ONLY || getTableMode() == TWOD_BP_ONLY 
    			|| (getTableMode() == ONED_TABLE_AND_BP && column == 0) 
    			|| (getTableMode() == TWOD_TABLE_AND_BP && (column == 1 || row == 0))) {
            // Matches the breakpoint cells chosen in getCellRenderer, except column 0 of
            // TWOD_TABLE_AND_BP below row 0. A new editor is built on every call.
            LUTTextField tf = new LUTTextField();
            tf.setHorizontalAlignment(SwingConstants.CENTER);
            return new LUTCellEditor(tf);
        } else {
            // Create a TextField with RIGHT alignment
            LUTTextField tf = new LUTTextField();
            tf.setHorizontalAlignment(SwingConstants.RIGHT);
            return new LUTCellEditor(tf);
        }
    }
    
    //----------------------------------------------------------
    //  P   U   B   L    I    C     M  E  T  H  O  D  S
    //----------------------------------------------------------
    /**
     * Sets the editable property of the breakPointRenderer for 
     * the LUTTable.
     *
     * @param rowBPIsEditable  true = editable, false = not editable.
     * @param colBPIsEditable  true = editable, false = not editable.            
     */
    public void setBreakPointRenderer(boolean rowBPIsEditable,
                                      boolean colBPIsEditable) {
        fRowBPIsEditable = rowBPIsEditable;
        fColumnBPIsEditable = colBPIsEditable;
    }

    /**
     * Change the selection to the cell at [row, column].
     * 
     * @param row    row of cell to be selected.
     * @param column column of cell to be selected.
     * @param toggle current modifier toggle.
     * @param extend current modifier extend.
     */    
    public void changeSelectionFromMATLAB(final int row, final int column, final boolean toggle, final boolean extend) {
    	
    	//
	    //  Implement the Runnable interface, and change the selection in the run() method
	    //
	    SwingUtilities.invokeLater(new Runnable() {

	    	public void run() {
	    		changeSelection(row, column, toggle, extend);
	    	}
        });
    }
    /**
     * Called whenever the value of the column selection changes.
     */
    public void columnSelectionChanged(ListSelectionEvent e)
    {
        super.columnSelectionChanged(e);
        // lutOwner must be set through LUTTable(LUT) before any selection change arrives here.
        lutOwner.doUpdateCommandStates();
    }

    /**
     * Called whenever the value of the selection changes.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);
        lutOwner.doUpdateCommandStates();
    }
    /** 
     * Returns the coresponding Model.
     */
    public LUTDefaultTableModel getLUTModel() {
        // Null whenever the current model is not a LUTDefaultTableModel.
        LUTDefaultTableModel LUTModel = null;
        TableModel model = this.getModel();
        if ( model instanceof LUTDefaultTableModel ) {
            LUTModel = (LUTDefaultTableModel) model;
        }
        return LUTModel;
    }
}
