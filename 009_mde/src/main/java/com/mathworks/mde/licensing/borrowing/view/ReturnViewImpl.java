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
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.ListColorUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * View listing borrowed features so they can be returned. Rows come from
 * fController.getFlexFeatures(), and row checkboxes are reported back to the controller through
 * Observer callbacks.
 */
public final class ReturnViewImpl implements ReturnView, SubPanelView {

    public static final String RETURN_BUTTON_NAME = "ReturnButton";
    public static final String RETURNFEATURE_PANEL_NAME = "ReturnFeaturePanel";
    public static final String RETURN_TABLE_NAME = "ReturnTable";
    public static final String TABLE_SCROLLPANE_NAME = "TableScrollPane";

    /**
     * Holds the Observable wrappers made on the last fill. getSelectedFeatures reads this
     * collection, not the table list.
     */
    private final Collection<SelectableFeature> fSelectableFeatures = new ArrayList<SelectableFeature>();
    private EventList<SelectableFeature> featureTableList;

    // resources
    private final BorrowController fController;
    private JPanel subPanel;
    private MJButton fReturnButton;
    private MJTable returnTable;

    private ReturnTableFormat returnFormat;
    private EventTableModel fFeatureTableModel;
    private SortedList<SelectableFeature> fSortedFeatures;
    private EventSelectionModel<SelectableFeature> fSelectModel;
    private MatlabeticalComparator featureComparator;
     private final ResourceBundle fResBundle;
     private static final int NUM_ROWS_TO_DISPALY = 7;
    // observers and listeners
    private final Observer fFeatureObserver;
    private final ActionListener fButtonListener;

    /**
     * Constructor
     * 
     * @param controller
     *            BorrowController that passes events to the model
     * @param resourceBundle
     *            ResourceBundle containing all the resources for this GUI
     */
    public ReturnViewImpl(BorrowController controller, ResourceBundle resourceBundle) {
        fController = controller;
        fResBundle = resourceBundle;
        fFeatureObserver = new FeatureSelectionObserver();
        fButtonListener = new ReturnButtonListener();

        createComponents();
    }

    /**
     * Method used to initialize components
     */
    private void createComponents() {
        returnTable = new MJTable();
        returnTable.setName(RETURN_TABLE_NAME);

        featureTableList = new BasicEventList<SelectableFeature>();
        returnFormat = new ReturnTableFormat(fResBundle);
        featureComparator = new MatlabeticalComparator();
    }

    /*
     * method to create class based on list of all flex features
     */
    private void createFeatureTableList() {
        // delete observers
        for (SelectableFeature fFeature : fSelectableFeatures) {
            // Wrappers from an earlier fill must stop calling back into this view before they are
            // dropped.
            fFeature.deleteObservers();
        }

        fSelectableFeatures.clear();
        final Collection<Feature> deviceFeatures = fController.getFlexFeatures();

        // create selectableFeatures from Feature objects
        for (Feature fFeature : deviceFeatures) {
            // Only borrowed features can be returned, so only they get a row.
            if (fFeature.isBorrowed()) {
                // Every row starts selected. If nothing is unticked, getSelectedFeatures returns
                // every borrowed feature.
                fSelectableFeatures.add(new SelectableFeatureImpl(true, fFeature));
            }
        }

        // attach observers
        for (SelectableFeature fFeature : fSelectableFeatures) {
            fFeature.addObserver(fFeatureObserver);
        }

        // convert array list of flex feature objects to eventList
        featureTableList.clear();
        // The table shows featureTableList through a SortedList, so refilling this list updates
        // the rows.
        featureTableList.addAll(fSelectableFeatures);

        // The table model is built only on the first call. Later calls only refill
        // featureTableList, which that model already tracks.
        if (fFeatureTableModel == null || featureTableList == null) {
            fSortedFeatures = new SortedList<SelectableFeature>(featureTableList,
                    featureComparator);
            fFeatureTableModel = new EventTableModel(fSortedFeatures, returnFormat);
        }
    }

    /**
     * Creates the sub panel given to the main window by putting together the table and button panel.
     * 
     * @return The full panel
     */
    private JPanel buildSubPanel() {
        final ColumnSpec[] cs = new ColumnSpec[] { new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1.0) };

