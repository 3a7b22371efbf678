package com.mathworks.mde.licensing.borrowing.view;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mde.licensing.borrowing.comparator.MatlabeticalComparator;
import com.mathworks.mde.licensing.borrowing.controller.BorrowController;
import com.mathworks.mde.licensing.borrowing.model.Feature;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.ListColorUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultFormatter;

/**
 * Implementation of {@link BorrowView}.
 * 
 */
public class BorrowViewImpl implements BorrowView, SubPanelView {

	// the selectable features shown in the table
	private Collection<SelectableFeature> fSelectableFeatures= new LinkedList<SelectableFeature>();

	// Used for model to generate selection events
	EventList<SelectableFeature> featureTableList;

	// reference to BorrowController who owns this class
	private BorrowController fController;

	// Main panel
	private JPanel contentPanel;

	// Action buttons
	private MJButton fBorrowButton;

	// Label showing the date the borrow lasts until
	private MJLabel fDateString= new MJLabel();

	private MJSpinner fNumDaysSpinner;

	private SpinnerNumberModel fSpinnerModel;

	// component names
	public static final String NUMDAYS_SPINNER_NAME= "NumDaysSpinner"; //$NON-NLS-1$

	public static final String DATESTRING_LABEL_NAME= "DateString"; //$NON-NLS-1$

	public static final String BORROW_BUTTON_NAME= "BorrowButton"; //$NON-NLS-1$

	public static final String BORROWFEATURE_PANEL_NAME= "BorrowFeaturePanel"; //$NON-NLS-1$

	public static final String BORROW_TABLE_NAME= "BorrowTable"; //$NON-NLS-1$

    public static final String TABLE_SCROLLPANE_NAME = "TableScrollPane"; //$NON-NLS-1$ 

	// Used for table
	private MJTable borrowTable;

	private BorrowTableFormat borrowFormat;

	private EventTableModel fFeatureTableModel;
	private SortedList<SelectableFeature> fSortedFeatures;
	private EventSelectionModel fFeatureSelectModel;
	
	private MatlabeticalComparator featureComparator;

	// Number of days currently selected in the spinner
	private int fBorrowForDays= 1;

	// Initial value of the spinner model
	private final int fInitDays= 1;

	// The min number of days we can borrow for.
	private final int fMinDays= 1;

	// Step size of the spinner model
	private final int fStepValue= 1;
    
    private final int NUM_ROWS_TO_DISPLAY = 7;

	// Resource Bundle used for localization of display messages
	private ResourceBundle fResBundle;

	// Observer for selectable features to know when they've changed
	private final Observer fFeatureObserver;
	
	private final ActionListener fButtonListener;
	
	/**
	 * Constructs a new BorrowViewImpl object.
	 * 
	 * @param controller
	 *            the interface to the controlling class.
	 * @param bundle
	 *            the resource bundle of localized text strings.
	 */
	public BorrowViewImpl(BorrowController controller, ResourceBundle bundle) {
		// The controller and bundle must be set before createComponents, which reads the maximum
		// borrow days from the controller and passes the bundle to the table format.
		this.fController= controller;
		this.fResBundle= bundle;
        // One observer instance is shared by every selectable feature, so each rebuild reattaches
        // the same object.
        fFeatureObserver= new FeatureSelectionObserver();
		fButtonListener= new BorrowButtonListener();
		createComponents();
	}

