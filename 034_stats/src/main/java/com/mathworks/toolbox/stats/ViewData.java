/*
 * Keeps one "View Data Set" window per data set and keeps those windows in step with data set and
 * exclusion rule events. ViewData holds two Vectors that stay index-aligned: a data set at
 * position k always owns the dialog at position k, and every add, lookup and removal goes through
 * that shared index. Each DisplayViewData window asks MATLAB, through asynchronous dfswitchyard
 * calls, for a preview image plus the data, censoring and frequency values. It fills a read-only
 * table from the reply and shades the rows that the selected exclusion rule removes. Work that
 * arrives on the MATLAB thread is moved to the Swing event thread with invokeLater, and a
 * tool-clear event closes every window and drops the shared instance.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Registers itself with the clear and data set managers when built, so it learns of deletions,
 * renames and tool clearing without being polled.
 */
class ViewData implements DataSetsListener, DFToolClearListener {
    /**
     * Data sets that have an open dialog, in the same order as fDialogs; the element at index k
     * here belongs to the dialog at index k there.
     */
    private Vector fDataSets = new Vector();
    /**
     * DisplayViewData windows, parallel to fDataSets; only deleteDisplay removes entries, and it
     * removes from both Vectors at the same index.
     */
    private Vector fDialogs = new Vector();
    
    //The singleton instance
    static ViewData viewData = null;

    /**
     * Creates the instance on first use, and again after dfToolClearing has set viewData back to
     * null.
     */
    public static ViewData getViewData() {
        if (viewData ==  null)
            viewData = new ViewData();
        return viewData;
    }

    public ViewData () { 
        DFToolClearManager.getDFToolClearManager().addListener(this);
        DataSetsManager.getDataSetsManager().addDataSetsListener(this); 
    }    
    
    /**
     * Stops listening to data sets and closes all dialogs when the tool is cleared.
     */
    public void dfToolClearing() {
        // Unregisters first so that no data set event reaches dialogs that are being torn down.
        DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
        // deleteDisplay takes the closed dialog out of fDialogs, so the Vector shrinks by one on
        // each pass and the loop ends once it is empty.
        while (!fDialogs.isEmpty())
            ((DisplayViewData)fDialogs.lastElement()).deleteDisplay();
        // The next getViewData call builds a fresh instance with empty Vectors.
        viewData = null;
    }   
    
    /**
     * Opens the dialog for the named data set, or raises the existing one, so that each data set
     * has at most one dialog.
     */
    public void displayViewData(String str) {
        UDDObject dataSet = DataSetsManager.getDataSetsManager().getDataSetFromName(str);
        // indexOf compares with equals, so the same data set object finds its dialog at the
        // matching index in fDialogs.
        int pos = fDataSets.indexOf(dataSet);
        DisplayViewData tempViewData;

        //If dialog already exists, pull it up.
        if (pos > -1) {
            tempViewData = (DisplayViewData)fDialogs.elementAt(pos);
            tempViewData.toFront();
            tempViewData.setVisible(true);
        //Otherwise, add this info set to the vectors of current dialogs.
        } else {
            // The constructor starts the MATLAB request, but the frame becomes visible only when
            // that reply arrives, not here.
            tempViewData = new DisplayViewData(str, dataSet);
            // Both Vectors are appended together so that the new pair shares one index.
            fDataSets.addElement(dataSet);
            fDialogs.addElement(tempViewData);
        }
    }
    
    /**
     * Refreshes the dialog of one data set; a data set with no dialog (index -1) is ignored.
     */
    public void updateOneViewData(UDDObject dataSet) {
        //Find the index where this object resides in vector of dataSets.
        //The dialog we want to update is in the same location of the Vector,
        //so find the right dialog, and update.
        DisplayViewData tempViewData;
        int pos = fDataSets.indexOf(dataSet);
        if (pos != -1) {
            tempViewData = (DisplayViewData)fDialogs.elementAt(pos);

            // On the MATLAB thread the refresh is queued on the Swing event thread, because
            // updateViewData reads and changes Swing components; on any other thread it runs at
            // once.
            if(NativeMatlab.nativeIsMatlabThread())
                SwingUtilities.invokeLater(new RunnableUpdateViewData(tempViewData));
            else
                tempViewData.updateViewData();
        }
    }

