/*
 * Turns a single-cell edit in either truth table model into a data update on the editor and an
 * undo record. Only UPDATE events for one row and a real column are handled. The identity of the
 * source model tells which table changed, and that model's last cell value supplies the value
 * before the edit.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TruthTableModelListener implements TableModelListener
{
	private TruthTableEditor truth_in;

	TruthTableModelListener(TruthTableEditor in)
	{
		truth_in = in;
	}


	public void tableChanged(TableModelEvent e)
	{
		if(e.getType() != TableModelEvent.UPDATE || e.getColumn() < 0 || e.getFirstRow() < 0 || e.getFirstRow() != e.getLastRow())
		{
			System.out.println("Warning: unidentified request for data synchronization.");
			return;
		}

		int currentRow = e.getFirstRow();
		int currentColumn = e.getColumn();

		// either the PredicateTableModel or the ActionTableModel
		Object tableSource = e.getSource();

		int tableID;
		String currentData;
		String undoData;



		if(tableSource == truth_in.getPredicateTableEditor().getPredicateTableModel())
		{
			tableID = 0;
			currentData = (String)((PredicateTableModel)tableSource).getValueAt(currentRow, currentColumn);
			undoData = ((PredicateTableModel)tableSource).getLastCellValue();
		}
		else if(tableSource == truth_in.getActionTableEditor().getActionTableModel())
		{
			tableID = 1;
			currentData = (String)((ActionTableModel)tableSource).getValueAt(currentRow, currentColumn);
			undoData = ((ActionTableModel)tableSource).getLastCellValue();
		}
		else
		{
			System.out.println("Warning: table changed event screwed up!");
			return;
		}

		truth_in.updateSfCell(tableID, currentRow, currentColumn-1, currentData); //-1 for header column
		String tempData[] = new String[2];
		tempData[0] = undoData;
		tempData[1] = currentData;
		// Records a cell edit (mode 0) with {previous, new}, keeping the model column rather than
		// the header-adjusted index sent to updateSfCell.
		truth_in.getUndoStack().register(0, tableID, currentRow, currentColumn, tempData);
	}

}
