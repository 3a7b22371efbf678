package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

// Radio-button control choosing whether samples are oriented as columns or rows,
// kept in sync with a boolean variable (true = columns).

public class nnDataOrientationControl {

  //////////
  // Data //
  //////////

  // Views
  private final Component panel;

  /**
   * Only sampleColumns is ever read directly. sampleRows is set directly only to choose rows, and is
   * cleared through the shared ButtonGroup.
   */
  private final MJRadioButton sampleColumns = new MJRadioButton();
  private final MJRadioButton sampleRows = new MJRadioButton();
  private final ButtonGroup sampleGroup = new ButtonGroup();

  private final nnVariable<Boolean> columnSelected;
  private final nnChangeWatcher changeWatcher;
  private final ActionListener actionListener;

  //////////////
  // Creation //
  //////////////

  public nnDataOrientationControl(final nnVariable<Boolean> columnSelected) {

    // Store Data
    this.columnSelected = columnSelected;

    // Create Listeners
    this.changeWatcher = new nnChangeWatcher() {
      // Variable changes made elsewhere are pushed into the radio buttons.
      public void changed() { updateParent(); }
    };
    this.actionListener = new ActionListener() {
      public void actionPerformed(final ActionEvent e) { updateVariable(); }
    };

    // Setup Controls
    sampleGroup.add(sampleColumns);
    // Grouping the two buttons makes them exclusive, so picking Rows clears Columns.
    sampleGroup.add(sampleRows);

    // Hook Up Radio Buttons
    if (columnSelected.get()) sampleColumns.setSelected(true); else sampleRows.setSelected(true);

    // Create Views
    panel = nnPanels.newLeftRightPanel(
      new MJLabel("Samples are oriented as:"),
      nnPanels.newRowPanel(
        sampleColumns,
        nnWidgets.newIconLabel(nnIcons.DATA_COLUMNS_16),
        nnPanels.newHSpace(4),
        nnWidgets.newStringLabel("Columns "),
        nnPanels.newHSpace(5),
        sampleRows,
        nnWidgets.newIconLabel(nnIcons.DATA_ROWS_16),
        nnPanels.newHSpace(4),
        nnWidgets.newStringLabel("Rows ")
      )
    );

    // Connect Listeners
    columnSelected.addWatcher(changeWatcher);
    // Both buttons trigger the same update. A click on Rows clears sampleColumns through the
    // group, so the variable becomes false.
    sampleColumns.addActionListener(actionListener);
    sampleRows.addActionListener(actionListener);

    // Names
    sampleColumns.setName("sampleColumns");
    sampleRows.setName("sampleRows");

  }

  /**
   * Call this when the control is discarded. The variable keeps a reference to changeWatcher, and
   * through it to this control, until the watcher is removed.
   */
  public void retire() {
    columnSelected.removeWatcher(changeWatcher);
    sampleColumns.removeActionListener(actionListener);
    sampleRows.removeActionListener(actionListener);
  }

  ///////////////
  // Accessors //
  ///////////////

  public Component panel() { return panel; }

  ///////////////////
  // Variable Sync //
  ///////////////////

  // Parent -> View Synchronization
  private void updateParent() {
    final boolean value = columnSelected.get();
    // Returns early when the view already matches the variable, for example when the change came
    // from updateVariable().
    if (value == sampleColumns.isSelected()) return;
    if (value) sampleColumns.setSelected(true); else sampleRows.setSelected(true);
  }

  // View -> Parent Synchronization
  private void updateVariable() {
    // true means columns and false means rows, read only from the Columns button.
    columnSelected.set(sampleColumns.isSelected());
  }

}
