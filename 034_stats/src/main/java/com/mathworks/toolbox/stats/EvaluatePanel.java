/*
 * Lets the user pick good fits, a distribution function, the points to evaluate at and an optional
 * confidence level, then sends them to MATLAB through dfswitchyard and shows the returned values
 * in a table grouped by fit. The fit list follows the fits manager, and a blank spacer entry
 * stands in when no fit is good. Edits to the inputs, the selected fits or the function drop the
 * display back to a message card through clearTable, so shown results match the current inputs;
 * Apply, or Enter in either text field, validates and evaluates again. currentPanel records which
 * card is showing and gates both clearTable and plot check box updates. Methods that may run on
 * the MATLAB thread hand their Swing work to invokeLater.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Implements FitsListener to mirror the fits manager's good fits, and DocumentListener so edits to
 * the X and level fields clear stale results.
 */
class EvaluatePanel extends DFPanel implements FitsListener, DocumentListener
{
  /**
   * Card ids: the int forms are stored in currentPanel, the string forms name the cards in
   * fResultsPanel, and showCardPanel keeps the two in step.
   */
  public final static int MESSAGE = 0;
  public final static String MESSAGE_STR = "message";
  public final static int TABLE = 1;
  public final static String TABLE_STR = "table";

  /**
   * Offsets within one fit's group of result columns, matched against col % numColsPerFit in
   * getColumnLabel.
   */
  private final static int X_COL = 0;
  private final static int Y_COL = 0;
  private final static int LB_COL = 1;
  private final static int UB_COL = 2;

  // These are linked to the indices of the strings in the function combo box
  private static final int PDF_INDEX = 0;
  private static final int CDF_INDEX = 1;
  private static final int INVERSE_CDF_INDEX = 2;
  private static final int SURVIVOR_INDEX = 3;
  private static final int CUM_HAZ_INDEX = 4;
  private static final int HAZ_RATE_INDEX = 5;
  private static final int COND_MEAN_INDEX = 6;

  // These String values are passed on to the MATLAB function
  private static final String PDF = "pdf";
  private static final String CDF = "cdf";
  private static final String INVERSE_CDF = "icdf";
  private static final String SURVIVOR = "survivor";
  private static final String CUM_HAZ = "cumhazard";
  private static final String HAZ_RATE = "hazrate";

  // Table column headings
  private static final String Y_COL_HEADER = "Y";
  private static final String LB_COL_HEADER = "LB";
  private static final String UB_COL_HEADER = "UB";

  /**
   * Engine handle taken from the shared DistributionFitting instance; every request from this
   * panel goes to its dfswitchyard function.
   */
  private Matlab fMatlab;

  // indicates which panel is currently displayed
  private int currentPanel;

  /** Reference to model/controller class that hosts the Java/Matlab interaction for the Distribution Fitting tool.
   */
  private DistributionFitting df = DistributionFitting.getDistributionFitting();

  /**
   * Self reference used as the parent for error dialogs raised from inner listeners and from the
   * MATLAB callback.
   */
  private EvaluatePanel evaluatePanel;
  /**
   * Default confidence level in percent; layout writes it into the level field before the level
   * listener is attached.
   */
  private String initLevel = "95";
  private MJTable fEvaluateTable;
  private MJScrollPane sp;
  private MJTextField fXTextField = new MJTextField(20);
  private MJComboBox fFunctionList = new MJComboBox();
  private MJList fFitList = new MJList();
  private DFCheckBox fShowConfidenceCB = new DFCheckBox("showConfBnds");
  private DFCheckBox fPlotFunctionCB = new DFCheckBox("plotFunction");
  private MJTextField fLevelTextField = new MJTextField(4);
  private LevelTextFieldListener fLevelTFListener = new LevelTextFieldListener();
  private DFButton fExportToWorkspace = new DFButton("button.exportToWS");
  private DFButton fApply = new DFButton("button.apply");
  private DFButton fHelp = new DFButton("button.help");
  private DFButton fClose = new DFButton("button.close");
  private DFLabel fAtXLabel = new DFLabel("label.atX");
  private DFLabel fFitLabel = new DFLabel("label.selectFit");
  private DFLabel fLevelLabel = new DFLabel("label.level");
  private DFLabel fFunctionLabel = new DFLabel("label.function");
  private MJLabel fPercentLabel = new MJLabel("%");
  /**
   * Holds two cards, the results table and the press-Apply message, switched by showCardPanel.
   */
  private CardPanel fResultsPanel = new CardPanel();
  private DefaultListModel fFitListModel = new DefaultListModel();

  // true, when listbox contains a dummy string
  private boolean dummySpacerIncluded;
  // string contained when no fits
  private final String DUMMY_SPACER = "      ";
  /**
   * Emptied and refilled on each successful evaluation; its columns are the x column followed by
   * numColsPerFit columns per selected fit.
   */
  private CustomModel model;

