package com.mathworks.toolbox.stats;

import com.mathworks.mlwidgets.array.MatlabArrayTableModel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.recordlist.RecordlistComboBox;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Modal table view of a variable for picking one whole row or column. On OK it writes the choice
 * into the ComboInfo, the data panel's combo box and the text field.
 */
public class DataSelector implements ActionListener
{
	private DFButton		fOKButton       = new DFButton("button.OK");
	private DFButton		fCancelButton   = new DFButton("button.cancel");
	private MJDialog 		fDialog;
	private DFFrame		        fParentFrame;
	private DistributionFitting     df;
	private SpreadsheetTable	fArrayTable;
	private ComboInfo 		comboInfo;
	private DataPanel 		dataPanel;  
	private RecordlistComboBox 	combo;

	public static final int OK_OPTION = MJOptionPane.OK_OPTION;
	public static final int CANCEL_OPTION = MJOptionPane.CANCEL_OPTION;
	public static final int CLOSED_OPTION = MJOptionPane.CLOSED_OPTION;


	public DataSelector(JComponent parent, ComboInfo info, RecordlistComboBox rbCombo) 
	{
        	comboInfo = info;
		// The parent's frame must be a DFFrame, or the cast throws ClassCastException.
		fParentFrame = (DFFrame)MJOptionPane.getFrameForComponent(parent);

		// A variable flagged as too large only gets a message. The constructor returns before the
		// dialog, combo or panel references are set.
		int status = comboInfo.getVarSizeStatus();

		// If variable is too big to display, put up an information message.
                if (status == comboInfo.VAR_TOO_MANY_ELEMENTS
                || status == comboInfo.VAR_TOO_MANY_ROWS_OR_COLS)
                {
                   java.text.MessageFormat mf1;
                   java.text.MessageFormat mf2; 
                   Object[] formatArgs1 = new Object[1];
                   formatArgs1[0] = "0";

                   if (status == comboInfo.VAR_TOO_MANY_ELEMENTS)
                   {
                        mf1 = new java.text.MessageFormat(df.getString("info.tooManyElements"));
                        // maximum number of elements
                        formatArgs1[0] = String.valueOf(524288);
                    }
                    else //VAR_TOO_MANY_ROWS_OR_COLS
                    {
                        mf1 = new java.text.MessageFormat(df.getString("info.tooManyRowsOrColumns"));
                        // maximum number of rows or columns
                        formatArgs1[0] = String.valueOf(65536);
                    } 

                    // The message shown is the size-limit text followed by this text naming the
                    // field to edit.
                    mf2 = new java.text.MessageFormat(df.getString("info.editField"));
                    Object[] formatArgs2 = new Object[1];
                    formatArgs2[0] = info.getFieldName();

		    MJOptionPane.showMessageDialog(fParentFrame,
                    mf1.format(formatArgs1)
                    + mf2.format(formatArgs2),
                    df.getString("title.varTooLarge"),
                    MJOptionPane.INFORMATION_MESSAGE);

                    return;
                }
	
		combo = rbCombo;

		// The parent must be a DataPanel, since OK calls back into it.
		dataPanel = (DataPanel)parent;  

		df = DistributionFitting.getDistributionFitting();
        	fCancelButton.addActionListener(this);
        	fOKButton.addActionListener(this);

		Container contents;
 	
		// Modal, so show() at the end blocks until OK or Cancel disposes the dialog.
		fDialog = new MJDialog(fParentFrame, df.getString("title.dataSelector"), true);
		fDialog.setName("Data Selector");
		contents = fDialog.getContentPane();
		contents.setLayout(new BorderLayout());

		MatlabArrayTableModel dataModel = new MatlabArrayTableModel(comboInfo.getVarName(), 
			false);
		fArrayTable = new SpreadsheetTable(dataModel);
		fArrayTable.setEditable(false);
		ArrayTableMouseEventListener arrayListener = new ArrayTableMouseEventListener();
		fArrayTable.addMouseListener(arrayListener);

		//Right align the contents of the columns of the JTable so
		//that it matches the right alignment of the combo box items,
		//which is the default for MATLAB tabular output.
		TableCellRenderer tmpRenderer = fArrayTable.getDefaultRenderer(Object.class);
        	if (tmpRenderer instanceof DefaultTableCellRenderer) {
            		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) tmpRenderer;
            		renderer.setHorizontalAlignment(SwingUtilities.RIGHT);
            		fArrayTable.setDefaultRenderer(Object.class, renderer);
        	}

		//The user may select a single row or a single column.
		fArrayTable.setScheme(0);
		// Single-interval mode lets the user drag a contiguous block. The mouse listener and the
		// OK handler narrow it to one full row or column.
		fArrayTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		SpreadsheetScrollPane arrayTablePane = new SpreadsheetScrollPane(fArrayTable);

		contents.add(arrayTablePane, BorderLayout.CENTER);
	
		MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(fOKButton);
		buttonPanel.add(fCancelButton);


		contents.add(buttonPanel, BorderLayout.SOUTH);