        final RowSpec[] rs = new RowSpec[] { new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0), new RowSpec(Sizes.dluY(10)),
                new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0), new RowSpec(Sizes.DLUY14), new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0) };

        final FormLayout layout = new FormLayout(cs, rs);
        final PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        final CellConstraints cc = new CellConstraints();

        builder.addSeparator(fResBundle.getString("returnproducts.title"), cc.xy(1, 1));
        builder.add(createTable(), cc.xy(1, 3));
        builder.add(createButtonPanel(), cc.xy(1, 5));

        return builder.getPanel();
    }

    /**
     * Creates the table given to the sub panel.
     * 
     * @return The table with a scroll pane attached.
     */
    private JComponent createTable() {

        // data for table
        createFeatureTableList();
        // set up selection model
        if (fSelectModel == null) {
            fSelectModel = new EventSelectionModel<SelectableFeature>(
                    fSortedFeatures);
            // Only one row at a time can be highlighted. This does not limit the checkbox selection.
            fSelectModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        final EventSelectionModel<SelectableFeature> selectModelMembers = fSelectModel;

        // The model must be set before column sizing and the getColumn(0) lookup below, because
        // the columns come from the model.
        returnTable.setModel(fFeatureTableModel);
        returnTable.setSelectionModel(selectModelMembers);
        returnTable.getTableHeader().setReorderingAllowed(false);
        FeatureColViewUtil.sizeTableColumnsToContents(returnTable);

        final TableColumn col = returnTable.getColumnModel().getColumn(0);
        // Pins the first column at its minimum width so it does not stretch when columns
        // auto-resize.
        col.setMaxWidth(col.getMinWidth());
        ListColorUtils.setupForList(returnTable);

        final JScrollPane jsPaneMem = new JScrollPane(returnTable);
        jsPaneMem.setName(TABLE_SCROLLPANE_NAME);
        // The viewport is sized to show exactly 7 rows. For example, a row height of 16 gives 112
        // pixels. A width of 0 leaves the width to the FILL layout column.
        final int hei = returnTable.getRowHeight() * NUM_ROWS_TO_DISPALY; // height chosen to fix number of rows
        returnTable.setPreferredScrollableViewportSize(new Dimension(0, hei));
        // Must follow the JScrollPane construction. Before that the table has no parent, and this
        // call would throw NullPointerException.
        returnTable.getParent().setBackground(returnTable.getBackground());
        jsPaneMem.addComponentListener(new ScrollPaneComponentAdapter(returnTable));
        return jsPaneMem;
    }

    /**
     * Creates the button panel holding the return button, and returns it.
     * 
     * @return JPanel with the buttons
     */
    private JPanel createButtonPanel() {
         fReturnButton = new MJButton(fResBundle.getString("button.return"));
        fReturnButton.setName(RETURN_BUTTON_NAME);

        fReturnButton.setMnemonic(KeyEvent.VK_R);
        fReturnButton.addActionListener(fButtonListener);
        return ButtonBarFactory.buildRightAlignedBar(fReturnButton);
    }

    /**
     * Returns the wrapped rows themselves, since SelectableFeature is a Feature. The list is empty
     * when nothing is ticked or nothing is borrowed.
     */
    public Collection<Feature> getSelectedFeatures() {
        final Collection<Feature> returnFeatures = new LinkedList<Feature>();
        for (SelectableFeature f : fSelectableFeatures) {
            if (f.getSelected()) {
                returnFeatures.add(f);
            }
        }
        return returnFeatures;
    }

    /**
     * This method needs to be idempotent. For instance, if it is executed twice in a row, then the return button will
     * still be enabled.
     */
    public void enableReturnButton() {
        // Requires createSubPanelView to have run first, because fReturnButton is null until
        // createButtonPanel builds it.
        fReturnButton.setEnabled(true);

    }

    /**
     * This method needs to be idempotent. For instance, if it is executed twice in a row, then the return button will
     * still be disabled.
     */
    public void disableReturnButton() {
        // Same precondition as enableReturnButton: the button exists only after
        // createSubPanelView.
        fReturnButton.setEnabled(false);
    }

    /** This is the class in charge of handling the Return button and its actions. */
    private class ReturnButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            fController.performReturnAction();

        }
    }

    /** This is the class in charge of handling the return products dialog box and its actions. */
    private class FeatureSelectionObserver implements Observer {
        /*
         * (non-Javadoc)
         * 
         * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
         */
        public void update(Observable observable, Object arg) {
            // SelectableFeatureImpl.setSelected calls notifyObservers() with no argument, so a
            // null arg means a checkbox change.
            if (arg == null) {
                // event from user clicking on checkbox

                // check the instance for the SelectableFlexFeature
                if (observable instanceof SelectableFeature) {
                    final SelectableFeature source = (SelectableFeature) observable;
                    fController.returnFeatureSelected(source.getSelected());
                }
            } else {
                // Any other non-null argument is ignored.
                if (arg.equals("return")) {
                    // event from the view based actually returning the feature
                    // search through the list and dispose
                    if (observable instanceof SelectableFeature) {
                        final SelectableFeature observerObj = (SelectableFeature) observable;
                        // indexOf matches by identity, since SelectableFeatureImpl does not
                        // override equals. A wrapper that is not listed gives -1 and is skipped.
                        final int rowIndex = featureTableList.indexOf(observerObj);
                        if (rowIndex >= 0) {
                            featureTableList.remove(rowIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new panel on every call. Each build refills the table list and replaces
     * fReturnButton.
     */
    public JPanel createSubPanelView() {
        subPanel = buildSubPanel();
        subPanel.setName(RETURNFEATURE_PANEL_NAME);
        return subPanel;
    }

}
