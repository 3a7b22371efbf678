/*
 * Swing table that shows either one bus element as a single row or every element of a bus object
 * as one row each, with six columns, or seven when variable-size signals are allowed. Rows are
 * loaded through setValueAtNoCheck, which writes the model directly. User edits go through
 * BusTableModel.setValueAt, which asks the MATLAB function buseditor to apply the change. Only
 * when that call succeeds and returns no error string is the cell written, deferred to the event
 * dispatch thread, and the associated tree node reloaded through the owning BusEditor.
 */
package com.mathworks.toolbox.simulink.buseditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.simulink.maskeditor.ToolTipHeader;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.Color;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class BusElementTable extends MJTable
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.buseditor.resources.RES_BusEditor");

	/**
	 * Fixed-size layout: six columns with sampling mode last, at index 5.
	 */
	String [] fColNames_f = {
        sRes.getString("table.name"),
        sRes.getString("table.dimension"),
        sRes.getString("table.datatype"),
        sRes.getString("table.sampleTime"),
        sRes.getString("table.complexity"),
        sRes.getString("table.samplingMode")};
    int [] fColWidths_f = {65, 55, 75, 70,  60, 75};
	
	String [] fToolTips_f = {
        sRes.getString("table.nameTip"),
        sRes.getString("table.dimensionTip"),
        sRes.getString("table.datatypeTip"),
        sRes.getString("table.sampleTimeTip"),
        sRes.getString("table.complexityTip"),
		sRes.getString("table.samplingModeTip")};

	/**
	 * Variable-size layout adds the dimensions-mode column, which pushes sampling mode to index 6.
	 */
	String [] fColNames_v = {
        sRes.getString("table.name"),
        sRes.getString("table.dimension"),
        sRes.getString("table.datatype"),
        sRes.getString("table.sampleTime"),
        sRes.getString("table.complexity"),
        sRes.getString("table.dimensionsMode"),
        sRes.getString("table.samplingMode")};
    int [] fColWidths_v = {65, 55, 75, 70,  60, 75, 75};
	
	String [] fToolTips_v = {
        sRes.getString("table.nameTip"),
        sRes.getString("table.dimensionTip"),
        sRes.getString("table.datatypeTip"),
        sRes.getString("table.sampleTimeTip"),
        sRes.getString("table.complexityTip"),
        sRes.getString("table.dimensionsModeTip"),
		sRes.getString("table.samplingModeTip")};

	/**
	 * Defaults to the fixed layout; field initializers run before the constructor body, which then
	 * picks the layout from allowVarDimsSig.
	 */
	String [] fColNames = fColNames_f;
    int [] fColWidths = fColWidths_f;
	String [] fToolTips = fToolTips_f;

    private static final int NAME_COL = 0;
    private static final int DIM_COL = 1;
    private static final int DATATYPE_COL = 2;
    private static final int SAMPLETIME_COL = 3;
    private static final int COMPLEXITY_COL = 4;
	/**
	 * Index 5 holds dimensions mode only in the variable layout; in the fixed layout the same
	 * index is the sampling-mode column.
	 */
	private static final int DIMSMODE_COL = 5;
    /**
     * This column exists only in the seven-column layout.
     */
    private static final int SAMPMODE_COL = 6;

	private boolean fAllowVarDimsSig = false;

    private Object [] fDTData = {"double", "single", "boolean", "int8", "uint8", "int16", "uint16", "int32", "uint32"};
    /**
     * Made editable in the constructor so that a name outside this list, such as a bus type, can
     * be typed; BusElement treats any such name as a bus.
     */
    private MJComboBox fDataTypeCB = new MJComboBox(fDTData);

    private String [] fCData = {"real", "complex"};
    private MJComboBox fComplexityCB = new MJComboBox(fCData);

    private String [] fDMData = {"Fixed", "Variable"};
    private MJComboBox fDimensionsModeCB = new MJComboBox(fDMData);

    private String [] fSMData = {"Sample based", "Frame based"};
    private MJComboBox fSamplingModeCB = new MJComboBox(fSMData);

	public BusEditor fBusEditor = null;

    public BusElementTable(BusEditor busEditor, boolean allowVarDimsSig)
    {
        super();
		//Set the display params (variable or fixed dims sig)
		fAllowVarDimsSig = allowVarDimsSig;
		if(fAllowVarDimsSig)
		{
			this.fColNames = fColNames_v;
			this.fColWidths = fColWidths_v;
			this.fToolTips = fToolTips_v;
		}
		else
		{
			this.fColNames = fColNames_f;
			this.fColWidths = fColWidths_f;
			this.fToolTips = fToolTips_f;
		}

		fBusEditor = busEditor;
        // Set the model to our custom class
		setModel(new BusTableModel(this, fColNames, 0));

		// This has to be false for column sizes to be respected
		this.setAutoCreateColumnsFromModel(false);

		this.setAutoResizeMode(MJTable.AUTO_RESIZE_LAST_COLUMN);

		// Initialize the column widths
		TableColumnModel colModel = this.getColumnModel();
		// The widths array has one entry per column of the chosen layout, six or seven, so every
		// column index used here exists.
		for(int i=0; i < fColWidths.length; i++)
			colModel.getColumn(i).setPreferredWidth(fColWidths[i]);

		//Cell renderers and editors
        TextFieldTableCellEditor txfDCE = new TextFieldTableCellEditor(new JTextField(), this);
        txfDCE.setClickCountToStart(1);
        colModel.getColumn(NAME_COL).setCellEditor(txfDCE);
        colModel.getColumn(DIM_COL).setCellEditor(txfDCE);
		colModel.getColumn(SAMPLETIME_COL).setCellEditor(txfDCE);

		fDataTypeCB.setEditable(true);
        ComboBoxTableCellEditor cbxDCE = new ComboBoxTableCellEditor(fDataTypeCB, this);
        colModel.getColumn(DATATYPE_COL).setCellEditor(cbxDCE);
		colModel.getColumn(DATATYPE_COL).setCellRenderer(new DataTypeCellRenderer(fDataTypeCB));
		// Complexity uses a stock editor; when its edit stops, the value reaches
		// BusTableModel.setValueAt through JTable.setValueAt, so it also goes through MATLAB.
		colModel.getColumn(COMPLEXITY_COL).setCellEditor(new DefaultCellEditor(fComplexityCB));
		colModel.getColumn(COMPLEXITY_COL).setCellRenderer(new ComplexityCellRenderer(fCData));

		if(fAllowVarDimsSig)
		{
			colModel.getColumn(DIMSMODE_COL).setCellEditor(new DefaultCellEditor(fDimensionsModeCB));
			colModel.getColumn(DIMSMODE_COL).setCellRenderer(new DimensionsModeCellRenderer(fDMData));
			colModel.getColumn(SAMPMODE_COL).setCellEditor(new DefaultCellEditor(fSamplingModeCB));
			colModel.getColumn(SAMPMODE_COL).setCellRenderer(new SamplingModeCellRenderer(fSMData));
		}
		else
		{
			// In the six-column layout index 5 is the sampling-mode column, so it gets the
			// sampling-mode editor and renderer.
			colModel.getColumn(DIMSMODE_COL).setCellEditor(new DefaultCellEditor(fSamplingModeCB));
			colModel.getColumn(DIMSMODE_COL).setCellRenderer(new SamplingModeCellRenderer(fSMData));
		}

		colModel.getColumn(DIM_COL).setCellRenderer(new CenterCellRenderer());
        colModel.getColumn(SAMPLETIME_COL).setCellRenderer(new CenterCellRenderer());

		//Tool-tips
		ToolTipHeader header = new ToolTipHeader(colModel, fToolTips);
		header.setToolTipText(sRes.getString("table.defaultTip"));
		setTableHeader(header);
    }

    /**
     * Fills one row straight into the model without contacting MATLAB; placement follows the
     * active layout, so sampling mode lands at index 5 or 6.
     */
    private void addBusElementToTable(BusTableModel model, int row, BusElement el)
    {
		model.setValueAtNoCheck(el.getName(), row, NAME_COL);
        model.setValueAtNoCheck(el.getDimensions(), row, DIM_COL);
        model.setValueAtNoCheck(el.getDataType(), row, DATATYPE_COL);
        model.setValueAtNoCheck(el.getSampleTime(), row, SAMPLETIME_COL);
        model.setValueAtNoCheck(el.getComplexity(), row, COMPLEXITY_COL);
        if(fAllowVarDimsSig){
			model.setValueAtNoCheck(el.getDimensionsMode(), row, DIMSMODE_COL);
			model.setValueAtNoCheck(el.getSamplingMode(), row, SAMPMODE_COL);
		}
		else
			model.setValueAtNoCheck(el.getSamplingMode(), row, DIMSMODE_COL);
    }

    // Show the selected bus element in the table
    // Only used in conjunction with the custom BusTableModel
    public void showBusElementInTable(BusElement element, DefaultMutableTreeNode node)
    {
        BusTableModel model = (BusTableModel) this.getModel();
        model.setObjectToDisplay(element);
        // A row count of 1 keeps only row 0, which is then overwritten with the element's values.
        model.setRowCount(1);
        model.setAssociatedNode(node); 
        addBusElementToTable(model, 0, element);
    }

    // Show the selected bus object in the table
    // Only used in conjunction with the custom BusTableModel
    public void showBusObjectInTable(BusObject bo, DefaultMutableTreeNode node)
    {
        BusTableModel model = (BusTableModel) this.getModel();
        Vector els = bo.getElements();

        model.setObjectToDisplay(bo);
        model.setAssociatedNode(node);
        // Resizing first lets row i map to element i, which setValueAt relies on when a bus is
        // displayed; an empty bus leaves zero rows.
        model.setRowCount(els.size());

        for(int i=0; i < els.size(); i++)
            addBusElementToTable(model, i, (BusElement) els.elementAt(i));
    }

	public void reloadNode( DefaultMutableTreeNode node )
	{
		fBusEditor.reloadNode(node);
	}
	
    // Pushes the value currently in the cell editor to the model
    public void updateCellEditing()
    {
        // Sends the in-progress value to MATLAB without writing it to the model (update is false)
        // and cancels editing; other editor types are ignored.
        if(this.isEditing())
        {
            TableCellEditor tce = this.getCellEditor();
            if(tce instanceof TextFieldTableCellEditor)
                ((TextFieldTableCellEditor) tce).updateCellEditing();
            else if(tce instanceof ComboBoxTableCellEditor)
                ((ComboBoxTableCellEditor) tce).updateCellEditing();
        }
    }

    // Custom table model to listen to changes and update the underlying model
    public class BusTableModel extends DefaultTableModel
    {
        /**
         * fObject is the displayed BusElement or BusObject, and fNode is the tree node refreshed
         * after a successful edit.
         */
        private BusElementTable fTable = null;
        private Object fObject = null;
        private Matlab fMatlab = Simulink.getSimulinkInstance();
        private DefaultMutableTreeNode fNode = null;

        public BusTableModel(BusElementTable table, String [] colHeads, int rows)
        {
            super(colHeads, rows);
            this.fTable = table;
        }

        public void setObjectToDisplay(Object obj)
        {
            this.fObject = obj;
        }

        public void setAssociatedNode(DefaultMutableTreeNode node)
        {
            this.fNode = node;
        }

        public void reloadAssociatedNode()
        {
            if( fNode != null )
                fTable.reloadNode(fNode);
        }

    	// Sets the value directly, without passing it through MATLAB
        public void setValueAtNoCheck(Object obj, int row, int col)
        {
            // Calls the DefaultTableModel version directly, so no MATLAB request is made; it is
            // used both for loading rows and for applying values MATLAB accepted.
            super.setValueAt(obj, row, col);
        }

        // Assume all cells in this table are editable.
        public boolean isCellEditable(int row, int col) { return true; }

        /*
         * This inner class implements the CompletionObserver interface,
         * which is required by the feval().
         */
        private class SetBusElementDataObserver implements CompletionObserver
		{
            private BusTableModel fModel = null;
            private Object fValue = null;
            private int fRow = -1;
            private int fColumn = -1;
            private boolean fUpdate = true;

            public SetBusElementDataObserver(BusTableModel model, Object value, int row, int column, boolean update)
            {
                this.fModel = model;
                this.fValue = value;
                this.fRow = row;
                this.fColumn = column;
                this.fUpdate = update;
            }

            // This method is called when the MATLAB function completes execution. It receives the execution
            // status of the invoked function and a result, if any is returned.
            public void completed(int command, Object args)
            {
                // A nonzero execution status is ignored entirely: no status text is set and the
                // model is not changed.
                if((Matlab.getExecutionStatus(command)) == 0)
                {
                    // Check for an error message from MATLAB
                    if(args != null && args instanceof String && ((String) args).length() > 0)
                    {
                        fTable.fBusEditor.setStatus(sRes.getString("status.error") + " " + (String) args, Color.red);
                    }
                    else
                    {
                        // With fUpdate false, as sent by updateCellEditing, only the status and
                        // the tree node are refreshed.
                        if(fUpdate)
							SafeSetValue(fModel, fValue, fRow, fColumn);

                        fTable.fBusEditor.setStatus(sRes.getString("status.updated"));
                        fModel.reloadAssociatedNode();
                    }
                }
            }
        }

		// Sets the value later on the event dispatch thread
		public void SafeSetValue(BusTableModel model, Object value, int row, int column)
		{
			// The write is queued rather than done here, so it runs on the event dispatch thread
			// after the current event; the status update and node reload in completed happen
			// before it.
			SwingUtilities.invokeLater( new SetValueRunnable(model, value, row, column));	
		}
		
		// Internal class used to set values 
		private class SetValueRunnable implements Runnable
		{
			private BusTableModel fModel;
			private Object fValue;
			private int fRow;
			private int fColumn;
			
			public SetValueRunnable(BusTableModel model, Object value, int row, int column)
			{
				fModel = model;
				fValue = value;
				fRow = row;
				fColumn = column;
			}
			
			public void run()
			{
				// Set the value without checking for changes
				fModel.setValueAtNoCheck(fValue, fRow, fColumn);
			}
        }

        public void setValueAt(Object value, int row, int column)
        {
            // Edits from JTable and from the custom editors arrive here, and on success they
            // always request a model update.
            setValueAt(value, row, column, true);
        }

        // If update is true, the value is updated in the table model
        public void setValueAt(Object value, int row, int column, boolean update)
        {
            BusElement bl = null;
            String name = null;
            int index = -1;
            // An element shown alone sends its position within its owning bus, and an element
            // attached to no bus sends nothing.
            if(fObject instanceof BusElement)
            {
                bl = (BusElement) fObject;
                BusObject bo = bl.getBus();
                if(bo == null)
                    return;
                name =  bo.getName();
                index = bo.getElements().indexOf(bl);
            }
            else if(fObject instanceof BusObject)
            {
                // For a bus, the table row is taken as the element index, relying on the row order
                // that showBusObjectInTable builds.
                bl = (BusElement)((BusObject)fObject).getElements().elementAt(row);
                name = ((BusObject) fObject).getName();
                index = row;
            }

            // Indices are converted to 1-based for MATLAB, so editing row 2 in column 1 sends 3
            // and 2. value must be a String or null, or the cast throws.
            Object [] rhs = { "SetBusElementData", name, bl,  new Integer(index+1), new Integer(column+1), (String) value };
            //This does the setValue stuff on the m-side. No changes are made to this class unless the m-code succeeds
			fMatlab.feval("buseditor", rhs, new SetBusElementDataObserver(this, value, row, column, update));
        }
	}

    // Cell Editor for the textfield
    public class TextFieldTableCellEditor extends DefaultCellEditor
    {
        private JTextField fTextField = null;
        private BusElementTable fTable = null;

        public TextFieldTableCellEditor(JTextField comp, BusElementTable table)
        {
            super(comp);
            this.fTextField = comp;

            // Force focus lost to terminate editing
			this.fTextField.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            this.fTable = table;
   		}

        // Push the edited value to the model and stop cell editing
        public boolean stopCellEditing()
        {
            // Sends the text field contents through the MATLAB path before the base class ends
            // editing; the model changes only later, if MATLAB accepts the value.
            if(fTable.isEditing())
                fTable.getModel().setValueAt(fTextField.getText(), fTable.getEditingRow(), fTable.getEditingColumn());

            return super.stopCellEditing();
        }

        // Update the cell editing - used when we need to access it during the editing
        public void updateCellEditing()
        {
            if(fTable.isEditing())
                ((BusTableModel) fTable.getModel()).setValueAt(fTextField.getText(), fTable.getEditingRow(), fTable.getEditingColumn(), false);

            // Cancelling instead of stopping avoids a second request, since a cancelled edit never
            // reaches setValueAt.
            super.cancelCellEditing();
        }
    }

    // Cell Editor for ComboBoxes
    public class ComboBoxTableCellEditor extends DefaultCellEditor
    {
        private MJComboBox fComboBox = null;
        private BusElementTable fTable = null;

        public ComboBoxTableCellEditor(MJComboBox comp, BusElementTable table)
        {
            super(comp);
            this.fComboBox = comp;

			// Force focus lost to terminate editing
			this.fComboBox.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

            this.fTable = table;
  		}

        // Push the edited value to the model and stop cell editing
        public boolean stopCellEditing()
        {
            if(fTable.isEditing())
                fTable.getModel().setValueAt(fComboBox.getEditor().getItem(), fTable.getEditingRow(), fTable.getEditingColumn());

            return super.stopCellEditing();
        }

        // Update the cell editing - used when we need to access it during the editing
        public void updateCellEditing()
        {
            if(fTable.isEditing())
                ((BusTableModel) fTable.getModel()).setValueAt(fComboBox.getEditor().getItem(), fTable.getEditingRow(), fTable.getEditingColumn(), false);

            super.cancelCellEditing();
		}
    }
}