    /**
     * Applies the same thread rule as updateOneViewData to every open dialog.
     */
    public void updateAllViewData() {
        DisplayViewData tempViewData;
        for(int i = 0; i < fDialogs.size(); i++) {
            tempViewData = (DisplayViewData)fDialogs.elementAt(i);

            if(NativeMatlab.nativeIsMatlabThread())
                SwingUtilities.invokeLater(new RunnableUpdateViewData(tempViewData));
            else
                tempViewData.updateViewData();
        }
    }

    /**
     * Carries one dialog across invokeLater so its refresh runs on the event thread.
     */
    private class RunnableUpdateViewData implements Runnable {
        DisplayViewData dialog;

        public RunnableUpdateViewData(DisplayViewData dialog) {
            this.dialog = dialog;
        }

        public void run() {
            dialog.updateViewData();
        }
    }

    /**
     * Close all the DisplayViewData dialogs of the deleted data sets.
     */
    public void dataSetsDeleted(UDDObject[] dataSets, String[] names) {
        for(int i = 0; i < dataSets.length; i++) {
            //Find the index where this object resides in vector of dataSets.
            //The dialog we want to close is in the same location of the Vector,
            //so find the right dialog, and close.
            int pos = fDataSets.indexOf(dataSets[i]);
            // Deleted data sets that never had a dialog give -1 and are skipped; deleteDisplay
            // also removes the pair from both Vectors.
            if (pos != -1)
                ((DisplayViewData)fDialogs.elementAt(pos)).deleteDisplay();
        }
    }
    
    /**
     * Changes label on DataSetNameLabel
     */
    public void dataSetsStateChanged(UDDObject dataSet, int state, String oldName, String newName) {
        // state 2: data set renamed
        if (state == 2 && oldName !=null && newName != null) {
            // Only a rename (state 2) with both names present reaches here; a data set without a
            // dialog is skipped.
            int i = fDataSets.indexOf(dataSet);

            //If name changed in the DataSet Panel, change it in the ViewData dialog
            if(i != -1) {
                ((DisplayViewData)fDialogs.elementAt(i)).setDataSetLabel(newName);
            }
        }
    }
    
    /**
     * A frame for one data set that shows its values in a table, a preview image and an exclusion
     * rule chooser. It listens for changes to the list of exclusion rules.
     */
    class DisplayViewData extends DFFrame implements OutliersListener {
        private Matlab fMatlab;
        private DistributionFitting df = DistributionFitting.getDistributionFitting();
        /**
         * One flag per table row, true when the current exclusion rule removes that row's value;
         * the renderer reads it to shade rows.
         */
        private boolean[] fExcludeArray;
        /**
         * The flags from the previous refreshTable call, compared with fExcludeArray so that only
         * rows whose flag changed are rewritten.
         */
        private boolean[] fOldExcludeArray;
        private MJComboBox fOutliersCombo = new MJComboBox();
        private MJTable fViewTable;
        private MJLabel fDataSetNameLabel = new MJLabel();
        private MJLabel fDataLabel = new MJLabel();
        private MJLabel fCensoringLabel = new MJLabel();
        private MJLabel fFrequencyLabel = new MJLabel();
        /**
         * One callback object, shared by every exclusion rule request this frame makes.
         */
        private UpdateOutliersCallback fUpdateOutliersCallback = new UpdateOutliersCallback();
        private OutliersComboListener fOutliersListener = new OutliersComboListener();

