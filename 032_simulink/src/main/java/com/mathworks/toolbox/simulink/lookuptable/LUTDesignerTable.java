package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The Editor in the Table Design page
 *
 */
public class LUTDesignerTable extends MJTable
{
	private Matlab              fMatlab = Simulink.getSimulinkInstance();
	private ThickLineRenderer   sThickRenderer = new ThickLineRenderer();
	private LUTMultilineHeaderRenderer 
								sMlh = new LUTMultilineHeaderRenderer();
    private LUTRowHeaderRenderer
    							sRowHeaderRenderer = new LUTRowHeaderRenderer(SwingConstants.LEFT);
    private LUTComboBoxRenderer sComboBoxRenderer = new LUTComboBoxRenderer();
    private DefaultTableCellRenderer sTblCellRenderer = new DefaultTableCellRenderer();
	private LUTDesignerTableModel 
								fTableModel = null;
    private int                 fMode = 0;

	/**
	 * creates the table with 2 rows (default) and the model
	 * @param model The data model
	 */
	public LUTDesignerTable(LUTDesignerTableModel model)
	{
		// Delegates with two rows; the model then decides the final row count for the current
		// mode.
		this(2, model);
	}

	/**
	 * Create the table with data, column names and model of DefaultTableModel
	 * @param data the data
	 * @param columns column name array
	 * @param model the LUTDesignerModel
	 */
	public LUTDesignerTable(Object[][] data, Object[] columns, LUTDesignerTableModel model)
	{
		this(2, model);
		this.setModel(fTableModel);
	}

    /**
     * creates the table with a given number of rows
     * @param num number of rows or breakpoints
     */
	public LUTDesignerTable(int num, LUTDesignerTableModel model)
	{
		setDoubleBuffered(true);
		this.setName("LUTDesignerTable");
		this.getTableHeader().setReorderingAllowed(false);
		this.setAutoResizeMode(AUTO_RESIZE_OFF);
		this.setRowHeight(25);
		this.setCellSelectionEnabled(true);
		this.setRowSelectionAllowed(false);
		this.setColumnSelectionAllowed(false);
		this.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.fTableModel = model;
		// The model is sized before setModel, so the table reads the final row count when it
		// installs the model. The structure event fired here reaches only listeners already on the
		// model.
		this.fTableModel.setRowCountWithMode(num, fMode);
		setModel(fTableModel);
	}

	public LUTDesignerTableModel getTableModel()
	{
		return fTableModel;
	}

	/**
	 * For the first column, use a Title Renderer 
	 * @param row The row position n the table
	 * @param col The column position in the table
	 */
	public TableCellRenderer getCellRenderer(int row, int col)
	{
		DefaultTableCellRenderer tbl = sTblCellRenderer;
		tbl.setHorizontalAlignment(SwingConstants.LEFT);
		sRowHeaderRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		sThickRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		// While the column counts differ, as between a structure change and the rebuild of the
		// columns, a plain renderer is returned and the index-based choices below are skipped.
		if (getModel().getColumnCount()!=getColumnCount()) {
			return new DefaultTableCellRenderer();
		}
		// The order matters. Column 0 always shows labels. Next, the last row in modes 1 and 2
		// blanks columns 2 and up. Only then does column 1 get its mode-dependent renderer.
		if (col == 0) {
			sMlh.setAlignmentX(CENTER_ALIGNMENT);
			sMlh.setAlignmentY(CENTER_ALIGNMENT);
			return sMlh;
		}
		else if ( ((fMode==1 || fMode==2) && row==getRowCount()-1) && (col!=1 && col!=0) ) {
			this.setValueAt("",row, col);
			return sRowHeaderRenderer;
		}
        else if (col == 1) {
            if (fMode==0) {
                this.setValueAt("Literal",row, col);    
                return sRowHeaderRenderer;
            } else { return sThickRenderer; }
        }
        else if ((col==4 || col==5) && (fMode==0||fMode==3||row!=getRowCount()-1)) {
            return sComboBoxRenderer;
        }
		else if (row < 0) {
			return sMlh;
		}
		return sThickRenderer;
	}

