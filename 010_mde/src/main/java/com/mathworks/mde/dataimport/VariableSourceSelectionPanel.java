/*
 * Builds the import panel where the user chooses how loaded data becomes variables: as previewed,
 * one variable per column, or one per row. A table of candidate variables sits on the left and a
 * viewer for the selected variable's contents sits on the right. reinitialize stores the true
 * variable list and the headers, and setShownVariableList then fills the shared list model from
 * that stored state according to the selected radio button. Both list updates run on the event
 * dispatch thread and re-post themselves through invokeLater when called from any other thread.
 * finish asks before existing variables are overwritten, then passes the chosen layout and names
 * to the import proxy.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class VariableSourceSelectionPanel extends MJPanel implements ActionListener
{
    /**
     * Action commands of the three radio buttons, compared in actionPerformed to tell which button
     * fired.
     */
    private final static String RADIO_PREVIEW = "PREVIEW";
    private final static String RADIO_COL = "COL";
    private final static String RADIO_ROW = "ROW";

    private ImportProxy fImportProxy;
    private MJRadioButton fPreviewButton;
    private MJRadioButton fColButton;
    private MJRadioButton fRowButton;
    /**
     * Variable data exactly as loaded. It is kept so that choosing the preview option restores it,
     * and its index 0 supplies the size, bytes and class used when splitting into columns or rows.
     */
    private String[] fTrueVars;
    private String[] fTrueSizes;
    private long[] fTrueBytes;
    private String[] fTrueClasses;
    /**
     * Names already in use, compared with the new names in finish to decide whether to ask before
     * overwriting.
     */
    private String[] fExistingMatlabVariables;
    private ImportVariableListModel fListModel;
    private WorkspaceTable fWorkspaceTable;
    private MJScrollPane fWorkspaceScrollPane;
    private MJPanel fVariablePreviewPanel;
    private File fFileToImport;
    private MJPanel fPreviewPanel;

    /**
     * Header names that become variable names in column or row mode; a null array disables the
     * matching radio button.
     */
    private String[] fColHeaders;
    private String[] fRowHeaders;

    private String fDataCurrentName;

    VariableSourceSelectionPanel(ImportProxy importProxy,
                                 File fileToImport,
                                 String[] vars,
                                 String[] sizes,
                                 long[] bytes,
                                 String[] classes,
                                 String[] columnHeaders,
                                 String[] rowHeaders,
                                 String[] existingMatlabVariables)
    {
        fImportProxy = importProxy;
        setLayout(new BorderLayout());
        // Both sub-panels must exist before reinitialize runs, because it sets fPreviewPanel's
        // border, fills fListModel and reads the radio buttons.
        MJPanel readabilityPanel = createVariableStyleSelectionPanel();
        MJPanel previewPanel = createDataPreviewPanel();
        add(readabilityPanel, BorderLayout.NORTH);
        add(previewPanel, BorderLayout.CENTER);

        reinitialize(fileToImport,
                     vars, sizes, bytes, classes, columnHeaders, rowHeaders,
                     existingMatlabVariables);
    }

    private MJPanel createVariableStyleSelectionPanel()
    {
        MJPanel panel = new MJPanel();

        MJRadioButton createMatching = new MJRadioButton(ImportUtils.getResource
                                                         ("vssp.createMatching"));
        createMatching.setMnemonic('P');
        createMatching.setActionCommand(RADIO_PREVIEW);
        createMatching.addActionListener(this);
        // Preview mode is the starting choice, and reinitialize selects it again on every reload.
        createMatching.setSelected(true);
        createMatching.setName("MatchPreview");
        fPreviewButton = createMatching;

        MJRadioButton createColumns = new MJRadioButton(ImportUtils.getResource
                                                        ("vssp.createColumns"));
        createColumns.setMnemonic('C');
        createColumns.setActionCommand(RADIO_COL);
        createColumns.addActionListener(this);
        createColumns.setName("CreateColumns");
        fColButton = createColumns;

        MJRadioButton createRows = new MJRadioButton(ImportUtils.getResource
                                                     ("vssp.createRows"));
        createRows.setMnemonic('R');
        createRows.setActionCommand(RADIO_ROW);
        createRows.addActionListener(this);
        createRows.setName("CreateRows");
        fRowButton = createRows;

        // The group lets only one of the three choices be selected at a time, so a single mode
        // drives setShownVariableList.
        ButtonGroup group = new ButtonGroup();
        group.add(fPreviewButton);
        group.add(fColButton);
        group.add(fRowButton);

        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new GridLayout(3, 1));
        radioButtonPanel.add(fPreviewButton);
        radioButtonPanel.add(fColButton);
        radioButtonPanel.add(fRowButton);

        panel.setLayout(new BorderLayout());
        panel.add(radioButtonPanel, BorderLayout.WEST);
        panel.setBorder(BorderFactory.createTitledBorder(ImportUtils.getResource
                                                         ("vssp.checkboxBorder")));
        return panel;
    }

    /**
     * Reloads the panel for a new source; the constructor also calls it. A null file changes the
     * border title to the clipboard text. Preview mode is selected before the list is set, so a
     * column or row choice left over from earlier data never applies to the new data.
     */
    void reinitialize(File fileToImport,
                      String[] vars,
                      String[] sizes,
                      long[] bytes,
                      String[] classes,
                      String[] columnHeaders,
                      String[] rowHeaders,
                      String[] existingMatlabVariables)
    {
        fFileToImport = fileToImport;
        refreshPreviewBorder();

        fExistingMatlabVariables = existingMatlabVariables;
        fPreviewButton.setSelected(true);
        setTrueVariableList(vars, sizes, bytes, classes, columnHeaders, rowHeaders);
    }

    /**
     * Titles the preview area from fFileToImport. It needs fPreviewPanel to exist, so
     * createDataPreviewPanel calls it only after creating that panel.
     */
    private void refreshPreviewBorder()
    {
        // Create the titled border
        String pattern = null;
        if (fFileToImport == null) {
            pattern = ImportUtils.getResource("vssp.varsInClipboard");
        } else {
            pattern = ImportUtils.getResource("vssp.varsInArg",
                                                fFileToImport.getAbsolutePath());
        }
        // The title is placed on an empty base border, so no outline is drawn around the area.
        Border border = BorderFactory.createEmptyBorder();
        border = BorderFactory.createTitledBorder(border, pattern);
        fPreviewPanel.setBorder(border);
    }

    /**
     * Stores the true variable list and the headers, then refreshes the shown list. Off the event
     * dispatch thread the whole call is deferred to that thread through VariableListUpdater, so
     * the fields and the list model change only there.
     */
    private void setTrueVariableList(String[] vars,
                                     String[] sizes,
                                     long[] bytes,
                                     String[] classes,
                                     String[] columnHeaders,
                                     String[] rowHeaders)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            String[] shown = new String[vars.length];
            for (int i = 0; i < vars.length; i++) {
                shown[i] = "64";
            }
            // The true list goes to the model first; setShownVariableList below replaces it when
            // column or row mode is selected.
            fListModel.setData(vars, sizes, bytes, classes);
            fTrueVars = vars;
            fTrueSizes = sizes;
            fTrueBytes = bytes;
            fTrueClasses = classes;
            fColHeaders = columnHeaders;
            fRowHeaders = rowHeaders;

            // Ends as "data" when any variable has exactly that name, and null otherwise.
            fDataCurrentName = null;
            for (int i = 0; i < vars.length; i++) {
                if (vars[i].equals("data")) {
                    fDataCurrentName = "data";
                }
            }

            // Falls back to preview when the new data has no column headers but column mode is
            // selected, because setShownVariableList would otherwise read the length of a null
            // array. The row check below follows the same rule.
            if (columnHeaders == null && fColButton.isSelected()) {
                fPreviewButton.setSelected(true);
            }
            if (rowHeaders == null && fRowButton.isSelected()) {
                fPreviewButton.setSelected(true);
            }

            // Disabling a button for a missing header set stops the user from choosing a mode that
            // has no names to use.
            fColButton.setEnabled(columnHeaders != null);
            fRowButton.setEnabled(rowHeaders != null);
            setShownVariableList();
        } else {
            SwingUtilities.invokeLater
                (new VariableListUpdater(vars, sizes, bytes, classes,
                                         columnHeaders, rowHeaders));
        }
    }

    /**
     * Carries the arguments of a deferred setTrueVariableList call over to the event dispatch
     * thread.
     */
    class VariableListUpdater implements Runnable
    {
        private String[] vars;
        private String[] sizes;
        private long[] bytes;
        private String[] classes;
        private String[] colHeaders;
        private String[] rowHeaders;

        VariableListUpdater(String[] vars,
                            String[] sizes,
                            long[] bytes,
                            String[] classes,
                            String[] colHeaders,
                            String[] rowHeaders)
        {
            this.vars = vars;
            this.sizes = sizes;
            this.bytes = bytes;
            this.classes = classes;
            this.colHeaders = colHeaders;
            this.rowHeaders = rowHeaders;
        }

        public void run()
        {
            setTrueVariableList(vars, sizes, bytes, classes, colHeaders, rowHeaders);
        }
    }

    /**
     * Fills the list model for the selected mode from the stored true data. In column mode each
     * column header becomes one variable, and size, bytes and class all come from the first true
     * variable. For example, a true size of 10x5 with 400 bytes and 5 headers gives five entries
     * of 10x1 with 80 bytes each. Integer division drops any remainder. The first true size must
     * contain an 'x'.
     */
    private void setShownVariableList()
    {
        if (SwingUtilities.isEventDispatchThread()) {
            if (fColButton.isSelected()) {
                int numCols = fColHeaders.length;
                long[] rebalancedBytes = new long[numCols];
                String[] rebalancedClasses = new String[numCols];
                String[] reshapedSizes = new String[numCols];

                String trueSize = fTrueSizes[0];
                int firstX = trueSize.indexOf('x');
                String trueNumber = trueSize.substring(0, firstX);
                String reshapedSize = trueNumber + "x1";

                for (int counter = 0; counter < numCols; counter++) {
                    rebalancedBytes[counter] = fTrueBytes[0] / numCols;
                    rebalancedClasses[counter] = fTrueClasses[0];
                    reshapedSizes[counter] = reshapedSize;
                }
                fListModel.setData(fColHeaders, reshapedSizes, rebalancedBytes, rebalancedClasses);
            }
            // Row mode keeps the size text from the first 'x' onward and puts a 1 in front. So
            // 10x5 with 10 row headers gives ten entries of 1x5, and 400 bytes gives 40 bytes
            // each.
            if (fRowButton.isSelected()) {
                int numRows = fRowHeaders.length;
                long[] rebalancedBytes = new long[numRows];
                String[] rebalancedClasses = new String[numRows];
                String[] reshapedSizes = new String[numRows];

                String trueSize = fTrueSizes[0];
                int firstX = trueSize.indexOf('x');
                String trueNumber = trueSize.substring(firstX);
                String reshapedSize = "1" + trueNumber;

                for (int counter = 0; counter < numRows; counter++) {
                    rebalancedBytes[counter] = fTrueBytes[0] / numRows;
                    rebalancedClasses[counter] = fTrueClasses[0];
                    reshapedSizes[counter] = reshapedSize;
                }
                fListModel.setData(fRowHeaders, reshapedSizes, rebalancedBytes, rebalancedClasses);
            }
            // Preview mode puts back the true list exactly as loaded.
            if (fPreviewButton.isSelected()) {
                fListModel.setData(fTrueVars, fTrueSizes, fTrueBytes, fTrueClasses);
            }
        } else {
            SwingUtilities.invokeLater(new ShownVariableListUpdater());
        }
    }

    /**
     * Defers setShownVariableList to the event dispatch thread. It needs no state of its own,
     * because the method reads the stored fields when it runs.
     */
    class ShownVariableListUpdater implements Runnable
    {
        public void run()
        {
            setShownVariableList();
        }
    }

    /**
     * All three commands lead to the same refresh, since setShownVariableList decides what to show
     * from the selected button, not from the command.
     */
    public void actionPerformed(ActionEvent e)
    {
        String radioButton = e.getActionCommand();
        if (radioButton.equals(RADIO_PREVIEW)) {
            setShownVariableList();
        }
        if (radioButton.equals(RADIO_COL)) {
            setShownVariableList();
        }
        if (radioButton.equals(RADIO_ROW)) {
            setShownVariableList();
        }
    }

    private MJPanel createDataPreviewPanel()
    {
        /////
        // Create the panel

        fPreviewPanel = new MJPanel();
        fPreviewPanel.setLayout(new BorderLayout());

        /////
        // Create the top part of the panel

        fListModel = new ImportVariableListModel();
        // The table and this panel share fListModel, so each setData call changes what the table
        // shows.
        fWorkspaceTable = new ImportWorkspaceTable(this, fListModel);
        fWorkspaceTable.setName("VariableTable");
        // Sorts on model column 1, which is also the column the selection listener reads the name
        // from.
        fWorkspaceTable.sortByColumn(1, 0);

        fWorkspaceScrollPane = new MJScrollPane(fWorkspaceTable);
        fWorkspaceScrollPane.setName("VariableTableScrollPane");

        // Create the bottom part of the panel and fill it initially with no-var text
        
        fVariablePreviewPanel = new MJPanel();
        fVariablePreviewPanel.setLayout(new BorderLayout());

        MJTextArea fVariablePreviewArea = new MJTextArea("No variable selected for preview.");
        fVariablePreviewArea.setName("NoVariableTextArea");
        fVariablePreviewArea.setForeground(ColorPrefs.getTextColor());
        fVariablePreviewArea.setBackground(ColorPrefs.getBackgroundColor());
        fVariablePreviewArea.setEditable(false);

        // This placeholder stays as component 0 of fVariablePreviewPanel until a row is selected.
        // resetColors reads whatever component sits at index 0.
        fVariablePreviewPanel.add(fVariablePreviewArea);

        refreshPreviewBorder();

        MJSplitPane split = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT,
                                            fWorkspaceScrollPane,
                                            fVariablePreviewPanel);
        split.setName("VariableSelectionSplitPane");
        fPreviewPanel.add(split, BorderLayout.CENTER);
        // The divider starts halfway, and any extra space is split evenly between the table and
        // the viewer.
        split.setDividerLocation(0.5);
        split.setResizeWeight(0.5);

        // Runs only after the scroll pane and the placeholder exist, since resetColors reads both.
        resetColors();

        /////
        // Register any listeners

        ListSelectionListener listener = new VariableSelectionListener();
        fWorkspaceTable.getSelectionModel().addListSelectionListener(listener);

        return fPreviewPanel;
    }

    private String[] getNamesOfVarsToImport()
    {
        return fListModel.getApprovedVariables();
    }

    /**
     * Original names come from getApprovedVariables, the same call used by getNamesOfVarsToImport.
     */
    private String[] getOrigNamesOfVarsToImport()
    {
        return fListModel.getApprovedVariables();
    }

    /**
     * These are the names that finish checks against the existing variables for overwrite
     * conflicts.
     */
    private String[] getNewNamesOfVarsToImport()
    {
        return fListModel.getApprovedNewVariables();
    }

    /**
     * Returns false, without calling the proxy, when the user cancels the overwrite prompt.
     * Otherwise it requests the import with the selected layout code and both name lists, and
     * returns true.
     */
    boolean finish()
    {
        String[] varsToOverwrite = findMatchingStrings(fExistingMatlabVariables,
                                                       getNewNamesOfVarsToImport());
        // Confirm variable overwriting
        boolean finishing = getProceedConfirmation(varsToOverwrite);

        if (finishing) {
            // 0 = as previewed, 1 = one variable per row, 2 = one variable per column
            int horzSelection = 0;
            if (fRowButton.isSelected()) {
                horzSelection = 1;
            }
            if (fColButton.isSelected()) {
                horzSelection = 2;
            }

            fImportProxy.requestFinish(horzSelection,
                                       null,
                                       getOrigNamesOfVarsToImport(),
                                       getNewNamesOfVarsToImport());
        }

        return finishing;
    }

    /**
     * Returns the left entries that also occur in the right array, kept in left order. The break
     * stops after the first match, so each position in leftArray adds at most one entry. For
     * example, left {a, b, c} and right {c, a} give {a, c}.
     */
    private String[] findMatchingStrings(String[] leftArray, String[] rightArray)
    {
        Vector intersectionStrings = new Vector();
        for (int leftCounter = 0; leftCounter < leftArray.length; leftCounter++) {
            for (int rightCounter = 0; rightCounter < rightArray.length; rightCounter++) {
                if (leftArray[leftCounter].equals(rightArray[rightCounter])) {
                    intersectionStrings.add(leftArray[leftCounter]);
                    break;
                }
            }
        }

        String[] varsToOverwrite = new String[intersectionStrings.size()];

        for (int counter = 0; counter < varsToOverwrite.length; counter++) {
            varsToOverwrite[counter] = (String)intersectionStrings.elementAt(counter);
        }

        return varsToOverwrite;
    }

    /**
     * Returns true at once when nothing would be overwritten. Otherwise the message names the
     * variable for one or two overwrites and uses a general text for three or more. Any answer
     * other than OK, including closing the dialog, returns false.
     */
    private boolean getProceedConfirmation(String[] varsToOverwrite)
    {
        boolean confirm = true;
        
        if (varsToOverwrite.length > 0) {
            int decision = MJOptionPane.NO_OPTION;

            String mainPiece;
            String lastPiece;
            switch (varsToOverwrite.length) {
            case 1:
                mainPiece = ImportUtils.getResource("vssp.overwrite.start.one",
                                                      varsToOverwrite[0]);
                lastPiece = ImportUtils.getResource("vssp.overwrite.finish.single");
                break;
            case 2:
                mainPiece = ImportUtils.getResource("vssp.overwrite.start.two",
                                                      varsToOverwrite[0],
                                                      varsToOverwrite[1]);
                lastPiece = ImportUtils.getResource("vssp.overwrite.finish.plural");
                break;
            default:
                mainPiece = ImportUtils.getResource("vssp.overwrite.start.many");
                lastPiece = ImportUtils.getResource("vssp.overwrite.finish.plural");
                break;
            }

            String message = mainPiece + "\n\n" + lastPiece + "\n\n";
            decision = MJOptionPane.showConfirmDialog
                (this, message,
                 ImportUtils.getResource("dialog.title"),
                 MJOptionPane.OK_CANCEL_OPTION,
                 MJOptionPane.QUESTION_MESSAGE);
            if (decision != MJOptionPane.OK_OPTION) {
                confirm = false;
            }
        }

        return confirm;
    }

    /**
     * Table over the import list model that reports editing failures in a dialog and shows a
     * selection popup holding the second entry of getEditingActions().
     */
    static class ImportWorkspaceTable extends WorkspaceTable
    {
        private final VariableSourceSelectionPanel panel;

        ImportWorkspaceTable(VariableSourceSelectionPanel panel,
                             ImportVariableListModel listModel)
        {
            super(listModel);
            this.panel = panel;

            ObserverAdapter editingObserver = new ObserverAdapter(listModel);
            setEditingObserver(editingObserver);
            editingObserver.enableEditingFailureDialog(this, ImportUtils.getResource("dialog.title"));

            MJPopupMenu popupMenu = new MJPopupMenu();
            popupMenu.add(getEditingActions()[1]);
            setSelectionPopupMenu(popupMenu);
        }

        /**
         * Lays the table out again as soon as it becomes displayable.
         */
        public void addNotify()
        {
            super.addNotify();
            doLayout();
        }
    }

    /**
     * Swaps the right-hand viewer to match the table's selection.
     */
    class VariableSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Skips events fired while the selection is still changing, so the viewer is rebuilt
            // only once for the final selection.
            if (!e.getValueIsAdjusting()) {
                int selectedRow = fWorkspaceTable.getSelectedRow();

                // Show the selected variable's contents, or a placeholder text when nothing is selected
                if (selectedRow != -1) {
                    // Model column 1 is converted to its view position, so the name is still read
                    // correctly after the user reorders the columns. That name is then mapped back
                    // through the list model to the true name given to the viewer.
                    int nameIndex = fWorkspaceTable.convertColumnIndexToView(1);
                    String modelName = (String)fWorkspaceTable.getValueAt(selectedRow, nameIndex);
                    String trueName = fListModel.getTrueName(modelName);

                    VariableContentsViewer preview = new VariableContentsViewer(fImportProxy,
                                                                                trueName);
                    preview.setName("VariablecontentsViewer");
                    fVariablePreviewPanel.removeAll();
                    fVariablePreviewPanel.add(preview, BorderLayout.CENTER);
                } else {
                    fVariablePreviewPanel.removeAll();
                    MJTextArea text = new MJTextArea("No variable selected");
                    text.setEditable(false);
                    text.setName("NoVariableTextArea");
                    fVariablePreviewPanel.add(text);
                }
                // The children were swapped after the panel was shown, so the panel must be laid
                // out and painted again.
                fVariablePreviewPanel.revalidate();
                fVariablePreviewPanel.repaint();
            }
        }
    }

    /**
     * Applies the current color preferences to the table, its viewport and whatever sits in the
     * preview panel. A contents viewer applies its own colors, and any other component gets the
     * plain text and background colors.
     */
    void resetColors()
    {
        Color textColor = ColorPrefs.getTextColor();
        Color backgroundColor = ColorPrefs.getBackgroundColor();

        Component insideScroll = fWorkspaceScrollPane.getViewport();
        fWorkspaceTable.setForeground(textColor);
        insideScroll.setForeground(textColor);
        fWorkspaceTable.setBackground(backgroundColor);
        insideScroll.setBackground(backgroundColor);

        Component viewer = fVariablePreviewPanel.getComponent(0);
        if (viewer instanceof VariableContentsViewer) {
            ((VariableContentsViewer)viewer).resetColors();
        } else {
            viewer.setForeground(textColor);
            viewer.setBackground(backgroundColor);
        }
    }

    /**
     * Releases child components and references; the panel must not be used afterwards, because
     * later calls would dereference the nulled fields.
     */
    public void cleanup()
    {
        removeAll();
        fImportProxy = null;
        fWorkspaceTable.cleanup();
        fWorkspaceTable = null;
        // Removing the view takes the table out of the scroll pane before the references are
        // dropped.
        fWorkspaceScrollPane.setViewportView(null);
        fWorkspaceScrollPane = null;
        fListModel = null;
        fVariablePreviewPanel = null;
    }
}
