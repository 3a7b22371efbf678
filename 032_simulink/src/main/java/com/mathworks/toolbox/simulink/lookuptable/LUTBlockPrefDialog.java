/*
 * Edits the owning LUT window's list of block-loading preferences as a table with seven columns
 * and a "use default" check box. The constructor lays out the check box, the table and two button
 * rows. It loads the table from the owner, sizes the window and wires all five controls to
 * actionPerformed, then shows the dialog. actionPerformed dispatches on the event source. Add and
 * Remove edit and renumber rows, OK writes the check box state and the list back to the owner and
 * runs a MATLAB command, and Cancel reloads from the owner. Closing the window, OK and Cancel each
 * re-enable the owner's preferences menu item.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/** This class represetns the dalog of preferences for loading blocks
 *
 */
public class LUTBlockPrefDialog extends MJDialog implements ActionListener {
  /**
   * Static, so every dialog instance shares one owner; each non-null owner passed to the
   * constructor replaces it.
   */
  private static  LUT fLUTFrame = null;
  MJCheckBox fUseDefaultChx = new MJCheckBox(LUTResourceBundle.getString("pref.usedefault"));
  /**
   * Seven headers, matching the seven-element records that Add appends.
   */
  private static String[] dataHeader = {LUTResourceBundle.getString("pref.col1"), LUTResourceBundle.getString("pref.col2"),
                                        LUTResourceBundle.getString("pref.col3"), LUTResourceBundle.getString("pref.col4"),
                                        LUTResourceBundle.getString("pref.col5"), LUTResourceBundle.getString("pref.col6"),
                                        LUTResourceBundle.getString("pref.col7")
                                        };

  private LUTDefaultTableModel fBlksListPrefTblMdl;
  private LUTConfigureTable fListTable = new LUTConfigureTable();
  private MJButton fAddButton = new MJButton(LUTResourceBundle.getString("pref.add"));
  private MJButton fRemoveButton = new MJButton(LUTResourceBundle.getString("pref.remove"));
  private MJButton fSaveExitButton = new MJButton(LUTResourceBundle.getString("pref.ok"));
  private MJButton fCancelButton = new MJButton(LUTResourceBundle.getString("pref.cancel"));
  private MJPanel fMainPane = new MJPanel(new GridBagLayout());
  private MJPanel fButtonPane1 = new MJPanel(new GridLayout(1, 2, 10,0));
  private MJPanel fButtonPane2 = new MJPanel(new GridLayout(1, 2, 10,0));

  /**  Default constructor
   */
  public LUTBlockPrefDialog() {
  }

  /**  Constructor
   @param owner LUT
   @param title String
   @param modal boolean
   */
  public LUTBlockPrefDialog(final LUT owner, String title, boolean modal) {
    super(owner, title, modal);
    setLUTOwner(owner);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    fUseDefaultChx.setSelected(owner.isDefaultBlksListPrefUsed());
    // Covers closing by the window frame, which bypasses the OK and Cancel handlers that also
    // re-enable the menu item.
    addWindowListener( new WindowAdapter(){
      public void windowActivated(WindowEvent e){
      }
      public void windowClosing(WindowEvent e){
      owner.getMenuPref().setEnabled(true);
      }
    });

    //add fUseDefaultChx
    LUTUtility.addComponent(fMainPane, fUseDefaultChx, 0, 0, 0.0, 0.0,
                            2, 1,
                            GridBagConstraints.NONE,
                            new Insets(5,5,0,5), GridBagConstraints.NORTHWEST);

    //add list table
    setBlockListTable(getLUTOwner().getBlksListPrefData());
    LUTUtility.addComponent(fMainPane, new JScrollPane(fListTable), 0, 1, 1.0, 3.0,
                            2, 1,
                            GridBagConstraints.BOTH,
                            new Insets(5,5,0,5), GridBagConstraints.NORTHWEST);

    //add "Add"/"Remove" button pane
    fButtonPane1.add(fAddButton);
    fButtonPane1.add(fRemoveButton);
    // Starts disabled and is turned on by table focus, Add, or toggling the box while rows exist.
    fRemoveButton.setEnabled(false);
    LUTUtility.addComponent(fMainPane, fButtonPane1, 0, 2, 2.0, 0.0,
                            1, 1,
                            GridBagConstraints.NONE,
                            new Insets(5,5,5,5), GridBagConstraints.SOUTHWEST);

    //add "OK"/'Cancel' button pane
    fButtonPane2.add(fSaveExitButton);
    fButtonPane2.add(fCancelButton);
    LUTUtility.addComponent(fMainPane, fButtonPane2, 1, 2, 1.0, 0.0,
                            1, 1,
                            GridBagConstraints.NONE,
                            new Insets(5,5,5,5), GridBagConstraints.SOUTHEAST);

    //add MainPane
    getContentPane().add(fMainPane, BorderLayout.CENTER);
    pack();
    // Overrides the packed size: 130 pixels plus one row height per row, capped at 15 rows. With a
    // row height of 16, twenty rows give 130 + 16 * 15 = 370 and four rows give 194.
    setSize(650, 130 + fListTable.getRowHeight() * (fListTable.getRowCount()>15?15:fListTable.getRowCount()));
    setLocation(owner.getX()+50,owner.getY()+50);

    // Listeners are attached before setVisible, because for a modal dialog that call blocks until
    // the dialog closes.
    fUseDefaultChx.addActionListener(this);
    fAddButton.addActionListener(this);
    fRemoveButton.addActionListener(this);
    fSaveExitButton.addActionListener(this);
    fCancelButton.addActionListener(this);

    // Any focus on the table enables Remove, even with no row selected.
    FocusListener fl = new java.awt.event.FocusListener() {
      public void focusGained(FocusEvent fe) {
        enableRemoveButton();
      }

      public void focusLost(FocusEvent fe) {
      }
    };
    fListTable.addFocusListener(fl);
    // For a modal dialog this returns only after the dialog is disposed.
    setVisible(true);
  }