	/**
	 * A new combo editor is built for each edit and preselects the current value, or the first
	 * entry when the cell is null. Column 4 is editable so a count not in the list can be typed;
	 * column 5 allows only the listed spacings.
	 */
	public TableCellEditor getCellEditor(int row, int col) {
		if (col==4||col==5) {
			if (col==4) {
				String[] list = {"Auto","10","20","50","100"};
				MJComboBox comboBspNum = new MJComboBox(list) {
					public ListCellRenderer getRenderer() {
						return new LUTModelListComboBoxRenderer();
					}};
				if (this.getValueAt(row,col)!=null)
					comboBspNum.setSelectedItem(this.getValueAt(row,col));
				else comboBspNum.setSelectedIndex(0);
				comboBspNum.setEditable(true);
				return new LUTCellEditor(comboBspNum);
			} else {
				String[] list = {"Unrestricted","Evenly Spaced","pow2"};
				MJComboBox comboBspNum = new MJComboBox(list) {
					public ListCellRenderer getRenderer() {
						return new LUTModelListComboBoxRenderer();
					}};
				if (this.getValueAt(row,col)!=null)
					comboBspNum.setSelectedItem(this.getValueAt(row,col));
				else comboBspNum.setSelectedIndex(0);				
				comboBspNum.setEditable(false);
				return new LUTCellEditor(comboBspNum);
			}
		}
		LUTTextField textField = new LUTTextField();
		textField.setHorizontalAlignment(SwingConstants.LEFT);
		return new LUTCellEditor(textField,true);
	}

    /**
     * This only stores the mode. Call setTable afterwards to apply the row count, the second
     * header and the widths for it.
     */
    public void setDesignMode(int mode)
    {

        fMode = mode;
    }
	/**
	 * Test if certain cells can be edited
	 * @param row The row position in the table
	 * @param col The column position in the table	 
	 */
	public boolean isCellEditable(int row, int col)
	{
		// Column 0 holds labels and is never editable. In modes 1 and 2 only column 1 of the last
		// row can be edited, and in mode 0 column 1 is fixed.
		if (col==0) {
			return false;	
		}
		if ( row==getRowCount()-1 && col!=1 && (fMode!=0&&fMode!=3)) {
			return false;
		}
        else if (col == 1 && fMode==0) {
            return false;
        }
		return true;
	}

	private void setSecondColumnHeader()
	{
		if (fMode==0) {
			getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.param"));
		} else if (fMode==1) {
			getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.varFromWS"));
		} else if (fMode==2) {
			getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.fcnExp"));
		} else if (fMode==3) {
			getColumnModel().getColumn(1).setHeaderValue(LUTResourceBundle.getString("label.varName"));
		}
	}
	/**
	 * This assumes at least six columns: it sizes columns 0 to 3 and the last two, which are
	 * columns 4 and 5 in the six-column model.
	 */
	public void setTableColumnsMinWidth()
	{
		TableColumnModel columnModel = this.getColumnModel();
		if (columnModel.getColumnCount()>0) {
		    columnModel.getColumn(0).setMinWidth(130);
		    columnModel.getColumn(1).setMinWidth(130);
		    columnModel.getColumn(2).setMinWidth(75);
		    columnModel.getColumn(3).setMinWidth(75);
			    columnModel.getColumn(getColumnCount()-2).setMinWidth(130);
			    columnModel.getColumn(getColumnCount()-1).setMinWidth(130);
            this.sizeColumnsToFit(false);
		}
	}

	/**
	 * Sets the number of rows for the current mode and applies
	 * the second column name and the column widths
	 * @param rows The number of rows in the table
	 */
	public void setTable(int rows)
	{
		// The model fires a structure change, which rebuilds the columns, so the header and widths
		// must be set after it.
		fTableModel.setRowCountWithMode(rows,fMode);
		this.setSecondColumnHeader();
		this.setTableColumnsMinWidth();
	}

	/**
	 * getColumnIndex throws IllegalArgumentException when no column has that identifier. The last
	 * row is not read, so its array entry stays null.
	 */
	public String[] getColumnContent(String colName) {
		String[] cols = new String[this.getRowCount()];
		TableColumnModel tcm = this.getColumnModel();
		int index = tcm.getColumnIndex(colName);
		for (int i=0; i<getRowCount()-1; i++) {
			cols[i] = (String)getValueAt(i, index);
		}
		return cols;
	}

	public int getColumnIndex(String title) {
		TableColumnModel tcm = this.getColumnModel();
		return tcm.getColumnIndex(title);
	}
	/** 
	 * check if there is any empty cell in the table
	 * @return true when there is one cell is empty
	 */
	public boolean hasEmptyCell()
	{
		boolean result = false;
		// The last row and the last two columns (the combo columns) are not checked. With six
		// columns this scans columns 1 to 3. The break leaves only the inner loop, and result
		// stays true once set.
		for (int i=0; i<getRowCount()-1; i++) {
			for (int j=1; j<getColumnCount()-2; j++) {
				if (getValueAt(i,j)==null || getValueAt(i,j).toString().length()==0) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
