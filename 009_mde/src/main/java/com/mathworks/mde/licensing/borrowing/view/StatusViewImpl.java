/*
 * Builds the feature-status tab: a sortable table of every flex feature the controller returns,
 * with a Refresh button under it. Data passes from BorrowController.getFlexFeatures into an event
 * list, then through a SortedList ordered by MatlabeticalComparator, and into an EventTableModel
 * that StatusTableFormat turns into rows. The Refresh button only calls the controller's
 * refreshStatus; refreshData then reloads the rows. createSubPanelView must run before
 * refreshData, because it creates the sorted list, model and header sorter that refreshData
 * reuses.
 */
package com.mathworks.mde.licensing.borrowing.view;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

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
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.TableColumn;

public final class StatusViewImpl implements StatusView, SubPanelView {

    public static final String REFRESH_BUTTON_NAME = "RefreshButton";
    public static final String FEATURESTATUS_PANEL_NAME = "FeatureStatusPanel";
    public static final String STATUS_TABLE_NAME = "RefreshTable";
    public static final String TABLE_SCROLLPANE_NAME = "TableScrollPane";

    /**
     * The source list of the table; sortedFeatures is layered on top of it.
     */
    private EventList<Feature> featureEventList;
    private BorrowController fController;
    JPanel statusPanel;
    private MJTable statusTable;
    private StatusTableFormat statusFormat;
    private EventTableModel fFeatureTableModelSorted;
    private final ResourceBundle fResBundle;
    private MatlabeticalComparator featureComparator;
    private SortedList<Feature> sortedFeatures;
    /**
     * The header click-to-sort handler. It is replaced on each refreshData, so there is at most
     * one live chooser at a time.
     */
    private TableComparatorChooser tableSorter;
    /**
     * Table height in rows; the viewport height is the row height times this number.
     */
    private static final int NUM_ROWS_TO_DISPLAY = 15;
    // observers and listeners
    private final ActionListener fButtonListener;

    /*
     * Constructor
     * 
     * @param controller The BorrowController object that will receive events from the view
     * 
     * @param resourceBundle The list of all the strings necessary for the GUI
     */
    public StatusViewImpl(BorrowController controller, ResourceBundle resourceBundle) {
        fController = controller;
        fResBundle = resourceBundle;
        fButtonListener = new ButtonActionListener();
        // Creates the list, table and format before any panel is built, because
        // createFeatureTableList uses them.
        createComponents();
    }

    private void createComponents() {
        featureEventList = new BasicEventList<Feature>();
        statusTable = new MJTable();
        statusTable.setName(STATUS_TABLE_NAME);
        statusFormat = new StatusTableFormat(fResBundle);
        featureComparator = new MatlabeticalComparator();
    }

