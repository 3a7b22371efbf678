/*
 * Records truth table edits as a linear history and replays them forward or backward on a
 * TruthTableEditor. Each register overload packs one edit into an UndoElement and pushes it. Undo
 * applies the inverse of the element at pointer and steps back. Redo steps forward and reapplies
 * the element as it was recorded. doAction does both jobs by selecting the active table and
 * calling the predicate or action table editor, and reverseAction supplies the inverse edit. After
 * every change to the stack or pointer, setButtonStatus syncs the editor's undo and redo buttons.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.util.Vector;

class TruthTableEditorUndoStack
{
	// How an action passed to doAction is applied
	public final static int MODE_MANUAL = 0;
	public final static int MODE_UNDO = 1;
	public final static int MODE_REDO = 2;	


	
	/**
	 * Used by the one-argument constructor; once the history grows past the capacity, push drops
	 * the oldest entries.
	 */
	private final static int DEFAULT_CAPACITY = 99;
	private TruthTableEditor truthTable;
	/**
	 * Entries are kept oldest first; entries above pointer are redo history, and those at or below
	 * it can be undone.
	 */
	private Vector stack;
	private int capacity;
	/**
	 * Index of the last applied entry, or -1 when there is nothing to undo; it always stays
	 * between -1 and stack.size()-1.
	 */
	private int pointer;


	private class UndoElement
	{
		/**
		 * Action code matched in doAction: 0 cell edit, 1 swap, 2 add, 3 delete, 4 compact, 5
		 * uncompact, 6 move; table is 0 for the condition (predicate) table and 1 for the action
		 * table, type is 0 for a row and 1 for a column, and -1 marks an unused field.
		 */
		public int mode;
		public int table;
		public int type;
		public int index_1;
		public int index_2;
		public String[] data;
		public String[][] auxData;


		public UndoElement(int mode, int table, int type, int index_1, int index_2, String[] data, String[][] auxData)
		{
			this.mode = mode;
			this.table = table;
			this.type = type;
			this.index_1 = index_1;
			this.index_2 = index_2;
			this.data = data;
			this.auxData = auxData;
		}

		
		/**
		 * Shallow copy: data and auxData arrays are shared with the source, so reverseAction
		 * builds a fresh array instead of writing into them when it swaps cell values.
		 */
		public UndoElement(UndoElement e)
		{
			this.mode = e.mode;
			this.table = e.table;
			this.type = e.type;
			this.index_1 = e.index_1;
			this.index_2 = e.index_2;
			this.data = e.data;
			this.auxData = e.auxData;
		}

		// debug only
		public String toString()
		{
			String mode_string;
			String type_string;
			String table_string;
			String return_string;
			
			switch(this.mode)
			{
				case 0: mode_string = "cell"; break;
				case 1: mode_string = "swap"; break;
				case 2: mode_string = "add"; break;
				case 3: mode_string = "delete"; break;
				case 4: mode_string = "compact"; break;
				case 6: mode_string = "move"; break;
				default: mode_string = "unknown_mode";
			}

			switch(this.table)
			{
				case 0: table_string = "conditon"; break;
				case 1: table_string = "action"; break;
				default: table_string = "unknown_table";
			}

			switch(this.type)
			{
				case 0: type_string = "row"; break;
				case 1: type_string = "column"; break;
				default: type_string = "unknown_type";
			}

			// One header line with mode, table, type and both indices, then each data string on
			// its own line and each auxData row with its values separated by bars.
			return_string = mode_string + " " + table_string + " " + type_string + " " + index_1 + " " + index_2 + "\n";

			if(data != null)
			{
				for(int i=0; i<data.length; i++)
				{
					return_string += "-------------------------------\n";
					if(data[i] == null)
						return_string += "null\n";
					else
						return_string += data[i]+"\n";
				}
			}

			if(auxData != null)
			{
				return_string += "--------------AUX--------------\n";
				for(int i=0; i<auxData.length; i++)
				{
					if(auxData[i] == null) return_string += "null";
					else
					{
						for(int j=0; j<auxData[i].length; j++)
						{
							if(auxData[i][j] == null)
								return_string += " | ";
							else
								return_string += auxData[i][j] + " | ";
						}
					}
					return_string += "\n";
				}
			}

			return return_string;
		}
	}




	public TruthTableEditorUndoStack(TruthTableEditor truthTableIn)
	{
		capacity = DEFAULT_CAPACITY;
		truthTable = truthTableIn;
		initializeUndoStack();
	}




	public TruthTableEditorUndoStack(TruthTableEditor truthTableIn, int capacityIn)
	{
		truthTable = truthTableIn;
		capacity = capacityIn;
		initializeUndoStack();
	}




	private void initializeUndoStack()
	{
		stack = new Vector();
		pointer = -1;
		setButtonStatus();
	}




	//-------------------< Add/Remove Actions >--------------------------
	private void pop()
	{
		// Discards the redo tail above pointer, so registering a new edit after undoing, say, two
		// steps loses those two steps.
		while(stack.size()-1>pointer)
			stack.removeElementAt(stack.size()-1);
	}




	private void push(UndoElement e)
	{
		pop();
		// Oldest entries are removed from the front until the size fits: with capacity 99 and 99
		// entries, a 100th push drops entry 0 and pointer becomes 98, which is still the newest
		// entry.
		stack.addElement(e);
		while(stack.size()>capacity) stack.removeElementAt(0);
		pointer = stack.size()-1;
	}




	/**
	 * For a cell edit, data holds {old, new}; undo reverses the pair to restore old, and redo sets
	 * new.
	 */
	public void register(int mode, int table, int row, int column, String data[])
	{
		UndoElement e;
		// cell edits store row and column; other modes store type and index
		if(mode == 0)
			e = new UndoElement(mode, table, -1, row, column, data, null);
		else
			e = new UndoElement(mode, table, row, column, -1, data, null);
		push(e);
		setButtonStatus();
	}


	// overloaded for row/column operations carrying auxiliary data
	public void register(int mode, int table, int type, int index, String data[], String auxData[][])
	{
		UndoElement e = new UndoElement(mode, table, type, index, -1,  data, auxData);
		push(e);
		setButtonStatus();
	}




	// overloaded for whole-table operations carrying auxiliary data
	public void register(int mode, int table, String[] data, String auxData[][])
	{
		UndoElement e = new UndoElement(mode, table, -1, -1, -1, data, auxData);
		push(e);
		setButtonStatus();
	}




	/**
	 * Stores a record that needs only indices, such as a swap or move, where index1 and index2 are
	 * the from and to positions passed to moveRow or moveColumn.
	 */
	public void register(int mode, int table, int type, int index1, int index2)
	{
		UndoElement e = new UndoElement(mode, table, type, index1, index2, null, null);
		push(e);
		setButtonStatus();
	}




	/**
	 * Clears all history; afterwards both buttons are disabled.
	 */
	public void reset()
	{
		stack.removeAllElements();
		pointer = -1;
		setButtonStatus();
	}

	


	//-----------------------------------------------------------------------------

	private void doAction(UndoElement elementIn, int type)
	{
		// type is MODE_UNDO or MODE_REDO; only MODE_UNDO replaces the element with its inverse, so
		// redo replays the element exactly as it was registered.
		UndoElement e;
		truthTable.setActiveTable(elementIn.table);

		if(type == MODE_UNDO)
			e = reverseAction(elementIn);
		else
			e = elementIn;
	
		switch(e.mode)
		{
			// Writes data[1], which is the new value on redo and the old one on undo because
			// reverseAction swaps the pair.
			case 0:
				if(e.table == 0)
					truthTable.getPredicateTableEditor().setCellValue(e.data[1],e.index_1,e.index_2,false, true);
				else
					truthTable.getActionTableEditor().setCellValue(e.data[1],e.index_1,e.index_2,false,true);
				break;

			// For the action table only row swaps are applied; a column record there does nothing.
			case 1:
				if(e.table == 0)
				{
					if(e.type == 0)
						truthTable.getPredicateTableEditor().moveRow(e.index_1, e.index_2,false);
					else
						truthTable.getPredicateTableEditor().moveColumn(e.index_1, e.index_2,false);
				}
				else
				{
					if(e.type == 0)
						truthTable.getActionTableEditor().moveRow(e.index_1, e.index_2,false);
				}
				break;

			// Move is handled the same way as swap, and reverseAction inverts it the same way by
			// exchanging index_1 and index_2.
			case 6:
				if(e.table == 0)
				{
					if(e.type == 0)
						truthTable.getPredicateTableEditor().moveRow(e.index_1, e.index_2,false);
					else
						truthTable.getPredicateTableEditor().moveColumn(e.index_1, e.index_2,false);
				}
				else
				{
					if(e.type == 0)
						truthTable.getActionTableEditor().moveRow(e.index_1, e.index_2,false);
				}
				break;
				
			case 2:
				if(e.table == 0)
				{
					if(e.type == 0)
						truthTable.getPredicateTableEditor().pasteRow(e.data, e.index_1, false);
					else
						truthTable.getPredicateTableEditor().pasteColumn(e.data, e.index_1, false);
				}
				else
				{
					// Unlike the predicate table calls, the action table editor also receives the
					// undo/redo type and auxData.
					if(e.type == 0)
						truthTable.getActionTableEditor().pasteRow(e.data, e.index_1, type, e.auxData);
				}
				break;

			case 3:
				if(e.table == 0)
				{
					if(e.type == 0)
						truthTable.getPredicateTableEditor().deleteRow(e.index_1, false);
					else
						truthTable.getPredicateTableEditor().deleteColumn(e.index_1, false);
				}
				else
				{
					if(e.type == 0)
						truthTable.getActionTableEditor().deleteRow(e.index_1, type, e.auxData);
				}
				break;

			case 4:
				if(e.table == 0)
					truthTable.getPredicateTableEditor().makeCompact(false);
				else
					truthTable.getActionTableEditor().makeCompact(false);
				break;
			// Mode 5 is produced only by reverseAction from a compact record; it restores the
			// layout from auxData, and for the action table from auxData[0] and data.
			case 5:
				if(e.table == 0)
					truthTable.getPredicateTableEditor().unCompact(e.auxData[0], e.auxData[1]);
				else
					truthTable.getActionTableEditor().unCompact(e.auxData[0], e.data);
				break;

			default: System.out.println("Unknown undo mode!");
		}
	}
	//-------------------< Undo >------------------------------------------




	private UndoElement reverseAction(UndoElement elementIn)
	{
		// Works on a copy so the stored element keeps its original form for a later redo.
		UndoElement e = new UndoElement(elementIn);

		switch(elementIn.mode)
		{
			// A cell edit {old, new} becomes {new, old}, so an edit from a to b is undone by
			// setting a.
			case 0:
				e.data = new String[2];
				e.data[0] = elementIn.data[1];
				e.data[1] = elementIn.data[0];
				break;

			// A swap or move from 2 to 5 is undone as a move from 5 to 2.
			case 1:
			case 6:
				e.index_1 = elementIn.index_2;
				e.index_2 = elementIn.index_1;
				break;

			// Add and delete are each other's inverse and use the same index and data; compact is
			// undone by uncompact.
			case 2:
				e.mode = 3;
				break;

			case 3:
				e.mode = 2;
				break;

			case 4:
				e.mode = 5;
				break;

			default:
				System.out.println("Unknown undo mode!");
		}

		return e;
	}




	/**
	 * Undo is enabled while pointer >= 0, and redo is enabled while entries remain above pointer.
	 */
	private void setButtonStatus()
	{
		if(pointer < 0)
			truthTable.setUndoButtonEnable(false);
		else
			truthTable.setUndoButtonEnable(true);

		if(pointer >= stack.size()-1)
			truthTable.setRedoButtonEnable(false);
		else
			truthTable.setRedoButtonEnable(true);	
	}




	/**
	 * Applies the inverse of the entry at pointer, then steps back so that redo can reach the
	 * entry again.
	 */
	public void undo()
	{
		if(pointer < 0) return;

		doAction((UndoElement)stack.elementAt(pointer), MODE_UNDO);
		--pointer;
		setButtonStatus();
	}




	/**
	 * Steps forward first and then reapplies that entry, the mirror of undo's order.
	 */
	public void redo()
	{
		if(pointer >= stack.size()-1) return;
		
		++pointer;
		doAction((UndoElement)stack.elementAt(pointer), MODE_REDO);
		setButtonStatus();
	}




}
