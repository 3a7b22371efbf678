/*
 * Modal dialog that lists data sets, shows the selected one's file name and description, and
 * returns the imported choice. The constructor builds a fixed-size layout and packs it. launch
 * then selects the first data set, refreshes the state and shows the dialog, which blocks until a
 * button or the window close hides it. Every selection change passes through updateState, which
 * enables Import only when something is selected and rewrites the description through
 * descriptionVariable. Import stores the selection in result before hiding; cancel and window
 * closing hide the dialog without touching result.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.nnWindows;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.modules.nnDataset;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/////////////////////////
// Modal dialog to select and load a data set //
/////////////////////////

public final class nnDatasetChooser extends MJDialog {

  //////////
  // Data //
  //////////

  // Parent
  private final MJFrame parent;

  // Data

  private final nnDataset firstDataset;
  /**
   * The initial "Description." text is replaced by updateState, which launch calls before the
   * dialog is shown.
   */
  private final nnVariable<String> descriptionVariable = new nnVariable<String>("Description.");

  // GUI Elements

  private final MJList datasetList;
  private final MJScrollPane datasetScrollPanel;
  private final MJTextArea descriptionTextArea;
  private final MJScrollPane descriptionScrollPanel;

  private final MJButton importButton;
  private final MJButton cancelButton;

  // Listeners

  private final ListSelectionListener listSelectionListener = new ListSelectionListener() {
    // This also fires when launch selects the first data set programmatically.
    public void valueChanged (final ListSelectionEvent e) {
      updateState();
    }
  };

  // Result

  private nnDataset result = null;

  //////////////
  // Creation //
  //////////////

  // Constructs the dialog
  public nnDatasetChooser(final MJFrame parent, final String title, final nnDataset[] datasets) {

    // Create dialog
    super(parent);

    // Store data
    this.parent = parent;

    // Component Data

    firstDataset = datasets.length > 0 ? datasets[0] : null;

    // Create Views

    datasetList = new MJList(datasets);
    // The list sits inside a white border panel, and that panel inside the scroll panel.
    datasetScrollPanel = nnPanels.newScrollPanel(nnPanels.newWhiteBorderPanel(10, datasetList));

    // Bound to descriptionVariable, so updateState changes the shown text only by setting that
    // variable.
    descriptionTextArea = nnWidgets.newTextLabel("descriptionTextArea", descriptionVariable);
    // MatteBorder paints a 10-pixel white edge on all four sides around the description.
    descriptionScrollPanel = nnPanels.newScrollPanel(new MatteBorder(10, 10, 10, 10, Color.WHITE), descriptionTextArea);
    // Keeps the text area white to match the surrounding border.
    descriptionTextArea.setBackground(Color.WHITE);

    // Import stores the current selection as the result.
    importButton = nnWidgets.newButton("importButton",
      "Import",
      NNIcons.IMPORT_LABEL_ICON.get(),
      "Import the selected data set.",
      new ActionListener() {
        public void actionPerformed(final ActionEvent e) { importDataset(); }
      });

    // Cancel only hides the dialog.
    cancelButton = nnWidgets.newButton("cancelButton",
      "Cancel",
      nnIcons.CANCEL_16.toImageIcon(),
      "Do not import a dataset.",
      new ActionListener() {
        public void actionPerformed(final ActionEvent e) { cancel(); }
      });

    // Left column 300x400 for the list, a 10-pixel gap, right column 500x400 for the description,
    // then a 10-pixel gap and right-aligned Import and Cancel buttons.
    setContentPane(nnPanels.newEmptyBorderPanel(10, nnPanels.newColumnPanel(
      nnPanels.newRowPanel(
        nnPanels.newFixedSizePanel(
          new Dimension(300,400),
          nnPanels.newTopCenterPanel(
            nnPanels.newColumnPanel(
              nnPanels.newLeftPanel(new MJLabel("Select a data set:")),
              nnPanels.newVSpace(10)
            ),
            datasetScrollPanel
          )
        ),
        nnPanels.newHSpace(10),
        nnPanels.newFixedSizePanel(
          new Dimension(500, 400),
          nnPanels.newTopCenterPanel(
            nnPanels.newColumnPanel(
              nnPanels.newLeftPanel(new MJLabel("Description")),
              nnPanels.newVSpace(10)
            ),
            descriptionScrollPanel
          )
        )
      ),
      nnPanels.newVSpace(10),
      nnPanels.newRightPanel(
            nnPanels.newRowPanel(
              importButton,
              nnPanels.newHSpace(10),
              cancelButton
            )
      )
    )));

    // Init

    datasetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Single selection means getSelectedValue is the whole choice.
    datasetList.addListSelectionListener(listSelectionListener);

    // Closing from the title bar behaves exactly like Cancel; the other handlers do nothing.
    addWindowListener(new WindowAdapter() {
      public void windowActivated(final WindowEvent e) { }
      public void windowClosed(final WindowEvent e) { }
      public void windowClosing(final WindowEvent e) { cancel(); }
      public void windowDeactivated(final WindowEvent e) { }
    });

    setTitle(title);
    setResizable(false);
    // Being modal makes setVisible(true) in launch block until the dialog is hidden.
    setModal(true);
    // Sizes the dialog to the fixed-size panels before it is centered on the screen.
    pack();
    nnWindows.centerInScreen(this);

  }

  ///////////////////
  // Interrogation //
  ///////////////////

  // Display dialog and wait to import/select a dataset
  public final nnDataset launch() {
    
    // Design Adjustments
    descriptionScrollPanel.getHorizontalScrollBar().setValue(0);
    // Scroll positions are reset before the description is refilled.
    descriptionScrollPanel.getVerticalScrollBar().setValue(0);
    
    // Design Adjustments
    datasetList.setSelectedValue(firstDataset, true);

    // Update state
    updateState();

    // Show
    nnWindows.centerInWindow(this, parent);
    // Returns only after importDataset or cancel hides the dialog.
    setVisible(true);
  
    // Return
    return result;

  }
  
  /////////////////////////////////
  // Importing and State Updates //
  /////////////////////////////////

  // Keeps user interface consistent on change, select, and enable events.
  private final void updateState() {
    
    // Get Selected Dataset
    final nnDataset selectedDataset = (nnDataset)datasetList.getSelectedValue();
    
    // Enable importButton
    if (selectedDataset == null) {
      // For an empty data set array, firstDataset is null, nothing gets selected, and Import stays
      // disabled.
      importButton.setEnabled(false);
      descriptionVariable.set("(no dataset selected.)");
    }
    else {
      importButton.setEnabled(true);
      // For example, prefix "abc" gives "Filename: abc_dataset", a blank line, and then the
      // description.
      descriptionVariable.set("Filename: " + selectedDataset.prefix + "_dataset\n\n" + selectedDataset.description);
    }
    
    // Description position and scrollbars
    descriptionTextArea.setCaretPosition(0);
    // The vertical scrollbar is always shown and the horizontal one never, and both panels are
    // scrolled back to the start.
    descriptionScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    descriptionScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    descriptionScrollPanel.getVerticalScrollBar().setValue(0);
    datasetScrollPanel.getHorizontalScrollBar().setValue(0);

  }

  // Hides the dialog without selecting a dataset
  private final void cancel() {
    // result keeps whatever value it already had.
    setVisible(false);
  }

  // Stores the selected dataset and hides the dialog
  private final void importDataset() {
    // Import is enabled only while something is selected, so this reads the selected data set.
    result = (nnDataset)datasetList.getSelectedValue();
    setVisible(false);
  }

}
