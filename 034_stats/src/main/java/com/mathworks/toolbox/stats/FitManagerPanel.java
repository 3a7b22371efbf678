/*
 * Shows the current fits in a five-column Swing table and keeps it in step with FitsManager. The
 * constructor builds the model, table, buttons and layout, fills rows from FitsManager's list of
 * fit objects, and registers this panel as a fits listener. After that, new, changed and deleted
 * fits arrive through fitsStateChanged and fitsDeleted. The static boundsDisabledVector holds one
 * flag per table row, by row index; addFit, updateFit and fitsDeleted change it alongside the
 * model, and the renderer and editability checks read it. Checkbox edits flow back to the fit
 * objects through FitTableListener, while the buttons call into FitsManager, Fitting and MATLAB.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Registered with FitsManager as a FitsListener in its constructor, so fit changes made anywhere
 * reach this table.
 */
public class FitManagerPanel extends MJPanel
    implements FitsListener
{  
    private Matlab fMatlab;
    private DistributionFitting df;

    // use these to reference the fFitManagerModel,
    // must have same order as column names
    private static final int PLOT_COL         = 0;
    private static final int BOUNDS_COL       = 1;
    private static final int NAME_COL         = 2;
    private static final int DATA_COL         = 3;
    /**
     * These indices must match the order of columnNames in the constructor and the five slots of
     * newRow in addFit.
     */
    private static final int DISTRIBUTION_COL = 4;

    // keep track of whether a fit's bounds can be shown
    public static Vector boundsDisabledVector = new Vector();

    // buttons
    private DFButton fNewButton = new DFButton(new NewAction());
    private DFButton fCopyButton = new DFButton(new CopyAction());
    private DFButton fEditButton = new DFButton(new EditAction());
    /**
     * The action is held in its own field so DeleteKeyListener can run the same delete logic as
     * the button.
     */
    private DeleteAction deleteAction = new DeleteAction();
    private DFButton fDeleteButton = new DFButton(deleteAction);
    private DFButton fHelpButton = new DFButton(new HelpAction());
    private DFButton fCloseButton = new DFButton(new CloseAction());
    private MJTable fFitManagerTable;
    private MJScrollPane fFitManagerScrollPane;
    /**
     * Passed with every table change made through df so programmatic edits can be told apart from
     * user checkbox clicks handled by this listener.
     */
    private FitTableListener fFitTableListener = new FitTableListener();
    private CustomModel fFitManagerModel;
    /**
     * Set by each constructor call, so it refers to the most recently built panel.
     */
    private static FitManagerPanel sFitManagerPanel = null;
    private DeleteKeyListener fDeleteKeyListener = new DeleteKeyListener();
    private FitListSelectionListener fFitListSelectionListener = new FitListSelectionListener();

    public FitManagerPanel()
    {
        // fMatlab is only assigned when MATLAB is available; CopyAction, HelpAction and the bounds
        // branch of FitTableListener all call through it.
        sFitManagerPanel = this;
        df = DistributionFitting.getDistributionFitting();
        if(Matlab.isMatlabAvailable())
            fMatlab = df.MATLAB;
        // The order here fixes the column indices, and the same header strings are used later to
        // look columns up by identifier.
        String [] columnNames = { df.getString("header.plot"), df.getString("header.bounds"), df.getString("header.name"),
                                  df.getString("header.setName"), df.getString("header.distribution") };
        fFitManagerModel = new CustomModel();
        fFitManagerModel.setColumnIdentifiers(columnNames);

        // need to use our own renderer for checked boolean cells because
        // these cells must be "permanently" displayed as disabled when
        // they occur in a row whose fit's bounds may not be displayed
        // b/c of some error condition (invalid fit or fit could not be
        // evaluated because there was something wrong with name or x values
        final DisabledRenderer disableRenderer = new DisabledRenderer();
        // The renderer is chosen per cell, so a disabled plot or bounds cell gets the shared
        // DisabledRenderer while other cells in the same column keep the default checkbox
        // renderer.
        fFitManagerTable = new MJTable(fFitManagerModel) {
            public TableCellRenderer getCellRenderer (int row, int column) {
                if (colShouldBeDisabled(row, column)) {
                    return disableRenderer;
                } else {
                    return super.getCellRenderer(row, column);
                }
            }
        };
        fFitManagerTable.setName(df.getString("name.TableOfFits"));
        fFitManagerTable.getSelectionModel().addListSelectionListener(fFitListSelectionListener);
        fFitManagerTable.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(java.awt.event.MouseEvent e)
                {
                    // A double click opens the fit in the row under the pointer for editing, the
                    // same path as the Edit button.
                    if(e.getClickCount() == 2)
                    {
                        Point p = e.getPoint();
                        int row = fFitManagerTable.rowAtPoint(p);
                        editRow(row);
                    }
                }
            });
        // getColumn matches on the identifier, so these keys must be the same strings passed to
        // setColumnIdentifiers above.
        TableColumn plotColumn = fFitManagerTable.getColumn(df.getString("header.plot"));
        TableColumn boundsColumn = fFitManagerTable.getColumn(df.getString("header.bounds"));
        // Both checkbox columns get a fixed width (40 and 80 pixels), leaving the spare width to
        // the name, data and distribution columns.
        plotColumn.setMaxWidth(40);
        plotColumn.setMinWidth(40);
        boundsColumn.setMaxWidth(80);
        boundsColumn.setMinWidth(80);
        fFitManagerTable.sizeColumnsToFit(PLOT_COL);

        // layoutPanel wraps the table in its scroll pane before initFitTable fills it;
        // enableButtons at the end of initFitTable then sets the starting button states.
        this.layoutPanel();
        this.initFitTable();

        // listen for changes to fits
        FitsManager.getFitsManager().addFitsListener(this);
        // From here on, user edits to checkbox cells are pushed back to the fit objects.
        fFitManagerTable.getModel().addTableModelListener(fFitTableListener);
    }

    // create a flat array of fits for the manager table
    public void initFitTable()
    {       
        // we have fits coming in (either on startup or because
        // the FitsManager is being used for the first time -- in
        // any case, it doesn't matter...)
        fFitManagerModel.setNumRows(0);
        
        fFitManagerTable.getModel().addTableModelListener(fFitTableListener);
        // Each fit held by FitsManager becomes one row, in that list's order.
        for(int i=0; i<FitsManager.getFitsManager().sFitsUDD.size(); i++)
        {
            UDDObject fit = (UDDObject) FitsManager.getFitsManager().sFitsUDD.elementAt(i);
            // addFit may defer its work when called on the event thread, so rows can appear after
            // this loop has returned.
            this.addFit(fit);
        }
        fFitManagerTable.getModel().removeTableModelListener(fFitTableListener);
        // With nothing selected yet, only New ends up enabled.
        this.enableButtons();
    }
        
    // the following methods handle fits as they are created/updated/deleted...
    public void addFit(final UDDObject fit)
    {
        // Reads the fit's properties and builds one table row plus its bounds flag; the flag is
        // appended here and the row is added at the end, so both land at the same last index.
        Runnable runThis = new Runnable() {
                public void run() {
                    // get the props that we need to display
                    // disable bounds and store
                    Double disableBounds = (Double) fit.getPropertyValue("enablebounds");
                    // An enablebounds of 0.0 stores true, meaning bounds cannot be shown for this
                    // row; any other value, such as 1.0, stores false.
                    if(disableBounds.doubleValue() == 0.0)
                        boundsDisabledVector.addElement(new Boolean(true));
                    else
                        boundsDisabledVector.addElement(new Boolean(false));

                    // Slots follow the column constants: plot, bounds, name, dataset,
                    // distribution.
                    Object[] newRow = new Object[5];
                    // is this fit plotted?
                    Integer plot = (Integer) fit.getPropertyValue("plot");
                    // Any nonzero plot value counts as plotted; for example 1 becomes a checked
                    // box and 0 an unchecked one.
                    if(plot.intValue() == 0)
                        newRow[PLOT_COL] = new Boolean(false);
                    else
                        newRow[PLOT_COL] = new Boolean(true);
                    
                    // show bounds
                    Integer showBounds = (Integer) fit.getPropertyValue("showbounds");
                    if(showBounds.intValue() == 0)
                        newRow[BOUNDS_COL] = new Boolean(false);
                    else
                        newRow[BOUNDS_COL] = new Boolean(true);
                    
                    // name
                    newRow[NAME_COL] = (String) fit.getPropertyValue("name");
                    
                    // dataset name
                    newRow[DATA_COL] = (String) fit.getPropertyValue("dataset");
                    
                    // distribution type
                    newRow[DISTRIBUTION_COL] = getFitDistribution(fit);
                    
                    // disable listener and add row
                    df.safeAddRow(fFitManagerTable, fFitTableListener, newRow);
                }
            };
        // on the event thread, defer until Matlab is ready;
        // otherwise run right away
        if (SwingUtilities.isEventDispatchThread())
            Matlab.whenMatlabReady(runThis);
        else
            runThis.run();
    } // addFit

    /**
     * A fit whose fittype is "smooth" is labelled with the nonparametric string; any other fit
     * shows the display name df returns for its distname property.
     */
    private String getFitDistribution(UDDObject fit)
    {
        String newDistribution;
        if(((String)fit.getPropertyValue("fittype")).equals("smooth"))
            newDistribution = new String(df.getString("fittype.nonparametric"));
        else
            newDistribution = df.getFitTypeDisplayName((String)fit.getPropertyValue("distname"));
        return newDistribution;
    }

    /**
     * Finds the row whose name equals oldName and rewrites all five cells from the fit's current
     * properties, so a rename is handled by matching on the old name and writing the new one.
     */
    public void updateFit(final UDDObject fit, final String oldName, final String newName)
    {
        Runnable runThis = new Runnable() {
                public void run() {
                    // Five parallel arrays: entry k sets updatedVals[k] at row updatedRows[k],
                    // column updatedCols[k]; they are filled only when a row matches, so an
                    // unknown oldName changes nothing.
                    int[] updatedCols = {0,0,0,0,0};
                    int[] updatedRows = {0,0,0,0,0};
                    Object[] updatedVals = new Object[updatedCols.length];
                    
                    // search for index of fit with oldName
                    int nRows = fFitManagerModel.getRowCount();
                    for(int whichRow=0; whichRow<nRows; whichRow++)
                    {
                        String rowName = (String) fFitManagerModel.getValueAt(whichRow, NAME_COL);
                        // Renaming "fit1" to "fit2", for example, matches the row still showing
                        // "fit1" and slot 0 writes "fit2" into its name cell.
                        if(oldName.equals(rowName))
                        {
                            updatedVals[0] = newName;
                            updatedRows[0] = whichRow;
                            updatedCols[0] = NAME_COL;
                            Integer plot = (Integer) fit.getPropertyValue("plot");
                            if(plot.intValue() == 0)
                                updatedVals[1] = new Boolean(false);
                            else
                                updatedVals[1] = new Boolean(true);
                            updatedRows[1] = whichRow;
                            updatedCols[1] = PLOT_COL;

                            // show bounds
                            Integer showBounds = (Integer) fit.getPropertyValue("showbounds");
                            if(showBounds.intValue() == 0)
                                updatedVals[2] = new Boolean(false);
                            else
                                updatedVals[2] = new Boolean(true);
                            updatedRows[2] = whichRow;
                            updatedCols[2] = BOUNDS_COL;

                            updatedVals[3] = (String) fit.getPropertyValue("dataset");
                            updatedRows[3] = whichRow;
                            updatedCols[3] = DATA_COL;
                            updatedRows[4] = whichRow;
                            updatedCols[4] = DISTRIBUTION_COL;
                            updatedVals[4] = getFitDistribution(fit);
                            // The bounds flag is rewritten at the same row index so it stays
                            // aligned with the model row.
                            Double disableBounds = (Double) fit.getPropertyValue("enablebounds");
                            if(disableBounds.doubleValue() == 0.0)
                                boundsDisabledVector.setElementAt(new Boolean(true), whichRow);
                            else
                                boundsDisabledVector.setElementAt(new Boolean(false), whichRow);
                            // disable listener and set values
                            df.safeSetValueAt(fFitManagerTable, fFitTableListener, updatedVals, updatedRows, updatedCols);
                            break; // can only match one so get out
                        }
                    }
                }
            };
        // on the event thread, defer until Matlab is ready;
        // otherwise run right away
        if (SwingUtilities.isEventDispatchThread())
            Matlab.whenMatlabReady(runThis);
        else
            runThis.run();
    } // updateFit

    // have to remove from tablemodel
    public void fitsDeleted(String [] fitNames)
    {
        // Collects the indices of rows whose name is in fitNames, then removes those rows from
        // both the flag vector and the model.
        int nRows = fFitManagerModel.getRowCount();
        // Rows are gathered in ascending order because the outer loop walks the table from the
        // top.
        int[] rowsToRemove = new int[fitNames.length];

        // search for index of fit with fit name
        int matchCount = 0;
        // For example, rows A, B, C with fitNames {C, A} give rowsToRemove [0, 2].
        for(int whichRow=0; whichRow < fFitManagerModel.getRowCount(); whichRow++)
        {
            // get this row's fit name
            String rowName = (String) fFitManagerModel.getValueAt(whichRow, NAME_COL);
            
            // search fitNames array for a match to this
            for(int fitCount=0; fitCount < fitNames.length; fitCount++)
                if(fitNames[fitCount].equals(rowName)) // matched, exit from search, move to next fit to delete
                {
                    // break stops scanning fitNames after the first match, so each row is recorded
                    // once.
                    rowsToRemove[matchCount++] = whichRow;
                    break;
                }
        } // for search table
        // A name without a row adds no index, so only the first matchCount slots hold rows.
        rowsToRemove = Arrays.copyOf(rowsToRemove, matchCount);

        // be sure to remove in reverse; otherwise row numbers will change
        for(int i=rowsToRemove.length-1; i>=0; i--)
            boundsDisabledVector.removeElementAt(rowsToRemove[i]);
        // disable listener and remove rows
        df.safeRemoveRows(fFitManagerTable, fFitTableListener, rowsToRemove);        
    }

    public void fitsStateChanged(UDDObject fit, int changeType, String oldName, String newName)
    {
        // changeType 1 adds a row; 2 and 3 both rewrite an existing row found by oldName; any
        // other value only prints a message.
        if(changeType == 1)
            this.addFit(fit);
        else if((changeType == 2) || (changeType == 3))
            this.updateFit(fit, oldName, newName);
        else
            System.out.println("Unknown state in FitsChangedState");
    }

    class FitListSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Intermediate events while a selection is still being dragged are skipped, so button
            // states are updated once per finished selection.
            if(!e.getValueIsAdjusting())
                enableButtons();
        }
    }

    /**
     * Button states depend only on how many rows are selected: New is always enabled, Copy and
     * Edit need exactly one row, Delete needs at least one.
     */
    private void enableButtons()
    {
        int[] selRows = fFitManagerTable.getSelectedRows();
        if(selRows.length == 0)
        {
            fDeleteButton.setEnabled(false);
            fNewButton.setEnabled(true);
            fEditButton.setEnabled(false);
            fCopyButton.setEnabled(false);
        }
        else if(selRows.length == 1) // one selected case
        {
            fNewButton.setEnabled(true);
            fCopyButton.setEnabled(true);
            fEditButton.setEnabled(true);
            fDeleteButton.setEnabled(true);
        }
        else // more than one selected
        {
            fDeleteButton.setEnabled(true);
            fNewButton.setEnabled(true);
            fEditButton.setEnabled(false);
            fCopyButton.setEnabled(false);
        }
    }     
    
    private class DeleteKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            int key = e.getKeyCode();
            // The action receives a null event; DeleteAction never reads it.
            if(key == KeyEvent.VK_DELETE)
                deleteAction.actionPerformed(null);
        }
    } // DeleteKeyListener  

    class NewAction extends AbstractAction
    {
        NewAction()
        {
            putValue(Action.NAME, "button.new");
        }
        
        public void actionPerformed(ActionEvent e)
        {     
            Fitting.getFitting().showNewFit();
        }
    } // NewAction

    // copy needs a selected fit. Use the selected fit to have MATLAB
    // create a copy and open up the Fitting window to this fit.
    class CopyAction extends AbstractAction
    {
        CopyAction()
        {
            putValue(Action.NAME, "button.copy");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Copy is enabled only with exactly one selected row, so getSelectedRow returns that
            // row here.
            int row = fFitManagerTable.getSelectedRow();
            String fitName = (String) fFitManagerModel.getValueAt(row, NAME_COL);
            // make a copy of this fit and return a UDD handle to (and name of) this fit
            UDDObject oldFit = FitsManager.getFitsManager().getFitFromName(fitName);
            // Two return values are requested; the observer unpacks them from the Object[] result,
            // the new fit handle at index 0 and its name at index 1, and passes the handle to
            // Fitting.
            fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] { "dfcreatecopy", oldFit }, 2,
                                       new CompletionObserver()
                                       { public void completed(int i, Object o)
                                         {
                                             Object[] args = (Object[]) o;
                                             UDDObject newFit = (UDDObject) args[0];
                                             String newFitName = (String) args[1];
                                             // now show the fitting dialog
                                             Fitting.getFitting().showCopyFit(newFit);
                                         }});
        }
    } // CopyAction
    
    class EditAction extends AbstractAction
    {
        EditAction()
        {
            putValue(Action.NAME, "button.edit");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Edit is enabled only with a single selection, so this is the one selected row.
            int selectedRow = fFitManagerTable.getSelectedRow();
            editRow(selectedRow);
        }
    } // EditAction
  
    // the row is selected to be edited...say so.
    private void editRow(int row)
    {
        // The fit is located by the name shown in the row and handed to FitsManager for editing.
        String name = (String) fFitManagerModel.getValueAt(row, NAME_COL);
        FitsManager.getFitsManager().editFit(name);
    }
    
    class HelpAction extends AbstractAction
    {
        HelpAction()
        {
            putValue(Action.NAME, "button.help");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // No outputs are requested and no observer is given, so nothing runs here after the
            // call.
            fMatlab.fevalConsoleOutput("dfswitchyard",
                                       new Object[] { "dfhelpviewer", "manage_fits",
                                                      "manage fits" }, 0, (CompletionObserver)null);
        }
    } // HelpAction

    class CloseAction extends AbstractAction
    {
        CloseAction()
        {
            putValue(Action.NAME, "button.close");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Hides the FitManager window instead of disposing it, so the table and its listeners
            // stay alive.
            FitManager.getFitManager().setVisible(false);
        }
    } // CloseAction

    class DeleteAction extends AbstractAction
    {
        DeleteAction()
        {
            putValue(Action.NAME, "button.delete");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            UDDObject[] fits = getSelectedFits();
            // The Delete key reaches here even when nothing is selected, so an empty selection
            // returns before calling FitsManager.
            if(fits.length == 0)
                return; // no fits to delete
            FitsManager.getFitsManager().deleteFits(fits);
        }
    } // DeleteAction
    
    /**
     * Maps each selected row to its fit by name and fills the array from the end, reversing the
     * selection order.
     */
    public UDDObject[] getSelectedFits()
    {
        int[] selRows = fFitManagerTable.getSelectedRows();
        int nRows = selRows.length;
        UDDObject[] fits = new UDDObject[nRows];
        for(int i=0; i<nRows; i++)
        {
            String fitName = (String) fFitManagerModel.getValueAt(selRows[i], NAME_COL);
            // getSelectedRows lists rows in ascending order, so selected rows 1, 3, 4 give fits
            // for rows 4, 3, 1, highest row first.
            fits[nRows - i - 1] = FitsManager.getFitsManager().getFitFromName(fitName);
        }
        return fits;
    }
  
    /**
     * The default table model, changed to report column classes from cell contents and to allow
     * editing only of enabled checkbox cells.
     */
    class CustomModel extends DefaultTableModel
    {
        public CustomModel()
        {
            super();
        }
    
        public CustomModel(Object[][] data, Object[] columnNames)
        {
            super(data, columnNames);
        }
    
        public CustomModel(Object[] columnNames, int rows)
        {
            super(columnNames, rows);
        }

         /**
          * The column's class comes from its first non-null cell, so the checkbox columns report
          * Boolean once rows exist, and any column of an empty table reports Object.
          */
         public Class getColumnClass(int col)
         {
             Class colClass = null;
             int rows = getRowCount();
             // assume that all rows in a column do not have a different class!
             for(int i=0; i<rows; i++)
             {
                 Object o = getValueAt(i, col);
                 if(o != null)
                 {
                     colClass = o.getClass();
                     break;
                 }
             }
             if(colClass == null)
                 colClass = Object.class;
             return colClass;
         }

        /**
         * Only Boolean columns can be edited, so name, dataset and distribution cells are
         * read-only, and a disabled plot or bounds cell is locked as well.
         */
        public boolean isCellEditable(int row, int col)
        {
            if(colShouldBeDisabled(row, col))
                return false;
            Class colClass = getColumnClass(col);
            if(colClass == Boolean.class) // check box columns
                return true;
                
            return false;
        }
    } // CustomModel

    // only can show bounds if no error
    private boolean colShouldBeDisabled(int row, int col)
    {
        // A cell is disabled if it is a bounds cell that cannot show bounds or a plot cell of a
        // bad fit; cells in other columns are never disabled.
        if(boundsDisabled(row, col) || plotDisabled(row, col))
            return true;
        else
            return false;
    }
    
    private boolean boundsDisabled(int row, int col)
    {
        if(col == BOUNDS_COL)
        {
            // The flag is read by row index, so this relies on boundsDisabledVector having an
            // entry at the same index as the model row.
            if(((Boolean)boundsDisabledVector.elementAt(row)).booleanValue() || isBadFit(row))
                return true;
            else
                return false;
        }
        return false;
    }
  
    private boolean plotDisabled(int row, int col)
    {
        if(col == PLOT_COL)
        {
            // A bad fit disables its plot checkbox as well as, through boundsDisabled, its bounds
            // checkbox.
            if(isBadFit(row))
                return true;
            else
                return false;
        }
        return false;
    }
    
    // return whether the associated fit is not valid. plot is disabled.
    // Note that cannot tell from model -- need to check to see what the fit (UDD)
    // name property is.
    private boolean isBadFit(int row)
    {
        // The fit is looked up by name on every call, and both the renderer and isCellEditable
        // call this for plot and bounds cells, so each repaint of those cells queries FitsManager.
        String fitName = (String) fFitManagerModel.getValueAt(row, NAME_COL);
        UDDObject fit = FitsManager.getFitsManager().getFitFromName(fitName);
        boolean goodFit = FitsManager.getFitsManager().isGoodFit(fit);
        return !goodFit;
    }
    
    private class FitTableListener implements TableModelListener
    {
        public void tableChanged(TableModelEvent evt)
        {
            // Only cell updates are handled; row inserts and deletes are ignored.
            if(evt.getType() == TableModelEvent.UPDATE)
            {
                int row = evt.getFirstRow();
                int column = evt.getColumn();
                // Only the first row of the event is handled, and an event whose column is neither
                // plot nor bounds changes no fit property.
                String fitName = (String) fFitManagerModel.getValueAt(row, NAME_COL);
                UDDObject fit = FitsManager.getFitsManager().getFitFromName(fitName);
                if(column == PLOT_COL)
                {
                    // The checkbox state is written back as 1 or 0 in the fit's plot property.
                    if(((Boolean) fFitManagerModel.getValueAt(row, PLOT_COL)).booleanValue())
                        df.setSafePropertyValue(fit, "plot", new Integer(1));
                    else
                        df.setSafePropertyValue(fit, "plot", new Integer(0));
                }
                else if(column == BOUNDS_COL)
                {
                    if(((Boolean) fFitManagerModel.getValueAt(row, BOUNDS_COL)).booleanValue())
                    {
                        df.setSafePropertyValue(fit, "showbounds", new Integer(1));
                        // After bounds are turned on, MATLAB is also asked to run dfboundwarn for
                        // this fit.
                        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[] { "dfboundwarn", fit }, 0, (CompletionObserver)null);
                    }
                    else
                        df.setSafePropertyValue(fit, "showbounds", new Integer(0));
                }
            }
        }
    } // FitTableListener

    // used for cells that are displayed as disabled
    private class DisabledRenderer extends MJCheckBox implements TableCellRenderer
    {
    
        /**
         * It ignores value, isSelected and hasFocus, so every disabled cell is drawn the same way:
         * a centred, disabled checkbox on the table background; one instance is reused for all
         * such cells.
         */
        public synchronized Component getTableCellRendererComponent(JTable table,
                                                                    Object value,
                                                                    boolean isSelected,
                                                                    boolean hasFocus,
                                                                    int row, int column)
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setEnabled(false);
            setBackground(fFitManagerTable.getBackground());

            return this;
        }
    }

    /**
     * Builds a titled box holding the table with the New, Copy, Edit and Delete row beneath it,
     * and a right-aligned Close and Help row at the bottom of the panel.
     */
    private void layoutPanel()
    {
        // need layout managers
        FlowLayout dfLayout = new FlowLayout(FlowLayout.RIGHT);
        // The panel's own layout puts the titled table box in the centre and the Close and Help
        // row in the south.
        setLayout(new BorderLayout());

        // name panel & table
        MJPanel pnlTitleBox = new MJPanel(new BorderLayout());
        // The local variable holds the same object as the field.
        DistributionFitting df = this.df;
        pnlTitleBox.setBorder(new TitledBorder(df.getString("label.tableOfFits")));
        // new, copy, edit, delete buttons @ bottom of pnlTitleBox
        MJPanel pnlNewCopyEditDelete = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        pnlNewCopyEditDelete.add(fNewButton);
        pnlNewCopyEditDelete.add(fCopyButton);
        pnlNewCopyEditDelete.add(fEditButton);
        pnlNewCopyEditDelete.add(fDeleteButton);
        // The New, Copy, Edit and Delete row sits below the table inside the titled border.
        pnlTitleBox.add(pnlNewCopyEditDelete, BorderLayout.SOUTH);
        // add table to scrollpane
        fFitManagerScrollPane = new MJScrollPane(fFitManagerTable);

        // set the preferred viewport size of the scrollable table
        fFitManagerTable.setPreferredScrollableViewportSize(new Dimension(400, 200));
        // The scroll pane takes the centre so the table grows with the window while the button row
        // keeps its height.
        pnlTitleBox.add(fFitManagerScrollPane, BorderLayout.CENTER);
        this.add(pnlTitleBox, BorderLayout.CENTER);
    
        // help, close
        MJPanel helpClosePanel = new MJPanel(dfLayout);
        // Added in this order, Close appears to the left of Help in the right-aligned row.
        helpClosePanel.add(fCloseButton);
        helpClosePanel.add(fHelpButton);
        this.add(helpClosePanel, BorderLayout.SOUTH);
    } // layoutPanel
} // FitManagerPanel