        /**
         * Column order here fixes the rowData slots used by refreshTable: index, data, censoring,
         * frequency.
         */
        private String columnNames[] = {df.getString("columnLabel.index"),
                                        df.getString("columnLabel.data"),
                                        df.getString("columnLabel.censoring"),
                                        df.getString("columnLabel.frequency")};
        private int fNumColumn = columnNames.length;
        /**
         * Label of the combo's first entry; choosing it means no rule is applied.
         */
        private final String NO_OUTLIER = "(" + df.getString("label.none") + ")";
        /**
         * Filled from each MATLAB reply; censoring and frequency may be empty arrays when the data
         * set has none.
         */
        private double[] data = null, censoring = null, frequency = null;
        private String dataSetName;
        private MJLabel fPreviewLabel = new MJLabel();
        private DFButton fClose = new DFButton("button.close");
        private DisplayViewData displayViewData;
        private UDDObject dataSet;
        /**
         * Null while no rule is applied; refreshTable tests isExcluded only when this is non-null.
         */
        private UDDObject currentOutlier = null;
        /**
         * Bounds and flags from the last rule reply: an empty bound string becomes an infinite
         * bound, and each flag chooses a strict or non-strict comparison in isExcluded.
         */
        private String yLowStr, yHighStr;
        private double yLow, yHigh;
        private double yLowLessEqual, yHighGreaterEqual;
        /**
         * Set again in the constructor before the layout is changed.
         */
        private Container contentPane = this.getContentPane();
        private MJPanel infoPanel = new MJPanel(new VertFlowLayout(0));
        private Box viewBox = Box.createVerticalBox();
        private CustomModel model = new CustomModel();

        public DisplayViewData(String dataSetName, UDDObject dataSet) {
            // Lets the anonymous listeners below reach the frame itself.
            displayViewData = this;
            this.dataSetName = dataSetName;
            this.dataSet = dataSet;
            setDataSetLabel(dataSetName);

            // Closing from the title bar follows the same path as the Close button, so the frame
            // also leaves the ViewData Vectors.
            displayViewData.addWindowListener(new WindowAdapter() {
                 public void windowClosing(WindowEvent ev) {
                   deleteDisplay();
                 }
            });

            this.setTitle(df.getString("title.viewDataSet"));
            this.setName("View Data Set");
            
            // The MATLAB handle from DistributionFitting, used for every dfswitchyard request this
            // frame makes.
            fMatlab = df.MATLAB;

            contentPane = this.getContentPane();
            contentPane.setLayout(new BorderLayout());
            // The layout ends in initViewPanel, which sends the first data request.
            layoutViewData();
        }

