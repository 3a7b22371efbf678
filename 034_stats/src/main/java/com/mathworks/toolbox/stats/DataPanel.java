package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceFilter;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.recordlist.IRecordFilter;
import com.mathworks.widgets.recordlist.RecordFilterFactory;
import com.mathworks.widgets.recordlist.RecordlistComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.MemoryImageSource;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DataPanel extends MJPanel implements DataSetsListener, DocumentListener, ActionListener {

	//
	// Members
	//
	
	private static final int PLOT_COL = 0;
	private static final int BOUNDS_COL = 1;
	private static final int NAME_COL = 2;

    private Matlab fMatlab;
    private DistributionFitting df;
    public final String NONE; 

    // Selection change actions for the three combo boxes
    private AbstractAction fSelectionChangeActionData;
    private AbstractAction fSelectionChangeActionCensor;
    private AbstractAction fSelectionChangeActionFreq;
    
    // Per-combo selection state (variable name, modified name, column, size status)
    private ComboInfo dataComboInfo;
	private ComboInfo censoringComboInfo;
	private ComboInfo frequencyComboInfo;
	
	/**
	 * Editor text fields of the three combo boxes
     * */    
    private MJTextField fDataTextField;
    private MJTextField fCensoringTextField;
    private MJTextField fFrequencyTextField;

    private MatlabWSModelWithNone mwsmData;
	private MatlabWSModelWithNone mwsmCen;
	private MatlabWSModelWithNone mwsmFreq;
    
	private RecordlistComboBox fData;
    private RecordlistComboBox fCensoring;
    private RecordlistComboBox fFrequency;

    private DFButton fDataSelect;
    private DFButton fCensorSelect;
    private DFButton fFreqSelect;
    
    private MJLabel fDataSetNameLabel;
    private MJTextField fDataSetNameTextField;
    
    private MJLabel fPreviewLabel;
    private DFButton fApplyButton;
    private DFButton fRenameButton;
    private DFButton fViewButton;
    private DFButton fBinWidthButton;
    private DFButton fHelpButton;
    private DFButton fCloseButton;
    private DeleteAction deleteAction;
    private DFButton fDeleteButton;
    private MJTable fDataSetTable;
    private MJScrollPane dataSetsScrollPane;
    /**
     * This is static, so the flag is shared by all DataPanel instances. True means setDataSetName
     * may overwrite the name field.
     */
    private static boolean automaticDataSetName;
    
    // Listeners that disable the column selection buttons when the text of the
    // respective combo box is edited
    private ComboTextFieldListener dataTextListener;
    private ComboTextFieldListener censoringTextListener;
    private ComboTextFieldListener frequencyTextListener;
    
    // Listener for changes in the data set table and for its row selection
    private DSTableListener fDSTableListener;
    private DataSetListSelectionListener fDataSetListSelectionListener;
    
    // data set name buffer
    private StringBuffer fDataSetName;
    
    // array to hold the currently existing data sets' names so we don't create a data set with 
    // a name already in use
    String[] existingNames;
    
    // twoD filter from WorkspaceFilter, used to detect 2D variables selected in the combo boxes
	private IRecordFilter twoDFilt;
    
    // data set table model; the plot and show bounds columns can be edited in the table,
    // and a table model listener pushes these changes to the data sets
    private CustomModel fDataSetModel;
    
    // this vector is used in conjunction with the data sets' ability to plot the data; if there  
    // is no data to be plotted, then the data set is currently not OK to be plotted, so we add
    // the exact same number of rows in the dataSetPlotOK vector as in the table model, so 
    // that each index in this vector corresponds to the actual index of data set in table
    // and check whether that data set can be plotted or not
    private Vector dataSetPlotOK;
    
    // cards showing either a message or the preview / the data set list
    private DFPanel fMessagePanel;
    private CardPanel fPreviewPanel;
    private CardPanel fDataSetListPanel;
    private DFPanel fDataSetListMessagePanel;
    private MJTextArea fDataSetListMessageTextArea;
    private MJTextArea fMessageTextArea;
    
    /**
     * This holds the last constructed panel, which getDataPanel returns.
     */
    private static DataPanel sDataPanel = null;

    private DeleteKeyListener fDeleteKeyListener;
    

	/*
	 * Returns the current instance of the DataPanel
	 */
	public static DataPanel getDataPanel(){
		return sDataPanel;
	}
	
	/*
	 * DataPanel constructor
	 * Initializes [private] members of DataPanel, sets properties of the combo boxes, listeners,
     * and inserts the contents of the [Import data] windows
	 */
	public DataPanel(){
		
        df = DistributionFitting.getDistributionFitting();
        // NONE is the localized "(none)" label in parentheses. It is shown in row 0 of each
        // workspace model and sent to MATLAB for an unused combo.
        NONE = "(" + DistributionFitting.getString("label.none") + ")";
        dataComboInfo = new ComboInfo(DistributionFitting.getString("label.dataFieldName"));
        censoringComboInfo = new ComboInfo(DistributionFitting.getString("label.censoringFieldName"));
        frequencyComboInfo = new ComboInfo(DistributionFitting.getString("label.frequencyFieldName"));
        mwsmData = new MatlabWSModelWithNone();
        mwsmCen = new MatlabWSModelWithNone();
        mwsmFreq = new MatlabWSModelWithNone();
		fData = new RecordlistComboBox(mwsmData);
        fCensoring = new RecordlistComboBox(mwsmCen);
        fFrequency = new RecordlistComboBox(mwsmFreq);
		fDataSelect = new DFButton(new SelectionAction("button.selectColD", fData, dataComboInfo));
        fCensorSelect = new DFButton(new SelectionAction("button.selectColC", fCensoring, censoringComboInfo));
        fFreqSelect = new DFButton(new SelectionAction("button.selectColF", fFrequency, frequencyComboInfo));
        fDataSetNameLabel = new MJLabel(DistributionFitting.getString("label.dataSetName") + "  ");
        fDataSetNameTextField = new MJTextField(11);
        fPreviewLabel = new MJLabel();
        fApplyButton = new DFButton(new ApplyAction());
        fRenameButton = new DFButton(new RenameAction());
        fViewButton = new DFButton(new ViewAction());
        fBinWidthButton = new DFButton(new BinWidthAction());
        fHelpButton = new DFButton(new HelpAction());
        fCloseButton= new DFButton(new CloseAction());
        deleteAction = new DeleteAction();
        fDeleteButton = new DFButton(deleteAction);
        fDSTableListener = new DSTableListener();
        fDataSetListSelectionListener = new DataSetListSelectionListener();
        fDataSetListMessageTextArea = new MJTextArea();
        fMessageTextArea = new MJTextArea();
        fDeleteKeyListener = new DeleteKeyListener();
        
        // fMatlab stays null without MATLAB. updatePreview, applyImport, the help call and the
        // bounds call use it.
        if( Matlab.isMatlabAvailable() ){
        	fMatlab = df.MATLAB;
        }
		// This is set early because resetImport and the document listener methods refer to
		// sDataPanel rather than this.
		sDataPanel = this;
        
        // 2D filter from WorkspaceFilter for setting the combo list contents
		twoDFilt = WorkspaceFilter.get2DFilter();

		// Create data set table
		DisabledCellRenderer renderer = new DisabledCellRenderer();
		
        // get row, column, numeric and logical filters
        // so the left three combos can list only variables that are suitable for 
        // [DATA], [CENSORING], and [FREQUENCY]
		IRecordFilter rowFilt = WorkspaceFilter.getRowFilter();
        IRecordFilter columnFilt = WorkspaceFilter.getColumnFilter();
        IRecordFilter doubleFilt = WorkspaceFilter.getNumericFilter();
        IRecordFilter logicalFilt = WorkspaceFilter.getLogicalFilter();
        
        // combine the filters with OR for the combos
        IRecordFilter rowOrColumnFilter = RecordFilterFactory.getOrFilter(rowFilt, columnFilt);
        IRecordFilter rowOrColOr2DFilter = RecordFilterFactory.getOrFilter(twoDFilt, rowOrColumnFilter);  
        IRecordFilter doubleOrLogicalFilter = RecordFilterFactory.getOrFilter(doubleFilt, logicalFilt); 
        
        // sets filters for combos (2 = size column, 4 = class column)
        fData.setFilter(rowOrColOr2DFilter, 2);
        fData.setFilter(doubleFilt, 4);
        
        fCensoring.setFilter(rowOrColOr2DFilter, 2);
        fCensoring.setFilter(doubleOrLogicalFilter, 4);
        
        fFrequency.setFilter(rowOrColOr2DFilter, 2);
        fFrequency.setFilter(doubleFilt, 4);
        
        // disable the column selection buttons until a 2D variable is selected
		fDataSelect.setEnabled(false);
        fCensorSelect.setEnabled(false);
        fFreqSelect.setEnabled(false);
         
        // this sets the icon visibilities to false in the three combo boxes, so
        // they do not display an icon
        fData.setIconVisibility(false);
        fCensoring.setIconVisibility(false);
        fFrequency.setIconVisibility(false);
                
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);
              
        // specify this object as action listener for the data set edit field, so
        // pressing ENTER in it creates the data set
        fDataSetNameTextField.addActionListener(this);
		        
		// LISTENERS FOR THE THREE COMBO BOXES
		fSelectionChangeActionData = new SelectionChangeAction(fData, fDataSelect,mwsmData,dataComboInfo );
		fSelectionChangeActionCensor = new SelectionChangeAction(fCensoring, fCensorSelect,mwsmCen, censoringComboInfo );
		fSelectionChangeActionFreq = new SelectionChangeAction(fFrequency, fFreqSelect,mwsmFreq,frequencyComboInfo );

        // ComboTextFieldListener disables the column selection button when the combo
        // text is edited
        dataTextListener = new ComboTextFieldListener(dataComboInfo, fDataSelect);
        censoringTextListener = new ComboTextFieldListener(censoringComboInfo, fCensorSelect);
        frequencyTextListener = new ComboTextFieldListener(frequencyComboInfo, fFreqSelect);
                
        // set the names for all the uicontrols so they can be retrieved by the unique string 
        // identifiers
		fData.setName("combo.data");
        fCensoring.setName("combo.censoring");
        fFrequency.setName("combo.frequency");
        fCensorSelect.setName("combo.censorCol");
        fFreqSelect.setName("combo.freqcol");
        fDataSetNameTextField.setName("textfield.datasetname");

        // disable the action so the action buttons are initially disabled/grayed out
		fSelectionChangeActionData.setEnabled(false);
		fSelectionChangeActionCensor.setEnabled(false);
		fSelectionChangeActionFreq.setEnabled(false);

		// RELATED TO DATA SET MANAGEMENT
        String[] dataSetColumnNames = new String[] {DistributionFitting.getString("header.plot"), DistributionFitting.getString("header.bounds"), DistributionFitting.getString("header.setName")};
        
        // make the data set table model with the column headers as column names
        fDataSetModel = new CustomModel();
        dataSetPlotOK = new Vector();
        fDataSetModel.setColumnIdentifiers(dataSetColumnNames);
        
        // make data set table, specify custom cell renderer so the table renders checkbox
        // disabled and without label if a data set cannot be plotted
        fDataSetTable = new MJTable(fDataSetModel){
            // The renderer is picked per cell. Disabled plot cells get the disabled check box, and
            // all other cells the table's default Boolean or String renderer.
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (cellDisabled(row, column)){
                    return renderer;
                } else{
                    return super.getCellRenderer(row, column);
                } 
            }
        };
        fDataSetTable.setName("dataSetTable");
        
        // The table is filled asynchronously. Column widths and listeners are set once the data
        // arrives.
        initDataSetsList(dataSetColumnNames);
		      
		// scroll pane to add table in
		dataSetsScrollPane = new MJScrollPane(fDataSetTable);
		
		layoutPanel();
		
		automaticDataSetName=true;
		fDataSetNameTextField.getDocument().addDocumentListener(this);
		
		// initCombos needs fMessageTextArea and the combo editors, and clearCombos inside it needs
		// the text fields. Combo listeners come afterwards, so the initial "(none)" selection
		// requests no preview and fPreviewPanel already exists from layoutPanel.
		initCombos();
		addComboListeners();
	}
    
    public void initDataSetsList(final String[] dataSetColumnNames){
    	MatlabWorker getDataForTableModel = new MatlabWorker(){
 		   // This runs on the MATLAB thread. It reads the names and UDD properties, fills
 		   // existingNames, and hands the rows to the AWT event dispatch thread below.
 		   public Object runOnMatlabThread() throws Exception {
 			   Object[][] rows = null;
    		  try{
    			  // so we can check for name conflicts when creating or renaming data sets
                  existingNames = DataSetsManager.getDataSetsManager().getNames();
                                
                  // make the Objects and insert data sets into data set model, with plot and show bounds properties 
                  rows = new Object[existingNames.length][dataSetColumnNames.length];
                  for (int i=0;i<existingNames.length;i++){ 	  
                	  UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(existingNames[i]);
                	  Object[] newRow = new Object[dataSetColumnNames.length];
                	  
                	  if (((Integer)dataSet.getPropertyValue("plot")).intValue() == 0)
                		  newRow[PLOT_COL] = new Boolean(false);
                	  else
                		  newRow[PLOT_COL] = new Boolean(true);
                	  
                	  if (((Integer)dataSet.getPropertyValue("showbounds")).intValue() == 0)
                		  newRow[BOUNDS_COL] = new Boolean(false);
                	  else
                		  newRow[BOUNDS_COL] = new Boolean(true);
                    
                	  // put the name of the data set in the third column
                	  newRow[NAME_COL]= new String(existingNames[i]);
                	  // plotok values are appended in row order, so index i of dataSetPlotOK
                	  // matches table row i.
                	  rows[i] = newRow;
                	  // get the datasets plotokproperty and add it 
                	  dataSetPlotOK.addElement((Integer)dataSet.getPropertyValue("plotok"));
                  }
    		  }
    		  catch(Exception error) {
    			throw error;
    		  }
    		  
    		  return rows;
 		   }

 		   public void runOnAWTEventDispatchThread(Object rows) {
 			   // Without rows, setTableLayout is skipped and the table listeners stay unattached.
 			   if (rows != null){
 				   Object[][] objects = (Object[][])rows;
 				   // setDataVector also sets the column identifiers, which getColumn in
 				   // setTableLayout looks up by header text.
 				   fDataSetModel.setDataVector(objects,dataSetColumnNames);
                   setTableLayout();
 			   }
 		   }
    	};
    	getDataForTableModel.start();
    }
    
    private void setTableLayout(){
                    
        enableButtons();
        updateDataSetListPanel();

        // Columns are found by header text, so it must equal the identifiers given in the
        // constructor.
        TableColumn plotColumn = fDataSetTable.getColumn(DistributionFitting.getString("header.plot"));

        TableColumn showBoundsColumn = fDataSetTable.getColumn(DistributionFitting.getString("header.bounds"));
                    
        // fixed widths for the two check box columns
        plotColumn.setMaxWidth(40);
        plotColumn.setMinWidth(40);
        showBoundsColumn.setMaxWidth(120);
        showBoundsColumn.setMinWidth(120);
        fDataSetTable.sizeColumnsToFit(0);
                    
        // add listeners finally
        fDataSetModel.addTableModelListener(fDSTableListener);
        fDataSetTable.getSelectionModel().addListSelectionListener(fDataSetListSelectionListener);
        fDataSetTable.addKeyListener(fDeleteKeyListener);
    }
	
	public void initCombos(){
		fData.setEditable(true);
		fCensoring.setEditable(true);
		fFrequency.setEditable(true);
		
		fMessageTextArea.setText(DistributionFitting.getString("label.importMsg1"));
		
		// Each ComboInfo keeps the editor field of its own combo.
		fDataTextField = ((MJTextField)fData.getEditor().getEditorComponent());
		dataComboInfo.setTextField(fDataTextField);
		
		fCensoringTextField = ((MJTextField)fCensoring.getEditor().getEditorComponent());
		censoringComboInfo.setTextField(fCensoringTextField);
		
		fFrequencyTextField = ((MJTextField)fFrequency.getEditor().getEditorComponent());
		frequencyComboInfo.setTextField(fFrequencyTextField);
        
		clearCombos();
	}
	
	/**
     * Resets the three combo boxes and their text fields to "(none)" and disables
     * the column selection buttons
     * */  
	private void clearCombos(){
		
		// set combos items to select index 0 to "none"
		fData.setSelectedIndex(0);
		dataComboInfo.setModifiedName(NONE);
		fDataTextField.setText(NONE);

		fCensoring.setSelectedIndex(0);
		censoringComboInfo.setModifiedName(NONE);
		fCensoringTextField.setText(NONE);

		fFrequency.setSelectedIndex(0);
		frequencyComboInfo.setModifiedName(NONE);
		fFrequencyTextField.setText(NONE);
		
		fDataSelect.setEnabled(false);
		fCensorSelect.setEnabled(false);
		fFreqSelect.setEnabled(false);
		
		repaint();
	}
    
    /**
     * Removes the rows of the deleted data sets from the table all at once
     */
	public void dataSetsDeleted(final UDDObject[] dataSets, String[] dataSetNames) {
		
		int rowsToDelete[] = new int[dataSetNames.length];
		int j = 0;
		for(int i=0;i<fDataSetModel.getRowCount();i++){
			String data = (String) fDataSetModel.getValueAt(i, NAME_COL);
			for(int k=0;k<dataSetNames.length;k++){
				if(dataSetNames[k].equals(data)){
					rowsToDelete[j] = i;
					j++;
					break;
				}
			}
		}

		// remove the rows from the table model
		df.safeRemoveRows(fDataSetTable,fDSTableListener,rowsToDelete,dataSetPlotOK);
		
		// existingNames is refreshed so deleted names can be used again by automatic naming and
		// the name checks.
		existingNames = DataSetsManager.getDataSetsManager().getNames();
		enableButtons();
        updateDataSetListPanel();
	}

	public void dataSetsStateChanged(final UDDObject dataSet, int stateChange, String oldName, String newName) {
		// variable definitions
		final int state=stateChange;
		// The job reads UDD properties, so it runs on the MATLAB thread as arranged below. It also
		// refreshes existingNames for the name checks.
		Runnable dataSetsStateChangedMatlabJob = new Runnable(){
			public void run() {
				// State 1 adds a row and state 2 updates one. Any other value only refreshes
				// existingNames.
				if (state == 1){
					// ADDED
					Object[] newRow = new Object[3];
					// plot properties      
					if (((Integer)dataSet.getPropertyValue("plot")).intValue() == 0)
						newRow[PLOT_COL] = new Boolean(false);
					else
						newRow[PLOT_COL] = new Boolean(true);

					if (((Integer)dataSet.getPropertyValue("showbounds")).intValue() == 0)
						newRow[BOUNDS_COL] = new Boolean(false);
					else
						newRow[BOUNDS_COL] = new Boolean(true);

					// element strings
					String dataSetName = (String) dataSet.getPropertyValue("name");

					// put the name of the data set in the third column
					newRow[NAME_COL] = new String(dataSetName);
                    
					// get the datasets plotokproperty and add it 
					dataSetPlotOK.addElement((Integer)dataSet.getPropertyValue("plotok"));
					// This runs after the plotok entry was appended. cellDisabled reads
					// dataSetPlotOK by row index while rendering, so the new row must already have
					// its entry.
					df.safeAddRow(fDataSetTable, fDSTableListener,newRow, true);
				}
                else if (state == 2){  
				    // STATE CHANGED
                    String originalName;
                    String newDataSetName;
                    // without explicit names, the row is found by the data set's current name
                    if (oldName== null&&newName == null){
                        originalName = (String) dataSet.getPropertyValue("name");
                        newDataSetName = originalName;
                    }                       
                    else{
                        // use the old and new names
                        originalName=oldName;
                        newDataSetName=newName;
                    }
                    // get index of changed data set
					int[] indexes = new int[3];
                    int[] columnIndexes = new int[3];
		            Object[] newRow = new Object[3];
		            int rows = fDataSetModel.getRowCount();
    
		            // Only the first row carrying the original name is updated.
		            for (int i=0;i<rows;i++){
			            if (( ((String)fDataSetModel.getValueAt(i, NAME_COL)).equals(originalName))){
				            // new values for this row
				            // (1) plot           
				            if (((Integer)dataSet.getPropertyValue("plot")).intValue() == 0)
					            newRow[PLOT_COL] = new Boolean(false);
				            else
					            newRow[PLOT_COL] = new Boolean(true);
				            indexes[PLOT_COL] = i; columnIndexes[PLOT_COL] = PLOT_COL;
				            // (2) show bounds
				            if (((Integer)dataSet.getPropertyValue("showbounds")).intValue() == 0)
					            newRow[BOUNDS_COL] = new Boolean(false);
				            else
					            newRow[BOUNDS_COL] = new Boolean(true);
				            indexes[BOUNDS_COL] = i; columnIndexes[BOUNDS_COL] = BOUNDS_COL;
                            // (3) data set name
					        newRow[NAME_COL]= newDataSetName;
				            indexes[NAME_COL] = i; columnIndexes[NAME_COL] = NAME_COL;
                            // get the datasets plotokproperty and set it   
                            dataSetPlotOK.setElementAt( (Integer)dataSet.getPropertyValue("plotok"),i);
					        // replace original row
					        df.safeSetValueAt(fDataSetTable, fDSTableListener, newRow, indexes, columnIndexes);
                            break;       
                        }
                    }
				}
                existingNames = DataSetsManager.getDataSetsManager().getNames();
			}
		};

		if(SwingUtilities.isEventDispatchThread()){
			// Queue a job for the MATLAB thread
			Matlab.whenMatlabReady(dataSetsStateChangedMatlabJob);
		} else {	
			// the function is called on the MATLAB thread already, 
			// so no need to queue another matlab job 
			dataSetsStateChangedMatlabJob.run();
		}
		
		updateDataSetListPanel();
	}
    
    /**
     * If the data set list is empty, then show the [Manage data sets] message, otherwise
     * show the list of data sets in the JTable. This method ensures the card is switched
     * on the AWT event dispatch thread
     */
    private void updateDataSetListPanel(){
        // Swing components are touched only on the AWT event dispatch thread. Calls from other
        // threads are passed on with invokeLater.
        if(SwingUtilities.isEventDispatchThread())
            updateDataSetListPanelNow();
         else
            SwingUtilities.invokeLater(new UpdateDataSetListPanelLater());
    }
    
    private class UpdateDataSetListPanelLater implements Runnable{

        public void run(){
            updateDataSetListPanelNow();
        }
        
    }
    
    /**
     * Actually shows a card depending on whether there are data sets or not
     */
    private void updateDataSetListPanelNow(){
        if (fDataSetModel.getRowCount()==0)
            fDataSetListPanel.showCard("message");
        else
            fDataSetListPanel.showCard("list");
    }
    
    /**
     * Clears the combos, the data set name and the preview, and turns automatic
     * data set naming back on
     * */  
    private void resetImport(){
    	// The combo listeners are detached so resetting to "(none)" neither runs
    	// SelectionChangeAction, with its MATLAB preview request, nor the combo text listeners.
    	removeComboListeners();
    	clearCombos();
    	addComboListeners();
    	
        // The listener is detached while the field is cleared, so clearing does not switch
        // automatic naming off.
        fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
        fDataSetNameTextField.setText("");
    	fDataSetNameTextField.getDocument().addDocumentListener(sDataPanel);
        
        fMessageTextArea.setText(DistributionFitting.getString("label.importMsg1"));
        fPreviewPanel.showCard("message");
        fPreviewLabel.setIcon(null);
        
        // Automatic naming is switched back on for the next import.
        if(!automaticDataSetName){
        	automaticDataSetName=true;
        	fDataSetNameTextField.getDocument().addDocumentListener(sDataPanel);
        }
    }
    
    /**
     * Invokes the real enableButtons method on the AWT event dispatch thread
     */
    private void enableButtons(){
        // Same dispatch rule as updateDataSetListPanel.
        if(SwingUtilities.isEventDispatchThread())
        	enableButtonsDoIt();
        else
        	SwingUtilities.invokeLater(new EnableButtonsDoItLater());
    }
    
    private class EnableButtonsDoItLater implements Runnable {
        
    	public void run(){
            enableButtonsDoIt();
        }
    }
    
    /**
     * With exactly one selected row enable BinWidth, View, Rename and Delete; with several
     * selected rows enable only Delete; with no selection disable all four buttons
     */
    private void enableButtonsDoIt(){
        int[] selectedRows = fDataSetTable.getSelectedRows();
        if (selectedRows.length==0){
            fBinWidthButton.setEnabled(false);
            fViewButton.setEnabled(false);
            fRenameButton.setEnabled(false);
            fDeleteButton.setEnabled(false);
        }
        else if (selectedRows.length == 1){
            fBinWidthButton.setEnabled(true);
            fViewButton.setEnabled(true);
            fRenameButton.setEnabled(true);
            fDeleteButton.setEnabled(true);
        }
        else{
            fBinWidthButton.setEnabled(false);
            fViewButton.setEnabled(false);
            fRenameButton.setEnabled(false);
            fDeleteButton.setEnabled(true);
        }
    }
    
    /**
     * Updates the data set buttons once the table selection has settled
     */
    class DataSetListSelectionListener implements ListSelectionListener{ 
        public void valueChanged(ListSelectionEvent e){
            // This waits for the end of a drag selection, so the buttons are updated once.
            if (!e.getValueIsAdjusting())
                enableButtons();
        }
    }
    
    /**
     * Method belonging to DocumentListener interface for the text field of data set name edit field,
     * called when new text is inserted; this method sets automaticDataSetName to false and 
     * removes the listener from the data set name edit field, since the data set name is
     * now set by the user
     */
    public void insertUpdate(DocumentEvent e){
        // Any typed or pasted edit ends automatic naming. The listener then removes itself, and
        // programmatic writes detach it first so they do not count.
        automaticDataSetName=false;
        fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
      }
    
    /**
     * See insertUpdate documentation above
     */
    public void removeUpdate(DocumentEvent e){
       automaticDataSetName=false;
       fDataSetNameTextField.getDocument().removeDocumentListener(sDataPanel);
    }
    
    /**
     * See insertUpdate documentation above
     */
    public void changedUpdate(DocumentEvent e){
    }
    
    /**
     * Handle ENTER key event in the data set name field by the user: simply call 
     * the apply for data set creation
     */
    public void actionPerformed(ActionEvent aEvent){
    	applyImport();
    }

    /**
     * Updates the combo info when the user selects an item in one of the three combo
     * boxes; for a 2D variable the first column is selected and the column selection
     * button is enabled. The preview is refreshed afterwards.
     * */
	class SelectionChangeAction extends AbstractAction {
		
		RecordlistComboBox combo;
        DFButton button;
		MatlabWSModelWithNone wsmodel;
		ComboInfo comboInfo;
		
		public SelectionChangeAction(RecordlistComboBox dataCombo, DFButton dataButton, MatlabWSModelWithNone wsmodel, ComboInfo comboInfo) {
			super();
			
			combo = dataCombo;
            button = dataButton;
			this.wsmodel = wsmodel;
			this.comboInfo = comboInfo;	
		}
	    
	    public void actionPerformed(ActionEvent evt){
	        String variableName = (String)combo.getModel().getSelectedItem();
            
	        // index 0 is "(none)", -1 means text typed in by the user
	        int selecIndex = combo.getSelectedIndex();
	        if (selecIndex == 0){
            	comboInfo.setModifiedName(NONE);
            	comboInfo.setVarName(NONE);
	        }
            else if (selecIndex != -1){
	            for(int i=0; i<wsmodel.getRecordCount();i++){           
	            	String tempName = (String)wsmodel.getValueAt(i,0);
	            	if (tempName.equals(variableName)){
	            		comboInfo.setVarName(variableName);
	            		// Column 2 holds the size string, such as "100x3". twoDFilt decides from
	            		// it whether the variable is a matrix.
	            		String size = (String)wsmodel.getValueAt(i,2);
	            		if(twoDFilt.accept(size)){
	            			checkSize(comboInfo, size);
	            			// For a 2D variable the first column is preselected, so "A" becomes
	            			// "A(:,1)". The column button then offers other columns.
	            			comboInfo.setModifiedName(variableName + "(:,1)");
	            			comboInfo.setIsColumnSelected(true);
	            			comboInfo.setColumn(1);
            				button.setEnabled(true);
                    
	            			removeComboListeners();
	            			// The listeners are detached while the synthesized "A(:,1)" text is
	            			// put into the combo. That text is not a list item, so without this
	            			// the action would run again, take the -1 branch as typed text and
	            			// disable the column button it just enabled.
	            			combo.setSelectedItem(comboInfo.getModifiedName()); 
	                        addComboListeners();
	            		}
	            		else{	            	
	            			comboInfo.setModifiedName(variableName);
	            		}
	            		break;
	            }
	        }
	        }
	        else{
	        	// Typed text (index -1) is taken as the variable expression as it stands, and no
	        	// column selection is offered for it.
	        	button.setEnabled(false);
	        	comboInfo.setModifiedName(variableName);
	        	comboInfo.setVarName(variableName);
	        }
            
	        // The preview is refreshed in every branch, including "(none)".
	        updatePreview(comboInfo);
	    }
	}
	
	private void checkSize(ComboInfo comboInfo, String size){
		// The size must look like "RxC", split on 'x' or 'X'. Fewer than two tokens makes
		// nextToken throw.
		StringTokenizer tokenizer = new StringTokenizer(size,"xX");
		String rowSz = tokenizer.nextToken();
		String colSz = tokenizer.nextToken();
		// Status 0 means no limit is passed. It also stays 0 when either part is not a plain
		// integer.
		comboInfo.setVarSizeStatus(0);
		try{
			int rowNum = Integer.parseInt(rowSz);
			int colNum = Integer.parseInt(colSz);
			// Status 1 when the element count passes 524,288 (512*1024). For example 1000x1000 has
			// 1,000,000 elements. This test is made first, so it wins over the dimension test.
			if((long)rowNum*colNum > 512*1024){
				comboInfo.setVarSizeStatus(1);
			}
			else if((rowNum > 64*1024)||(colNum > 64*1024)){
				comboInfo.setVarSizeStatus(2);
			}
		}
		catch(NumberFormatException nfe){

		}
	}
	
	/*
	 * Refreshes the preview for the current combo selections; the preview image
	 * (or an error message) is computed in MATLAB
	 */
	public void updatePreview(ComboInfo comboInfo){
	 	
	 	// With all three combos on "(none)" there is nothing to preview. The automatic name is
	 	// cleared, the message card is shown and Apply is disabled, all without calling MATLAB.
	 	if(fCensoring.getSelectedIndex()==0 && fFrequency.getSelectedIndex()==0 
	 			&& fData.getSelectedIndex()==0){
            	setDataSetName("");
            	fMessageTextArea.setText(DistributionFitting.getString("label.importMsg1"));
            	fPreviewPanel.showCard("message");
            	fPreviewLabel.setIcon(null);
        	fApplyButton.setEnabled(false);
            	return;
      }	
	 		else if(comboInfo == dataComboInfo){
	 			setDataSetName(dataComboInfo.getModifiedName());
        }
        
            fPreviewPanel.showCard("plot");
	    	
	    	// 210 x 190 is the requested image size. It matches the preferred size of
	    	// fPreviewPanel set in layoutPanel.
	    	Object[] params = {"dfpreview", dataComboInfo.getModifiedName(), 
	    			 censoringComboInfo.getModifiedName(), frequencyComboInfo.getModifiedName(), 
	    			 new Integer(210 ),  new Integer(190) };
	        
            // Two outputs are requested: an error string and the image source. An empty error
            // string means success.
            fMatlab.fevalConsoleOutput("dfswitchyard", params, 2, new MatlabListener(){
				public void matlabEvent(MatlabEvent obj){
					String errStr;
					if(obj.getStatus()!=0){
					  System.out.println("MATLAB Listener error in SelectionChangeAction.");	
					}
					else{		
						Object[] retValues = (Object[])obj.getResult();
						
	                    errStr = (String)retValues[0];
	                    
	                    if(errStr.equals("")){
	                    	MemoryImageSource source= (MemoryImageSource)retValues[1];	                    	
	                    	 
	                    	Image image = fPreviewLabel.createImage(source);

                            ImageIcon tempIcon = new ImageIcon(image);
                    		fPreviewLabel.setIcon(tempIcon);
                    		// Apply is enabled only after a successful preview. CloseAction
                    		// therefore reads an enabled Apply as "selected but not yet imported".
                    		fApplyButton.setEnabled(true);
	                    }
	                    else{
	                    	fApplyButton.setEnabled(false);
	                    	displayInvalidSelections(errStr);
                        }
                    }
	            }
            });
	}
	
	private void displayInvalidSelections(String errStr){
		fMessageTextArea.setText(DistributionFitting.getString("title.invalidSelections") + "\n\n");
        fMessageTextArea.append(errStr);
        fPreviewPanel.showCard("message");
        fPreviewLabel.setIcon(null);
	}

	
	/**
	 * This returns the number before the first lowercase "x", so "100x3" gives 100. A non-numeric
	 * part throws NumberFormatException.
	 */
	private int getColumnLength(String size){
		StringTokenizer tokenizer = new StringTokenizer(size,"x");
		
		String rowSize = (String) tokenizer.nextElement();
		
		return Integer.parseInt(rowSize);
	}
	
	private void setDataSetName(String dataSetName){
		if(automaticDataSetName){
			StringBuffer newName;
			// 1. no data variable selected: name is 28 spaces
			if (fData.getSelectedIndex()==0){
				newName = new StringBuffer("                            ");
			}
			else{
				// 2. otherwise name = dataSetName + " data"
				StringBuffer str = new StringBuffer(dataSetName);
				str.append(" data");
				newName = new StringBuffer(str.toString());
				int i;
				int n=1;
				boolean keepGoing=true;
                // Checking if the new name conflicts with already existing names and whether to
                // append (2), (3), ... to the auto-generated data set name
				while(keepGoing==true){
					for (i=0;i<existingNames.length;i++){
						if (newName.toString().equals(existingNames[i])){
							n++;
							newName.setLength(0);
							newName.append(str);
							newName.append(" (" + n + " )");
							break;
						}					
					}
					// i reaches the array length only when the for loop ran without a break, that
					// is, when no name clashed.
					if (i==existingNames.length)
						keepGoing=false;
				}
			}
			// The listener is detached while the generated name is written, so insertUpdate does
			// not take it for a user edit and end automatic naming.
			fDataSetNameTextField.getDocument().removeDocumentListener(this);
			fDataSetNameTextField.setText(newName.toString());
			fDataSetNameTextField.getDocument().addDocumentListener(this);
		}
	}
	
	/**
     * Validates the data set name and asks MATLAB to create the data set; shows an
     * error dialog for a duplicate name or invalid selections
     * */  
	private void applyImport(){
        // Same reason here: writing back the checked name must not count as a user edit.
        fDataSetNameTextField.getDocument().removeDocumentListener(this);
        fDataSetNameTextField.setText(df.nameChecker(sDataPanel, 
        		DistributionFitting.getString("label.dataSet"), fDataSetNameTextField.getText()));
		fDataSetNameTextField.getDocument().addDocumentListener(this);

        final String name = fDataSetNameTextField.getText().trim();
        // A name that trims to empty creates nothing and leaves Apply unchanged.
        if (name.equals("")){
            return;
        }
        
        // Disable apply button until operation is finished
        fApplyButton.setEnabled(false);
        // The selected items are sent, not the ComboInfo names. For a 2D variable the selected
        // item already holds the "(:,1)" form set during selection.
        Object[] params = {"dfcreatedataset", fData.getSelectedItem(), 
        		fCensoring.getSelectedItem(), fFrequency.getSelectedItem(),
                name};
        
		// Four outputs are requested, and the error text is the second one.
		fMatlab.fevalConsoleOutput("dfswitchyard", params, 4, new MatlabListener(){
			public void matlabEvent(MatlabEvent obj){
				String errStr;
				if(obj.getStatus()!=0){
					System.out.println("MATLAB Listener error in ApplyImport.");	
				}
				else{	
					Object[] retValues = (Object[])obj.getResult();
					errStr = (String) retValues[1];
					// On success the import area is reset, which also turns automatic naming back
					// on. On invalid selections Apply stays disabled until the selection changes.
					if(errStr.equals("")){
						resetImport();
					}
					// duplicate name -- no changes have been made	
					else if (errStr.equals("datanamethesame")){						
						// Apply is re-enabled so the user can retry with another name.
						fApplyButton.setEnabled(true);
						String dupErrStr = DistributionFitting.getString("error.duplicateName");						
						MessageFormat formatter = new MessageFormat(dupErrStr);
						Object[] values = {name};
						MJOptionPane.showMessageDialog(sDataPanel, 
								formatter.format(values), DistributionFitting.getString("title.duplicateName"), JOptionPane.ERROR_MESSAGE);
					}
					// invalid selections
					else{
						displayInvalidSelections(errStr);
						MJOptionPane.showMessageDialog(sDataPanel, errStr, 
								DistributionFitting.getString("title.invalidSelections"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
    }

	/*
	 * Gives the focus to the text field where the user supplies a name for the
	 * data set to be created.
	 */
	public void setPaneFocus(){
		fDataSetNameTextField.requestFocus();
	}

    /****************************** USER DEFINED ACTIONS ********************************/
	
    /**
     * This is the callback method for the BUTTON ApplyAction (i.e. button that applies
     * data set import arguments)
     */
    class ApplyAction extends AbstractAction{
    	ApplyAction(){
    		putValue(Action.NAME, "button.createDataSet");
    	}
    	
        public void actionPerformed(ActionEvent evt){
      	  applyImport();
        }
    }
	
    /**
     * This is the callback method for the column selection buttons next to the
     * combo boxes; it opens a DataSelector for the combo's variable.
     * */
    class SelectionAction extends AbstractAction{
    	RecordlistComboBox combo;
    	ComboInfo comboInfo;
    	
    	SelectionAction(String name, RecordlistComboBox rcb, ComboInfo comboInfo){
    		putValue(Action.NAME, name);
    		combo = rcb;
    		this.comboInfo = comboInfo;
    	}
    	
        public void actionPerformed(ActionEvent e){
        	new DataSelector(DataPanel.getDataPanel(), comboInfo, combo);
        }
    }
    
    /**
     * This is the callback method for the BUTTON labeled [view]
     */
    class ViewAction extends AbstractAction{
    	ViewAction(){
    		putValue(Action.NAME, "button.view");
    	}
    	
        public void actionPerformed(ActionEvent evt){
      // View, bin width and rename are enabled only with exactly one selected row, so
      // getSelectedRow names that row.
      int row = fDataSetTable.getSelectedRow();
           String dataSetName = (String) fDataSetTable.getValueAt(row, NAME_COL);
         ViewData.getViewData().displayViewData(dataSetName);
        }
    }
    
    /**
     * This is the callback method for the BUTTON labeled [bin width]
     */
    class BinWidthAction extends AbstractAction{
    	BinWidthAction(){
    		putValue(Action.NAME, "button.binWidth");
    	}
    	
        public void actionPerformed(ActionEvent evt){
      int row = fDataSetTable.getSelectedRow();
           String dataSetName = (String) fDataSetTable.getValueAt(row, NAME_COL);
           BinWidth.getBinWidth().displayBinWidth(dataSetName);
        }
    }
    
    /**
     * This is the callback method for the BUTTON labeled [close]
     */
    class CloseAction extends AbstractAction{
    	CloseAction(){
    		putValue(Action.NAME, "button.close");
    	}
    	
        public void actionPerformed(ActionEvent evt){
        	int option;

        	// check to see whether data variable has been selected but not yet applied
      if(fApplyButton.isEnabled()){
          	   option = MJOptionPane.showConfirmDialog(fApplyButton, 
              	DistributionFitting.getString("warning.notImported"),DistributionFitting.getString("title.notImported"),
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
         }
      else{
          	   // Without a pending import the window closes without asking.
          	   option = JOptionPane.NO_OPTION;
         }
        	
            // Yes imports and then closes, No closes without importing, and Cancel keeps the
            // window open. Closing always resets the import area.
            if (option == JOptionPane.YES_OPTION){
                applyImport();
            }
         if (option != JOptionPane.CANCEL_OPTION){
                resetImport();
                Data.getData().setVisible(false);
            }		
        }
    }
    
    /**
     * This is the callback method for the BUTTON labeled [help]
     */
    class HelpAction extends AbstractAction{
    	HelpAction(){
    		putValue(Action.NAME, "button.help");
    	}
    	
        public void actionPerformed(ActionEvent evt){
            Object[] params = {"dfhelpviewer", "import_data", "data"};
            // The help call requests no outputs and passes no observer.
            fMatlab.fevalConsoleOutput("dfswitchyard", params, 0, (CompletionObserver) null);
        }
    }

    class RenameAction extends AbstractAction{
            RenameAction(){
            putValue(Action.NAME, "button.rename");
        }
            
        public void actionPerformed(ActionEvent evt){
            String oldName = (String)fDataSetTable.getValueAt(fDataSetTable.getSelectedRow(), NAME_COL);
            new RenameDFObject((JComponent)evt.getSource(), DistributionFitting.getString("title.renameData"), oldName, "DATASET");
            enableButtons();
        }
    }
    
    /**
     * This is used by the callback method for the BUTTON labeled [delete]
     */
    class DeleteAction extends AbstractAction{
          DeleteAction(){
              putValue(Action.NAME, "button.delete");
          }
          
          public void actionPerformed(ActionEvent evt){
            DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();
                                
            int[] rows = fDataSetTable.getSelectedRows();
            String[] dataSetNames = new String[rows.length];
            int j = 0;                     
            // Names are gathered from the last selected row to the first and handed to the manager
            // in one call.
            for(int i=rows.length-1;i>=0;i--){
                // package array of data sets to be deleted for firing event at the same time

                dataSetNames[j]= (String) fDataSetModel.getValueAt(rows[i],NAME_COL);
                j++;
            }
            // No rows are removed here. dataSetsDeleted removes the rows for the names it
            // receives.
            dataSetsManager.deleteDataSetsEtal(dataSetNames);
          }
    }
  
    public void addComboListeners(){
    	fData.addActionListener(fSelectionChangeActionData);
    	fCensoring.addActionListener(fSelectionChangeActionCensor);
    	fFrequency.addActionListener(fSelectionChangeActionFreq);
        fDataTextField.getDocument().addDocumentListener(dataTextListener);
        fCensoringTextField.getDocument().addDocumentListener(censoringTextListener);
        fFrequencyTextField.getDocument().addDocumentListener(frequencyTextListener);
    }
    
    public void removeComboListeners(){
    	fData.removeActionListener(fSelectionChangeActionData);
    	fCensoring.removeActionListener(fSelectionChangeActionCensor);
    	fFrequency.removeActionListener(fSelectionChangeActionFreq);
        fDataTextField.getDocument().removeDocumentListener(dataTextListener);
        fCensoringTextField.getDocument().removeDocumentListener(censoringTextListener);
        fFrequencyTextField.getDocument().removeDocumentListener(frequencyTextListener);
    }
    
    
    /**
     * Based on whether a data set can be plotted or not, this method 
     * returns true for specified cell disabled, or false for cell enabled
     * @param rowIndex row of the data set
     * @param colIndex table column
     * @return true if the plot check box of a data set that cannot be plotted
     */
    final boolean cellDisabled(int rowIndex,int colIndex){

        if (colIndex==0){
            // Precondition: dataSetPlotOK holds an entry for every table row. plotok 0 disables
            // only the plot check box.
            if (((Integer)dataSetPlotOK.elementAt(rowIndex)).intValue() == 0)
                return true;
            else
                return false;
        }
        else
            return false;
    }
   
   private class DSTableListener implements TableModelListener{
		
	  public void tableChanged(TableModelEvent e){
        // variable definitions
        final TableModelEvent event = e;
        // Inserted and deleted rows are not pushed to the data sets.
        if (event.getType()==TableModelEvent.UPDATE){
            // push the edited plot / show bounds value to the data set
            Runnable dsTableListenerRunnable = new Runnable(){
                public void run(){  
                    int row = event.getFirstRow();
                    int column =  event.getColumn();
                    String associatedDataSetName = (String) fDataSetModel.getValueAt(row, NAME_COL);
                    UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(associatedDataSetName);
                    // Only the two check box columns are pushed, since the name column is never
                    // editable.
                    if (column == PLOT_COL){
                        if (((Boolean)fDataSetModel.getValueAt(row,PLOT_COL)).booleanValue() == false)
                            dataSet.setPropertyValue("plot", new Integer(0));
                        else
                            dataSet.setPropertyValue("plot", new Integer(1));
                    }
                    else if (column == BOUNDS_COL){	
                        if (((Boolean)fDataSetModel.getValueAt(row,BOUNDS_COL)).booleanValue() == false)
                            dataSet.setPropertyValue("showbounds", new Integer(0));
                        else{
                            // Turning bounds on also runs dfboundwarn for this data set.
                            dataSet.setPropertyValue("showbounds", new Integer(1));
                            // Call dfboundwarn method in MATLAB
                            fMatlab.fevalConsoleOutput("dfswitchyard",
                                    new Object[]{"dfboundwarn", dataSet},
                                    0, (CompletionObserver) null);
                        }
                    }	
                }
            };
                
            // The runnable sets UDD properties, so it is queued for the MATLAB thread when called
            // on the AWT event dispatch thread.
            if(SwingUtilities.isEventDispatchThread())
             Matlab.whenMatlabReady(dsTableListenerRunnable);  
            else	
              dsTableListenerRunnable.run();
            }    
            
            
      } // end tableChanged	
   }
	
   /** Table model for the data set list: two check box columns (plot, show bounds)
    * followed by the data set name
    */
   class CustomModel extends DefaultTableModel{
       
      public CustomModel (){
         super();
      }
      
      public CustomModel (Object[][] data, Object[] columnNames){
         super(data, columnNames);
      }
      
      public CustomModel (Object[] columnNames, int rowCount){
         super(columnNames, rowCount);
      }
      
      
      // make the columns draw specialized depending on the contents
      // (checkbox or text)

      public Class getColumnClass(int col){	
         if (col == PLOT_COL || col == BOUNDS_COL){
            return Boolean.class;
         }
         else{
            return String.class;
         }
      }
      
      // only enabled check box cells can be edited
      
      public boolean isCellEditable(int row, int col){
          // Editable cells are the Boolean columns, except the plot cells of data sets that cannot
          // be plotted.
          if(cellDisabled(row,col))
              return false;
          else
              if (getColumnClass(col) == Boolean.class)
                  return true;
              else 
                  return false;
      }
     
   }
   
   private class CustomStringRenderer extends DefaultTableCellRenderer {
      public Component getTableCellRendererComponent(JTable table, Object value,
                 boolean isSelected, boolean hasFocus, int row, int col) {

        // false is passed for isSelected and hasFocus, so the cell is drawn without selection
        // highlight or focus border.
        super.getTableCellRendererComponent(table, value, false, false, row, col);

        return this;
      }
    }

   class VectorSelectCombo extends MJComboBox{

        // preferred size captured once at construction
        Dimension ps = super.getPreferredSize();
        
        VectorSelectCombo(Action a){
            super();
        }
        
        public Dimension getPreferredSize(){
            return ps;
        }

    }
	
	/**
	 * GUI layout of panel housing all components
	 */
	private void layoutPanel(){
        FlowLayout f1 = new FlowLayout(FlowLayout.RIGHT);
        Insets nsLabel = new Insets(0,5,0,5);
        Insets zi = new Insets(0,0,0,0);
		
		this.setLayout(new BorderLayout());
		MJPanel importPane = new MJPanel();
        Box container = new Box(BoxLayout.Y_AXIS);
        
        // variable selection controls of the import pane
        MJPanel importVarsPanel = new MJPanel();
        importVarsPanel.setLayout(new BorderLayout());
		importVarsPanel.add(new MJLabel(DistributionFitting.getString("label.importVars")), BorderLayout.NORTH);
		MJPanel emptyLeftPanel = new MJPanel();
		emptyLeftPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell, so insets and weightx carry over until
        // they are reset.
        GridBagConstraints gridbagConstraints = new GridBagConstraints();
        gridbagConstraints.anchor = GridBagConstraints.WEST;
		gridbagConstraints.weightx = 0.0;
        gridbagConstraints.gridy = 0;
        gridbagConstraints.gridx = 0;
        // Rows 0, 2, 4 and 6 hold vertical gaps of 10, 6, 6 and 12 px. Labels, combos and buttons
        // sit in rows 1, 3 and 5, and the name in row 7.
        emptyLeftPanel.add(Box.createVerticalStrut(10), gridbagConstraints);
		gridbagConstraints.gridy = 1;
		emptyLeftPanel.add(new MJLabel("    " + DistributionFitting.getString("label.data") + "  "), gridbagConstraints);
		gridbagConstraints.gridx = 1;
		gridbagConstraints.weightx = 1.0;
		emptyLeftPanel.add(fData, gridbagConstraints);
        gridbagConstraints.weightx = 0.0;
		gridbagConstraints.gridx = 2;
		gridbagConstraints.weightx = 1.0;
		gridbagConstraints.insets = nsLabel;
		emptyLeftPanel.add(fDataSelect, gridbagConstraints);
        gridbagConstraints.insets = zi;
		gridbagConstraints.weightx = 0.0;
		gridbagConstraints.gridy = 2;
		gridbagConstraints.gridx = 0;
		emptyLeftPanel.add(Box.createVerticalStrut(6), gridbagConstraints);
		gridbagConstraints.gridy = 3;
		emptyLeftPanel.add(new MJLabel("    " + DistributionFitting.getString("label.censoring") + "  "), gridbagConstraints);
		gridbagConstraints.gridx = 1;
        emptyLeftPanel.add(fCensoring, gridbagConstraints);
		gridbagConstraints.gridx = 2;
		gridbagConstraints.insets = nsLabel;
		emptyLeftPanel.add(fCensorSelect, gridbagConstraints);
		gridbagConstraints.insets = zi;
		gridbagConstraints.gridx = 0;
		gridbagConstraints.gridy = 4;
        emptyLeftPanel.add(Box.createVerticalStrut(6), gridbagConstraints);
		gridbagConstraints.gridy = 5;
		emptyLeftPanel.add(new MJLabel("    " + DistributionFitting.getString("label.frequency") + "  "), gridbagConstraints);
		gridbagConstraints.gridx = 1;
        emptyLeftPanel.add(fFrequency, gridbagConstraints);
		gridbagConstraints.gridx = 2;
		gridbagConstraints.insets = nsLabel;
		emptyLeftPanel.add(fFreqSelect, gridbagConstraints);
        gridbagConstraints.insets = zi;
        gridbagConstraints.gridx = 0;
        gridbagConstraints.gridy = 6;
		emptyLeftPanel.add(Box.createVerticalStrut(12), gridbagConstraints);
		gridbagConstraints.gridy = 7;
		emptyLeftPanel.add(fDataSetNameLabel, gridbagConstraints);
		gridbagConstraints.gridx = 1;
		gridbagConstraints.weightx = 1.0;
		// The name field spans three columns.
		gridbagConstraints.gridwidth = 3;
		emptyLeftPanel.add(fDataSetNameTextField, gridbagConstraints);
		importVarsPanel.add(emptyLeftPanel, BorderLayout.CENTER);
        
		MJPanel importButtonPanel = new MJPanel(f1);
		fApplyButton.setEnabled(false);
		importButtonPanel.add(fApplyButton);
		importVarsPanel.add(importButtonPanel, BorderLayout.SOUTH);
		
		importPane.add(importVarsPanel, BorderLayout.CENTER);
        
        DFPanel rightPanePanel = new DFPanel(new BorderLayout());
        DFPanel previewPanel = new DFPanel(new BorderLayout());
        previewPanel.setBorder(new EmptyBorder(new Insets(0,0,5,0)));
        previewPanel.add(new MJLabel(DistributionFitting.getString("label.preview") + ":"), BorderLayout.NORTH);
        rightPanePanel.add(previewPanel);
        fPreviewPanel = new CardPanel();
        // This is the same 210 x 190 as the image requested from dfpreview.
        fPreviewPanel.setPreferredSize(new Dimension(210,190));
        rightPanePanel.add(fPreviewPanel, BorderLayout.SOUTH);
        fMessagePanel = new DFPanel(new BorderLayout());
        fMessageTextArea.setEditable(false);
        fMessagePanel.add(new MJScrollPane(fMessageTextArea), BorderLayout.CENTER);
        // These card names are the ones passed to showCard.
        fPreviewPanel.add(fMessagePanel, "message");
        fPreviewPanel.add(fPreviewLabel, "plot");
		importPane.add(rightPanePanel, BorderLayout.EAST);
		
		container.add(importPane);
        
        fDataSetListMessageTextArea.setText(DistributionFitting.getString("label.noDataSets"));
        fDataSetListMessageTextArea.setEditable(false);
        fDataSetListMessageTextArea.setBackground(importPane.getBackground());
        fDataSetListMessagePanel = new DFPanel(new BorderLayout());
        fDataSetListMessagePanel.add(new MJScrollPane(fDataSetListMessageTextArea), BorderLayout.CENTER);
        fDataSetListPanel = new CardPanel();
		
		// data set management panel
		MJPanel dsPane = new MJPanel(new BorderLayout());
        
        dataSetsScrollPane = new MJScrollPane(fDataSetTable);
        fDataSetTable.setPreferredScrollableViewportSize(new Dimension(250, 100));
        fDataSetListPanel.add(dataSetsScrollPane, "list");
        fDataSetListPanel.add(fDataSetListMessagePanel, "message");
		
		dsPane.add(new Label(DistributionFitting.getString("label.manageDataSets")), BorderLayout.NORTH);
		dsPane.add(fDataSetListPanel, BorderLayout.CENTER);
		
		MJPanel manageButtonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
		manageButtonPanel.add(fViewButton);
		manageButtonPanel.add(fBinWidthButton);
		manageButtonPanel.add(fRenameButton);
		manageButtonPanel.add(fDeleteButton);
		
		dsPane.add(manageButtonPanel, BorderLayout.SOUTH);
		container.add(dsPane);
        
        JSeparator baseSeparator = new JSeparator();
        // The maximum height is pinned to the preferred height, so the vertical Box does not
        // stretch the separator.
        baseSeparator.setMaximumSize(new Dimension(Integer.MAX_VALUE, baseSeparator.getPreferredSize().height));
        container.add(baseSeparator);
        MJPanel closeHelpPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        closeHelpPanel.add(fCloseButton);
        closeHelpPanel.add(fHelpButton);
        container.add(closeHelpPanel);
        this.add(container);        
	}
	
	/*
	 * This listener disables the column selection button of a combo box
     * when the combo text field is edited.
     * */ 
	private class ComboTextFieldListener implements DocumentListener{
		
		DFButton button;
		ComboInfo comboInfo;
		
		public ComboTextFieldListener(ComboInfo comboInfo, DFButton button){
			this.button = button;
			this.comboInfo = comboInfo;
		}
		
		public void insertUpdate(DocumentEvent e) {
			// Any edit of the combo text disables column selection, since the text is no longer
			// the chosen list item.
			button.setEnabled(false);
		}
		
		public void removeUpdate(DocumentEvent e) {
			button.setEnabled(false);
		}

		public void changedUpdate(DocumentEvent e) {
		}
	}
    
	/*
	 * Workspace model whose first row is the "(none)" entry; the workspace
	 * variables follow it
	 */
	public class MatlabWSModelWithNone extends MatlabWorkspaceModel{
		
		/**
		 * These column indexes match the ones given to setFilter in the constructor (2 = size, 4 =
		 * class) and the size lookup in SelectionChangeAction.
		 */
		private final int NAME = 0;
		private final int VALUE = 1;
		private final int SIZE = 2;
		private final int BYTES = 3;
		private final int CLASS = 4;
		
		public MatlabWSModelWithNone() {
			super();
		}
		
		public String getOriginalName(int row){
			if(row==0)
				return NONE;
			else{
				// This uses the same one-row offset as getValueAt.
				return (String) super.getValueAt((row-1), NAME);
			}
		}
		
		public Object getValueAt(int row, int col){
			Object returnObj = "";
			// Row 0 is the "(none)" entry and has no workspace variable behind it, so every column
			// gets a fixed value here.
			if(row==0){
			switch (col){
				case NAME : 
					returnObj = NONE;
                    break;
				case VALUE : 
					returnObj = "0";
                    break;
				case SIZE : 
					returnObj = "1x-1";
                    break;
				case BYTES : 
					returnObj = "0";
                    break;
				case CLASS: 
					returnObj = "double";
			}
			}
			else{
				// Row n of this model is row n-1 of the workspace model. Row 3, for example, shows
				// the third workspace variable.
				returnObj = super.getValueAt((row-1), col);
			}
			return returnObj;
		}
		
		// number of elements in the combo box list
		public int getRecordCount(){
			// With 4 workspace variables the combo lists 5 records, the first being "(none)".
			return super.getRecordCount()+1;
		}
	}
    
    /**
     * Renders the cell as a disabled, centered check box
     */
    private class DisabledCellRenderer extends MJCheckBox implements TableCellRenderer{
        
        /**
         * One shared component serves every disabled cell. It is set up again on each call and
         * returned.
         */
        public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
            setHorizontalAlignment(SwingConstants.CENTER);
            setEnabled(false);
            setBackground(fDataSetTable.getBackground());
            return this;
        }
    }
    
    private class DeleteKeyListener extends KeyAdapter{
        
        public void keyPressed(KeyEvent e){ 
            if (e.getKeyCode()==KeyEvent.VK_DELETE){
                // The action ignores its event, so null is passed. The key acts on the selected
                // rows whatever the Delete button's state. With no selection it passes an empty
                // name array.
                deleteAction.actionPerformed(null);         
            }
        }

    }
}
