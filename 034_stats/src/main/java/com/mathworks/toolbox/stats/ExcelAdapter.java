/*
 * Adds spreadsheet-style Ctrl+C and Ctrl+V to a table while it has focus, with both routed to
 * actionPerformed. Copy accepts only a contiguous rectangular selection and writes its cells as
 * tab-separated text, each row ending in a newline, to the system clipboard. Paste reads the
 * clipboard text, splits it into lines and tab-separated fields, and writes them as strings
 * starting at the first selected cell, dropping any field that falls outside the table.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ExcelAdapter implements ActionListener
{
	/**
	 * Scratch values reused during each paste; they keep no meaning between actions.
	 */
	private String rowstring,value;
	private Clipboard system;
	private StringSelection stsel;
	private MJTable jTable1 ;
	private DistributionFitting df;

	public ExcelAdapter(MJTable myJTable)
	{
		df = DistributionFitting.getDistributionFitting();
		jTable1 = myJTable;
		// The false argument makes both shortcuts fire on key press rather than on release.
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK, false);
		//CTRL+C used for copying to system clip board
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK, false);
		//To CATCH paste action from system clipboard
		jTable1.registerKeyboardAction(this,"Copy",copy,JComponent.WHEN_FOCUSED);
		jTable1.registerKeyboardAction(this,"Paste",paste,JComponent.WHEN_FOCUSED);

		system = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	public MJTable getJTable()
	{
		return jTable1;
	}

	/**
	 * The key bindings stay registered on the table given to the constructor; the new table gets
	 * none, although later actions read and write it.
	 */
	public void setJTable(MJTable jTable1_)
	{
		jTable1 = jTable1_;
	}


	public void actionPerformed(ActionEvent e)
	{
		//This is the logic to copy the contents of the JTable to The System clip board and that too in EXCEL FORMAT
		if(e.getActionCommand().compareTo("Copy")==0)
		{
			StringBuffer excelStr = new StringBuffer();
			int NumCol      = jTable1.getSelectedColumnCount();
			int NumRow      = jTable1.getSelectedRowCount();
			int[] Rows      = jTable1.getSelectedRows();
			int[] Cols      = jTable1.getSelectedColumns();

			//assert rectangular selection of the table
			boolean validCopy = true;
			// The rows are contiguous when their count minus one equals last minus first, and the
			// same test applies to the columns. Rows {2,3,4} give 2 = 4 - 2 and pass; {2,4} give 1
			// ≠ 2 and fail. The test assumes the indices are ascending.
			if ( Rows.length == 0 || Cols.length == 0 ||
				 (NumRow-1 != Rows[Rows.length-1] - Rows[0]) ||
				 (NumRow != Rows.length)           ||
				 (NumCol-1 != Cols[Cols.length-1] - Cols[0]) ||
				 (NumCol != Cols.length) )
			{
				validCopy = false;
			}
			if (validCopy == false) {
				String message = df.getString("error.invalidCopySelection");
				String title = df.getString("title.invalidCopySelection");
				MJOptionPane.showMessageDialog(null, message, title, MJOptionPane.ERROR_MESSAGE );
				return;
			}

			//start building string from rows 0 to n.
			for(int i=0;i<NumRow;i++)
			{
				for(int j=0;j<NumCol;j++)
				{
					// StringBuffer.append writes a null cell as the text "null"; other cells use
					// their toString.
					excelStr.append(jTable1.getValueAt(Rows[i],Cols[j]));
					if(j<NumCol-1) {
						excelStr.append("\t");
					}
				}
				excelStr.append("\n");
			}

			//String compatible with clipboard must be a in the form of StringSelection
			stsel  = new StringSelection(excelStr.toString());
			system = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The selection object is also passed as the clipboard owner.
			system.setContents(stsel,stsel);
		}
		if(e.getActionCommand().compareTo("Paste")==0)
		{
			if (jTable1.getSelectedRowCount() == 0 || jTable1.getSelectedColumnCount() == 0) {
				return;
			}
			// Pasting is anchored at the first selected row and column, whatever the size of the
			// selection.
			int startRow = (jTable1.getSelectedRows())[0];
			int startCol = (jTable1.getSelectedColumns())[0];

			try
			{
				// Throws when the clipboard has no text flavor; the catch below prints the trace,
				// and cells already written stay changed.
				String trstring = (String)(system.getContents(this).getTransferData(DataFlavor.stringFlavor));
				// StringTokenizer merges adjacent delimiters, so "\r\n" counts as one break but
				// blank lines are skipped. Likewise, "a\t\tb" puts "a" in the anchor column and
				// "b" in the next one.
				StringTokenizer st1 = new StringTokenizer(trstring,"\r\n");
				for(int i=0;st1.hasMoreTokens();i++)
				{
					rowstring = st1.nextToken();
					StringTokenizer st2 = new StringTokenizer(rowstring,"\t");
					for(int j=0;st2.hasMoreTokens();j++)
					{
						value = st2.nextToken();
						// Fields past the last row or column are dropped, so only the part of the
						// paste that fits is applied.
						if (startRow+i < jTable1.getRowCount() &&
							startCol+j < jTable1.getColumnCount())
						{
							jTable1.setValueAt(value,startRow+i,startCol+j);
						}
					}
				}
			}
			catch(Exception ex){ ex.printStackTrace();}
		}
	}
}