        /**
         * Builds the info column, rule chooser, table and Close button, registers for rule events
         * and then loads the data.
         */
        public void layoutViewData() {
            infoPanel.setBorder(new EmptyBorder(new Insets(0, 15, 5, 5)));
            infoPanel.add(fDataSetNameLabel);
            infoPanel.add(fDataLabel);
            infoPanel.add(fCensoringLabel);
            infoPanel.add(fFrequencyLabel);        

            MJPanel leftPanel = new MJPanel(new VertFlowLayout(0));
            leftPanel.setBorder(new EmptyBorder(new Insets(0, 15, 0, 5)));
            leftPanel.add(new MJLabel(df.getString("label.exclusionRule")));
            MJPanel combo = new MJPanel(new GridLayout(1, 1));
            // Fixes the width at 180 and keeps the combo's own preferred height.
            fOutliersCombo.setPreferredSize(new Dimension(180, (int)fOutliersCombo.getPreferredSize().getHeight()));
            combo.add(fOutliersCombo);
            leftPanel.add(combo);

            // The table uses CustomModel, so every cell is read-only and column classes come from
            // the stored values.
            fViewTable = new MJTable(model);
            // One renderer for each class that CustomModel can report (Integer index, Double
            // values, String blanks), so every filled cell gets NaN handling and row shading.
            fViewTable.setDefaultRenderer(String.class, new CustomRenderer());
            fViewTable.setDefaultRenderer(Double.class, new CustomRenderer());
            fViewTable.setDefaultRenderer(Integer.class, new CustomRenderer());
            // Selection then looks the same as an unselected row, so the gray shading alone marks
            // excluded rows.
            fViewTable.setSelectionBackground(fViewTable.getBackground());

            fViewTable.setPreferredScrollableViewportSize(new Dimension(250,200));
            model.setColumnIdentifiers(columnNames);
            fViewTable.sizeColumnsToFit(4);

            MJScrollPane tableScroll = new MJScrollPane(fViewTable);           
            // 180 by 180 matches the width and height passed in each preview request.
            fPreviewLabel.setPreferredSize(new Dimension(180, 180));
            infoPanel.add(fPreviewLabel);
            viewBox.add(infoPanel);
            viewBox.add(Box.createVerticalGlue());
            viewBox.add(leftPanel);

            contentPane.add(viewBox, BorderLayout.WEST);
            contentPane.add(tableScroll, BorderLayout.CENTER);

            MJPanel southP = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            southP.add(fClose);

            contentPane.add(southP, BorderLayout.SOUTH);
            
            fOutliersCombo.setName("OutliersCombo");
            fViewTable.setName("ViewTable");
            fDataLabel.setName("DataLabel");
            fCensoringLabel.setName("CensoringLabel");
            fFrequencyLabel.setName("FrequencyLabel");
            fPreviewLabel.setName("PreviewLabel");
            fDataSetNameLabel.setName("DataSetNameLabel");
            
            //Signup for Outlier changes
            OutliersManager.getOutliersManager().addOutliersListener(this);

            //Add listeners
            ButtonListener buttonListener = new ButtonListener();
            // The Close button calls deleteDisplay through ButtonListener.
            fClose.addActionListener(buttonListener);

            initViewPanel();
        }
        
        /**
         * Stores the name, which updateViewData requires to be non-null and which is sent with
         * rule requests, then shows it, using the same MATLAB-thread rule as ViewData.
         */
        public void setDataSetLabel(String str) {
            dataSetName = str;
            if (NativeMatlab.nativeIsMatlabThread()) {
                SwingUtilities.invokeLater(new RunnableSetDataSetLabel(df.getString("label.dataset") + " " + str));
            } else {
                fDataSetNameLabel.setText(df.getString("label.dataset") + " " + str);
            }
        }
        
        /**
         * Carries the finished label text to the event thread.
         */
        private class RunnableSetDataSetLabel implements Runnable {
            String label;

            public RunnableSetDataSetLabel(String str) {
                label = str;
            }

            public void run() {
                fDataSetNameLabel.setText(label);
            }
        }

