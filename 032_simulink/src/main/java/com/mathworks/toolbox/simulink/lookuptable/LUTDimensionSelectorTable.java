/*
 * Shows a dimension selector as a table whose editor and renderer depend on the row. Row 0 holds
 * values edited as text, row 1 an index picked from a combo box, and later rows use radio-button
 * editors. Column 0 is always drawn as a row header. The row-1 combo box offers "All" when the
 * model allows it, then 1..N, where N is read from row 0 of the same column. Models are installed
 * later on the event thread through setLUTTableModel, which also queues the column sizing.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table displaying a Dimension Selector
 */
public class LUTDimensionSelectorTable extends LUTCommonTable implements ItemListener
{
	private Matlab               fMatlab = Simulink.getSimulinkInstance();
	private LUT                  fLutOwner = null;
	LUTCellEditor   			 fTextEditor;
	LUTCellEditor   			 fBoolEditor;
	LUTDefaultCellRenderer		 fDefaultCellRenderer;
	LUTRowHeaderRenderer		 fRowHeaderRenderer;
	LUTBooleanCellRenderer		 fBoolCellRenderer;
	LUTIndexCellRenderer		 fIndexCellRenderer;
       
	/**
	 * Editors and renderers are made once here and shared by every cell that uses them; only the
	 * row-1 combo editor is built fresh on each request.
	 */
	public LUTDimensionSelectorTable()
	{
		fTextEditor	= new LUTCellEditor(new LUTTextField());
		fBoolEditor    	= new LUTCellEditor(new MJRadioButton());
		fDefaultCellRenderer = new LUTDefaultCellRenderer();
		fRowHeaderRenderer = new LUTRowHeaderRenderer();
		
		fBoolCellRenderer = new LUTBooleanCellRenderer();
		fIndexCellRenderer = new LUTIndexCellRenderer();
	}

	/**
	 * The owner is kept only so setLUTTableModel can hand it to LUTSetModelRunnable.
	 */
	public LUTDimensionSelectorTable(LUT lutOwner)
	{
		this();
		this.fLutOwner = lutOwner;
	}

	/**
	 * The editor depends on the row, not the column.
	 */
	public TableCellEditor getCellEditor(int row, int column)
	{
		switch (row) {
		case 0:
			return fTextEditor;
		case 1: 
			{
				LUTDimensionSelectorTableModel dimsSelectorModel = this.getDimsSelectorModel();
				MJComboBox comboBox = new MJComboBox();
				// When the model is not a LUTDimensionSelectorTableModel, "All" is always offered.
				if (dimsSelectorModel==null || dimsSelectorModel.isAllAllowed(column))
					comboBox.addItem(LUTDimensionSelectorTableModel.getAll());
				
				// The count of numbered items comes from row 0 of the same column. For example,
				// "4" yields items 1, 2, 3, 4. Values that are not a Character, String or Integer
				// give no numbered items.
				Object obj = this.getValueAt(row-1, column);
				
				int size = 0;
				if (obj instanceof Character) {
					size = Integer.parseInt( ((Character)obj).toString() );
				}
				else if (obj instanceof String) {
					size = Integer.parseInt( (String)obj );
				}
				else if (obj instanceof Integer) {
					size = ((Integer)obj).intValue();
				}
				else {
					size = 0;
				}
				for (int i=0; i< size; i++) {
					comboBox.addItem(new Integer(i+1));
				}
				comboBox.setSelectedItem(this.getValueAt(row,column));
				comboBox.addItemListener(this);
				// Each call wraps a new combo box, so its items always reflect the current row-0
				// value.
				return new LUTCellEditor(comboBox);
			}
		default:
			return fBoolEditor;
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		return;
	}

	public TableCellRenderer getCellRenderer(int row, int column)
	{
		// Cell Content renderer
		switch (column) {
		// Column 0 is checked before the row, so header cells get the header renderer in every
		// row.
		case 0: // Cell renderer
			fRowHeaderRenderer.setHorizontalAlignment(SwingConstants.LEFT);
			return fRowHeaderRenderer;
		default:
		
			switch (row) {
	        case 0: // Textfield matrix display
	        	return fDefaultCellRenderer;
			case 1:
				return fIndexCellRenderer;
			default:
				return fBoolCellRenderer;
			}
		}
	}
	
	/**
	 * Column 0 is fixed at 150 pixels and every other column is capped at 75; nothing happens
	 * while the table has no columns.
	 */
	private void setColumnsWidth()
	{
	    if (this.getColumnModel().getColumnCount()>0) {
		    this.getColumnModel().getColumn(0).setMinWidth(150);
		    this.getColumnModel().getColumn(0).setMaxWidth(150);
		    for (int i=1;i<getColumnCount();++i) {
		        this.getColumnModel().getColumn(i).setMaxWidth(75);
		    }
		    this.doLayout();
	    }
	}

	public void setLUTTableModel(TableModel model)
	{
		// Both runnables go through invokeLater, which runs them in order. The widths are
		// therefore applied after LUTSetModelRunnable has installed the model and created its
		// columns.
		SwingUtilities.invokeLater(new LUTSetModelRunnable(this, model, this.fLutOwner));
		Runnable doColumnWidth = new Runnable() {
			public void run() {
				setColumnsWidth();
			}
		};
		SwingUtilities.invokeLater(doColumnWidth);
	}
	
	/**
	 * The header column is not a dimension, so 3 columns give 2, and 1 or 0 columns give 0.
	 */
	public int getNumberOfDimension()
	{
		if (this.getColumnCount()>1)
			return this.getColumnCount()-1;
		return 0;	
	}
	
	public LUTDimensionSelectorTableModel getDimsSelectorModel()
	{
		TableModel tableModel = this.getModel();
		if (tableModel instanceof LUTDimensionSelectorTableModel) {
			return (LUTDimensionSelectorTableModel)tableModel;
		}
		// Callers get null for any other model type.
		return null;	
	}
}