		fDialog.pack();
		fDialog.setLocationRelativeTo(fParentFrame);

		// Enter triggers OK. The button must already be in the dialog to have a root pane.
		fOKButton.getRootPane().setDefaultButton(fOKButton);
		fDialog.show();
        	fDialog.requestFocus();
    	}

        class ArrayTableMouseEventListener extends MouseAdapter
        {
                /**
                 * Refuses a selection spanning more than one column and more than one row.
                 * Otherwise it widens the selection: several columns become the whole row, and
                 * anything else, including a single cell, becomes the whole column.
                 */
                public void mouseReleased(MouseEvent evt)
                {
                        final int row = fArrayTable.rowAtPoint(evt.getPoint());
                        final int col = fArrayTable.columnAtPoint(evt.getPoint());

                        int colSelected = fArrayTable.getSelectedColumnCount();
                        int rowSelected = fArrayTable.getSelectedRowCount();

			if ((colSelected > 1) && (rowSelected > 1))  //Alert the user with a message dialog to make
			{						//a column or row selection.
				MJOptionPane.showMessageDialog(fDialog, df.getString("error.bad_selection"),
							       df.getString("title.dataSelector"),
							       MJOptionPane.ERROR_MESSAGE);
			}
			else  //Anchor the selection at the clicked cell and extend it
			      //to the whole row or column.
			{
                        	// Moving the anchors to the released cell ties the widened selection
                        	// to that row or column.
                        	fArrayTable.getSelectionModel().setAnchorSelectionIndex(row);
                        	fArrayTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(col);

                        	if (colSelected > 1)   //One row with all the columns selected
                        	{
                        		int numColumns = fArrayTable.getColumnCount();
                        		// Guards against empty tables; an interval from 0 to -1 would
                        		// throw.
                        		if (numColumns > 0) {
                            			fArrayTable.setColumnSelectionInterval(0, numColumns - 1);
					}
                        	}
                        	else //A single column with all the rows selected.
                        	{
                        		int numRows = fArrayTable.getRowCount();
                        		if (numRows > 0) {
                            			fArrayTable.setRowSelectionInterval(0, numRows - 1);
					}
                        	}
			}
                }
        }


	//We allow *one* column or row selection, not an entire
        //table selection or multiple row or column selection.
	public void actionPerformed(ActionEvent evt)
	{
		// Only OK and Cancel are registered, so any other source is Cancel, which closes without
		// touching comboInfo.
		if (evt.getSource() == fOKButton) 
		{
			//If no row or column selected, prompt the user to make a *single* row or column selection.
			int selectedColumn    = fArrayTable.getSelectedColumn();
			int selectedColumnNum = fArrayTable.getSelectedColumnCount();
			int selectedRow    = fArrayTable.getSelectedRow();
			int selectedRowNum = fArrayTable.getSelectedRowCount();
			// Zero selected columns is treated as no selection at all.
			if (selectedColumnNum == 0)
			{
				MJOptionPane.showMessageDialog(fDialog, df.getString("error.no_selection"),
							       df.getString("title.dataSelector"),
							       MJOptionPane.ERROR_MESSAGE);
			}
			else if ((selectedColumnNum > 1) && (selectedRowNum > 1))
			     {
				MJOptionPane.showMessageDialog(fDialog, df.getString("error.bad_selection"),
							       df.getString("title.dataSelector"),
							       MJOptionPane.ERROR_MESSAGE);
			     }
			else {

				// For example, variable x with table column 2 selected stores column 3 and the
				// name "x(:,3)".
				if (selectedColumnNum > 1)  //One row with all the columns selected
			        {
					comboInfo.setIsColumnSelected(false);
					comboInfo.setRow(selectedRow + 1); //Use (row + 1) here since the row/col numbers in the JTable start at 0,0
	                                comboInfo.setModifiedName(comboInfo.getVarName() + "(" + Integer.toString(selectedRow + 1) +",:)");
				}
				else
				{
					comboInfo.setIsColumnSelected(true);
					comboInfo.setColumn(selectedColumn + 1); //Use (column + 1) here since the row/col numbers in the JTable start at 0,0
					comboInfo.setModifiedName(comboInfo.getVarName() + "(:," + Integer.toString(selectedColumn + 1) +")");
				}

        	                // Keep every combo and text-field update between this removal and
        	                // addComboListeners below.
        	                dataPanel.removeComboListeners();
                        	//Listeners are off while the combo and text field are updated.
                        	combo.setSelectedItem(comboInfo.getModifiedName());
                        	// The text field must have been set on this ComboInfo beforehand.
                        	comboInfo.getTextField().setText(comboInfo.getModifiedName());

                	        // The preview is rebuilt from the updated comboInfo before the
                	        // listeners return.
                	        dataPanel.updatePreview(comboInfo);
        	                dataPanel.addComboListeners();
				// Disposing ends the modal show() in the constructor.
				fDialog.dispose();
			}
			
		}
		else {
			//If cancel button hit, just come out of here.
			fDialog.dispose();
		}
    	}

}
