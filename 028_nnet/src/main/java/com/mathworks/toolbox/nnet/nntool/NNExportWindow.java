/*
 * Shows every variable held by the shared NNManager's lists in one multi-select list, so the user
 * can export the chosen ones to the MATLAB workspace or save them to a MAT file. The list is
 * rebuilt from manager.lists when the window is launched while hidden and each time it is
 * activated, and earlier selections are restored where the same values are still present. All
 * button clicks pass through actionPerformed, which then enables Export and Save only while
 * something is selected. Export and save pass the selected names to the manager with a completor
 * that shows a feedback dialog when the manager calls complete. The window is also the file-name
 * filter that limits the save dialog to .mat names.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNFeedbackDialog;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.utils.NNVectorListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NNExportWindow
  extends JFrame
  implements ActionListener,FilenameFilter {
  
  private static final int WINDOW_WIDTH = 320;
  /**
   * Used as both the horizontal and vertical gap of the two button FlowLayouts.
   */
  private static final int SPACING = 6;
  
  private final JFrame owner;
  private final NNManager manager;
  /**
   * Holds one flat copy of the elements of all manager lists, in list order and then element
   * order, and is refilled by updateVariables.
   */
  private final NNVectorListModel variableListVector = new NNVectorListModel();
  private final JList variableList = new JList(variableListVector);
  private final JButton selectAllButton;
  private final JButton selectNoneButton;
  private final JButton cancelButton;
  private final JButton exportButton;
  private final JButton saveButton;
  
  public NNExportWindow(JFrame owner) {
    this.owner = owner;
    this.manager = NNManager.instance;
    
    setTitle("Export from Network/Data Manager");
    setResizable(false);
    // Centres the frame horizontally near the top of the screen; with a 1920-pixel screen, x =
    // (1920 - 320) / 2 = 800. The height of 0 is replaced after pack.
    setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH) / 2,
              30,
              WINDOW_WIDTH,
              0);
    getContentPane().setLayout(new BorderLayout());
    
    NNTitledPanel titledPanel = new NNTitledPanel("Select Variables");
    titledPanel.setLayout(new BorderLayout());
    getContentPane().add(titledPanel);
    titledPanel.add(new JScrollPane(variableList), BorderLayout.CENTER);
    variableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    variableList.addListSelectionListener(listSelectionListener);
    
    JPanel bottomPanel = new JPanel(new BorderLayout());
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    
    JPanel headerPanel = new NNTitledPanel();
    headerPanel.setLayout(new BorderLayout());
    bottomPanel.add(headerPanel, BorderLayout.NORTH);
    
    JPanel messagePanel = new JPanel(new GridLayout(2, 1));
    headerPanel.add(messagePanel, BorderLayout.CENTER);
    messagePanel.add(new JLabel("Select one or more variables. Then [Export] the variables"));
    messagePanel.add(new JLabel("to the MATLAB workspace or [Save] them to a disk file"));
    
    JPanel buttonRowPanel = new JPanel(new BorderLayout());
    bottomPanel.add(buttonRowPanel, BorderLayout.SOUTH);
    
    JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, SPACING, SPACING));
    buttonRowPanel.add(leftButtonPanel, BorderLayout.WEST);
    
    JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
    buttonRowPanel.add(rightButtonPanel, BorderLayout.EAST);
    
    this.selectAllButton = new JButton("Select All");
    leftButtonPanel.add(this.selectAllButton);
    this.selectNoneButton = new JButton("Select None");
    leftButtonPanel.add(this.selectNoneButton);
    
    this.exportButton = new JButton("Export", NNIcons.EXPORT_LABEL_ICON.get());
    rightButtonPanel.add(this.exportButton);
    this.exportButton.setEnabled(false);
    this.saveButton = new JButton("Save", NNIcons.DISK_LABEL_ICON.get());
    rightButtonPanel.add(this.saveButton);
    this.saveButton.setEnabled(false);
    this.cancelButton = new JButton("Close", NNIcons.CANCEL_ICON.get());
    rightButtonPanel.add(this.cancelButton);
    
    setIconImage(NNImages.EXPORT_IMAGE.get());
    pack();
    
    Dimension size = getSize();
    // pack gives the width the content needs, then the height is fixed at 400 while that packed
    // width is kept.
    size.height = 400;
    setSize(size);
    
    selectAllButton.addActionListener(this);
    selectNoneButton.addActionListener(this);
    cancelButton.addActionListener(this);
    exportButton.addActionListener(this);
    saveButton.addActionListener(this);
    
    new DTWindowHandler(this) {
      
      // Closing only hides the frame, so the same instance keeps its state and can be shown again
      // through launch.
      public void close() {
        NNExportWindow.this.setVisible(false);
      }
    };
    addWindowListener(new WindowAdapter() {
      
      public void windowDeactivated(WindowEvent e) {
      }
      
      // Refreshing on each activation picks up variables the manager gained or lost while another
      // window had focus.
      public void windowActivated(WindowEvent e) {
        updateVariables();
      }
      
      public void windowClosing(WindowEvent e) {
      }
      
      public void windowClosed(WindowEvent e) {
      }
    });
  }
  
  /**
   * A hidden window starts with no selection and a fresh list; a window already visible keeps its
   * selection and is only raised.
   */
  protected void launch() {
    if (!isVisible()) {
      selectNone();
      updateVariables();
      setVisible(true);
    }
    toFront();
  }
  
  protected void updateVariables() {
    // The selected values are read before the model is cleared, because after the rebuild the old
    // indices may point at different items.
    Object[] selectedValues = variableList.getSelectedValues();
    variableListVector.removeAllElements();
    for (int i=0; i < manager.lists.length; i++) {
      ListModel model = manager.lists[i].getModel();
      int size = model.getSize();
      for (int j=0; j < size; j++) {
        variableListVector.addElement(model.getElementAt(j));
      }
    }
    int[] selectedIndices = new int[selectedValues.length];
    for (int i=0; i < selectedValues.length; i++) {
      // Each old value is looked up by equality in the rebuilt model, so a kept selection follows
      // its value even if other variables moved it to a new position.
      selectedIndices[i] = variableListVector.indexOf(selectedValues[i]);
    }
    // The model tells the list of the rebuild later, on the event thread, and the list then drops
    // its selection; the selection is set again after that.
    SwingUtilities.invokeLater(() -> variableList.setSelectedIndices(selectedIndices));
  }
  
  private String[] getSelectedItems() {
    // Indices come back in ascending order, so the names follow list order. The cast requires
    // every list element to be a String; any other element type throws ClassCastException here.
    int[] i = variableList.getSelectedIndices();
    String[] items = new String[i.length];
    for (int j=0; j < i.length; j++) {
      items[j] = (String) variableList.getModel().getElementAt(i[j]);
    }
    return items;
  }
  
  private void cancel() {
    setVisible(false);
  }
  
  private void export() {
    // Control returns at once; the manager later calls CompleteExport.complete to confirm the
    // export.
    manager.export(getSelectedItems(), new CompleteExport());
  }
  
  private class CompleteExport
    implements NNCompletor {
    
    CompleteExport() {
    }
    
    public void complete() {
      new NNFeedbackDialog(NNExportWindow.this,
                           "Saved",
                           "Variables have been exported to workspace.",
                           NNIcons.INFO_ICON.get());
    }
  }
  
  private void save() {
    // AWT's SAVE FileDialog is modal, so setVisible(true) blocks until the user picks a file or
    // cancels, and getFile is null on cancel.
    FileDialog dialog = new FileDialog(owner, "Save to a MAT file", FileDialog.SAVE);
    dialog.setFilenameFilter(this);
    dialog.setVisible(true);
    if (dialog.getFile() != null) {
      // Directory and file name are joined directly, e.g. "/home/u/" + "net.mat" gives
      // "/home/u/net.mat".
      manager.save(getSelectedItems(), dialog.getDirectory() + dialog.getFile(), new CompleteSave(dialog));
    }
  }
  
  private class CompleteSave
    implements NNCompletor {
    
    /**
     * Kept so the confirmation can name the file the user chose.
     */
    final FileDialog dialog;
    
    CompleteSave(FileDialog dialog) {
      this.dialog = dialog;
    }
    
    public void complete() {
      new NNFeedbackDialog(NNExportWindow.this,
                           "Saved",
                           "Variables have been saved to " + dialog.getFile() + ".",
                           NNIcons.INFO_ICON.get());
    }
  }
  
  private void selectAll() {
    int size = variableList.getModel().getSize();
    // Builds every index in order; a list of 3 items gives {0, 1, 2}, and an empty list gives an
    // empty array.
    int[] i = new int[size];
    for (int j=0; j < size; j++) {
      i[j] = j;
    }
    variableList.setSelectedIndices(i);
  }
  
  private void selectNone() {
    variableList.setSelectedIndices(new int[0]);
  }
  
  void updateDestination() {
    // Export and Save are enabled only while at least one item is selected.
    boolean isSelected = (variableList.getSelectedIndices().length != 0);
    exportButton.setEnabled(isSelected);
    saveButton.setEnabled(isSelected);
  }
  
  // An item in the variable list changed state.
  //----------------------------------------------------------------------------
  private final ListSelectionListener listSelectionListener = new ListSelectionListener() {
    
    public void valueChanged(ListSelectionEvent e) {
      // Selection changes from the mouse, from the keyboard and from code all pass here, so the
      // buttons stay in step with the list.
      updateDestination();
    }
  };
  
  // The user clicked on a button.
  //----------------------------------------------------------------------------
  public void actionPerformed(ActionEvent event) {
    Object object = event.getSource();
    // Only one button can be the source, and updateDestination runs after every action so that the
    // buttons match the resulting selection.
    if (object == cancelButton) cancel();
    if (object == exportButton) export();
    if (object == saveButton) save();
    if (object == selectAllButton) selectAll();
    if (object == selectNoneButton) selectNone();
    updateDestination();
  }
  
  // Filter files to only show MAT files.
  //----------------------------------------------------------------------------
  public boolean accept(String name) {
    int length = name.length();
    // Names shorter than four characters cannot end in ".mat", and this check also keeps substring
    // from getting a negative index.
    if (length < 4)
      return false;
    // The suffix is compared case-insensitively: "net.MAT" becomes ".mat" and is accepted, while
    // "net.mat.bak" is rejected.
    if (name.substring(length - 4).toLowerCase().equals(".mat"))
      return true;
    return false;
  }
  
  // Accept method required for FilenameFilter interface.
  //----------------------------------------------------------------------------
  public boolean accept(File dir, String name) {
    // The directory is ignored; only the file name decides.
    return accept(name);
  }
}
