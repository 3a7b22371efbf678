/*
 * Lets the user review the variables found in a file or on the clipboard, rename them, and choose
 * how to import them. The choices are: as they are, split into one variable per column header, or
 * split into one variable per row header. reinitialize stores the full ("true") variable list, and
 * setShownVariableList rebuilds the editable table from it according to the selected radio button.
 * Selecting a table row puts a VariableContentsViewer into the preview area, and that viewer
 * fetches its data through the ImportProxy. finish checks the chosen names against existing
 * workspace variables, asks before overwriting any, and then sends a transform code and the names
 * to the proxy.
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
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class VariableSourceSelectionPanel extends MJPanel implements ActionListener
{
   private static final String RADIO_PREVIEW = "PREVIEW";
   private static final String RADIO_COL = "COL";
   private static final String RADIO_ROW = "ROW";
   
   private ImportProxy fImportProxy;
    
   private MJRadioButton fPreviewButton;

   private MJRadioButton fColButton;

   private MJRadioButton fRowButton;

   private String[] fTrueVars;

   private String[] fTrueSizes;

   private long[] fTrueBytes;

   private String[] fTrueClasses;

   private String[] fExistingMatlabVariables;

   private ImportVariableListModel fListModel;

   private WorkspaceTable fWorkspaceTable;

   private MJScrollPane fWorkspaceScrollPane;

   private MJPanel fVariablePreviewPanel;

   private File fFileToImport;
   
   private MJPanel fPreviewPanel;

   private String[] fColHeaders;

   private String[] fRowHeaders;

   private String fDataCurrentName;

   VariableSourceSelectionPanel(ImportProxy ia, File fileToImport, String[] trueVars, 
      String[] trueSizes, long[] trueBytes, String[] trueClasses, 
      String[] colHeaders, String[] rowHeaders, 
      String[] existingMatlabVariables)
   {
      // Both sub-panels must be built before reinitialize, because it uses fPreviewPanel,
      // fListModel and the radio buttons.
      super();
      fImportProxy = ia;
      setLayout(new BorderLayout());
      MJPanel top = createVariableStyleSelectionPanel();
      MJPanel bottom = createDataPreviewPanel();

      add(top, BorderLayout.NORTH);
      add(bottom, BorderLayout.CENTER);
      // This call also corrects the border title, which createDataPreviewPanel first set while
      // fFileToImport was still null.
      reinitialize(fileToImport, trueVars, trueSizes, trueBytes, 
         trueClasses, colHeaders, rowHeaders, existingMatlabVariables);
   }

   private MJPanel createVariableStyleSelectionPanel()
   {
      MJPanel choicePanel = new MJPanel();

      MJRadioButton previewButton = new MJRadioButton(ImportUtils.getResource("vssp.createMatching")); //$NON-NLS-1$
      previewButton.setMnemonic(KeyEvent.VK_P);
      previewButton.setActionCommand(RADIO_PREVIEW);
      previewButton.addActionListener(this);
      previewButton.setSelected(true);
      previewButton.setName("MatchPreview");
      fPreviewButton = previewButton;
      
      MJRadioButton colButton = new MJRadioButton(ImportUtils.getResource("vssp.createColumns")); //$NON-NLS-1$
      colButton.setMnemonic(KeyEvent.VK_C);
      colButton.setActionCommand(RADIO_COL);
      colButton.addActionListener(this);
      colButton.setName("CreateColumns");
      fColButton = colButton;

      MJRadioButton rowButton = new MJRadioButton(ImportUtils.getResource("vssp.createRows")); //$NON-NLS-1$
      rowButton.setMnemonic(KeyEvent.VK_R);
      rowButton.setActionCommand(RADIO_ROW);
      rowButton.addActionListener(this);
      rowButton.setName("CreateRows");
      fRowButton = rowButton;
      
      // Grouping the buttons keeps exactly one selected; the preview button starts selected.
      ButtonGroup radioButtons = new ButtonGroup();
      radioButtons.add(fPreviewButton);
      radioButtons.add(fColButton);
      radioButtons.add(fRowButton);
      
      JPanel innerPanel = new JPanel();
      innerPanel.setLayout(new GridLayout(3,1));
      innerPanel.add(fPreviewButton);
      innerPanel.add(fColButton);
      innerPanel.add(fRowButton);

      choicePanel.setLayout(new BorderLayout());
      choicePanel.add(innerPanel, BorderLayout.WEST);
      TitledBorder tb = BorderFactory.createTitledBorder(ImportUtils.getResource("vssp.checkboxBorder")); //$NON-NLS-1$
      choicePanel.setBorder(tb);
      return choicePanel;
   }

   /**
    * May be called again on an existing panel; the file must be stored before refreshPreviewBorder
    * reads it.
    */
   void reinitialize(File fileToImport, String[] vars, String[] sizes, long[] bytes, String[] classes, String[] colHeaders, String[] rowHeaders, String[] existingMatlabVariables)
   {
      fFileToImport = fileToImport;
      refreshPreviewBorder();
      fExistingMatlabVariables = existingMatlabVariables;
      setTrueVariableList(vars, sizes, bytes, classes, colHeaders, rowHeaders);
   }


   /**
    * A null file means the data came from the clipboard; otherwise the title names the file's
    * absolute path.
    */
   private void refreshPreviewBorder()
   {
      String titleString = null;
      if (fFileToImport == null)
         titleString = ImportUtils.getResource("vssp.varsInClipboard");
      else
         titleString = ImportUtils.getResource("vssp.varsInArg", fFileToImport.getAbsolutePath());
      // The empty border keeps only the title text, with no line around the preview area.
      fPreviewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), titleString));
   }

   /**
    * Stores the full variable list, shows it, and enables the column/row buttons
    * according to the available headers.
    */
   private void setTrueVariableList(String[] vars, String[] sizes, long[] bytes, String[] classes, String[] colHeaders, String[] rowHeaders)
   {
      // When called off the event thread, the update is deferred through VariableListUpdater,
      // which re-enters here on the event thread.
      if (SwingUtilities.isEventDispatchThread())
      {
         String[] tempBytes = new String[vars.length];
         for (int i=0; i < vars.length; i++)
            tempBytes[i] = "64";
         fListModel.setData(vars, sizes, bytes, classes);
         fTrueVars = vars;
         fTrueSizes = sizes;
         fTrueBytes = bytes;
         fTrueClasses = classes;
         fColHeaders = colHeaders;
         fRowHeaders = rowHeaders;
         fDataCurrentName = null;
         // fDataCurrentName ends up "data" only if some variable has exactly that name; otherwise
         // it stays null.
         for (int i=0; i < vars.length; i++)
            if (vars[i].equals("data"))
               fDataCurrentName = "data";
         // Splitting needs headers: if the selected split mode has none, selecting the preview
         // button deselects it through the ButtonGroup.
         if ((colHeaders == null) && (fColButton.isSelected())) 
            fPreviewButton.setSelected(true);
         if ((rowHeaders == null) && (fRowButton.isSelected()))
            fPreviewButton.setSelected(true);
         // The split buttons stay enabled only while their header arrays are non-null; an empty
         // array still enables them.
         fColButton.setEnabled(((colHeaders == null) ? false : true));
         fRowButton.setEnabled(((rowHeaders == null) ? false : true));
         setShownVariableList();
      }
      else
         SwingUtilities.invokeLater(new VariableListUpdater(vars, sizes, bytes, classes, colHeaders, rowHeaders));
   }

   /**
    * Carries the arguments of setTrueVariableList to the event thread unchanged.
    */
   class VariableListUpdater implements Runnable
   {
      private String[] lVarNames;
      private String[] lSizes;
      private long[] lByteses;
      private String[] lClasses;
      private String[] lColHeaders;
      private String[] lRowHeaders;
      
      VariableListUpdater(String[] vars, String[] sizes, long[] bytes, String[] classes, String[] colHeaders, String[] rowHeaders)
      {
         lVarNames = vars;
         lSizes = sizes;
         lByteses = bytes;
         lClasses = classes;
         lColHeaders = colHeaders;
         lRowHeaders = rowHeaders;
      }
      public void run()
      {
         setTrueVariableList(lVarNames, lSizes, lByteses, lClasses, lColHeaders, lRowHeaders);
      }
   }

   /**
    * Sets the values of the selected variables according to the user's selections.
    */
   private void setShownVariableList()
   {
      // The three checks are separate ifs, but the ButtonGroup lets only one of them match.
      if (SwingUtilities.isEventDispatchThread())
      {
         if (fColButton.isSelected())
         {
            // In column mode, each column header becomes a variable built from the first true
            // variable only, so at least one true variable must exist.
            int fColCount = fColHeaders.length;
            long[] bytes = new long[fColCount];
            String[] classes = new String[fColCount];
            String[] sizes = new String[fColCount];
            String sizesString = fTrueSizes[0];
            // Keeps the row count and forces one column, e.g. "100x3" becomes "100x1"; the size
            // string must contain 'x'.
            sizesString = new StringBuffer().append(sizesString.substring(0, sizesString.indexOf('x'))).append("x1").toString();
            for (int i = 0; i < fColCount; i++) 
            {
               // The first variable's byte count is shared out by integer division, e.g. 2400
               // bytes over 3 columns gives 800 each.
               bytes[i] = fTrueBytes[0]/fColCount;
               classes[i] = fTrueClasses[0];
               sizes[i] = sizesString;
            }
            fListModel.setData(fColHeaders, sizes, bytes, classes);
         }
         if (fRowButton.isSelected())
         {
            int fRowCount = fRowHeaders.length;
            long[] bytes = new long[fRowCount];
            String[] classes = new String[fRowCount];
            String[] sizes = new String[fRowCount];
            String sizesString = fTrueSizes[0];
            // Keeps everything from the 'x' onward and forces one row, e.g. "100x3" becomes "1x3".
            sizesString = new StringBuffer().append("1").append(sizesString.substring(sizesString.indexOf('x'))).toString();
            for (int i = 0; i < fRowCount; i++) 
            {
               bytes[i] = fTrueBytes[0]/fRowCount;
               classes[i] = fTrueClasses[0];
               sizes[i] = sizesString;
            }
            fListModel.setData(fRowHeaders, sizes, bytes, classes);
         }
         // Preview mode restores the unsplit list saved by setTrueVariableList.
         if (fPreviewButton.isSelected())
            fListModel.setData(fTrueVars, fTrueSizes, fTrueBytes, fTrueClasses);
      }
      else
         SwingUtilities.invokeLater(new ShownVariableListUpdater());            
   }
   
   
   class ShownVariableListUpdater implements Runnable
   {
      public void run()
      {
         setShownVariableList();
      }
   }
   
      
   /**
    * All three radio commands lead to the same rebuild; setShownVariableList reads which button is
    * selected.
    */
   public void actionPerformed(ActionEvent e)
   {
      String cmStr = e.getActionCommand();
      if (cmStr.equals(RADIO_PREVIEW))
      {
         setShownVariableList();
      }
      if (cmStr.equals(RADIO_COL))
      {
         setShownVariableList();
      }
      if (cmStr.equals(RADIO_ROW))
      {
         setShownVariableList();
      }
   }//end actionPerformed()

   /**
    * Also builds the list model and table that setTrueVariableList later fills, so it must run
    * before any reinitialize.
    */
   private MJPanel createDataPreviewPanel()
   {
      fPreviewPanel = new MJPanel();
      fPreviewPanel.setLayout(new java.awt.BorderLayout());

      //create the program table
      fListModel = new ImportVariableListModel();
      fWorkspaceTable = new ImportWorkspaceTable(this, fListModel);
      fWorkspaceTable.setName("VariableTable");
      
      // Sorts the table on its column 1, which the selection listener also treats as the name
      // column.
      fWorkspaceTable.sortByColumn(1, 0);
      //add the table to a scroll pane
      fWorkspaceScrollPane = new MJScrollPane(fWorkspaceTable);
      fWorkspaceScrollPane.setName("VariableTableScrollPane");

      //create variable selection preview panel
      fVariablePreviewPanel = new MJPanel();
      fVariablePreviewPanel.setLayout(new BorderLayout());

      MJTextArea contentsTextArea = new MJTextArea("No variable selected for preview."); //$NON-NLS-1$
      contentsTextArea.setName("NoVariableTextArea");
      contentsTextArea.setEditable(false);
      fVariablePreviewPanel.add(contentsTextArea);
      refreshPreviewBorder();

    //create split panel and add the table scroll pane and the preview panel
      MJSplitPane pSplitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, fWorkspaceScrollPane, fVariablePreviewPanel);
      pSplitPane.setName("VariableSelectionSplitPane");
      fPreviewPanel.add(pSplitPane, BorderLayout.CENTER);

      // Gives each side half the width to start with, and half of any later change in size.
      pSplitPane.setDividerLocation(0.5);
      pSplitPane.setResizeWeight(0.5);

      // Must follow the creation of the table and scroll pane, since setColors reads both fields.
      setColors();
      fWorkspaceTable.getSelectionModel().addListSelectionListener(new VariableSelectionListener());

      return fPreviewPanel;
   }

   /**
    * class used to create a workspace table with a popup menu
    */
   static class ImportWorkspaceTable extends WorkspaceTable
   {
      private final VariableSourceSelectionPanel owner;
      
      /**
       * Sends edits to the list model through an ObserverAdapter; failed edits are reported in a
       * dialog with the import title.
       */
      ImportWorkspaceTable(VariableSourceSelectionPanel vssPanel, ImportVariableListModel model)
      {
         super(model);
         owner = vssPanel;
         ObserverAdapter editingObserver = new ObserverAdapter(model);
         setEditingObserver(editingObserver);
         editingObserver.enableEditingFailureDialog(this, ImportUtils.getResource("dialog.title")); //$NON-NLS-1$
         MJPopupMenu thisMenu = new MJPopupMenu();
         // The popup menu offers only the second of the table's editing actions.
         thisMenu.add(getEditingActions()[1]);
         setSelectionPopupMenu(thisMenu);
      }
      /**
       * Lays the table out again once it is attached to a displayable parent.
       */
      public void addNotify()
      {
         super.addNotify();
         doLayout();
      }
   }


   /**
    * returns the names of the approved variables
    */
   private String[] getNamesOfVarsToImport()
   {
      return fListModel.getApprovedVariables();      
   }

   private String[] getOrigNamesOfVarsToImport()
   {
      return fListModel.getApprovedVariables();      
   }

   /**
    * New names are the ones checked for clashes with existing workspace variables.
    */
   private String[] getNewNamesOfVarsToImport()
   {
      return fListModel.getApprovedNewVariables();      
   }

   /**
    * Returns false when the user declines to overwrite; in that case nothing is sent to the proxy.
    */
   boolean finish()
   {
      boolean goAhead = true;
      // The result lists the existing variables, in their own order, that a chosen new name would
      // replace.
      String[] overWriteVars = findMatchingStrings(fExistingMatlabVariables, getNewNamesOfVarsToImport());
      goAhead = getProceedConfirmation(overWriteVars);
      if (goAhead)
      {
         // The transform code is 0 for the preview mode, 1 for rows and 2 for columns.
         int transform = 0;
         if (fRowButton.isSelected())
            transform = 1;
         if (fColButton.isSelected())
            transform = 2;
         // The original and new names are both read from the list model at this point, after the
         // user has confirmed.
         fImportProxy.requestFinish(transform, null, 
            getOrigNamesOfVarsToImport(), getNewNamesOfVarsToImport());
      }
      return goAhead;
   }
   
   /**
    * Finds the matches from comparing the contents of two arrays.
    * 
    * @param set string array for search
    * @param set2 string array of values to search for
    * @return array of elements in set contained in set2
    */
   private String[] findMatchingStrings(String[] set,String[] set2)
   {
      // For every element of one set, search for a match in the
      // other set
      Vector result = new Vector();
      // Both arrays must be non-null; the check is a nested scan costing the product of their
      // lengths.
      for (int i = 0; i < set.length; i++)
      {
         for (int j = 0; j < set2.length; j++)
         {
            // The break adds each element of set at most once, however often it appears in set2;
            // e.g. {"a","b","c"} against {"c","a"} gives {"a","c"}.
            if (set[i].equals(set2[j]))
            {
               result.add(set[i]);
               break;
            }
         }
      }

      // Copies the Vector into a String array of exactly the number of matches.
      String resultArr[] = new String[result.size()];
      for (int i = 0; i < resultArr.length; i++)
      {
         resultArr[i] = (String) result.elementAt(i);
      }
      return resultArr;
   }// end findMatchingStrings()

   /**
    * Brings up a dialog confirming whether or not to proceed with the import.
    * @param existingVars array containing the names of the existing variables
    * @return true if the user wants to continue, false otherwise
    */
   private boolean getProceedConfirmation(String[] existingVars)
   {
      // With no clashing names, no dialog appears and the import goes ahead.
      boolean result = true;


      if (existingVars.length > 0)
      {
         String messageStart;
         String messageFinish; 
         // The message names one or two clashing variables; with three or more it gives a general
         // message.
         switch (existingVars.length)
         {
            case 1:
               messageStart = ImportUtils.getResource("vssp.overwrite.start.one", existingVars[0]);//one
               messageFinish = ImportUtils.getResource("vssp.overwrite.finish.single");
               break;
            case 2://two
               messageStart = ImportUtils.getResource("vssp.overwrite.start.two", existingVars[0], existingVars[1]);
               messageFinish =  ImportUtils.getResource("vssp.overwrite.finish.plural");
               break;
            default: //many
               messageStart = ImportUtils.getResource("vssp.overwrite.start.many");
               messageFinish =  ImportUtils.getResource("vssp.overwrite.finish.plural");
               break;
         }


         // showConfirmDialog returns 0 for OK, so Cancel or closing the dialog gives false.
         result = 0 == MJOptionPane.showConfirmDialog(this, new StringBuffer().append(messageStart).append("\n\n").append(messageFinish).append("\n\n").toString(), //$NON-NLS-1$
            ImportUtils.getResource("dialog.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
      }
      return result;
   }//end getProceedConfirmation()


   /**
    * Rebuilds the preview area for the selected row, or shows a placeholder when nothing is
    * selected.
    */
   class VariableSelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e)
      {
         // Ignores the intermediate events of a drag so that only the final selection builds a
         // viewer.
         if (!e.getValueIsAdjusting())
         {
            // getSelectedRow is -1 when no row is selected.
            int row = fWorkspaceTable.getSelectedRow();
            if (row != -1)
            {
               // Column 1 of the model is mapped to its view column, and the displayed name is
               // passed through getTrueName before its preview is requested.
               String selectedVar = (String)fWorkspaceTable.getValueAt(row, fWorkspaceTable.convertColumnIndexToView(1));
               selectedVar = fListModel.getTrueName(selectedVar);

               // A fresh viewer is made for every selection; adding it to the panel triggers its
               // addNotify, which starts the data request.
               VariableContentsViewer vcv = new VariableContentsViewer(fImportProxy, selectedVar);
               vcv.setName("VariablecontentsViewer");
               fVariablePreviewPanel.removeAll();
               fVariablePreviewPanel.add(vcv, BorderLayout.CENTER);
            }
            else
            { 
               fVariablePreviewPanel.removeAll();
               MJTextArea ta = new MJTextArea("No variable selected");
               ta.setEditable(false);
               ta.setName("NoVariableTextArea");
               fVariablePreviewPanel.add(ta);
            }
            // removeAll and add outside layout do not refresh the screen, so the panel is laid out
            // and painted again here.
            fVariablePreviewPanel.revalidate();
            fVariablePreviewPanel.repaint();
         }
      }
   }
   /**
    * Gives the table and its viewport the preferred text and background colours, so the empty area
    * below the rows matches the table.
    */
   private void setColors()
   {
      Color textColor = ColorPrefs.getTextColor();
      Color bgColor = ColorPrefs.getBackgroundColor();
      Component[] children = new Component[2];
      children[0] = fWorkspaceTable;
      children[1] = fWorkspaceScrollPane.getViewport();
      for (int i = 0; i < children.length; ++i)
      {
         children[i].setForeground(textColor);
         children[i].setBackground(bgColor);
      }
   }
}//end VariableSourceSelectionPanel
