/*
 * Opens and tracks View Exclusion Rule frames for the distribution fitting tool, one frame per
 * exclusion rule. A lazily created shared instance registers with the data set, exclusion rule and
 * clear managers, and displayViewExclude looks a rule up by name and either builds a new frame or
 * raises the existing one. Each frame starts hidden and asks MATLAB asynchronously for a preview
 * image, the data columns and the rule's bounds. Its callback then finishes the layout, fills a
 * read-only table with excluded rows shaded, and shows the frame. Rename and delete events reach
 * open frames through two parallel vectors that must stay index-aligned.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * ViewExclude class creates the View Exclude screen
 */
public class ViewExclude implements DataSetsListener, DFToolClearListener,
                                    OutliersListener {

    /**
     * Exclusion rule objects that have an open frame; the entry at index i belongs to the frame at
     * index i of fDialogs, so every add or remove must touch both vectors at the same index.
     */
    private Vector fExcludedSets = new Vector();
    /**
     * DisplayViewExclude frames, kept parallel to fExcludedSets and looked up by that vector's
     * index when a rule is renamed or deleted.
     */
    private Vector fDialogs = new Vector();

    /**
     * Shared instance created on first use by getViewExclude and reset to null by dfToolClearing,
     * so the next call after a clear builds a fresh instance that registers again.
     */
    static ViewExclude viewExclude = null;

    /**
     * getViewExclude method gets the instance of the view exclude object
     * @return viewExclude
     */
    public static ViewExclude getViewExclude() {
        // The null check is not synchronized, so a single instance holds only when this is called
        // from one thread.
        if (viewExclude == null)
            viewExclude = new ViewExclude();
        return viewExclude;
    }

    /**
     * Constructor for ViewExclude class.
     */
    public ViewExclude() {
        // Registration happens on construction, so creating the instance is enough to start
        // receiving data set, rule and clear events.
        DataSetsManager.getDataSetsManager().addDataSetsListener(this);
        OutliersManager.getOutliersManager().addOutliersListener(this);
        DFToolClearManager.getDFToolClearManager().addListener(this);
    }

    /**
     * Called by DFToolClearManager when this session of the Distribution
     * Fitting tool is ending.
     */
    public void dfToolClearing() {
        OutliersManager.getOutliersManager().removeOutliersListener(this);
        DataSetsManager.getDataSetsManager().removeDataSetsListener(this);
        // Both vectors are emptied together, which keeps them aligned; the frames themselves are
        // not disposed here.
        fExcludedSets.removeAllElements();
        fDialogs.removeAllElements();
        viewExclude = null;
    }

    /*****************************************************************************
     *                           DisplayViewExclude
     *  This method creates a DisplayViewExclude object, which is a frame
     *  that displays a preview plot, summary information, and a table with
     *  data for the exclusion set
     *
     */
    public void displayViewExclude(String strExcludedSet) {
        // Lookup is by rule object, not by name, so a renamed rule still finds its existing frame
        // through indexOf.
        UDDObject uddExcludedSet = OutliersManager.getOutliersManager().getOutlierFromName(strExcludedSet);
        int setIndex = fExcludedSets.indexOf(uddExcludedSet);
        // No frame yet for this rule: the new frame is hidden until its MATLAB callback completes,
        // but it is registered at once so a second request reuses it instead of opening a
        // duplicate.
        if (setIndex == -1) {
            DisplayViewExclude viewExclude = new DisplayViewExclude(strExcludedSet, uddExcludedSet);
            fExcludedSets.addElement(uddExcludedSet);
            fDialogs.addElement(viewExclude.getDialog());
        } else {
            // The cast holds because fDialogs only ever receives DisplayViewExclude objects from
            // getDialog.
            DisplayViewExclude viewExclude = (DisplayViewExclude)fDialogs.elementAt(setIndex);
            viewExclude.toFront();
            viewExclude.setVisible(true);
        }
    }

    /**
     * Only state 2 is handled; other states and a missing old or new name leave every frame
     * unchanged.
     */
    public void dataSetsStateChanged(UDDObject uddDataSet, int state,
                                      String oldName, String newName) {
        // state 2: data set renamed
        if (state == 2)
            if (oldName != null && newName != null)
                for (int index = 0; index < fDialogs.size(); index++) {
                    DisplayViewExclude viewExclude =
                       (DisplayViewExclude)fDialogs.elementAt(index);
                    // A frame whose MATLAB data has not arrived still has a null data set name,
                    // which never equals oldName, so it is skipped.
                    if (oldName.equals(viewExclude.getDataSetName())) {
                        viewExclude.setDataSetName(newName);
                        // The stored name and the visible label are both updated so a later rename
                        // of the same data set matches again.
                        viewExclude.setDataSetLabel(newName);
                    }
                }
    }

    /**
     * Deleting a data set does not close any frame here.
     */
    public void dataSetsDeleted(UDDObject[] uddDataSet, String[] dataSetNames) {
    }

    /**
     * Outliers changed event handler
     * @param uddOutlier the changed exclusion rule
     * @param state kind of change
     * @param oldName previous name of the rule
     * @param newName new name of the rule
     */
    public void outliersStateChanged(UDDObject uddOutlier, int state,
                                      String oldName, String newName) {
        // The change is applied later on the Swing event thread, the same thread that runs the
        // close button and window handlers that also edit the two vectors.
        SwingUtilities.invokeLater(new RunnableOutliersChanged(uddOutlier, state,
                                                            oldName, newName));
    }

    /**
     * Runnable class for outliers changed event handler
     */
    private class RunnableOutliersChanged implements Runnable {
        /**
         * Copies of the event arguments, held until run executes on the event thread.
         */
        UDDObject outlier;
        int state;
        String oldName;
        String newName;

        public RunnableOutliersChanged(UDDObject uddOutlier, int state,
                                        String oldName, String newName) {
            this.outlier = uddOutlier;
            this.state = state;
            this.oldName = oldName;
            this.newName = newName;
        }

        public void run() {

            // state 3: rule renamed, state 2: rule deleted
            if (state == 3) {
                if (oldName != null && newName != null) {
                    // A rule with no open frame gives -1 and the rename is ignored.
                    int setIndex = fExcludedSets.indexOf(outlier);
                    if (setIndex != -1) {
                        DisplayViewExclude viewExclude =
                                          (DisplayViewExclude) fDialogs.elementAt(setIndex);
                        // Only the label text changes; the frame's strExcludedSet field keeps the
                        // name it was opened with.
                        viewExclude.setExcludedSetLabel(newName);
                    }
                }
            } else if (state == 2) {
                int setIndex = fExcludedSets.indexOf(outlier);
                if (setIndex != -1) {
                    DisplayViewExclude viewExclude =
                              (DisplayViewExclude) fDialogs.elementAt(setIndex);
                    // deleteDialog removes the rule and frame from both vectors and disposes the
                    // frame, so a later request for a rule with the same name builds a new frame.
                    viewExclude.deleteDialog();
                }
            }
        }
    }

    /**
     * DisplayViewExclude is the frame that shows the View Exclude screen
     * for one exclusion rule.
     *****************************************************************************/
    class DisplayViewExclude extends DFFrame  {

        private Matlab fMatlab;
        private DistributionFitting df = DistributionFitting.getDistributionFitting();
        /**
         * Reference to this frame, used inside the inner listener classes and stored in fDialogs
         * by getDialog.
         */
        private DisplayViewExclude displayViewExclude;
        /**
         * One flag per data row, set by refreshTable and read by CustomRenderer to shade excluded
         * rows; it must be sized to data.length before refreshTable runs.
         */
        private boolean []fExcludeArray;
        private MJTable fViewTable;
        /**
         * Receives the nine MATLAB outputs requested in layoutViewExclude and finishes building
         * the frame.
         */
        private UpdateOutliersCallback fUpdateOutliersCallback = new UpdateOutliersCallback();
        /**
         * Headers for the four table columns, in the same order refreshTable fills each row:
         * index, data, censoring, frequency.
         */
        private String[] columnNames = { df.getString("columnLabel.index"),
                                         df.getString("columnLabel.data"),
                                         df.getString("columnLabel.censoring"),
                                         df.getString("columnLabel.frequency") };
        /**
         * Data, censoring and frequency arrays come from MATLAB outputs 1 to 3; an empty censoring
         * or frequency array shows as blank cells.
         */
        private double[] data = null;
        private double[] censoring = null;
        private double[] frequency = null;
        private String dataSetName;
        private String yData;
        private String strExcludedSet;
        private UDDObject uddExcludedSet;
        private MJLabel fPreviewLabel = new MJLabel();
        private MJLabel fSectionLabel = new MJLabel();
        private MJLabel fYLowLabel = new MJLabel();
        private MJLabel fYHighLabel = new MJLabel();
        private MJLabel fDataSetNameLabel = new MJLabel();
        private MJLabel fExcludedSetNameLabel = new MJLabel();
        private boolean hasDataSet = false;
        private DFButton fClose = new DFButton("button.close");
        private CustomModel model = new CustomModel();
        private MJPanel dataSetNamePanel;
        private Container contentPane;
        private String yLowStr;
        private String yHighStr;
        /**
         * Numeric bounds parsed from yLowStr and yHighStr; an empty string becomes negative or
         * positive infinity.
         */
        private double yLow;
        private double yHigh;
        /**
         * Bound flags from MATLAB: 0 makes the bound inclusive (<= or >=), 1 strict (< or >); any
         * other value turns that side off in isExcluded.
         */
        private double yLowLessEqual;
        private double yHighGreaterEqual;
        Box westBox;
        FlowLayout layoutFL;


        /**
         * Creates the View Exclusion Rule frame for the given rule.
         * @param strExcludedSet name of exclude rule to display
         * @param uddExcludedSet exclude rule to display
         */
        public DisplayViewExclude(String strExcludedSet, UDDObject uddExcludedSet) {
            super();
            // Set before the window listener and callback are created, since both act on it
            // through deleteDialog and setVisible.
            displayViewExclude = this;
            // The frame stays hidden while MATLAB computes the preview; UpdateOutliersCallback
            // shows it once the layout is complete.
            setVisible(false);
            this.strExcludedSet = strExcludedSet;
            this.uddExcludedSet = uddExcludedSet;
            displayViewExclude.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt){
                    deleteDialog();
                }
            });

            // create GUI components

            setTitle(df.getString("title.viewExclusionRule"));
            setName("View Exclusion Rule");
            fMatlab = df.MATLAB;
            fPreviewLabel.setName("PreviewLabel");
            fSectionLabel.setName("SectionLabel");
            fYLowLabel.setName("YLowLabel");
            fYHighLabel.setName("YHighLabel");
            fDataSetNameLabel.setName("DataSetNameLabel");
            fExcludedSetNameLabel.setName("ExclusionRuleNameLabel");
            ButtonListener b1 = new ButtonListener();
            fClose.addActionListener(b1);
            // Builds only the rule name row and starts the MATLAB request; the rest of the layout
            // is added by the callback.
            layoutViewExclude();
        }

        /**
         * layoutViewExclude method lays out the view exclude display
         */
        public void layoutViewExclude() {

            // This shared layout's vertical gap is also read by the callback and setSectionLabels
            // to compute negative insets.
            layoutFL = new FlowLayout(FlowLayout.LEFT);
            contentPane = this.getContentPane();
            contentPane.setLayout(new BorderLayout());
            westBox = Box.createVerticalBox();

            MJPanel excludeNamePanel;
            excludeNamePanel = new MJPanel(layoutFL);
            // Fills the rule name label before it is added, so the first row is ready before
            // MATLAB answers.
            setExcludedSetLabel(strExcludedSet);
            excludeNamePanel.add(fExcludedSetNameLabel);
            westBox.add(excludeNamePanel);

            dataSetNamePanel = new MJPanel(layoutFL);

            // Ask MATLAB for the preview image and data; the callback
            // finishes the layout
            fMatlab.fevalConsoleOutput("dfswitchyard",
                new Object[] {"dfviewpreview", uddExcludedSet, new Integer(180),
                    new Integer(180)}, 9, fUpdateOutliersCallback);
        }

        /**
         * setSectionLabels draws the box for the Excluded Sections area
         */
        private void setSectionLabels() {
            // Labels are cleared first so that with no bounds nothing stays from earlier text;
            // each call adds new panels to westBox, so it runs once per frame, from the callback.
            fSectionLabel.setText("");
            fYLowLabel.setText("");
            fYHighLabel.setText("");

            // The Excluded Sections block appears only when at least one bound string is
            // non-empty.
            if (!yLowStr.equals("") || !yHighStr.equals("")) {
                MJPanel sectionPanel;
                Insets il;
                // Negative top and bottom insets equal to the layout's vertical gap pull the bound
                // rows closer; with FlowLayout's default gap of 5 these are -5, 0, -5, 0.
                il = new Insets(-1*layoutFL.getVgap(), 0,
                                -1*layoutFL.getVgap(), 0);
                String spaces = "      ";

                fSectionLabel.setText(df.getString("label.excludedSections"));
                sectionPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                sectionPanel.setBorder(new EmptyBorder(new Insets(-1*layoutFL.getVgap(), 0, 0, 0)));
                sectionPanel.add(fSectionLabel);
                westBox.add(sectionPanel);

                String s;

                if (!yLowStr.equals("")) {
                    // The symbol matches isExcluded: flag 0 prints " <= " and excludes y equal to
                    // the bound, so yLowStr "2" with flag 0 reads Y <= 2 and isExcluded(2) is
                    // true.
                    if (yLowLessEqual == 0) s = " <= ";
                    else s = " < ";

                    fYLowLabel.setText(spaces +
                                df.getString("label.restrictY") + s + yLowStr);
                    sectionPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));

                    sectionPanel.setBorder(new EmptyBorder(il));
                    sectionPanel.add(fYLowLabel);
                    westBox.add(sectionPanel);
                }

                if (!yHighStr.equals("")) {
                    // Same rule for the upper bound: flag 0 prints " >= " and excludes y equal to
                    // yHigh, flag 1 prints " > ".
                    if (yHighGreaterEqual == 0) s = " >= ";
                    else s = " > ";

                    fYHighLabel.setText(spaces +
                                df.getString("label.restrictY") + s + yHighStr);
                    sectionPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
                    sectionPanel.setBorder(new EmptyBorder(il));
                    sectionPanel.add(fYHighLabel);
                    westBox.add(sectionPanel);
                }
            }
        }


        /**
         * refreshTable method updates the data that is displayed in the table
         */
        private void refreshTable(double[] data, double[] censoring,
                                  double[] frequency) {
            // One array is reused for every row; DefaultTableModel.addRow(Object[]) copies it into
            // a new row vector, so later changes do not alter rows already added.
            Object[] newRow = new Object[4];
            // Clearing the rows first means repeated calls replace the table rather than append to
            // it.
            model.setNumRows(0);
            for (int i = 0; i < data.length; i++) {
                newRow[0] = new Integer(i + 1);
                // fExcludeArray must hold at least data.length entries, otherwise this throws; the
                // callback allocates it just before calling here.
                if (isExcluded(data[i]))
                    fExcludeArray[i] = true;
                else
                    fExcludeArray[i] = false;
                newRow[1] = new Double(data[i]);
                // An empty censoring or frequency array yields a one-space string, which also
                // makes CustomModel report String for that column.
                if (censoring.length == 0)
                    newRow[2] = new String(" ");
                else
                    newRow[2] = new Double(censoring[i]);
                if (frequency.length == 0)
                    newRow[3] = new String(" ");
                else
                    newRow[3] = new Double(frequency[i]);
                model.addRow(newRow);
            }
        }

        /**
         * isExcluded method checks to see if y data point is in the exclusion
         * set
         */
        private boolean isExcluded(double y) {
            // A point is excluded if it lies beyond either bound; for example yLow 1 with flag 1
            // keeps y = 1, while flag 0 excludes it. A NaN fails every comparison and is never
            // excluded, and an empty bound at infinity excludes nothing finite.
            if (((yLowLessEqual == 0) && (y <= yLow)) ||
                ((yLowLessEqual == 1) && (y < yLow)) ||
                ((yHighGreaterEqual == 0) && (y >= yHigh)) ||
                ((yHighGreaterEqual == 1) && (y > yHigh)))
                return true;
            else
                return false;
        }

        /************************************************************************
         *                  CALLBACK CLASS
         * The callback class receives the preview image, data and exclusion
         * bounds from MATLAB and completes the display.
         ************************************************************************/

        class UpdateOutliersCallback implements MatlabListener {

            public void matlabEvent(MatlabEvent evt) {
                // On a nonzero status a message is printed, and the hidden frame is removed from
                // both vectors and disposed.
                if (evt.getStatus() != 0) {
                    System.out.println("MATLAB Listener error in ApplyListener.");
                    deleteDialog();
                } else {
                    // The result holds the nine outputs in order: image source, data, censoring,
                    // frequency, data set name, low bound string, high bound string, low flag
                    // array and high flag array.
                    Object[] result = (Object[]) evt.getResult();
                    Image previewImage;

                        MemoryImageSource image;

                        // The data set row is added only now, so it sits below the rule name row
                        // and any section rows come after it.
                        dataSetNamePanel.setBorder(new EmptyBorder(new Insets(-1*layoutFL.getVgap(), 0,
                                                -1*layoutFL.getVgap(), 0)));
                        dataSetNamePanel.add(fDataSetNameLabel);
                        westBox.add(dataSetNamePanel);

                        // Glue before the image panel pushes the preview toward the bottom of the
                        // west column when the frame is taller than needed.
                        westBox.add(Box.createVerticalGlue());

                        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
                        buttonPanel.add(fClose);
                        contentPane.add(buttonPanel, BorderLayout.SOUTH);

                        MJPanel tablePanel = new MJPanel(new BorderLayout());
                        tablePanel.setBorder(new EmptyBorder(new Insets(5, 5,
                                                                        5, 5)));
                        image = null;
                        fPreviewLabel.setPreferredSize(new Dimension(200, 200));
                        MJPanel imagePanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
                        imagePanel.add(fPreviewLabel);
                        westBox.add(imagePanel);
                        contentPane.add(westBox, BorderLayout.WEST);

                        image = (MemoryImageSource)result[0];
                        data = (double[])result[1];
                        censoring = (double[])result[2];
                        frequency = (double[])result[3];
                        dataSetName = (String)result[4];
                        yLowStr = (String)result[5];
                        // Bounds must be parsed before setSectionLabels and refreshTable, because
                        // both use yLow, yHigh and the flags; a non-numeric string here makes the
                        // Double constructor throw NumberFormatException.
                        if (yLowStr.equals(""))
                           yLow = Double.NEGATIVE_INFINITY;
                        else {
                           Double yDblObj = new Double(yLowStr);
                           yLow = (double) yDblObj;
                        }
                        yHighStr = (String)result[6];
                        if (yHighStr.equals(""))
                           yHigh = Double.POSITIVE_INFINITY;
                        else {
                           Double yDblObj = new Double(yHighStr);
                           yHigh = (double) yDblObj;
                        }
                        double [] yLowLEArray = (double[])result[7];
                        // Only the first element of each flag array is used.
                        yLowLessEqual = yLowLEArray[0];
                        double [] yHighGEArray = (double[])result[8];
                        yHighGreaterEqual = yHighGEArray[0];

                        setSectionLabels();

                        // With the "(none)" name no table is built, so fViewTable and
                        // fExcludeArray stay null and the frame shows only the labels and preview.
                        if (dataSetName.equals("(none)"))
                            setDataSetLabel("(" + df.getString("label.none") + ")");
                        else {
                            setDataSetLabel(dataSetName);

                            fViewTable = new MJTable(model);
                            fViewTable.setName("ExcludeViewTable");
                            // The same renderer class is set for all three value types CustomModel
                            // can report, so every cell gets NaN handling and row shading.
                            fViewTable.setDefaultRenderer(String.class, new CustomRenderer());
                            fViewTable.setDefaultRenderer(Double.class, new CustomRenderer());
                            fViewTable.setDefaultRenderer(Integer.class, new CustomRenderer());
                            // Matching the selection color to the background keeps selected rows
                            // from hiding the excluded-row shading.
                            fViewTable.setSelectionBackground(fViewTable.getBackground());
                            fViewTable.setPreferredScrollableViewportSize(new Dimension(200, 200));
                            model.setColumnIdentifiers(columnNames);
                            fViewTable.sizeColumnsToFit(4);
                            MJScrollPane scrollPane = new MJScrollPane(fViewTable);
                            tablePanel.add(scrollPane, BorderLayout.CENTER);
                            contentPane.add(tablePanel, BorderLayout.CENTER);
                            // Allocated before refreshTable, which writes one flag per data point.
                            fExcludeArray = new boolean[data.length];
                            refreshTable(data, censoring, frequency);
                        }

                        // The preview icon is set in both branches, after the table so that pack
                        // sizes the frame with all components present.
                        previewImage = fPreviewLabel.createImage(image);
                        ImageIcon imageIcon = new ImageIcon(previewImage);
                        fPreviewLabel.setIcon(imageIcon);

                        // The order is size, then position, then minimum size, and only then show,
                        // so the frame first appears at its final size and place.
                        pack();
                        center();
                        setMinimumSize();
                        displayViewExclude.setVisible(true);
                }
            }
        }

        public void setDataSetName(String dataSetName) {
            // Used by dataSetsStateChanged to match frames to a renamed data set; it does not
            // change the label.
            this.dataSetName = dataSetName;
        }

        public String getDataSetName() {
            return dataSetName;
        }

        public void setDataSetLabel(String name) {
            fDataSetNameLabel.setText(df.getString("label.dataset") + " " + name);
        }

        public void setExcludedSetLabel(String name) {
            fExcludedSetNameLabel.setText(df.getString("label.exclusionRule") +
                                                " " + name);
        }

        /*******************************************************************
         *  Custom table model that properly returns the column class of
         *  table data.
         *******************************************************************/
        class CustomModel extends DefaultTableModel{
            /**
             * The class comes from the first non-null cell found scanning down the column, and
             * Object when the table is empty; a data column of Doubles reports Double, a blank
             * censoring column reports String.
             */
            public Class getColumnClass(int columnIndex) {
                Class  classObj = java.lang.Object.class;

                for( int j = 0, rows = getRowCount();  j < rows;  j++) {
                    Object object = getValueAt( j, columnIndex );
                    if( object != null ) {
                        classObj = object.getClass();
                        break;
                    }
                }
                return( classObj );
            }
            /**
             * Every cell is read-only.
             */
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        }

        /********************************************************************
         *  Custom renderer for table that displays NaN's with the "ignored"
         *  label and shades excluded rows.
         ********************************************************************/
        private class CustomRenderer extends DefaultTableCellRenderer {

            /**
             * Each cell is formatted with the printf-style %g pattern; NaN values are shown with
             * the ignored label instead.
             */
            PrintfFormat formatter = new PrintfFormat("%g");

            public synchronized Component getTableCellRendererComponent(
                 JTable table, Object value,
                 boolean isSelected, boolean hasFocus, int row, int column) {
                if (value instanceof Double) {
                    Double number = (Double)value;
                    if (number.isNaN())
                        setText(df.getString("label.ignored"));
                    else
                        setText(formatter.sprintf(number.doubleValue()));
                }
                else
                    setText(value.toString());

                // The row index passed in indexes fExcludeArray, which follows the order rows were
                // added in refreshTable.
                if (fExcludeArray[row])
                    setBackground(Color.lightGray);
                else
                    setBackground(fViewTable.getBackground());

                return this;
            }
        }

        /********************************************************************
         *  Listener Class follows
         *******************************************************************/
        private class ButtonListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                Component source = (Component)event.getSource();
                // Only the Close button is wired to this listener; clicking it closes the frame
                // the same way the window close does.
                if (source == fClose)
                    deleteDialog();
            }
        }

        /**
         * delete ViewExclude dialog
         */
        private void deleteDialog() {
            int setIndex = fDialogs.indexOf(displayViewExclude);
            // Uses the index found in fDialogs to drop the matching rule as well, which keeps the
            // two vectors aligned. A frame that is no longer registered is only closed.
            if (setIndex != -1) {
                fExcludedSets.removeElementAt(setIndex);
                fDialogs.removeElementAt(setIndex);
            }
            displayViewExclude.dispose();
        }

        /**
         * get DisplayViewExclude dialog
         */
        public DisplayViewExclude getDialog() {
            // Returns the same object as this frame, so fDialogs entries can be cast back to
            // DisplayViewExclude.
            return displayViewExclude;
        }

    }
}