        public void initViewPanel() {
            // Fills the combo before the item listener is attached.
            listOutliers();
            
            //Add the listener only after the combo has been filled
            fOutliersCombo.addItemListener(fOutliersListener);            
            // Width and height for the preview image, equal to the size of fPreviewLabel.
            Integer wi = new Integer(180);
            Integer he = new Integer(180);
            Object[] o = new Object[] {"dfviewdatapreview", dataSet, wi, he};

            // The call asks for seven outputs: the image, data, censoring, frequency and three
            // label strings. The frame is packed and shown only when this reply succeeds; a
            // failed call closes the hidden frame.
            fMatlab.fevalConsoleOutput("dfswitchyard", o, 7, new MatlabListener () {
                // Runs when MATLAB answers; it is the only place where the table is filled with
                // new rows (refreshTable(true)).
                public void matlabEvent(MatlabEvent event) {
                    if (event.getStatus() != 0 ) {
                        System.out.println ("MATLAB Listener error in ApplyListener.");
                        deleteDisplay();
                    } else {
                        // Slots 0 to 6 hold the image, the three value arrays and the three label
                        // strings.
                        Object[] result = (Object[])event.getResult();
                        MemoryImageSource img = (MemoryImageSource)result[0];
                        data = (double[])result[1];
                        censoring = (double[])result[2];
                        frequency = (double[])result[3];
                        String dataSetLabel = (String)result[4];
                        String censoringLabel = (String)result[5];
                        String frequencyLabel = (String)result[6];
                        fDataLabel.setText(df.getString("label.dataset") + " " + dataSetLabel);
                        fCensoringLabel.setText(df.getString("label.censoring") + " " + censoringLabel);
                        fFrequencyLabel.setText(df.getString("label.frequency") + " " + frequencyLabel);
                        // No rule is applied yet, so every row starts with a false flag and no row
                        // is shaded.
                        createClearOutlierArray(data.length);
                                                
                        // The MATLAB reply carries the picture as a MemoryImageSource, so the
                        // label turns it into an Image before wrapping it in an icon.
                        Image histogram = fPreviewLabel.createImage(img);
                        ImageIcon icon = new ImageIcon(histogram);
                        fPreviewLabel.setIcon(icon); 

                        refreshTable(true); // Populate table with the data - initially, nothing is excluded

                        // Show the frame now that it contains the table to be displayed.
                        displayViewData.pack();
                        // Put a minimum size on the frame.
                        displayViewData.setMinimumSize();
                        // pack runs first so the frame is centered at its packed size.
                        displayViewData.center();
                        displayViewData.setVisible(true);
                    }
                }
            });
        }

        /**
         * Builds each row from data, censoring and frequency, and recomputes fExcludeArray from
         * currentOutlier. With firsttime true it appends rows to the empty table. Otherwise it
         * rewrites only rows whose flag differs from fOldExcludeArray, and setValueAt makes the
         * table repaint them in their new shade. Needs data set, fExcludeArray at least
         * data.length long, and non-empty censoring and frequency arrays no shorter than data.
         */
        private void refreshTable(boolean firsttime) {
            // Let's get each row data ready first
            Object [] rowData = new Object[fNumColumn];

            // One rowData array is refilled on each pass instead of making a new array per row.
            for (int i=0; i<data.length ; i++) {
                // The index column counts from 1: data[0] is shown as row 1.
                rowData[0] = new Integer(i+1);
                rowData[1] = new Double(data[i]);

                // With no rule, every flag is cleared whatever the bounds fields still hold from
                // an earlier rule.
                if (currentOutlier == null) {
                    fExcludeArray[i] = false;
                }
                else {
                    if (isExcluded(data[i]))
                        fExcludeArray[i] = true;
                    else
                        fExcludeArray[i] = false;
                }

                // An empty censoring array means the data set has no censoring, so the cell shows
                // an empty string.
                if (censoring.length > 0)
                    rowData[2] = new Double(censoring[i]);
                else
                    rowData[2] = new String("");

                if (frequency.length > 0)
                    rowData[3] = new Double(frequency[i]);
                else
                    rowData [3] = new String("");

                // A change in flag is the only trigger for rewriting a row; when the value arrays
                // change but a row's flag does not, that row keeps its old cells.
                if (firsttime)
                    model.addRow(rowData);
                else {
                    // exclusion array has been updated
                    // so, update only those rows that have updated status                    
                    if (fExcludeArray[i] != fOldExcludeArray[i]) {
                        for (int j=0; j < fNumColumn; j++) {
                            model.setValueAt(rowData[j], i, j);
                        }
                    }
                }
            }
            
            // Both fields now point to the same array, so the next comparison finds changed rows
            // only if fExcludeArray has been replaced first. createClearOutlierArray and
            // UpdateOutliersCallback both do this.
            fOldExcludeArray = fExcludeArray;
        }