  /** Get owner
   @return owner LUTFrame
   */
  private LUT getLUTOwner() {
    return fLUTFrame;
  }

  /** Set owner
   @param owner LUTFrame
   */
  private void setLUTOwner(LUT owner)
  {
    // A null owner is ignored, keeping the previously stored one.
    if(owner!=null)
      fLUTFrame = owner;
  }

  /** Enable "Remove" button
   */
  private void enableRemoveButton()
  {
    fRemoveButton.setEnabled(true);
  }

  /** Set block list table
   @param data the list to show, or null for an empty table
   */
  private void setBlockListTable(Object[][] data)
  {
   //setup block list table model (mode 1 with stored data, mode 0 for an empty table)
    if(data!=null) {
      fBlksListPrefTblMdl = new LUTDefaultTableModel(data,dataHeader);
      fBlksListPrefTblMdl.setModelMode(1);
    }
    else {
      fBlksListPrefTblMdl = new LUTDefaultTableModel(dataHeader,0);
      fBlksListPrefTblMdl.setModelMode(0);
    }
    fListTable.setModel(fBlksListPrefTblMdl);
    // The first column holds the row number, so it is pinned at 25 pixels. The widths are
    // reapplied after each model swap, and the remaining columns are then refitted.
    fListTable.getColumnModel().getColumn(0).setMaxWidth(25);
    fListTable.getColumnModel().getColumn(0).setMinWidth(25);
    fListTable.sizeColumnsToFit(0);
  }

  /** Defines the ActionPerformer
   @param e ActionEvent
   */
   public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    Object[] record = null;
    if(o == fAddButton ) {
      fUseDefaultChx.setSelected(false);
      fRemoveButton.setEnabled(true);
      // The row number is the new row count as a string, so three existing rows give "4". The
      // other six cells start empty.
      record = new Object[]{String.valueOf(fListTable.getRowCount()+1), "", "","","","",""};
      ((DefaultTableModel)fListTable.getModel()).addRow(record);
      // If the table is taller than the window minus 135 pixels, it is moved up so that its bottom
      // sits 130 pixels above the window's bottom edge.
      if (getSize().height-135 < fListTable.getSize().height)
        fListTable.setLocation(0,getSize().height -  fListTable.getSize().height-130);
      setVisible(true);
    }
    else if(o == fRemoveButton) {
      fUseDefaultChx.setSelected(false);
      // Removes the selected rows one at a time, re-reading the selection after each removal until
      // none remains.
      while (fListTable.getSelectedRow() != -1) {
        ((DefaultTableModel)fListTable.getModel()).removeRow(fListTable.getSelectedRow());
      }
      // Renumbers the first column from 1, so removing row 2 of five leaves "1" to "4".
      for (int i=0; i<fListTable.getRowCount(); i++)
        fListTable.setValueAt( String.valueOf(i+1), i, 0);
      // The loop above exits only when no row is selected, so this test always holds and Remove
      // ends disabled.
      if(fListTable.getRowCount() == 0 | fListTable.getSelectedRow() == -1) {
        fRemoveButton.setEnabled(false);
      }
    }
    else if (o == fSaveExitButton) {
      // The box state is stored before either branch, so the owner records it whichever list is
      // kept.
      getLUTOwner().setUseDefaultBlksListPref(fUseDefaultChx.isSelected());
      if(fUseDefaultChx.isSelected()) {
        //set to default
        getLUTOwner().setBlksListPrefData(getLUTOwner().getDefaultBlksListPrefData());
        setBlockListTable(getLUTOwner().getBlksListPrefData());
      }
      else {
        //set to the need data
        if (fListTable.getCellEditor()!=null)
          fListTable.getCellEditor().stopCellEditing();
        getLUTOwner().setBlksListPrefData(fListTable);
      }
      //save the data in the appdata of simulink model window
      this.dispose();
      getLUTOwner().getMenuPref().setEnabled(true);
      // Runs only after the owner holds the new list and the dialog is disposed.
      LUTUtility.runMatlabCommand("sltbledit", new Object[] {"java_event", "doUpdateBlksListPrefAppdata"}, 0, null);

    }
    else if(o == fCancelButton) {
      // The open edit is stopped rather than cancelled. The table and the box are then reloaded
      // from the owner's stored data, so unsaved edits are dropped.
      if (fListTable.getCellEditor()!=null)
        fListTable.getCellEditor().stopCellEditing();
      setBlockListTable(getLUTOwner().getBlksListPrefData());
      fUseDefaultChx.setSelected(getLUTOwner().isDefaultBlksListPrefUsed());
      this.dispose();
      getLUTOwner().getMenuPref().setEnabled(true);
    }
    else if(o == fUseDefaultChx) {
      if(fUseDefaultChx.isSelected()) {
        // Checking the box shows the defaults; the owner's list takes them only on OK.
        // Unchecking it does not bring back the earlier list.
        setBlockListTable(getLUTOwner().getDefaultBlksListPrefData());
      }
      // Rows exist after either toggle direction, so Remove is re-enabled whenever the table is
      // non-empty.
      repaint();
      if  (fListTable.getRowCount()!=0)
        fRemoveButton.setEnabled(true);
    }
  }
}