  /**
   * initFunction picks the starting function by its MATLAB name, falling back to pdf for unknown
   * names, and must not be null since equals is called on it.
   */
  public EvaluatePanel(String initFunction, String initX)
  {
    // Start in the message state; the showCardPanel call at the end makes the displayed card
    // match.
    currentPanel = MESSAGE;
    dummySpacerIncluded = false;
    model = new CustomModel();

    // Connection to the MATLAB engine
    this.fMatlab = this.df.MATLAB;
    this.evaluatePanel = this;
    setLayout(new BorderLayout());

    // Evaluate table
    fEvaluateTable = new MJTable();
    // setGroupHeaders casts the table's column model and header to these groupable types, so they
    // must stay installed.
    fEvaluateTable.setColumnModel(new GroupableTableColumnModel());
    fEvaluateTable.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel)fEvaluateTable.getColumnModel()));
    fEvaluateTable.setModel(model);

    // add custom renderer for Y, LB, and UB columns
    fEvaluateTable.setDefaultRenderer(String.class, new CustomStringRenderer());
    // add custom renderer for X column
    fEvaluateTable.setDefaultRenderer(Double.class, new CustomStringRenderer());

    fEvaluateTable.setCellSelectionEnabled(true);
    // turn on cut and paste support from Excel
    new ExcelAdapter(fEvaluateTable);
    sp = new MJScrollPane(fEvaluateTable);

    // add listeners for certain GUI components
    ButtonListener bl = new ButtonListener();
    PlotCheckListener pcl = new PlotCheckListener();
    fHelp.addActionListener(bl);
    fClose.addActionListener(bl);
    fApply.addActionListener(bl);
    // The x text is set before the document listener is added, so the initial value does not count
    // as an edit.
    fXTextField.setText(initX);
    fXTextField.addActionListener(bl);
    fLevelTextField.addActionListener(bl);
    fXTextField.getDocument().addDocumentListener(this);
    fLevelTextField.getDocument().addDocumentListener(this);
    fShowConfidenceCB.addActionListener(new ConfCBListener());
    fPlotFunctionCB.addActionListener(pcl);
    fFitList.setModel(fFitListModel);
    fFitList.addListSelectionListener(new FitListListener());
    fExportToWorkspace.addActionListener(bl);
    // Register for fit events; both handlers queue their work on the event thread.
    FitsManager.getFitsManager().addFitsListener(this);

    initializeFitList();
    layoutEvaluatePanel();

    // Attached only after layout has written the default level, so that initial text does not tick
    // the confidence box.
    fLevelTextField.getDocument().addDocumentListener(fLevelTFListener);
    // Layout fills the combo, so selecting an index must come after layoutEvaluatePanel; an
    // unknown initFunction selects index 0.
    fFunctionList.setSelectedIndex(getFunctionIndex(initFunction));
    // Run once by hand because the item listener is added only afterwards; this sets the X or P
    // label and the bounds controls for the starting function.
    functionListAction();
    fFunctionList.addItemListener(new FunctionListener());

    // Set Test Names
    fEvaluateTable.setName("table.results"); //$NON-NLS-1$
    fFitList.setName("list.fits"); //$NON-NLS-1$
    fXTextField.setName("textfield.expression"); //$NON-NLS-1$
    fLevelTextField.setName("textfield.level"); //$NON-NLS-1$
    fFunctionList.setName("combo.functions"); //$NON-NLS-1$

    // do default layout
    int screenWidth = getToolkit().getScreenSize().width;
    int screenHeight = getToolkit().getScreenSize().height;
    int left = (int)Math.round(screenWidth * 0.1);
    int top =  (int)Math.round(screenHeight * 0.2);
    setLocation(left, top);

    showCardPanel(MESSAGE_STR);

    // Nothing to export until a successful evaluation fills the table.
    fExportToWorkspace.setEnabled(false);    
  }
  
  /**
   * Any card name other than "message" is recorded as TABLE.
   */
  private void showCardPanel(String card) {
    fResultsPanel.showCard(card);
    if (card.equals("message")) //$NON-NLS-1$
      currentPanel = MESSAGE;
    else
      currentPanel = TABLE;
  } 

  /**
   * insertUpdate
   *
   * @param e DocumentEvent
   */
  public void insertUpdate(DocumentEvent e)
  {
    // clearTable does nothing when the message card already shows, so further keystrokes after the
    // first cost nothing.
    clearTable(MESSAGE);
  }

  /**
   * removeUpdate
   *
   * @param e DocumentEvent
   */
  public void removeUpdate(DocumentEvent e)
  {
    clearTable(MESSAGE);
  }

  /**
   * changedUpdate
   *
   * @param e DocumentEvent
   */
  public void changedUpdate(DocumentEvent e)
  {
  }

  // keeps the fit list at a fixed width
  public void setFitListPreferredSize()
  {
    // Requests made on the MATLAB thread are queued to the event thread; on any other thread the
    // resize runs at once.
    if(NativeMatlab.nativeIsMatlabThread()) {
      SwingUtilities.invokeLater(new RunnableSetFitListPreferredSize());
    } else {
      setFitListPreferredSizeDoIt();
    }
  }

  /**
   * Deferred form of the resize, queued when setFitListPreferredSize is called on the MATLAB
   * thread.
   */
  private class RunnableSetFitListPreferredSize implements Runnable
  {
    public void run()
    {
      setFitListPreferredSizeDoIt();
    }
  }

  public void setFitListPreferredSizeDoIt()
  {
    // Keeps the height the list computes for its rows but pins the width at 225 pixels, whatever
    // the length of the fit names.
    Dimension updatedPrefSize = fFitList.getPreferredSize();
    // set constant as size of listbox
    updatedPrefSize.width = 225;
    fFitList.setPreferredSize(updatedPrefSize);
  }

  /**
   * getShowBounds
   *
   * @return boolean
   */
  private boolean getShowBounds()
  {
    // No bounds for pdf or hazard rate
    boolean value = fShowConfidenceCB.isSelected();
    // For these, bounds are off even when the box is ticked.
    if (fFunctionList.getSelectedIndex() == PDF_INDEX ||
        fFunctionList.getSelectedIndex() == HAZ_RATE_INDEX)
      value = false;
    return value;
  }

  /**
   * getNumColsPerFit
   *
   * @return int
   */
  private int getNumColsPerFit()
  {
    // Each fit yields a value column, plus lower and upper bound columns when bounds apply: two
    // fits with bounds give 6 result columns.
    return getShowBounds() ? 3 : 1;
  }

  /**
   * getFunction
   *
   * @return String
   */
  private String getFunction()
  {
    String function = "";
    // Maps the combo index to the name sent to MATLAB; an index without a mapping falls back to
    // pdf.
    switch (fFunctionList.getSelectedIndex())
    {
      case PDF_INDEX: function = PDF; break;
      case CDF_INDEX: function = CDF; break;
      case INVERSE_CDF_INDEX: function = INVERSE_CDF; break;
      case SURVIVOR_INDEX: function = SURVIVOR; break;
      case CUM_HAZ_INDEX: function = CUM_HAZ; break;
      case HAZ_RATE_INDEX: function = HAZ_RATE; break;
      default: function = PDF;
    }
    return function;
  }

  /**
   * @param functionName String
   * @return int
   */
  private int getFunctionIndex(String functionName)
  {
    // Reverse of getFunction; names it does not know map to index 0, the pdf entry.
    int indexNum = 0;
    if (functionName.equals(PDF))
      indexNum = PDF_INDEX;
    else if (functionName.equals(CDF))
      indexNum = CDF_INDEX;
    else if (functionName.equals(INVERSE_CDF))
      indexNum = INVERSE_CDF_INDEX;
    else if (functionName.equals(SURVIVOR))
      indexNum = SURVIVOR_INDEX;
    else if (functionName.equals(CUM_HAZ))
      indexNum = CUM_HAZ_INDEX;
    else if (functionName.equals(HAZ_RATE))
      indexNum = HAZ_RATE_INDEX;
    else
      indexNum = 0;

    return indexNum;
  }

  /**
   * Puts the good fits into the list box on the left of the Evaluate panel.
   */
  public void initializeFitList()
  {
    // Rebuilt from scratch; with no good fits the spacer fills the list and nothing is selected,
    // otherwise the first fit is preselected.
    fFitListModel.clear();
    Vector goodFitNames = FitsManager.getFitsManager().getGoodFitNames();

    String fitName;
    for(int i = 0; i < goodFitNames.size(); i++)
    {
      fitName = (String) goodFitNames.elementAt(i);
      fFitListModel.addElement(fitName);
    }
    if (goodFitNames.size() == 0)
    {
      fFitListModel.addElement(DUMMY_SPACER);
      dummySpacerIncluded = true;
    }
    else
      fFitList.setSelectedIndex(0);
  }

  /**
   * clearTable
   *
   * @param newPanelIndex int
   */
  private void clearTable(int newPanelIndex)
  {
    // Acts only when the requested card differs from the showing one, so leaving the table clears
    // results once and later edits are no-ops.
    if (newPanelIndex != currentPanel)
    {
      // When result columns exist, a dfevaluate request with an empty expression goes to MATLAB
      // before the table is emptied; with no columns no request is made.
      if (model.getColumnCount() > 0)
      {
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]
                        {"dfevaluate", ""}, 0, (CompletionObserver)
                        null);
      }
      model.setColumnCount(0);
      model.setRowCount(0);
      // Export applies only to shown results, so it is turned off with them.
      fExportToWorkspace.setEnabled(false);
      if (newPanelIndex == MESSAGE)
        showCardPanel(MESSAGE_STR);
      else
        showCardPanel(TABLE_STR);
    }
  }

  // FitsListener interface
  public void fitsDeleted(String[] names)
  {
    // The list model is only changed on the event thread, so the removal is always queued.
    SwingUtilities.invokeLater( new RunnableFitsDeleted( names ));
  }

  /**
   * Holds the deleted names until the queued run executes on the event thread.
   */
  private class RunnableFitsDeleted implements Runnable
  {
    String[] names;
    public RunnableFitsDeleted( String[] names )
    {
      this.names = names;
    }

    public void run()
    {
      // Names not present in the list are ignored by removeElement.
      for(int i = 0; i < names.length; i++)
      {
        fFitListModel.removeElement(names[i]);
      }

      // If all the fits have been removed, then put dummy spacer into list
      if (fFitListModel.getSize() == 0)
      {
        fFitListModel.addElement(DUMMY_SPACER);
        dummySpacerIncluded = true;
        // Deselect so the blank entry is not left highlighted.
        fFitList.setSelectedIndex(-1);
        setFitListPreferredSize();
      }
      // select fit if only one fit remaining
      else if (fFitListModel.getSize() == 1)
      {
        // With one fit left it is selected so Apply works without a click.
        fFitList.setSelectedIndex(0);
      }
    }
  }

  // FitsListener interface
  public void fitsStateChanged(UDDObject fit, int state, String oldName, String newName)
  {
    // Queued like fitsDeleted so list changes happen on the event thread.
    SwingUtilities.invokeLater( new RunnableFitStateChanged( fit, state, oldName, newName ));
  }

  /**
   * Carries the event's fit, state code and names to the event thread. State 1 adds a new fit, 2
   * renames one, 3 re-tests goodness; any other value is only logged.
   */
  private class RunnableFitStateChanged implements Runnable
  {
    UDDObject fit;
    int state;
    String oldName;
    String newName;
    public RunnableFitStateChanged( UDDObject fit, int state, String oldName, String newName )
    {
      this.fit = fit;
      this.state = state;
      this.oldName = oldName;
      this.newName = newName;
    }

    public void run()
    {
      // new fit
      if (state == 1)
      {
        // Only add a new fit to the list in this panel if it is a "good" fit.
        if(FitsManager.getFitsManager().isGoodFit(fit))
        {
          fFitListModel.addElement(oldName);
          if (dummySpacerIncluded)
          {
            // The spacer was the only entry before the add, so it sits at index 0: [spacer] plus
            // fit1 becomes [spacer, fit1], then [fit1].
            fFitListModel.removeElementAt(0);
            dummySpacerIncluded = false;
            setFitListPreferredSize();
          }
        }
      }
      // renamed fit
      else if (state == 2)
      {
        // Fits not in this list, such as ones that are not good, are skipped.
        int index = fFitListModel.indexOf(oldName);
        if (index != -1)
          fFitListModel.setElementAt(newName, index);
      }
      // goodness of fit changed
      else if (state == 3)
      {
        // A fit that became good is appended like a new one; one that turned bad is removed, and
        // the spacer returns if that empties the list.
        if (FitsManager.getFitsManager().isGoodFit(fit))
        {
          fFitListModel.addElement(oldName);
          if (dummySpacerIncluded)
          {
            fFitListModel.removeElementAt(0);
            dummySpacerIncluded = false;
            setFitListPreferredSize();
          }
        }
        else
        {
          fFitListModel.removeElement(oldName);
          // If all the fits have been removed, then put dummy spacer into list
          if (fFitListModel.getSize() == 0)
          {
            fFitListModel.addElement(DUMMY_SPACER);
            dummySpacerIncluded = true;
            fFitList.setSelectedIndex(-1);
            setFitListPreferredSize();
          }
        }
      }
      else
      {
        System.out.println("Unknown state in FitsChangedState");
      }
      // select only fit if first added
      if (!dummySpacerIncluded && fFitListModel.getSize() == 1)
        fFitList.setSelectedIndex(0);
    }
  }

  /**
   * Dispatches on the event source, compared by identity with each control.
   */
  private class ButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      // Export to Workspace button
      if ((Component) event.getSource() == fExportToWorkspace)
      {
        // Export sends no values from the panel; the button is enabled only after a successful
        // evaluation fills the table and is disabled whenever the table is cleared.
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]
                        {"dfexport2workspace"}, 0, (MatlabListener) null);
      }
      else if ((Component) event.getSource() == fApply ||
               (Component) event.getSource() == fXTextField ||
               (Component) event.getSource() == fLevelTextField)
      {
        // Snapshot the inputs now: the callback runs later and must lay out and label columns for
        // the fits and function that were evaluated, not whatever is selected by then.
        final Object[] objectArray = fFitList.getSelectedValues();
        final int selectedFits = objectArray.length;
        final int numColsPerFit = getNumColsPerFit();
        final int selectedFunctionIndex = fFunctionList.getSelectedIndex();

        // Checks run in order: no good fits, no selection, empty x expression, then a bad level;
        // each clears back to the message card before its error dialog.
        if (dummySpacerIncluded)
        {
          clearTable(MESSAGE);
          MJOptionPane.showMessageDialog(evaluatePanel,
                           df.getString("error.no_fit"),
                                         df.getString("title.evaluate"),
                                         JOptionPane.ERROR_MESSAGE);
        }
        else if (objectArray.length == 0)
        {
          clearTable(MESSAGE);
          MJOptionPane.showMessageDialog(evaluatePanel,
                           df.getString("error.no_fit_selected"),
                                         df.getString("title.evaluate"),
                                         JOptionPane.ERROR_MESSAGE);
        }
        else if (fXTextField.getText().length() == 0)
        {
          clearTable(MESSAGE);
          MJOptionPane.showMessageDialog(evaluatePanel,
                           df.getString("error.no_expression"),
                                         df.getString("title.evaluate"),
                                         JOptionPane.ERROR_MESSAGE);
        }
        else if (confBoundsError())
        {
          clearTable(MESSAGE);
          MJOptionPane.showMessageDialog(evaluatePanel,
                           df.getString("error.bndsError"),
                                         df.getString("title.evaluate"),
                                         JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          // Asks for three outputs: an error string that is empty on success, the x values, and
          // the y values for every result column. The level goes as the raw field text, already
          // range-checked when bounds apply.
          fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]
                          {"dfevaluate", fFitList.getSelectedValues(),
                           fXTextField.getText(), getFunction(),
                           new Boolean(getShowBounds()),
                           fLevelTextField.getText(),
                           new Boolean(fPlotFunctionCB.isSelected())}, 3,
                          new MatlabListener()
          {
            public void matlabEvent(MatlabEvent evalEvent)
            {
              // A non-zero status means the call itself failed; the table is cleared with only a
              // console note.
              if (evalEvent.getStatus() != 0)
              {
                System.out.println("MATLAB Listener error in SelectionChangeAction.");
                clearTable(MESSAGE);
              }
              else
              {
                Object[] results = (Object[]) evalEvent.getResult();
                String error = (String) results[0];
                if (error.equals(""))
                {
                  // Switch to the table card; if results were already showing this does nothing,
                  // so the model is emptied explicitly next.
                  clearTable(TABLE);
                  int row;
                  model.setColumnCount(0);
                  model.setRowCount(0);

                  // yVals holds all result columns end to end, one block of xVals.length values
                  // per column.
                  double[] xVals = (double[]) results[1];
                  double[] yVals = (double[]) results[2];
                  Double[] col = new Double[xVals.length];

                  // fill column of x values into JTable
                  for (int i = 0; i < xVals.length; i++)
                    col[i] = new Double(xVals[i]);
                  // For the inverse cdf the inputs are probabilities, so the first column is
                  // headed P.
                  if (selectedFunctionIndex == INVERSE_CDF_INDEX)
                    model.addColumn(df.getString("evalHeading.P"), col);
                  else
                    model.addColumn(df.getString("evalHeading.X"), col);

                  // fill columns for each selected fit into JTable

                  for (int column = 0; column < numColsPerFit*selectedFits; column++)
                  {
                    for (row = 0; row < xVals.length; row ++)
                    {
                      // Column c, row r reads yVals[c*n + r]: with n = 4 points, two fits and
                      // bounds on, column 4 (the second fit's LB) reads yVals[16] to yVals[19].
                      col[row] = new Double(yVals[(column * xVals.length) + row]);
                    }
                    model.addColumn(getColumnLabel(numColsPerFit, column, selectedFunctionIndex), col);
                  }
                  // Uses the snapshot taken at Apply time, so group names match the evaluated
                  // fits.
                  setGroupHeaders(objectArray, numColsPerFit);
                  fExportToWorkspace.setEnabled(true);
                }
                else
                {
                  MJOptionPane.showMessageDialog(evaluatePanel, error,
                                                 df.getString("title.evaluateError"),
                                                 JOptionPane.ERROR_MESSAGE);
                  // The error from MATLAB is shown first, then the old results are dropped.
                  clearTable(MESSAGE);
                }
              }
            }
          });
        }
      }
      else if ((Component) event.getSource() == fClose)
      {
        Evaluate.getEvaluate().dispose();
      }
      // Help button
      else if ((Component) event.getSource() == fHelp)
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]
                        {"dfhelpviewer", "evaluate_fits", "evaluate"}, 0,
                        (CompletionObserver) null);
    }
  }

  /**
   * setGroupHeaders
   *
   * @param object Object[]
   * @param numColsPerFit int
   */
  private void setGroupHeaders(Object[] object, int numColsPerFit)
  {
    GroupableTableColumnModel cm = (GroupableTableColumnModel)fEvaluateTable.getColumnModel();
    GroupableTableHeader th = (GroupableTableHeader)fEvaluateTable.getTableHeader();
    // Groups each fit's columns under the fit's name, in the same order the result columns were
    // added.
    for (int group = 0; group < object.length; group++)
    {
      ColumnGroup g_name = new ColumnGroup((String)object[group]);
      for (int col = 0; col < numColsPerFit; col++)
        g_name.add(cm.getColumn(group * numColsPerFit + col + 1));
      cm.addColumnGroup(g_name);
    }
    // Revalidate so the header lays out the new groups.
    th.revalidate();
  }

  private boolean confBoundsError()
  {
    boolean error = false;
    // The level is checked only when bounds apply, so with bounds off, or for pdf and hazard rate,
    // any text passes.
    if (getShowBounds()) // Are confidence bounds check boxed?
    {
      String levelStr = fLevelTextField.getText().trim();
      try
      {
        Double level = Double.valueOf(levelStr);
        // The level is a percent strictly between 0 and 100: "95" passes, while "0", "100" and
        // non-numbers fail.
        if (level.doubleValue() <= 0.0 || level.doubleValue() >= 100.0)
          error = true;
      }
      catch (NumberFormatException e)
      {
        error = true;
      }
    }
    return error;
  }

  /**
   * getColumnLabel
   *
   * @param numColsPerFit int
   * @param col int
   * @param function int
   * @return String
   */
  private String getColumnLabel(int numColsPerFit, int col, int function)
  {
    // Position within the fit's group picks the label: col % numColsPerFit is 0 for the value, 1
    // for LB, 2 for UB, and without bounds every column is a value column. With bounds, column 5
    // gives 5 % 3 = 2, so UB.
    switch (col % numColsPerFit)
    {
      case Y_COL:
        // The value column is named after the function that was evaluated, using the index
        // captured at Apply time.
        switch(function)
        {
          case PDF_INDEX: return df.getString("evalHeading.pdf");
          case CDF_INDEX: return df.getString("evalHeading.cdf");
          case INVERSE_CDF_INDEX: return df.getString("evalHeading.invCDF");
          case SURVIVOR_INDEX: return df.getString("evalHeading.survivor");
          case CUM_HAZ_INDEX: return df.getString("evalHeading.cumHaz");
          case HAZ_RATE_INDEX: return df.getString("evalHeading.hazRate");
          case COND_MEAN_INDEX: return df.getString("evalHeading.condMean");
          default: return Y_COL_HEADER;
        }
      case LB_COL: return LB_COL_HEADER;
      case UB_COL: return UB_COL_HEADER;
      default: return "";
    }
  }

  private class ConfCBListener implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      // Ticking enables the level labels and moves focus to the level entry; either way the
      // results are cleared, since bounds change the column layout.
      if (fShowConfidenceCB.isSelected())
      {
        fLevelLabel.setEnabled(true);
        fPercentLabel.setEnabled(true);
        fLevelTextField.setEnabled(true);
        fLevelTextField.requestFocus();
      }
      else
      {
        fLevelLabel.setEnabled(false);
        fPercentLabel.setEnabled(false);
        fLevelTextField.setEnabled(true);
      }
      clearTable(MESSAGE);
    }
  }

  private class FitListListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent event)
    {
      // Any change of the selected fits makes the shown results stale.
      clearTable(MESSAGE);
    }
  }

  private class PlotCheckListener implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      // Only update plot if the results table is currently shown.
      if (currentPanel == TABLE)
      {
        // With no table shown nothing is sent now; Apply passes the check box state with the next
        // evaluation.
        fMatlab.fevalConsoleOutput("dfswitchyard", new Object[]
                        {"dfevaluateplot", new Boolean(fPlotFunctionCB.isSelected())}, 0,
                        (CompletionObserver) null);
      }
    }
  }

  private void layoutEvaluatePanel()
  {
    // Fixed widths line up the left column: each label is 56 pixels wide and the function combo
    // 171, indented by 5.
    int depth1Indent = 5;
    int depth1LabelWidth = 56;
    int depth1ComponentWidth = 171;
    FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
    VertFlowLayout vertFlow = new VertFlowLayout(0, 0, -6);

    // Panel to hold function and x value text fields, confidence check box, etc.
    DFPanel controlsPanel = new DFPanel(vertFlow);
    // Panel to hold the controls box on its west side
    DFPanel westPanel = new DFPanel(new BorderLayout());

    // Vertically place fits panel and controls, residuals, etc.
    Box vertBox = new Box(BoxLayout.Y_AXIS);
    // Store on the left of panel
    Box controlsBox = new Box(BoxLayout.Y_AXIS);

    // Panel for results table
    MJPanel resultsPanel = new MJPanel(new BorderLayout());

    // Panel to hold fits.
    MJPanel fitsPanel = new MJPanel(new BorderLayout());
    // Used to give space between panel and fits listbox.
    EmptyBorder eb = new EmptyBorder(10, 10, 10, 10);
    fitsPanel.setBorder(eb);
    fitsPanel.add(fFitLabel, BorderLayout.NORTH);
    fFitList.setVisibleRowCount(10);
    fitsPanel.add(new MJScrollPane(fFitList), BorderLayout.CENTER);

    controlsPanel.add(fitsPanel);
    // Goes through the same thread check as any other caller.
    setFitListPreferredSize();

    // Panel to hold function list
    MJPanel functionPanel = new MJPanel(flowLayout);
    EmptyBorder indent1EB = new EmptyBorder(0, depth1Indent, 0, 0);
    functionPanel.setBorder(indent1EB);
    Dimension depth1LabelDim = fFunctionLabel.getPreferredSize();
    depth1LabelDim.width = depth1LabelWidth;
    fFunctionLabel.setPreferredSize(depth1LabelDim);
    functionPanel.add(fFunctionLabel);
    // Entries must stay in the order of the *_INDEX constants, which getFunction, getColumnLabel
    // and the bounds checks rely on.
    fFunctionList.addItem(df.getString("choice.pdf"));
    fFunctionList.addItem(df.getString("choice.cdf"));
    fFunctionList.addItem(df.getString("choice.invCDF"));
    fFunctionList.addItem(df.getString("choice.survivor"));
    fFunctionList.addItem(df.getString("choice.cumHaz"));
    fFunctionList.addItem(df.getString("choice.hazRate"));
    Dimension depth1CompDim = fFunctionList.getPreferredSize();
    depth1CompDim.width = depth1ComponentWidth;
    fFunctionList.setPreferredSize(depth1CompDim);
    functionPanel.add(fFunctionList);
    controlsPanel.add(functionPanel);

    MJPanel atXPanel = new MJPanel(flowLayout);
    atXPanel.setBorder(indent1EB);
    Dimension atXDim = fAtXLabel.getPreferredSize();
    atXDim.width = depth1LabelWidth;
    fAtXLabel.setPreferredSize(atXDim);
    atXPanel.add(fAtXLabel);
    atXPanel.add(fXTextField);
    controlsPanel.add(atXPanel);

    MJPanel confPanel = new MJPanel(flowLayout);
    confPanel.add(fShowConfidenceCB);
    controlsPanel.add(confPanel);

    MJPanel levelPanel = new MJPanel(flowLayout);
    // A blank label indents the level row under the confidence check box.
    levelPanel.add(new MJLabel("      "));
    levelPanel.add(fLevelLabel);
    // Written before the level listener is attached, so this does not tick the confidence box.
    fLevelTextField.setText(initLevel);
    levelPanel.add(fLevelTextField);
    levelPanel.add(fPercentLabel);
    controlsPanel.add(levelPanel);

    controlsBox.add(controlsPanel);

    MJPanel applyPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
    applyPanel.add(fApply);
    EmptyBorder applyPanelEB = new EmptyBorder(0,0,5,5);
    applyPanel.setBorder(applyPanelEB);
    controlsBox.add(applyPanel);

    JSeparator sep1 = new JSeparator();
    // Let the separator stretch across the box while keeping its natural height.
    sep1.setMaximumSize(new Dimension(Integer.MAX_VALUE, sep1.getPreferredSize().height));
    controlsBox.add(sep1);

    DFPanel plotPanel = new DFPanel(vertFlow);
    MJPanel plotCheckPanel = new MJPanel(flowLayout);
    plotCheckPanel.add(fPlotFunctionCB);
    plotPanel.add(plotCheckPanel);

    controlsBox.add(plotPanel);
    controlsBox.add(Box.createVerticalGlue());
    controlsBox.add(Box.createHorizontalGlue());

    JSeparator sep2 = new JSeparator();
    sep2.setMaximumSize(new Dimension(Integer.MAX_VALUE, sep2.getPreferredSize().height));
    controlsBox.add(sep2);

    // Panel that displays table of results.
    fResultsPanel.add(sp, TABLE_STR);

    // Panel that displays message
    MJPanel messagePanel = new MJPanel();
    messagePanel.setLayout(new BorderLayout());
    messagePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    MJLabel messageLabel = new MJLabel(df.getString("label.evaluatePressApply"));
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setVerticalAlignment(SwingConstants.CENTER);
    messagePanel.add(messageLabel, BorderLayout.CENTER);

    // Card names must match MESSAGE_STR and TABLE_STR, which showCardPanel passes to showCard.
    fResultsPanel.add(messagePanel, MESSAGE_STR);

    resultsPanel.add(fResultsPanel, BorderLayout.CENTER);

    // Add buttons to bottom of panel
    MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(fExportToWorkspace);
    buttonPanel.add(fClose);
    buttonPanel.add(fHelp);

    // Controls sit on the west side of nested panels so they keep their preferred width while the
    // results area in the center takes the spare space.
    westPanel.add(controlsBox, BorderLayout.WEST);
    vertBox.add(westPanel);
    add(vertBox, BorderLayout.WEST);
    add(resultsPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Read-only table model whose column class is that of the column's first non-null value.
   */
  class CustomModel extends DefaultTableModel
  {
    /**
     * getColumnClass
     *
     * @param column int
     * @return Class
     */
    public Class getColumnClass(int column)
    {
      // Scans down the column for the first non-null cell; result columns hold Double values, so
      // they report Double and pick up the renderer registered for it. An empty table reports
      // Object.
      Class returnClass = java.lang.Object.class;
      int rowCount = getRowCount();
      for (int i = 0; i < rowCount; i++)
      {
        Object o = getValueAt(i, column);
        if (o != null)
        {
          returnClass = o.getClass();
          break;
        }
      }
      return returnClass;
    }

    /**
     * isCellEditable
     *
     * @param i int
     * @param j int
     * @return boolean
     */
    public boolean isCellEditable(int i, int j)
    {
      // Read-only for every cell; results change only through a new evaluation.
      return false;
    }
  }

    /**
     * Each registration gets its own instance, reused for every cell of that class, so it sets its
     * text and returns itself.
     */
    private class CustomStringRenderer
    extends DefaultTableCellRenderer
{
  PrintfFormat pf;
  public CustomStringRenderer()
  {
    // Doubles are formatted with the %g pattern.
    pf = new PrintfFormat("%g");
  }

  /**
   * getTableCellRendererComponent
   *
   * @param table JTable
   * @param value Object
   * @param isSelected boolean
   * @param hasFocus boolean
   * @param row int
   * @param column int
   * @return Component
   */
  public synchronized Component getTableCellRendererComponent(JTable table,
                                                              Object value,
                                                              boolean isSelected,
                                                              boolean hasFocus,
                                                              int row, int column)
  {
    // Doubles go through the formatter; other non-null values use toString.
    if (value instanceof Double)
    {
      setText(pf.sprintf((Double)value));
    }
    else if (value != null)
    {
      setText(value.toString());
    }
    return this;
  }
}

  /**
   * Listens to the function combo once construction has set the starting function.
   */
  class FunctionListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent event)
    {
      // A combo change fires a deselect and a select event; acting only on SELECTED runs the
      // update once.
      if (event.getStateChange() == ItemEvent.SELECTED)
        functionListAction();
    }
  }

  private void functionListAction()
  {
    // For the inverse cdf the entry holds probabilities, so the label reads P instead of X.
    if (fFunctionList.getSelectedIndex() == INVERSE_CDF_INDEX)
      fAtXLabel.setText(df.getString("label.atP"));
    else
      fAtXLabel.setText(df.getString("label.atX"));

    // Bounds controls are turned off for pdf and hazard rate, matching getShowBounds, which also
    // ignores the box for them.
    boolean boundsOptionAvailable = true;

    // no confidence bounds for pdf or hazard rate
    if (fFunctionList.getSelectedIndex() == PDF_INDEX ||
        fFunctionList.getSelectedIndex() == HAZ_RATE_INDEX)
    {
      boundsOptionAvailable = false;
    }

    enableBounds(boundsOptionAvailable);
    // A new function changes the columns and values, so the old results go.
    clearTable(MESSAGE);
  }

  private void enableBounds(boolean enableBounds)
  {
    fShowConfidenceCB.setEnabled(enableBounds);

    // When bounds are possible the level labels follow the check box, while the field stays
    // editable; typing in it ticks the box through LevelTextFieldListener.
    if (enableBounds)
    {
      boolean levelEnabled = fShowConfidenceCB.isSelected();
      fLevelLabel.setEnabled(levelEnabled);
      fPercentLabel.setEnabled(levelEnabled);
      fLevelTextField.setEnabled(true);
    }
    else
    {
      fLevelLabel.setEnabled(false);
      fLevelTextField.setEnabled(false);
      fPercentLabel.setEnabled(false);
    }
  }

  /**
   * Treats any edit of the level field as a request for bounds.
   */
  private class LevelTextFieldListener implements DocumentListener
  {
    public void insertUpdate(DocumentEvent e)
    {
      // Ticks the box and enables its labels; the stale table is cleared separately by the panel's
      // own listener on the same document.
      fShowConfidenceCB.setSelected(true);
      fLevelLabel.setEnabled(true);
      fPercentLabel.setEnabled(true);
    }

    public void removeUpdate(DocumentEvent e)
    {
      fShowConfidenceCB.setSelected(true);
      fLevelLabel.setEnabled(true);
      fPercentLabel.setEnabled(true);
    }

    public void changedUpdate(DocumentEvent e)
    {
    }
  }

  /**
   * setPlotCB
   *
   * @param state boolean
   */
  public void setPlotCB(boolean state)
  {
    // Calls on the MATLAB thread are queued to the event thread; others set the box at once.
    if(NativeMatlab.nativeIsMatlabThread())
    {
      SwingUtilities.invokeLater(new RunnableSetPlotCB(state));
    }
    else
    {
      setPlotCBDoIt(state);
    }
  }

  /**
   * Carries the requested state to the event thread for setPlotCBDoIt.
   */
  private class RunnableSetPlotCB implements Runnable
  {
    boolean state;
    public RunnableSetPlotCB(boolean state)
    {
      this.state = state;
    }

    public void run()
    {
      setPlotCBDoIt(state);
    }
  }

  /**
   * setPlotCBDoIt
   *
   * @param state boolean
   */
  public void setPlotCBDoIt(boolean state)
  {
    // Sets only the check box state; setPlotCB routes here on the event thread when called from
    // MATLAB.
    fPlotFunctionCB.setSelected(state);
  }
}