        /**
         * A flag of 0 excludes values on the bound as well; a flag of 1 excludes only values
         * strictly past it. Example: yLow 2 and yLowLessEqual 0 exclude 2, yLowLessEqual 1 keeps
         * 2; an infinite yHigh never excludes a finite value.
         */
        private boolean isExcluded(double val) {
            if (yLowLessEqual == 0 && val <= yLow ||
                 yLowLessEqual == 1  && val < yLow ||
                 yHighGreaterEqual == 0 && val >= yHigh ||
                 yHighGreaterEqual == 1  && val > yHigh)
                return true;

            return false;
        }

        /**
         * Rebuilds the combo with the no-rule entry first, so index 0 always means no rule,
         * followed by each rule name from OutliersManager.
         */
        public void listOutliers() {
            fOutliersCombo.removeAllItems();
            fOutliersCombo.addItem(NO_OUTLIER);
            Vector vec = OutliersManager.getOutliersManager().getOutlierNames(); //Get all the outliers
            for (int i=0; i< vec.size(); i++)
                fOutliersCombo.addItem((String)vec.elementAt(i));
        }

        /**
         * Acts only on SELECTED, so switching rules runs updateViewData once and not also for the
         * deselected item.
         */
        class OutliersComboListener implements ItemListener {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == e.SELECTED) {
                    updateViewData();
                }
            }
        }

        /**
         * Applies the rule chosen in the combo: the no-rule entry clears shading and reloads the
         * preview, and any other name asks MATLAB for the rule's preview and bounds.
         */
        public void updateViewData() {
            // With nothing selected, falls back to the no-rule entry at index 0.
            if (fOutliersCombo.getSelectedIndex() == -1) {
                fOutliersCombo.setSelectedIndex(0);
                currentOutlier = null;
            }

            String toDisplay = (String)fOutliersCombo.getSelectedItem();

            // Does nothing when there is no selected text or no data set name.
            if (toDisplay != null && dataSetName != null) {
                if (toDisplay.equals(NO_OUTLIER)) {
                    currentOutlier = null;
                    // Unshades every row at once, before the new preview arrives.
                    clearOutliersOnTable(fViewTable.getRowCount());

                    Integer wi = new Integer(180);
                    Integer he = new Integer(180);
                    Object[] o = new Object[] {"dfviewdatapreview", dataSet, wi, he};

                    // Same seven-output request as initViewPanel, but the reply only refreshes the
                    // image and values and does not touch the labels or the frame.
                    fMatlab.fevalConsoleOutput("dfswitchyard", o, 7, new MatlabListener () {
                            public void matlabEvent(MatlabEvent event) {
                                if (event.getStatus() != 0 )
                                    System.out.println ("MATLAB Listener error in OutliersComboListener.");
                                else {
                                    Object[] result = (Object[])event.getResult();
                                    MemoryImageSource img = (MemoryImageSource)result[0];
                                    data = (double[])result[1];
                                    censoring = (double[])result[2];
                                    frequency = (double[])result[3];

                                    Image histogram = fPreviewLabel.createImage(img);
                                    ImageIcon icon = new ImageIcon(histogram);
                                    fPreviewLabel.setIcon(icon);
                                    refreshTable(false); // false - data already in table, only changed rows are updated
                                }
                            }
                    });
                }
                else {
                    // Set before the request is sent; the exclusion bounds used with it arrive
                    // only in UpdateOutliersCallback.
                    currentOutlier = OutliersManager.getOutliersManager().getOutlierFromName(toDisplay);
                    Integer wi = new Integer(180);
                    Integer he = new Integer(180);
                    
                    // Unlike the no-rule request, this one passes the rule object first and the
                    // data set name last.
                    Object[] o = new Object[] {"dfviewpreview", currentOutlier, wi, he, dataSetName};
                    // Nine outputs are asked for; the reply is handled by fUpdateOutliersCallback.
                    fMatlab.fevalConsoleOutput("dfswitchyard",o, 9, fUpdateOutliersCallback);
                }
            }
        }

        /**
         * Handles a rule preview reply: slot 0 is the image, 1 to 3 the value arrays, 5 and 6 the
         * bound strings, and 7 and 8 arrays whose first element is the comparison flag; slot 4 is
         * not read here.
         */
        class UpdateOutliersCallback implements MatlabListener {
            public void matlabEvent(MatlabEvent event) {
                if(event.getStatus() != 0)
                    System.out.println("MATLAB Listener error in UpdateOutliersCallback.");
                else {
                    Object[] result = (Object[])event.getResult();
                    MemoryImageSource img = (MemoryImageSource)result[0];
                    Image histogram = fPreviewLabel.createImage(img);
                    ImageIcon icon = new ImageIcon(histogram);
                    fPreviewLabel.setIcon(icon);
                    data = (double[])result[1];
                    censoring = (double[])result[2];
                    frequency = (double[])result[3];
                    // An empty string means no lower bound; otherwise Double.valueOf parses it,
                    // and a string that is not a number would throw NumberFormatException.
                    yLowStr = (String)result[5];
                    //yLowStr can be a number or ""

                    if (yLowStr.equals(""))
                        yLow = Double.NEGATIVE_INFINITY;
                    else {
                        Double tempYLow = Double.valueOf(yLowStr);
                        yLow = tempYLow.doubleValue();
                    }
                    yHighStr = (String)result[6];

                    if (yHighStr.equals(""))
                        yHigh = Double.POSITIVE_INFINITY;
                    else {
                        Double tempYHigh = Double.valueOf(yHighStr);
                        yHigh = tempYHigh.doubleValue();
                    }
                    // These first elements become the 0 or 1 flags tested in isExcluded.
                    double[] yLowArr = (double[])result[7];
                    yLowLessEqual = yLowArr[0];
                    double[] yHighArr = (double[])result[8];
                    yHighGreaterEqual = yHighArr[0];
                    // A new array, so refreshTable can compare it with the previous flags and
                    // rewrite just the rows whose shading changes.
                    fExcludeArray = new boolean[data.length];
                    refreshTable(false); //false - data already in table, only changed rows are updated
                }
            }
        }

        /**
         * Clears every flag for the current number of rows and rewrites the rows that were shaded.
         */
        private void clearOutliersOnTable(int tableRowCount) { 
            // tableRowCount is used after removing the current outlier
            // to redraw the data table.
            createClearOutlierArray(tableRowCount);
            refreshTable(false);
        }

        // nop is number of rows
        private synchronized void createClearOutlierArray(int nop) {
            // Always allocates a new array, which refreshTable needs to detect changed rows; the
            // loop leaves every flag false.
            fExcludeArray = new boolean[nop];
            for (int i = 0; i < nop ; i++)
                 fExcludeArray[i] = false;
        }
        
        /**
         * May be called from any thread, so the combo edit is always queued on the event thread.
         */
        public void outliersStateChanged(UDDObject outlier, int state, String oldName, String newName) {
            SwingUtilities.invokeLater(new RunnableOutliersChanged(outlier, state, oldName,
                                                           newName));
        }

        /**
         * Copies the event values so the combo can be edited later on the event thread.
         */
        private class RunnableOutliersChanged implements Runnable {
            UDDObject outlier;
            int state;
            String oldName, newName;

            public RunnableOutliersChanged(UDDObject outlier, int state, String oldName, 
                                             String newName) {
                this.outlier = outlier;
                this.state = state;
                this.oldName = oldName;
                this.newName = newName;
            }

            /**
             * With the listener detached, adding, renaming or removing entries does not start a
             * data request; only the deleted-rule case refreshes, on purpose.
             */
            public void run() {
                // Detach the item listener while the combo is being edited.
                fOutliersCombo.removeItemListener(fOutliersListener);

                // state 1: added, 3: renamed, 2: deleted
                if (state == 1) {
                    // For an added rule the new name arrives in oldName.
                    fOutliersCombo.addItem(oldName);
                }
                else if (state == 3) {
                    if (oldName != null && newName != null) {
                        // Finds the old name by a linear search; if it is absent, i ends equal to
                        // length and nothing changes.
                        int length = fOutliersCombo.getItemCount();
                        int selected = fOutliersCombo.getSelectedIndex();
                        int i = 0;
                    
                        while (i < length && !oldName.equals(fOutliersCombo.getItemAt(i))) {
                            i++;
                        }

                        // i now contains the location of where we need to remove the old, and re-add the new
                        // string.
                        if (i < length) {
                            // Removing and inserting can shift the combo's selection, so the index
                            // recorded before the edit is put back afterwards. Example: entries
                            // (none), A, B with A selected at 1, A renamed to C; C goes in at 1
                            // and index 1 is selected again.
                            fOutliersCombo.removeItemAt(i);
                            fOutliersCombo.insertItemAt(newName, i);

                            // restore the selected index
                            fOutliersCombo.setSelectedIndex(selected); 
                        }
                    }
                }
                else if (state == 2) {
                    // If the deleted rule is the one in use, the selection moves to the no-rule
                    // entry and updateViewData is called directly, since the listener is detached,
                    // so rows are unshaded before the entry is removed.
                    if (oldName.equals(fOutliersCombo.getSelectedItem())) {
                        fOutliersCombo.setSelectedIndex(0);
                        updateViewData();
                    }
                    fOutliersCombo.removeItem(oldName);
                }

                // Reattach the item listener.
                fOutliersCombo.addItemListener(fOutliersListener);
            }
        }

       /**
        * Formats cells and shades the whole row when its flag in fExcludeArray is set.
        */
       private class CustomRenderer extends DefaultTableCellRenderer {
            /**
             * One formatter, shared by every cell this renderer draws.
             */
            PrintfFormat formatter = new PrintfFormat("%g");

            public synchronized Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column)
            {
                // Doubles are printed with the %g pattern, and NaN shows the localized ignored
                // label.
                if (value instanceof Double) {
                    Double d = ((Double)value);  //NaN values are shown as ignored.
                    if (d.isNaN())
                        setText(df.getString("label.ignored"));
                    else
                        setText(formatter.sprintf(d));  // Sets cell text
                }
                else
                    setText(value.toString());

                // The row index selects the flag, so fExcludeArray must cover every displayed row.
                if (fExcludeArray[row])
                     this.setBackground(Color.lightGray);
                 else
                    this.setBackground(fViewTable.getBackground());
                return this;
            }
        }

        /**
         * Read-only model whose column classes come from the stored values.
         */
        class CustomModel extends DefaultTableModel{
            /**
             * Reports the class of the first non-null value in the column, which picks the
             * matching renderer; an empty column reports Object.
             */
            public Class getColumnClass(int c) {
                Class clazz = java.lang.Object.class;
                int count = getRowCount();
                for (int i = 0; i < count; i++) {
                    Object valueAt = getValueAt(i, c);
                    if (valueAt != null) {
                        clazz = valueAt.getClass();
                        break;
                    }
                }
                return clazz;
            }
            
            /**
             * No cell can be edited; the table only displays.
             */
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        }
        
        private class ButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                Component source = (Component)e.getSource();

                // Only the Close button triggers closing.
                if (source == fClose)
                    deleteDisplay();
            }
        }

        public void deleteDisplay() {
            // A dialog that is no longer registered is only closed. Both vectors shrink at the
            // same index so they stay aligned.
            int index = fDialogs.indexOf(this);
            if (index != -1) {
                fDataSets.removeElementAt(index);
                fDialogs.removeElementAt(index);
            }
            // Stops rule events from reaching the disposed frame.
            OutliersManager.getOutliersManager().removeOutliersListener(this);
            this.dispose();
        }
    }   
}
