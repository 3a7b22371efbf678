package com.mathworks.page.basicfit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class creates a DataStatistics window.
 */

public class DataStatistics
        extends MJFrame
        implements ActionListener {

    // Vector of figure handles
    static Vector sFigHandles = new Vector();
    // Vector of DataStatistics windows, at the same offsets as their figures in sFigHandles
    static Vector sDataStats = new Vector();

    //widgets to create
    private Matlab fMatlab;
    private CustomModel fStatsTableModel;
    private CustomStringRenderer fCustomStringRender;
    private MJComboBox fDataChoice;
    private MJButton fSaveToWorkspace, fHelpBut, fCloseBut;
    private JTableX fStatsTable;

    // layout constants of the statistics table
    private final static int NUM_LISTBOX_ENTRIES = 6;
    /**
     * Column indexes must match the order of COLUMN_LABELS in layoutDataStats.
     */
    private final static int COL_LABELS = 0;
    private final static int COL_XSTATS = 1;
    private final static int COL_XCHECKS = 2;
    private final static int COL_YSTATS = 3;
    private final static int COL_YCHECKS = 4;
    /**
     * Last row: it has statistics but no checkboxes and cannot be edited.
     */
    private final static int RANGE_ROW = 5;
    /**
     * Pixels added to the widest label width.
     */
    private final static int ROW_LABEL_BUFFER = 8;
    private final static int DEFAULT_MAX_LABEL_COL_WIDTH = 50;
    /**
     * Only a maximum; the check columns may be narrower.
     */
    private final static int CHECK_COL_WIDTH = 10;

    //Resource Bundles
    private static ResourceBundle fRes =
            ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BFDS");

    //fHandleList stores all the data handles in basicfit
    private double[] hDouble;
    private double dh;
    /**
     * One double[1] per dataset holding its handle, in the same order as the items of fDataChoice.
     */
    private Object[] fHandleList;
    /**
     * One-element array with the handle of the selected dataset, sent with save, update and plot
     * requests; created by RunnableInit.
     */
    private double[] fCurrentData;
    /**
     * Kept as a one-element array because it is passed to MATLAB as is in the initial request.
     */
    private double[] fCurrentFigure;
    /**
     * The order matches the table rows; TableListener sends plotoptions[row] to MATLAB, so rows
     * and this list must stay aligned.
     */
    private String[] plotoptions = {
            "min", "max", "mean", "median", "std", "range"
    };

    private Color fHeaderColor;

    //non-widget variables
    private Container contentPane;

    //call backs
    private DataChoiceListener fDataChoiceListener = new DataChoiceListener();

    // listeners
    private TableListener fTableListener = new TableListener();

    /**
     * Both stay null until the constructor calls setMinimumSize; resize relies on them.
     */
    private Dimension fMinSize = null;
    private Rectangle fOldBounds = null;
    private ResizeListener fResizeListener;

    //callbacks
    private DataChangedCallback fDataChangedCallback = new DataChangedCallback();
    private CloseDataStatsCallback fCloseDataStatsCallback = new CloseDataStatsCallback();

    /**
     * showDataStats
     * This static method looks among the open DataStatistics
     * windows for a figure, and if it finds one calls toFront
     * to bring it to the front.  If none are found, it
     * creates and brings up the DataStatistics window.
     *
     * @param dFigNum double
     * @return the DataStatistics window of the figure
     */
    public static DataStatistics showDataStats(double dFigNum) {
        DataStatistics ds;

        //if the figure number == 0 return null and do nothing
        if (dFigNum == 0) {
            // A figure number of 0 opens nothing and returns null.
            return null;
        }

        //convert the double value to a Double (object)
        Double db_dFigNum = new Double(dFigNum);

        // find the double figure number within the vector sFigHandles
        // and get the index, which is the same offset as the corresponding
        // window in sDataStats
        int index = sFigHandles.indexOf(db_dFigNum);

        // if no such window exits create one and add to the vector
        if (index == -1) {
            // The figure number and its window are appended as a pair, so sFigHandles and
            // sDataStats stay index-aligned; closeDataStats removes both at the same index.
            // Double.equals compares values, so indexOf finds the window when the same number is
            // passed again.
            sFigHandles.addElement(db_dFigNum);
            ds = new DataStatistics(dFigNum);
            sDataStats.addElement(ds);
            // Only a new window is shown; an existing one is just brought to the front.
            ds.show();
        } else {
            ds = (DataStatistics) sDataStats.elementAt(index);
            ds.toFront();
        }

        return ds;
    }

    /**
     * This is the DataStatistics constructor, which accepts a double figurenumber
     * and pops up a DataStatistics window.
     */

    DataStatistics(double dFigNum) {

        // titlebar will be 'Data Statistics - 1'
        fCurrentFigure = new double[1];
        fCurrentFigure[0] = dFigNum;
        // The cast drops any fraction, so figure 1.0 gives the title suffix "1".
        setTitle(getRes("frame.title") + " - " + (int) dFigNum);

        // Initializes buttons and listeners
        layoutDataStats();
        setNames();

        fMatlab = new Matlab();

        // Restore the place on the screen of the data stats window.
        Dimension thisSize = new Dimension(308, 259);
        setSize(thisSize);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // These preferences are written by CloseDataStatsCallback when a window closes, so a new
        // window opens where the last one was.
        int x = Prefs.getIntegerPref("DataStatistics.XLocation", 20);
        int y = Prefs.getIntegerPref("DataStatistics.YLocation", 40);
        // Saved positions are clamped. A negative coordinate becomes 10, and one that would push
        // the window past the screen edge is moved inside with a margin. Example: on a 1024x768
        // screen, x becomes 1024 - 308 - 8 = 708 and y becomes 768 - 259 - 30 = 479.
        if (x < 0) {
            x = 10;
        } else if (x + thisSize.width > screenSize.width) {
            x = screenSize.width - thisSize.width - 8;
            if (x < 0) {
                x = 10;
            }
        }
        if (y < 0) {
            y = 10;
        } else if (y + thisSize.height > screenSize.height) {
            y = screenSize.height - thisSize.height - 30;
            if (y < 0) {
                y = 10;
            }
        }

        setLocation(x, y);

        // Records the size and bounds just set as the minimum and as the first reference for
        // resize. This must follow setSize and setLocation, since resize compares against these
        // bounds to tell a left or top drag from a right or bottom drag.
        setMinimumSize(getSize(), getBounds());

        // In case the pluggable basicfitinfo window is open,
        // then the figure has got to be the current figure.
        Runnable updatePluggableBasicfitInfo = new Runnable() {
            public void run() {
                BasicfitInfo bfi = BasicfitInfo.getInfoWindow();
                if (bfi != null) {
                    bfi.adjustContents("current_figure");
                }
            }
        };
        // Runs on the event thread after the constructor. The request below asks basicfitdatastat
        // for six outputs, which RunnableInit reads as handles, names, x and y statistics, and x
        // and y checks.
        SwingUtilities.invokeLater(updatePluggableBasicfitInfo);

        // ask basicfitdatastat for the initial data of the figure
        fMatlab.fevalConsoleOutput("basicfitdatastat",
                new Object[]{"bfitopen", fCurrentFigure, "ds"},
                NUM_LISTBOX_ENTRIES, new InitDataStatsCallback());
    }

    /**
     * setNames
     * Sets all the component names.  This is used for the GUI test harness.
     */
    private void setNames() {
        AccessibleContext ac;

        ac = fDataChoice.getAccessibleContext();
        fDataChoice.setName("DataSelectorChoice");
        ac.setAccessibleName(getRes("accessName.DataSelectorChoice"));
        ac.setAccessibleDescription(getRes("accessDesc.DataSelectorChoice"));

        fSaveToWorkspace.setName("Save");
        fHelpBut.setName("Help");
        fCloseBut.setName("Close");

        fStatsTable.setName("Table");
        ac = fStatsTable.getAccessibleContext();
        ac.setAccessibleName(getRes("accessName.Table"));
        ac.setAccessibleDescription(getRes("accessDesc.Table"));

        setName("Data Statistics");
        ac = this.getAccessibleContext();
        ac.setAccessibleName(getRes("accessName.Panel"));
        ac.setAccessibleDescription(getRes("accessDesc.Panel"));
    }

    /**
     * Initializes all swing widgets of the DataStatistics window.
     */
    private void layoutDataStats() {

        AccessibleContext ac;

        // Setup the BorderLayout for the Frame
        contentPane = getContentPane();
        ac = contentPane.getAccessibleContext();
        ac.setAccessibleName(getRes("accessName.Panel"));
        ac.setAccessibleDescription(getRes("accessDesc.Panel"));
        contentPane.setLayout(new BorderLayout());

        //set up the VertFlowLayout as a north panel
        VertFlowLayout northLayout = new VertFlowLayout();
        northLayout.setVgap(0);
        MJPanel northPanel = new MJPanel(northLayout);
        MJLabel statsLab;
        {
            //add a panel with a data selector drop down box
            MJPanel dataChoicePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            {
                MJLabel dataLabel = new MJLabel(getRes("label.StatisticsFor"));
                dataChoicePanel.add(dataLabel);

                fDataChoice = new MJComboBox();
                dataLabel.setLabelFor(fDataChoice);
                dataChoicePanel.add(fDataChoice);
                northPanel.add(dataChoicePanel);
            }
            // add a label for the statistics table
            MJPanel toFloatLeft = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            statsLab = new MJLabel(getRes("label.CheckPlots"));
            toFloatLeft.add(statsLab);
            northPanel.add(toFloatLeft);
            ac = northPanel.getAccessibleContext();
            ac.setAccessibleName(getRes("accessName.Panel"));
            ac.setAccessibleDescription(getRes("accessDesc.Panel"));
        }
        contentPane.add(northPanel, BorderLayout.NORTH);

        //add the center for the table
        //set up the margins for the table
        MJPanel scrollPane = new MJPanel(new BorderLayout());
        {
            scrollPane.setBorder(new EmptyBorder(0, 10, 10, 10));

            //The names to be used in the table header
            final String COLUMN_LABELS[] = new String[]
                    {
                            "   ",
                            "X",
                            " ",
                            "Y",
                            "  "
                    };

            // The model is created inline and kept in fStatsTableModel; TableListener reads check
            // values from it directly.
            fStatsTable = new JTableX(this,
                    fStatsTableModel = new CustomModel(this));
            fCustomStringRender = new CustomStringRenderer(this);

            //make the checks belong to the stats label, for screen readers
            statsLab.setLabelFor(fStatsTable);

            // The column identifiers must follow the order of the COL_ constants: labels, X
            // values, X checks, Y values, Y checks.
            fStatsTableModel.setColumnIdentifiers(COLUMN_LABELS);
            fStatsTable.getTableHeader().setReorderingAllowed(false);
            ac = fStatsTable.getTableHeader().getAccessibleContext();
            ac.setAccessibleName(getRes("accessName.TableHeader"));
            ac.setAccessibleDescription(getRes("accessDesc.TableHeader"));
            // The header background is copied so CustomStringRenderer can give the label column
            // the same colour.
            fHeaderColor = fStatsTable.getTableHeader().getBackground();


            // Columns are looked up by header identifier, so the three blank headers must stay
            // distinct (three, one and two spaces). getColumn returns the first column whose
            // identifier matches.
            TableColumn checkColumnX = fStatsTable.getColumn(" ");
            TableColumn checkColumnY = fStatsTable.getColumn("  ");
            TableColumn labelColumn = fStatsTable.getColumn("   ");


            checkColumnX.setMaxWidth(CHECK_COL_WIDTH);

            // the checkcolumnY also needs its width fixed
            checkColumnY.setMaxWidth(CHECK_COL_WIDTH);

            // for the label column, we need to find the longest label
            // and compute the appropriate width from it

            int maxLabelColWidth = DEFAULT_MAX_LABEL_COL_WIDTH;
            Font labelFont = fStatsTable.getFont();
            if (labelFont != null) {
                FontMetrics fontMet = getFontMetrics(labelFont);
                int largestStringWidth = 0;
                for (int i = 0; i < plotoptions.length; i++) {
                    int labelSize = fontMet.stringWidth(plotoptions[i]);
                    largestStringWidth = Math.max(largestStringWidth, labelSize);
                }
                // The label column is as wide as the widest statistic name plus ROW_LABEL_BUFFER.
                // If "median" measures 40 pixels, the column is 48; with no font it stays at 50.
                maxLabelColWidth = largestStringWidth + ROW_LABEL_BUFFER;
            }
            labelColumn.setMaxWidth(maxLabelColWidth);
            // Equal minimum and maximum fix the width.
            labelColumn.setMinWidth(maxLabelColWidth);

            // fill up whatever room is left with the x and y data columns
            fStatsTable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);

            //make the table non-selectable
            fStatsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Selected cells are painted in the normal background, so no selection ever shows.
            fStatsTable.setSelectionBackground(fStatsTable.getBackground());
            fStatsTable.setRowSelectionAllowed(false);
            fStatsTable.setColumnSelectionAllowed(false);

            //Initialize the table, putting blanks everywhere, unchecking all boxes
            Object o[] = new Object[5];

            //list the plot options from top to bottom
            for (int j = 0; j < 5; j++) {
                // Rows 0 to 4 each hold a statistic with Boolean check cells; the leading space
                // indents the label.
                o[0] = " " + plotoptions[j];
                o[1] = "";
                o[2] = new Boolean(false);
                o[3] = "";
                o[4] = new Boolean(false);
                fStatsTableModel.addRow(o);
            }

            //put in range row
            o[0] = " " + plotoptions[5];
            // The range row holds empty strings in the check columns, so it shows no checkboxes.
            // getColumnClass still reports Boolean for those columns because it takes the class of
            // the first non-null cell, which is in row 0.
            o[1] = o[2] = o[3] = o[4] = "";
            fStatsTableModel.addRow(o);

            scrollPane.add(new MJScrollPane(fStatsTable),
                    BorderLayout.CENTER);
            ac = scrollPane.getAccessibleContext();
            ac.setAccessibleName(getRes("accessName.Panel"));
            ac.setAccessibleDescription(getRes("accessDesc.Panel"));
        }
        contentPane.add(scrollPane, BorderLayout.CENTER);

        //do the south panel for the save, help and close buttons
        MJPanel southPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        {
            fSaveToWorkspace = new MJButton(getRes("button.saveToWorkspace"));
            fSaveToWorkspace.addActionListener(this);

            fHelpBut = new MJButton(getRes("button.help"));
            fHelpBut.addActionListener(this);

            fCloseBut = new MJButton(getRes("button.close"));
            fCloseBut.addActionListener(this);

            southPanel.add(fSaveToWorkspace);
            southPanel.add(fHelpBut);
            southPanel.add(fCloseBut);

            ac = southPanel.getAccessibleContext();
            ac.setAccessibleName(getRes("accessName.Panel"));
            ac.setAccessibleDescription(getRes("accessDesc.Panel"));
        }
        contentPane.add(southPanel, BorderLayout.SOUTH);

        //set button tooltips
        fSaveToWorkspace.setToolTipText(getRes("tooltip.save2work"));
        fHelpBut.setToolTipText(getRes("tooltip.help"));
        fCloseBut.setToolTipText(getRes("tooltip.closeDS"));
    }

    /**
     * implements the actionPerformed()
     *
     * @param e The actionEvent triggered.
     */
    public void actionPerformed(final ActionEvent e) {
        Dimension newSize = getSize();
        if ((Component) e.getSource() == fSaveToWorkspace) {
            // Saves the statistics of the selected dataset, identified by its handle; no outputs
            // are requested and no callback runs.
            Object params[] = {new String("bfitsavedatastats"),
                    new Double(fCurrentData[0])};
            fMatlab.fevalConsoleOutput("basicfitdatastat",
                    params, 0, (CompletionObserver) null);
        } else if ((Component) e.getSource() == fCloseBut) {
            closeDataStats();
        } else if ((Component) e.getSource() == fHelpBut) {
            fMatlab.fevalConsoleOutput("basicfitdatastat",
                    new Object[]{"bfithelp", "ds"}, 0, (CompletionObserver) null);
        }
    }

    /**
     * This method is called if the plot data is modified.
     * The data statistics are updated.
     */
    public void dataModified(final String xstats[], final String ystats[]) {
        // Execute the data update on the AWT Event thread
        SwingUtilities.invokeLater(new RunnableDataModified(xstats, ystats));
    }

    /**
     * Enables or disables the statistics table and the save to workspace button.
     *
     * @param enable_flag true to enable controls, false to disable
     */
    public void enableDataStats(boolean enable_flag) {
        fStatsTable.setEnabled(enable_flag);
        fSaveToWorkspace.setEnabled(enable_flag);
    }

    /*
     * Update the data statistics.
     */
    private void updateStats(final String[] xstats, final String[] ystats) {
        // keep the table listener from calling back to MATLAB
        fStatsTable.getModel().removeTableModelListener(fTableListener);
        //update the x and y values for each category
        for (int i = 0; i < xstats.length; i++) {
            // Row i takes entry i of both arrays, so ystats must be at least as long as xstats,
            // and neither may exceed the six table rows; entry 5, if present, fills the range row.
            fStatsTable.setValueAt(xstats[i] + " ", i, COL_XSTATS);
            fStatsTable.setValueAt(ystats[i] + " ", i, COL_YSTATS);
        }
        // Each setValueAt above fires an UPDATE event that TableListener would send to MATLAB,
        // hence the removal. The listener is added back even if it was not attached before, so
        // after any call it is attached exactly once.
        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /*
     * It is possible that the checkboxes need updating (usually as a result of
     * a ds menu item)
     */
    private void updateChecks(final boolean[] xchecks, final boolean[] ychecks) {
        // keep the table listener from calling back to MATLAB
        fStatsTable.getModel().removeTableModelListener(fTableListener);
        //update the x and y checkboxes for each category
        for (int i = 0; i < xchecks.length; i++) {
            if (xchecks[i]) {
                // Entry i sets the check cells of row i, and ychecks must be at least as long as
                // xchecks. Entries should cover only rows 0 to 4, since the range row's check
                // cells hold strings.
                fStatsTable.setValueAt(new Boolean(true), i, COL_XCHECKS);
            } else {
                fStatsTable.setValueAt(new Boolean(false), i, COL_XCHECKS);
            }
            if (ychecks[i]) {
                fStatsTable.setValueAt(new Boolean(true), i, COL_YCHECKS);
            } else {
                fStatsTable.setValueAt(new Boolean(false), i, COL_YCHECKS);
            }
        }
        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /**
     * clearDataStats
     * clear all statistics data from DS screen.
     */
    private void clearDataStats() {
        fStatsTable.getModel().removeTableModelListener(fTableListener);
        // This runs only from RunnableRemoveData, where the selection listener is already
        // detached, so emptying the box sends nothing to MATLAB.
        fDataChoice.removeAllItems();
        // Rows 0 to 4 get blank statistics and cleared checks. The range row is blanked separately
        // because its check cells hold strings, not Booleans.
        for (int i = 0; i < NUM_LISTBOX_ENTRIES - 1; i++) {
            fStatsTable.setValueAt(" ", i, COL_XSTATS);
            fStatsTable.setValueAt(" ", i, COL_YSTATS);
            fStatsTable.setValueAt(new Boolean(false), i, COL_XCHECKS);
            fStatsTable.setValueAt(new Boolean(false), i, COL_YCHECKS);
        }
        fStatsTable.setValueAt(" ", RANGE_ROW, COL_XSTATS);
        fStatsTable.setValueAt(" ", RANGE_ROW, COL_YSTATS);
        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /**
     * This function is a public interface that the bfit Java UIs
     * can use to add new data to all window's drop down list boxes.
     * The method ensures that the call will operate on the
     * AWT Event thread.
     */
    public void addData(final Object[] handles, final String[] datanames, final int index,
                        final String xstats[], final String ystats[],
                        final boolean[] xchecks, final boolean[] ychecks) {
        RunnableAddData doAdd =
                new RunnableAddData(handles, datanames, index, xstats, ystats, xchecks, ychecks);
        SwingUtilities.invokeLater(doAdd);
    }

    /**
     * This function is a public interface that the bfit Java UIs
     * can use to remove existing data from all window's drop down
     * list boxes.  The method ensures that the call will operate
     * on the AWT Event thread.
     */
    public void removeData(final Object[] handles, final String[] datanames, final int index,
                           final String xstats[], final String ystats[],
                           final boolean[] xchecks, final boolean[] ychecks) {
        RunnableRemoveData doRemove =
                new RunnableRemoveData(handles, datanames, index, xstats, ystats,
                        xchecks, ychecks);
        SwingUtilities.invokeLater(doRemove);
    }

    /**
     * This function is a public interface that the bfit Java UIs
     * can use to uncheck any statistic check boxes that are checked
     * after a line is removed.
     * The method ensures that the call will operate on the AWT
     * Event thread.
     */
    public void removeStatLine(final boolean[] xchecks, final boolean[] ychecks) {
        RunnableRemoveStatLine doRemoveStatLine =
                new RunnableRemoveStatLine(xchecks, ychecks);
        SwingUtilities.invokeLater(doRemoveStatLine);
    }

    /*
     * This method is called only when the data statistics window exists
     */
    public void closeDataStats() {
        // Disposes this frame
        dispose();

        // Finds the index where this frame was found and
        // removes this frame and its figure number from the vector lists
        int index = sDataStats.indexOf(this);
        // Only a window still registered is unregistered and cleaned up; the frame is disposed
        // either way. Both vectors lose the same index so the remaining pairs stay aligned, and a
        // later showDataStats for this figure builds a new window.
        if (index != -1) {
            sDataStats.removeElementAt(index);
            sFigHandles.removeElementAt(index);

            Object cparams[] = {new String("bfitdatastatcleanup"),
                    new Double(fCurrentFigure[0])};
            // No outputs are used; CloseDataStatsCallback saves the window position once the
            // cleanup completes.
            fMatlab.fevalConsoleOutput("basicfitdatastat",
                    cparams, 0, fCloseDataStatsCallback);
        }
    }


    /*
     * This listener handles resizing the window.
     */
    private static class ResizeListener extends ComponentAdapter {
        private final DataStatistics owner;

        private ResizeListener(final DataStatistics owner) {
            this.owner = owner;
        }

        public void componentResized(ComponentEvent e) {
            owner.resize();
        }

        /**
         * Moves also run resize, so fOldBounds always holds the latest origin. Without this, the
         * next shrink would be compared with an old x or y and a plain move would look like an
         * edge drag.
         */
        public void componentMoved(ComponentEvent e) {
            owner.resize();
        }
    }

    /**
     * Records the minimum size of the window and installs a listener that
     * keeps the window from being resized below it.
     */
    private void setMinimumSize(final Dimension minSize, final Rectangle oldBounds) {

        fMinSize = minSize;
        fOldBounds = oldBounds;

        fResizeListener = new ResizeListener(this);
        addComponentListener(fResizeListener);
    }

    /**
     * This method deals with the resizing of the figure window
     */
    private void resize() {
        removeComponentListener(fResizeListener);
        Rectangle newBounds = getBounds();

        // fMinSize and fOldBounds are set before this listener is added, so they are never null
        // here.
        if ((newBounds.width < fMinSize.width) ||
                (newBounds.height < fMinSize.height)) {

            Rectangle correctedBounds = new Rectangle(); //corrected for resizeability

            if (newBounds.width < fMinSize.width) {
                correctedBounds.width = fMinSize.width;

                // check to see if width change was a move, if so adjust the x accordingly
                if (newBounds.x == fOldBounds.x) {
                    // An unchanged x means the right edge was dragged, so the left edge is kept
                    // and only the width is restored.
                    correctedBounds.x = fOldBounds.x; // it wasn't a move, it was a resize
                } else {
                    // A shrink below the minimum that also changed x came from dragging the left
                    // edge, so x is pulled back to keep the right edge in place. Example: minimum
                    // width 308, old bounds x=100 width 308, dragged to x=150 width 258. Then x
                    // becomes 150 + (258 - 308) = 100 and width 308, so the right edge stays at
                    // 408.
                    correctedBounds.x = newBounds.x + (newBounds.width - fMinSize.width);
                }
            } else {
                correctedBounds.width = newBounds.width;
                correctedBounds.x = newBounds.x;
            }

            if (newBounds.height < fMinSize.height) {
                correctedBounds.height = fMinSize.height;

                // check to see if height change was a move, if so adjust the y accordingly
                if (newBounds.y == fOldBounds.y) {
                    correctedBounds.y = fOldBounds.y; // it wasn't a move, it was a resize
                } else {
                    // Same rule for the top edge: y = newY + (newHeight - minHeight), which keeps
                    // the bottom edge fixed.
                    correctedBounds.y = newBounds.y + (newBounds.height - fMinSize.height);
                }
            } else {
                correctedBounds.height = newBounds.height;
                correctedBounds.y = newBounds.y;
            }

            setBounds(correctedBounds);
            validate();
        }

        // fOldBounds is updated on every call, whether or not the bounds were corrected.
        fOldBounds = getBounds();
        addComponentListener(fResizeListener);
    }

    /*
     * This is used for localizing toolkit strings
     */
    private String getRes(String resName) {
        String label = "";
        try {
            label = fRes.getString(resName);
        } catch (Exception e) {
            // A missing key yields visible "MISSING RESOURCE: " text with the key instead of an
            // exception, so the window still builds.
            label = "MISSING RESOURCE: " + resName;
        }
        return label;
    }

    //  ------------  INNER CLASSES ---------------------

    /*
     * This class manages new selected data in the drop down menu
     */
    private class DataChoiceListener implements ActionListener {
        /**
         * The controls stay disabled until DataChangedRunnable re-enables them after MATLAB
         * returns the new statistics.
         */
        public void actionPerformed(ActionEvent e) {

            // disable the statistics table and the save button during MATLAB
            // data statistics calculations
            enableDataStats(false);

            //do callback to basicfit
            MJComboBox jcb = (MJComboBox) e.getSource();
            // The index picks the handle at the same position in fHandleList, which the init, add
            // and remove runnables fill in combo-box order.
            int p = jcb.getSelectedIndex();                  // the selected index
            double[] hDouble = (double[]) fHandleList[p];    // handle of the selected data
            fCurrentData[0] = hDouble[0];
            fDataChoice.repaint();
            Object cparams[] = {new String("bfitdatastatupdate"),
                    new Double(fCurrentFigure[0]),
                    new Double(fCurrentData[0])};
            // Four outputs are requested: x and y statistics, then x and y checks, read in that
            // order by DataChangedRunnable.
            fMatlab.fevalConsoleOutput("basicfitdatastat",
                    cparams, 4, fDataChangedCallback);
        }
    }

    /*
     * This class sets up a table model by disabling unpermitted edits
     */
    static class CustomModel extends DefaultTableModel {

        private final DataStatistics owner;

        public CustomModel(DataStatistics owner) {
            this.owner = owner;
        }

        public CustomModel(DataStatistics owner, Object[][] data,
                           Object[] columnNames) {
            super(data, columnNames);
            this.owner = owner;
        }

        public CustomModel(DataStatistics owner, Object[] columnNames,
                           int rowCount) {
            super(columnNames, rowCount);
            this.owner = owner;
        }

        //Let's use the class metadata to figure out which data type goes into
        //each column
        public Class getColumnClass(int col) {
            // The column class is that of the first non-null cell: Boolean for the check columns,
            // String for the others, and Object when there are no rows or only nulls. JTable picks
            // a column's default editor by this class, which makes the check cells edit as
            // checkboxes.
            Class columnClass = Object.class;
            int numRows = getRowCount();

            for (int i = 0; i < numRows; i++) {
                Object o = getValueAt(i, col);
                if (o != null) {
                    columnClass = o.getClass();
                    break;
                }
            }
            return columnClass;
        }

        public boolean isCellEditable(int row, int column) {
            // Only the X and Y check cells of rows 0 to 4 accept edits, so the only user edits
            // that reach TableListener are checkbox toggles.
            if ((row == RANGE_ROW) ||
                    (column != COL_XCHECKS && column != COL_YCHECKS)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /*
     * This class extends JTable in order to access getCellRenderer
     */
    public static class JTableX extends MJTable {

        private final DataStatistics owner;

        public JTableX(final DataStatistics owner) {
            this.owner = owner;
            rm = null;
        }

        public JTableX(final DataStatistics owner, final TableModel dm) {
            super(dm);
            this.owner = owner;
            rm = null;
        }

        public JTableX(final DataStatistics owner, final TableModel dm, final TableColumnModel cm) {
            super(dm, cm);
            this.owner = owner;
            rm = null;
        }

        public JTableX(final DataStatistics owner, final TableModel dm, final TableColumnModel cm,
                       final ListSelectionModel sm) {
            super(dm, cm, sm);
            this.owner = owner;
            rm = null;
        }

        public JTableX(final DataStatistics owner, final int nRows, final int nColumns) {
            super(nRows, nColumns);
            this.owner = owner;
            rm = null;
        }

        public JTableX(final DataStatistics owner, final Vector rowData, final Vector columnNames) {
            super(rowData, columnNames);
            this.owner = owner;
            rm = null;
        }

        public JTableX(final DataStatistics owner, final Object[][] rowData, final Object[] columnNames) {
            super(rowData, columnNames);
            this.owner = owner;
            rm = null;
        }

        /*************************************************************************
         * JTable instance methods.                                              *
         *************************************************************************/

        /*
         * Use the Boolean renderer for the checkbox cells and the custom
         * string renderer for all other cells
         */
        public TableCellRenderer getCellRenderer(final int row, final int column) {
            // Check cells outside the range row use JTable's Boolean renderer. Every other cell,
            // including the range row's string check cells, uses the one shared
            // CustomStringRenderer. The Boolean class is loaded on first use and cached in
            // booleanClass.
            if ((row != RANGE_ROW) &&
                    (column == COL_XCHECKS || column == COL_YCHECKS))
                return getDefaultRenderer(booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass);
            else
                return owner.fCustomStringRender;
        }

        protected RowEditorModel rm;
    } //end JTableX


    /**
     * A class for maintaining an editor for each row in the table
     * Instances of this class act as 'rubber stamps' to generate the
     * actual editor components.
     */
    public class RowEditorModel {
        // A hashed table that holds key, value pairs, where
        // Key is row, Value is TableCellEditor that specifies row editor
        private Hashtable data;


        public RowEditorModel() {
            data = new Hashtable();
        }

        public void addEditorForRow(int row, TableCellEditor e) {
            data.put(new Integer(row), e);
        }

        public void removeEditorForRow(int row) {
            data.remove(new Integer(row));
        }

        /**
         * Rows are keyed as Integer; a row with no editor gives null.
         */
        public TableCellEditor getEditor(int row) {
            return (TableCellEditor) data.get(new Integer(row));
        }

    } // end RowEditorModel


    /**
     * Class used for cell rendering the non-checkbox cells of the Data Stats table
     */
    private static class CustomStringRenderer extends DefaultTableCellRenderer {
        private final DataStatistics owner;

        private CustomStringRenderer(final DataStatistics owner) {
            this.owner = owner;
        }

        /**
         * Implements getTableCellRendererComponent() of TableCellRenderer.  Sets the
         * alignment and background of the cells (the left column is left aligned with
         * the header colour, the others are right justified with the table background).
         *
         * @param c        the table being rendered
         * @param value    the value to place into the column
         * @param sel      is it selected
         * @param foc      is it focused
         * @param row      the row position
         * @param column   the column position
         *
         * @return this renderer
         */
        public synchronized Component getTableCellRendererComponent(JTable c,
                                                                    Object value,
                                                                    boolean sel,
                                                                    boolean foc,
                                                                    int row,
                                                                    int column) {
            // A null value gets empty text but keeps the alignment and background of the previous
            // cell painted, since one renderer instance paints every cell.
            setText(value == null ? "" : value.toString());
            if (value != null) {
                //give the label column the header colour
                if (column != COL_LABELS) {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    setBackground(c.getBackground());
                } else {
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setBackground(owner.fHeaderColor);
                }
            }
            return this;
        }
    } // end CustomStringRenderer class


    /*
     * This inner class handles the tables listeners for the statistics page
     */
    private class TableListener implements TableModelListener {
        /**
         * tableChanged
         * Called when a statistic checkbox is clicked.  Calls basicfitdatastat
         * via a feval command to Matlab to plot or remove the corresponding
         * statistic line.
         * <p/>
         * (Row 0 is min, Row 1 is max, etc., and Column 2 is "x" while Column 4 is
         * "y").
         *
         * @param e the TableModelEvent triggered
         */
        public void tableChanged(TableModelEvent e) {
            // only call back to Matlab for updates
            if (e.getType() == TableModelEvent.UPDATE) {
                // Only the first row of the event is used, as each checkbox edit changes one cell.
                // The row indexes plotoptions directly, so table rows must stay in plotoptions
                // order.
                int row = e.getFirstRow();
                int col = e.getColumn();
                Object cparams[] = new Object[5];
                cparams[0] = new String("bfitplotdatastats");
                cparams[1] = new Double(fCurrentData[0]);
                cparams[2] = plotoptions[row];
                // Column 2 is the X check column; any other column is treated as Y.
                if (col == 2) {
                    cparams[3] = "x";
                } else {
                    cparams[3] = "y";
                }
                // if it was checked we want to call with 1, if unchecked call with 0
                Boolean check = (Boolean) fStatsTableModel.getValueAt(row, col);
                // The cast to Boolean holds only for check cells; the state is sent as 1 or 0.
                if (check.booleanValue()) {
                    cparams[4] = new Integer(1);
                } else {
                    cparams[4] = new Integer(0);
                }
                fMatlab.fevalConsoleOutput("basicfitdatastat",
                        cparams, 0, (CompletionObserver) null);
            }
        }
    } // end TableListener class


    /*
     * Runnable class for updating an existing set of data statistics.
     */
    private class RunnableDataModified implements Runnable {
        String[] xstats;
        String[] ystats;

        public RunnableDataModified(String[] xstats, String[] ystats) {
            this.xstats = xstats;
            this.ystats = ystats;
        }

        public void run() {
            // disable listener for next steps
            fStatsTable.getModel().removeTableModelListener(fTableListener);
            // turn off checkboxes
            for (int i = 0; i < NUM_LISTBOX_ENTRIES - 1; i++) {
                // Modified data clears every check; the listener is off, so these changes are not
                // sent to MATLAB as unchecks.
                fStatsTable.setValueAt(new Boolean(false), i, COL_XCHECKS);
                fStatsTable.setValueAt(new Boolean(false), i, COL_YCHECKS);
            }
            // re-enable listener
            fStatsTable.getModel().addTableModelListener(fTableListener);

            // updateStats detaches and reattaches the table listener itself.
            updateStats(xstats, ystats);
        }
    } // end RunnableDataModified class


    private class DataChangedRunnable implements Runnable {
        Object[] Result;

        public DataChangedRunnable(Object Result) {
            this.Result = (Object[]) Result;
        }

        public void run() {
            String[] xstats, ystats;
            boolean[] xchecks, ychecks;
            xstats = new String[0];
            ystats = new String[0];
            xchecks = new boolean[0];
            ychecks = new boolean[0];

            // Result holds the four outputs requested by DataChoiceListener; the empty arrays
            // above are replaced.
            xstats = (String[]) Result[0];
            ystats = (String[]) Result[1];
            xchecks = (boolean[]) Result[2];
            ychecks = (boolean[]) Result[3];

            updateStats(xstats, ystats);
            updateChecks(xchecks, ychecks);

            // Re-enables what DataChoiceListener disabled before its request.
            enableDataStats(true);
        }
    } // end DataChangedRunnable class


    //the callbacks

    /*
     * This class is the callback when new data is selected
     */
    class DataChangedCallback implements CompletionObserver {
        public void completed(int newHandle, Object Result) {
            // The result is handed to the event thread because the runnable updates Swing
            // components.
            SwingUtilities.invokeLater(new DataChangedRunnable(Result));
        }
    } // end DataChangedCallback class


    /*
     * When the data statistics window is closed, basicfitdatastat.m is asked
     * to clean up the handle data of the figure; this callback runs once that
     * cleanup is done.
     */
    private class CloseDataStatsCallback implements CompletionObserver {
        public void completed(int arg0, Object arg1) {

            // When bfit data statistics is closed, save its location on the screen.
            Point pt = getLocation();
            // The position is read after closeDataStats disposed the frame, and it is stored for
            // the next window's constructor.
            Prefs.setIntegerPref("DataStatistics.XLocation", pt.x);
            Prefs.setIntegerPref("DataStatistics.YLocation", pt.y);

            // We can dispose because basicfitdatastat has already removed
            // cruft within matlab for the just-deleted figure.
            DataStatistics.this.dispose();

        }
    } // end CloseDataStatsCallback class


    private class RunnableRemoveStatLine implements Runnable {
        boolean[] xchecks;
        boolean[] ychecks;

        public RunnableRemoveStatLine(boolean[] xchecks, boolean[] ychecks) {
            this.xchecks = xchecks;
            this.ychecks = ychecks;
        }

        public void run() {
            updateChecks(xchecks, ychecks);
        }
    } // end RunnableRemoveStatLine class

    private class RunnableRemoveData implements Runnable {
        Object[] handles;
        String[] datanames;
        int index;
        String[] xstats;
        String[] ystats;
        boolean[] xchecks;
        boolean[] ychecks;

        public RunnableRemoveData(Object[] handles, String[] datanames, int index,
                                  String[] xstats, String[] ystats,
                                  boolean[] xchecks, boolean[] ychecks) {

            this.handles = handles;
            this.datanames = datanames;
            this.index = index;
            this.xstats = xstats;
            this.ystats = ystats;
            this.xchecks = xchecks;
            this.ychecks = ychecks;
        }

        public void run() {
            // The selection listener is taken off before the combo box is emptied and refilled.
            // Removing and adding items changes the selected item, and JComboBox then fires action
            // events, which would ask MATLAB to recompute for a passing selection. The listener is
            // put back at the end of run.
            fDataChoice.removeActionListener(fDataChoiceListener);
            fDataChoice.removeAllItems();

            // index counts from 1, so the dataset to select is at index - 1. A value of 0 or less
            // means no dataset remains, so the table is blanked and disabled.
            if (index > 0) {
                // Reset the handle list to the set that was passed in.
                fHandleList = new Object[datanames.length];

                // Add the new dataset names to the UI's list boxes.
                for (int i = 0; i < datanames.length; i++) {
                    fDataChoice.addItem(datanames[i]);
                    // Each handle arrives as a Double and is stored as a one-element double[], the
                    // form read by DataChoiceListener and RunnableInit. handles must have at least
                    // as many entries as datanames.
                    double dH[] = {((Double) handles[i]).doubleValue()};    // find handles
                    fHandleList[i] = dH;                        // add handles to the fHandleList
                }

                // Select the appropriate dataset in the UI list boxes.
                fDataChoice.setSelectedIndex(index - 1);

                //Put up the stats data only if the xstats string is non-null
                if (xstats != null) {
                    // New statistics are shown only when xstats is non-null; otherwise the table
                    // keeps its current values.
                    double dH[] = (double[]) fHandleList[index - 1];    // find handles
                    fCurrentData[0] = dH[0];
                    updateStats(xstats, ystats);

                    //make the checks appear correctly
                    updateChecks(xchecks, ychecks);
                }
            } else {
                clearDataStats();
                enableDataStats(false);
            }

            fDataChoice.addActionListener(fDataChoiceListener);
        }
    } // end RunnableRemoveData class

    private class RunnableAddData implements Runnable {
        Object[] handles;
        String[] datanames;
        int index;
        String[] xstats;
        String[] ystats;
        boolean[] xchecks;
        boolean[] ychecks;

        public RunnableAddData(Object[] handles, String[] datanames, int index,
                               String[] xstats, String[] ystats,
                               boolean[] xchecks, boolean[] ychecks) {

            this.handles = handles;
            this.datanames = datanames;
            this.index = index;
            this.xstats = xstats;
            this.ystats = ystats;
            this.xchecks = xchecks;
            this.ychecks = ychecks;
        }


        public void run() {

            // The selection listener is taken off while the list is rebuilt. This keeps the item
            // changes and setSelectedIndex below from sending an update request to MATLAB; the
            // listener is put back at the end.
            fDataChoice.removeActionListener(fDataChoiceListener);
            fDataChoice.removeAllItems();

            // Reset the handle list to the set that was passed in.
            fHandleList = new Object[datanames.length];

            // Add the new dataset names to the UI's list boxes.
            for (int i = 0; i < datanames.length; i++) {
                fDataChoice.addItem(datanames[i]); // add data names to list box
                // handles must have at least as many entries as datanames, and each must be a
                // Double.
                double dH[] = {((Double) handles[i]).doubleValue()};    // find handles
                fHandleList[i] = dH;                        // add handles to the fHandleList
            }

            // Select the appropriate dataset in the UI list boxes.
            fDataChoice.setSelectedIndex(index - 1);
            fDataChoice.repaint();

            //Put up the stats data only if the xstats string is non-null
            if (xstats != null) {
                // index must lie between 1 and datanames.length.
                double dH[] = (double[]) fHandleList[index - 1];    // find handles
                fCurrentData[0] = dH[0];
                updateStats(xstats, ystats);
                //make the checks appear correctly
                updateChecks(xchecks, ychecks);

                // enable the data statistics table display only if a dataset
                // previously did not exist for this Data Statistics window.
                if (datanames.length == 1) {
                    // A single name means this is the first dataset, and the controls were
                    // disabled while none existed. Later additions leave the enabled state as it
                    // is.
                    enableDataStats(true);
                }
            }

            fDataChoice.addActionListener(fDataChoiceListener);
        }
    } // end RunnableAddData class

    /*
     * This class handles the callback for init
     */
    private class RunnableInit implements Runnable {
        Object[] Result;

        public RunnableInit(Object Result) {
            this.Result = (Object[]) Result;
        }

        public void run() {
            String[] datanames, xstats, ystats;
            boolean[] xchecks, ychecks;

            // Initialize the dataset handles, names, statistics and checks
            // from the initial figure data returned by MATLAB.
            fCurrentData = new double[1];

            datanames = new String[0];
            xstats = new String[0];
            ystats = new String[0];
            xchecks = new boolean[0];
            ychecks = new boolean[0];

            //basicfitdatastats will return an empty object array if there is no data
            fHandleList = (Object[]) Result[0];
            // Result[0] is an empty array when the figure has no data, and then the other elements
            // are not read.
            if (fHandleList.length > 0) {
                datanames = (String[]) Result[1];
                xstats = (String[]) Result[2];
                ystats = (String[]) Result[3];
                xchecks = (boolean[]) Result[4];
                ychecks = (boolean[]) Result[5];

                //the first dataset is the current one
                double dH[] = (double[]) fHandleList[0];
                // fCurrentData is created on this first callback; the save button, selection
                // listener and table listener all read it.
                fCurrentData[0] = dH[0];
            }

            // Fix the width of the combo-box.
            Dimension vert = fDataChoice.getPreferredSize();
            // The combo box keeps its preferred height but is fixed at 180 pixels wide regardless
            // of the names.
            vert.width = 180;
            fDataChoice.setPreferredSize(vert);

            //if there is data, set it in the drop down list
            if (fHandleList.length > 0) {
                //add all data names to the drop down list, selecting the 0th data
                fDataChoice.removeAllItems();
                for (int i = 0; i < datanames.length; i++) {
                    fDataChoice.addItem(datanames[i]);
                }
                fDataChoice.setSelectedIndex(0);
                // The selection listener is added only after the list is filled and item 0 is
                // selected, so filling the box sends no update request. With no data it is not
                // added here; RunnableAddData adds it later.
                fDataChoice.addActionListener(fDataChoiceListener);
                // The table listener is attached here for the first time; updateStats then
                // detaches and reattaches it, leaving one copy.
                fStatsTable.getModel().addTableModelListener(fTableListener);

                //show the statistics
                updateStats(xstats, ystats);

                //check any of the stats checkboxes that we need
                updateChecks(xchecks, ychecks);
            } else {
                // With no data the controls start disabled and no listeners are attached;
                // RunnableAddData attaches them when the first dataset arrives.
                enableDataStats(false);
            }
        }
    } // end RunnableInit

    /*
     * This class handles the callback for init
     */
    class InitDataStatsCallback
            implements CompletionObserver {
        /**
         * The population is handed to the event thread because it updates Swing components.
         */
        public void completed(int newHandle, Object Result) {
            Runnable doInit = new RunnableInit(Result);

            // Execute the data population on the AWT Event thread
            SwingUtilities.invokeLater(doInit);
        }
    } // end InitDataStatsCallback

    /**
     * Loads a class by name.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an error rather than a checked exception, so callers
            // such as getCellRenderer need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class objectClass;
    static Class booleanClass;
} // end DataStatistics class