	// builds the components needed
	private void createComponents() {
		// Spinner to hold # days selected in.
		fNumDaysSpinner= new MJSpinner();
		fNumDaysSpinner.setName(NUMDAYS_SPINNER_NAME);

		// A maximum of 0 would give the spinner model a maximum below its minimum of 1, which
		// SpinnerNumberModel rejects, so the range collapses to exactly one day.
		int borrowDays= fController.getMaxBorrowDays();
        if (borrowDays == 0){
            borrowDays = fMinDays;
        }

		// (value, min, max, stepSize)
		fSpinnerModel= new SpinnerNumberModel(fInitDays, fMinDays,
				borrowDays, fStepValue);
		
		// Select date string
		fDateString.setName(DATESTRING_LABEL_NAME);

		// Table stuff
		borrowTable= new MJTable();
		borrowTable.setName(BORROW_TABLE_NAME);
		featureTableList= new BasicEventList<SelectableFeature>();
		borrowFormat= new BorrowTableFormat(fResBundle);
		featureComparator= new MatlabeticalComparator();

	}
	
    /**
     * Rebuilds the rows from the controller's current features, all initially unselected. Old
     * features are detached first so they can no longer notify the controller.
     */
    private void createFeatureTableList() {
        for (final SelectableFeature sf : fSelectableFeatures) {
            sf.deleteObservers();
        }
        fSelectableFeatures.clear();
    
    	for (Feature f: fController.getFlexFeatures()) {
    		fSelectableFeatures.add(new SelectableFeatureImpl(false, f));
    	}
    	
        for (final SelectableFeature sf : fSelectableFeatures) {
            sf.addObserver(fFeatureObserver);
        }
        
        // Cleared before refilling so a rebuild does not leave duplicate rows.
        if (!featureTableList.isEmpty()){
        	featureTableList.clear();
        }
        
        featureTableList.addAll(fSelectableFeatures);

        // The table model is created only on the first call and then kept. The table shows a
        // sorted view, ordered by MatlabeticalComparator, rather than insertion order.
        if ((fFeatureTableModel == null) || (featureTableList == null)){
        	fSortedFeatures= new SortedList<SelectableFeature>(featureTableList, featureComparator);
        	fFeatureTableModel= new EventTableModel(fSortedFeatures, borrowFormat);
        }
    }
    
	// builds the sub panel given the components
	private JPanel buildSubPanel() {
		// Panel definition using FormLayout
		// 1 2 3 4 5 6 7 8 9
		ColumnSpec[] panelCols = { 
			new ColumnSpec(
				ColumnSpec.RIGHT, 
				Sizes.PREFERRED, 
				0.0
			),		//1
			new ColumnSpec(Sizes.DLUX3),			//2
			new ColumnSpec(
				ColumnSpec.DEFAULT, 
				Sizes.PREFERRED, 
				0.0
			),		//3
			new ColumnSpec(Sizes.DLUX3),			//4
			new ColumnSpec(
				ColumnSpec.DEFAULT, 
				Sizes.PREFERRED, 
				0.0
			),		//5
			new ColumnSpec(Sizes.DLUX7),			//6
			new ColumnSpec(
				ColumnSpec.FILL, 
				Sizes.PREFERRED, 
				1.0
			),		//7
			new ColumnSpec(Sizes.DLUX3),			//8
			new ColumnSpec(
				ColumnSpec.FILL,
				Sizes.PREFERRED, 
				1.0
			)		//9
        };
				
		RowSpec [] panelRows = { 
			new RowSpec(
				RowSpec.DEFAULT, 
				Sizes.PREFERRED, 
				0.0
			),			//1 TitledSeparator
			new RowSpec(Sizes.dluY(10)),				//2
			new RowSpec(
				RowSpec.DEFAULT, 
				Sizes.PREFERRED, 
				0.0
			),			//3 Borrowing Period Row
			new RowSpec(Sizes.DLUY9),					//4
			new RowSpec(
				RowSpec.FILL, 
				Sizes.PREFERRED, 
				0.0
			),			//5 Table Row
			new RowSpec(Sizes.DLUY4),					//6
			new RowSpec(
				RowSpec.DEFAULT, 
				Sizes.PREFERRED, 
				0.0
			),			//7 Button Row
			new RowSpec(Sizes.DLUY9)					//8
		};							

		FormLayout layout = new FormLayout(panelCols, panelRows);
		PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

		// TitledSeparator Row
		builder.addSeparator(fResBundle.getString("borrowbyname.title"), //$NON-NLS-1$
			cc.xyw(1, 1, 9));

		// Borrowing Period Row
		builder.addLabel(fResBundle.getString("borrow.period.text"), //$NON-NLS-1$
			cc.xy(1, 3));
		builder.add(createNumberSpinner(), cc.xy(3, 3));
		// Sets the label text for the initial day count before the label is laid out.
		updateBorrowDateString();
		builder.add(fDateString, cc.xy(5, 3));

		// Table Row
		builder.add(createTable(), cc.xyw(1, 5, 9));

		// Button Row
		createButtons();
		builder.add(ButtonBarFactory.buildRightAlignedBar(fBorrowButton),
			cc.xyw(9, 7, 1));

		return builder.getPanel();

	}