    /**
     * @return JPanel. This is the view that ends up being added onto a tab panel
     */
    public JPanel createSubPanelView() {
        return buildSubPanel();
    }

    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            fController.refreshStatus();
        }
    }

    /**
     * To be called after the featureSeries has been updated with new devices. Causes the view to regenerate the flex
     * feature models which it reads from the series
     */
    public void refreshData() {
        // Clears and disposes the previous header sorter so it stops acting on the table before a
        // new one is installed.
        if (tableSorter != null) {
            tableSorter.clearComparator();
            tableSorter.dispose();
        }

        // update status table data
        sortedFeatures.clear();
        // Restores the default MatlabeticalComparator order, replacing whatever column sort the
        // user had chosen through the header.
        sortedFeatures.setComparator(featureComparator);
        final Collection<Feature> deviceFeatures = fController.getFlexFeatures();
        sortedFeatures.addAll(deviceFeatures);
        // Sets the same model again and repaints the header so the column titles and widths follow
        // the new rows.
        statusTable.setModel(fFeatureTableModelSorted);
        statusTable.getTableHeader().resizeAndRepaint();
        // SINGLE_COLUMN lets a header click sort by one column at a time.
        tableSorter = TableComparatorChooser.install(statusTable, sortedFeatures,
                AbstractTableComparatorChooser.SINGLE_COLUMN);

    }

    /**
     * Creates and returns the panel that will be displayed.
     * 
     */
    private JPanel buildSubPanel() {

        // Three columns: a growing fill column, a 4-dialog-unit gap, and a fixed preferred-width
        // column. Five rows: separator, 10-unit gap, table, 5-unit gap, buttons.
        final ColumnSpec[] cs = new ColumnSpec[] { new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1.0),
                new ColumnSpec(Sizes.dluX(4)), new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 0.0) };
        final RowSpec[] rs = new RowSpec[] { new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0), 
                new RowSpec(Sizes.dluY(10)), new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0),
                new RowSpec(Sizes.dluY(5)), new RowSpec(RowSpec.DEFAULT, Sizes.PREFERRED, 0.0) };
       
        final FormLayout layout = new FormLayout(cs, rs);
        statusPanel = new JPanel(layout);
        statusPanel.setName("FeatureStatusPanel");
        final CellConstraints cc = new CellConstraints();
        
        // The separator and table span all three columns; the button bar sits only in column 3, so
        // it stays at the right edge.
        statusPanel.add(new JSeparator(), cc.xyw(1, 1, 3));
        statusPanel.add(getTableScrollPane(), cc.xyw(1, 3, 3));
        statusPanel.add(createButtonPanel(), cc.xy(3, 5));

        return statusPanel;
    }

    /**
     * Loads the controller's features into the event list and builds the sorted list and table
     * model only on the first call, so repeated calls reuse the same objects.
     */
    private void createFeatureTableList() {
        final Collection<Feature> deviceFeatures = fController.getFlexFeatures();
        featureEventList.clear();
        featureEventList.addAll(deviceFeatures);

        if (sortedFeatures == null) {
            sortedFeatures = new SortedList<Feature>(featureEventList, featureComparator);
        }

        if (fFeatureTableModelSorted == null) {
            fFeatureTableModelSorted = new EventTableModel(sortedFeatures, statusFormat);
        }
        statusTable.setModel(fFeatureTableModelSorted);
        statusTable.getTableHeader().resizeAndRepaint();
        // The chooser installed here is the one that refreshData later disposes.
        tableSorter = TableComparatorChooser.install(statusTable, sortedFeatures,
                AbstractTableComparatorChooser.SINGLE_COLUMN);
    }

    /**
     * Creates the table given to the tab panel.
     * 
     * @return The table with a scroll pane attached.
     */
    private JComponent getTableScrollPane() {

        // data for table
        createFeatureTableList();
        statusTable.getTableHeader().setReorderingAllowed(false);
        FeatureColViewUtil.sizeTableColumnsToContents(statusTable);
        // Column 1 is the in-use column; capping its maximum at its minimum width keeps it narrow,
        // and its cells are centred.
        TableColumn col = statusTable.getColumnModel().getColumn(1);
        col.setMaxWidth(col.getMinWidth());
        
        col.setCellRenderer(new CenterRenderer());
        ListColorUtils.setupForList(statusTable);

        final JScrollPane jsPaneFeatStatus = new JScrollPane(statusTable);
        jsPaneFeatStatus.setName(TABLE_SCROLLPANE_NAME);
        // For example, a row height of 16 pixels gives 240 pixels, enough for 15 rows; the width
        // of 0 leaves the width to the layout's fill column.
        final int hei = statusTable.getRowHeight() * NUM_ROWS_TO_DISPLAY; // height chosen to fix number of rows

        statusTable.setPreferredScrollableViewportSize(new Dimension(0, hei));
        jsPaneFeatStatus.setWheelScrollingEnabled(true);
        
        // The parent exists only once the scroll pane is built. Matching the viewport's background
        // to the table hides the empty area below the last row.
        statusTable.getParent().setBackground(statusTable.getBackground());
        jsPaneFeatStatus.addComponentListener(new ScrollPaneComponentAdapter(statusTable));
        return jsPaneFeatStatus;
    }

    /**
     * This method creates a bar of buttons with the refresh button.
     */
    private JPanel createButtonPanel() {

        // The button bar is built again on each call, and the shared listener forwards clicks to
        // the controller's refreshStatus.
        final MJButton refreshButton = new MJButton(fResBundle.getString("button.refresh"));
        refreshButton.setName(REFRESH_BUTTON_NAME);
        refreshButton.setMnemonic(KeyEvent.VK_F);
        refreshButton.addActionListener(fButtonListener);
        return ButtonBarFactory.buildRightAlignedBar(refreshButton);

    }
}
