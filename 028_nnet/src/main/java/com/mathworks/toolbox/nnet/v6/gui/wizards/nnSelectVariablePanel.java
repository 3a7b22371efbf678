/*
 * Builds one row of a save-results page: a checkbox to save one result, a text field for the
 * MATLAB variable name, and a warning icon. Rows are linked in a chain through previousPanel and
 * nextPanel, and a root row can have one child row. updateControls checks this row's name and then
 * recurses into the next and child rows, so one call on the first row revalidates the whole chain.
 * A name is checked for being empty, being legal, being a duplicate of an earlier checked row, and
 * overwriting an existing workspace variable. Any checkbox or text change calls the parent's
 * updateStatus.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.nnet.v6.gui.nnColors;
import com.mathworks.toolbox.nnet.gui.NNWarningIcon;
import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class nnSelectVariablePanel extends MJPanel
{
  // Parent
  protected final nnSaveResultsPage parent;
  
  // Controls
  protected final nnVariableDef exportVariable;
  protected final MJCheckBox checkBox;
  protected final MJTextField textField = new MJTextField(12);
  protected final NNWarningIcon warningIcon = new NNWarningIcon();
  
  // Error Computed Variables
  protected final nnSelectVariablePanel rootPanel;
  /**
   * Set only by the first row created with this row as its root; later rows reach updateControls
   * through that child's nextPanel chain.
   */
  protected nnSelectVariablePanel childPanel = null;
  protected final nnSelectVariablePanel previousPanel;
  protected nnSelectVariablePanel nextPanel = null;
  /**
   * These validation flags are recomputed on every updateControls call.
   */
  protected boolean isDefined = false;
  protected boolean isLegal = true;
  protected boolean isUnique = true;
  protected boolean isFree = true;
  protected boolean isDefault = true;
  protected String errorString = null;
  
  // Action Listeners
  private final ActionListener actionListener = new ActionListener()
  {public void actionPerformed(ActionEvent evt) {handleChange();}};
  private final CaretListener caretListener = new CaretListener()
  {public void caretUpdate(CaretEvent evt) {handleChange();}};
  
  /*
   * Convenience constructor - same as below, but builds the variable definition from its parts.
   */
  nnSelectVariablePanel(nnSaveResultsPage parent, Icon icon, String title, String type, String defaultName, boolean defaultChecked,
    nnSelectVariablePanel rootPanel, nnSelectVariablePanel previousPanel, String tooltip)
  {
    this(parent, rootPanel, previousPanel, new nnVariableDef(icon, title, type, defaultName, defaultChecked, tooltip));
  }
  
  /*
   * Constructor method - makes GUI and sets the action listeners.
   */
  nnSelectVariablePanel(nnSaveResultsPage parent, nnSelectVariablePanel rootPanel, nnSelectVariablePanel previousPanel, nnVariableDef exportVariable)
  {
    this.parent = parent;
    this.exportVariable = exportVariable;
    checkBox = new MJCheckBox("Save " + exportVariable.title + " to MATLAB " + exportVariable.type + " named:  ");
    checkBox.setName("checkBox_pnlsv");
    textField.setName("textField_pnlsv");
    warningIcon.setName("warningIcon_pnlsv");
    
    this.rootPanel = rootPanel;
    this.previousPanel = previousPanel;
    // Links this row after the previous one, so rows must be built in display order for duplicate
    // checks and recursion to work.
    if (previousPanel != null) previousPanel.nextPanel = this;
    
    if (rootPanel != null && rootPanel.childPanel == null) rootPanel.childPanel = this;
    
    // Layout Panel
    MJLabel iconLabel = new MJLabel("  ",exportVariable.icon,SwingConstants.LEFT);
    setLayout(new BorderLayout());
    add(nnPanels.newRowPanel(new Component[] {iconLabel,checkBox}),BorderLayout.WEST);
    add(nnPanels.newRowPanel(new Component[] {textField, nnPanels.newVSpace(6), warningIcon}),BorderLayout.EAST);
    
    // Add Listeners
    checkBox.addActionListener(actionListener);
    textField.addActionListener(actionListener);
    // The caret listener fires on every edit, so validation updates while the user types, not only
    // on Enter.
    textField.addCaretListener(caretListener);
    
    iconLabel.setToolTipText(exportVariable.tooltip);
    checkBox.setToolTipText(exportVariable.tooltip);
  }
  
  /*
   * Initialize method - sets up the default values in sub panels.
   */
  void initialize()
  {
    checkBox.setSelected(exportVariable.defaultChecked);
    textField.setEnabled(exportVariable.defaultChecked);
    // The default name is passed through getUnusedVariableName so the first suggestion does not
    // clash with an existing workspace variable.
    textField.setText(nnWorkspace.getUnusedVariableName(exportVariable.defaultName));
    updateControls();
  }
  
  /*
   * Action listener - calls update status in parent
   */
  private void handleChange()
  {
    parent.updateStatus();
  }
  
  /*
   * Update panel controls, depending on whether they are selected, valid, unique, etc.
   * Also updates the next and child panels.
   */
  protected void updateControls()
  {
    // Every control is disabled while the parent page is busy.
    boolean enabled = !parent.isBusy();
    String text = textField.getText();
    boolean selected = checkBox.isSelected();
    
    checkBox.setEnabled(enabled);
    
    // Validate Field
    isDefined = !text.equals("");
    // True only when the checkbox matches its default and the text equals the current unused
    // default name.
    isDefault = selected == exportVariable.defaultChecked &
      text.equals(nnWorkspace.getUnusedVariableName(exportVariable.defaultName));
    errorString = isDefined ? NNMatlabInfo.getVariableNameError(text) : null;
    isLegal = errorString == null;
    isUnique = isDefined ? !hasRedundantName() : true;
    // The whole OR chain is the ternary's condition. The row counts as free when its name is
    // undefined, illegal, or duplicated, or when the root row is checked; otherwise it is free
    // only if no workspace variable has that name.
    isFree = !isDefined | !isLegal | !isUnique |
      (rootPanel != null && rootPanel.checkBox.isSelected()) ? true :
      !nnWorkspace.isWorkspaceVariable(text);
    textField.setEnabled(selected & enabled);
    
    // Validate Text Field.
    if (!selected)
    {
      warningIcon.clear();
    }
    else if (!isDefined)
    {
      warningIcon.setUndefinedError("Name is missing.");
    }
    else if (!isLegal)
    {
      warningIcon.setTextError(errorString);    
    }
    else if (!isUnique)
    {
      warningIcon.setDuplicateError("Name is not unique.");
    }
    else if (!isFree)
    {
      warningIcon.setOverwriteWarning("Exporting will overwrite an existing variable in the workspace.");
    }
    else
    {
      warningIcon.clear();
    }
    
    // Selected Error Icon / Bad Text Field
    if (selected & !(isDefined & isLegal & isUnique))
    {  
      textField.setBackground(nnColors.TEXT_ERROR_COLOR);
      textField.setToolTipText(errorString);
    }
    else
    {
      textField.setBackground(Color.white);
      textField.setToolTipText("Choose a legal MATLAB variable name.");
    }
    
    // Update Dependents
    if (nextPanel != null) nextPanel.updateControls();
    if (childPanel != null) childPanel.updateControls();
  }
  
  /*
   * Traverses the previous panels, checking if this name is used.
   */
  private boolean hasRedundantName()
  {
    // Only earlier rows are searched, so a duplicate is flagged on the later row. If rows A and B
    // are both checked with the name "net", A is unique and B is flagged.
    return previousPanel == null ? false : previousPanel.isRedundantName(textField.getText());
  }
  
  /*
   * Returns true if name is being used in this or an earlier panel.
   */
  private boolean isRedundantName(String name)
  {
    // Unchecked rows are skipped even when their text matches.
    if (checkBox.isSelected() && textField.getText().equals(name))
      return true;
    else
      return previousPanel != null ? previousPanel.isRedundantName(name) : false;
  }
  
  /*
   * Retrieves the name to save as - either the field's name or an empty string if not selected.
   */
  protected String getSaveName()
  {
    // An empty string means this result should not be saved.
    return checkBox.isSelected() ? textField.getText() : "";
  }
}