	// Make the spinner
	private JComponent createNumberSpinner() {

		fNumDaysSpinner.setModel(fSpinnerModel);
		JFormattedTextField textField= ((JSpinner.DefaultEditor) fNumDaysSpinner
				.getEditor()).getTextField();
		textField.setEditable(true);
		DefaultFormatter formatter= (DefaultFormatter) textField.getFormatter();
		// Every valid keystroke commits, so the change listener and the date label update while
		// the user types, not only on Enter or focus loss.
		formatter.setCommitsOnValidEdit(true);
        // reject input that is not a valid number
		formatter.setAllowsInvalid(false);

		// Focus loss needs no handling because edits are already committed as they are typed.
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {}
			
			public void focusGained(FocusEvent e) {
				// Select the whole text after the focus event has been handled
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textField.selectAll();
					}
				});
			}
		});

		fNumDaysSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				javax.swing.SpinnerModel obj= ((javax.swing.JSpinner) (e
						.getSource())).getModel();
				// The cast holds because the model was built from int arguments and so holds
				// Integer values.
				Integer curVal= (Integer) (obj.getValue());
				fBorrowForDays= curVal.intValue();

				// update the string display
				updateBorrowDateString();

			}
		});

		return fNumDaysSpinner;
	}

	private JComponent createTable() {


		createFeatureTableList();

		if (fFeatureSelectModel == null) {
			fFeatureSelectModel = new EventSelectionModel(fSortedFeatures);
			fFeatureSelectModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
        
		borrowTable.setModel(fFeatureTableModel);
		borrowTable.setSelectionModel(fFeatureSelectModel);
		
		// columns may not be reordered
		JTableHeader tableHeader= borrowTable.getTableHeader();
		tableHeader.setReorderingAllowed(false);

		// Get it to fit nicely with no slop
		FeatureColViewUtil.sizeTableColumnsToContents(borrowTable);
		
		// Columns 0 and 2 are fixed here, so the table format must supply at least three columns.
		TableColumnModel cm = borrowTable.getColumnModel();
		// Keep the first column at its minimum width
		TableColumn col1 = cm.getColumn(0);
		col1.setMaxWidth(col1.getMinWidth());
		
        // Keep the third column at its minimum width
        TableColumn col3 = cm.getColumn(2);
        col3.setMaxWidth(col3.getMinWidth());

        // Center the cells of the third column.
        CenterRenderer renderer = new CenterRenderer();
        borrowTable.getColumnModel().getColumn(2)
                .setCellRenderer(renderer);

		// Ensure the table is correctly themed
		ListColorUtils.setupForList(borrowTable);
        
		// The table must be inside the scroll pane before getParent is called below, because only
		// then does it return the viewport.
		JScrollPane treeScrollPane= new JScrollPane(borrowTable);
        treeScrollPane.setName(TABLE_SCROLLPANE_NAME);
		// The viewport is sized for 7 rows. For example, a row height of 16 gives 112 pixels. A
		// width of 0 leaves the width to the layout.
		int pixelHeight= (NUM_ROWS_TO_DISPLAY * borrowTable.getRowHeight());
		borrowTable.setPreferredScrollableViewportSize(new Dimension(0, pixelHeight));
		
		// Ensure The background color of the table will match the viewport's
		borrowTable.getParent().setBackground(borrowTable.getBackground());
		
		// necessary code to get the viewport to be the correct height on resize
		treeScrollPane.addComponentListener(new ScrollPaneComponentAdapter(borrowTable));

		return treeScrollPane;
	}

	/**
	 * Builds a new list on each call, in the controller's feature order rather than the sorted
	 * table order. The list is empty when nothing is selected.
	 */
	public Collection<Feature> getSelectedFeatures(){

		Collection<Feature> selectedFeatures= new LinkedList<Feature>();

		for (SelectableFeature sf : fSelectableFeatures) {
			if (sf.getSelected())
				selectedFeatures.add(sf);
		}
		return selectedFeatures;
	}
	
	/**
	 * fBorrowButton exists only after createSubPanelView has run. Calling this earlier throws
	 * NullPointerException, as does disableBorrowButton.
	 */
	public void enableBorrowButton() {
		this.fBorrowButton.setEnabled(true);
	}

	public void disableBorrowButton() {
		this.fBorrowButton.setEnabled(false);
	}

	/** ************************************************************************ */
	// Implements SubPanelView Interface
	/** ************************************************************************ */
	public JPanel createSubPanelView() {
		// contentPanel is also used by the borrow button listener to set the cursor.
		contentPanel= buildSubPanel();
		contentPanel.setName(BORROWFEATURE_PANEL_NAME);
		return contentPanel;
	}

	/** ************************************************************************ */
	// Implements BorrowView Interface
	/** ************************************************************************ */

	public int getNumDaysSelected() {
		// Returns 1 until the spinner is changed.
		return fBorrowForDays;
	}

	private void createButtons() {

  		fBorrowButton= new MJButton(fResBundle.getString("button.borrow")); //$NON-NLS-1$
		fBorrowButton.setName(BORROW_BUTTON_NAME);
		fBorrowButton.setMnemonic(KeyEvent.VK_B);
        fBorrowButton.addActionListener(fButtonListener);
		
        // Borrow Button enabled/disabled by the single Observer
        fBorrowButton.setEnabled(false);
	}
	
	private void updateBorrowDateString() {
		StringBuffer dateBuffer= new StringBuffer();

		String localizedUntil= fResBundle
				.getString("borrow.date.string.until"); //$NON-NLS-1$

		// The localized pattern receives the formatted end date as argument 0.
		dateBuffer.append(new MessageFormat(localizedUntil)
				.format(new Object[] { getDisplayDateString() }));
	
		fDateString.setText(dateBuffer.toString());
		// Revalidating is needed because a longer or shorter date text can change the label's
		// preferred size.
		fDateString.revalidate();
		fDateString.repaint();
	}
	
	private String getDisplayDateString() {
		Calendar cal= Calendar.getInstance();
		// The current day counts as the first day, so 1 day ends today and 3 days starting Monday
		// end Wednesday. The default time zone and locale are used.
		cal.add(Calendar.DATE, fBorrowForDays - 1);
		Date sumTime= cal.getTime();
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(sumTime);

	}
	
    private class BorrowButtonListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The finally block restores the normal cursor even if the borrow action throws.
            try{
                contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
                fController.performBorrowAction();
            
            } finally {
                contentPanel.setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    
    // Used to respond to the user clicking a particular feature
    private class FeatureSelectionObserver implements Observer {

        public void update(Observable o, Object arg) {
            // Only notifications with a null argument are acted on. The controller receives the
            // new selected state of the feature that changed.
            if (arg == null) {
                if (o instanceof SelectableFeature) {
                    SelectableFeature sf = (SelectableFeature) o;
                    fController.borrowableFeatureSelected(sf.getSelected());
                }
            }
        }
    }
}
