/*
 * A labeled drop-down plus import button for picking one workspace variable of a given type. The
 * menu mirrors the type's dynamic variable list from nnWorkspace, and the choice and a text
 * description are published as observable variables. Watchers rebuild the menu when the list
 * changes and rewrite the description when the orientation flag changes. updatingMenus keeps the
 * menu listener quiet during programmatic changes, and retire detaches everything the constructor
 * attached.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspace;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceType;
import com.mathworks.toolbox.nnet.v6.workspace.nnWorkspaceVariable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class nnSelectDataControl {

  // Control
  private static final String NONE_STRING = "(none)               ";
  private final String typeName;
  private final String typeNameCapitalized;
  private final Component panel;
  private final nnVariable<nnWorkspaceVariable> variable = 
    new nnVariable<nnWorkspaceVariable>(null);
  private final nnVariable<String> feedback = new nnVariable<String>("");
  /**
   * A snapshot that matches the menu entries after the none entry, so menu index i corresponds to
   * variables index i-1.
   */
  private Vector<nnWorkspaceVariable> variables = new Vector<nnWorkspaceVariable>();
  private final MJLabel label; 
  private final MJComboBox menu = new MJComboBox(new String[] {NONE_STRING});
  private final MJButton importButton;
  
  // Misc
  public final nnDynamic<Vector<nnWorkspaceVariable>> dynamicVariableList;
  /**
   * Set while the code itself edits the menu, so menuListener skips the feedback updates fired by
   * removeAllItems, addItem and setSelected calls.
   */
  private boolean updatingMenus = false;
  public final nnWorkspaceType type;
  private final nnDynamic<Boolean> columnOrientation;
  
  // CONSTRUCTOR
  
  public nnSelectDataControl(String typeName, nnIcon icon, 
    nnDynamic<Boolean> columnOrientation, nnWorkspaceType type) {
    this.menu.setName(typeName + "_choice");
    this.importButton = nnWidgets.newButton(
        typeName+ "_importButton", "...", "Import data.");
    
    this.typeName = typeName;
    this.typeNameCapitalized = capitalize(this.typeName);
    this.columnOrientation = columnOrientation;
    this.dynamicVariableList = nnWorkspace.getDynamicVariableList(type);
    this.type = type;
    // Sets the initial message before the list is loaded. updateVariableList then overwrites it
    // from the current selection.
    feedback.set("No " + typeName + " selected.");
    label = new MJLabel(typeNameCapitalized + ": ",
      icon.toImageIcon(),MJLabel.LEFT);
    panel = nnPanels.newLeftRightPanel(
      label,
      nnPanels.newRowPanel(new Component[] {
        menu,
        nnPanels.newHSpace(5),
        importButton
      })
    );
    // Listeners are attached before the first list load, then updateVariableList fills the menu
    // once from the current workspace list.
    menu.addActionListener(menuListener);
    dynamicVariableList.addWatcher(variableListChangeWatcher);
    columnOrientation.addWatcher(orientationChangeWatcher);
    updateVariableList();
  }

  /**
   * Removes the three listeners added in the constructor, so the shared dynamic list and
   * orientation stop calling into this control.
   */
  public void retire() {
    menu.removeActionListener(menuListener);
    dynamicVariableList.removeWatcher(variableListChangeWatcher);
    columnOrientation.removeWatcher(orientationChangeWatcher);
  }
  
  public Component panel() {
    return panel;
  }
  
  public nnDynamic<nnWorkspaceVariable> variable() {
    return variable;
  }
  
  public nnDynamic<String> feedback() {
    return feedback;
  }
  
  /**
   *  Selects the none option.
   */
  public synchronized void selectNone() {
    // Index 0 is always the none entry. The resulting menu event sets variable to null through
    // updateFeedback unless a programmatic update is in progress.
    menu.setSelectedIndex(0);
  }

  // (workspace variable list changed)
  private synchronized void updateVariableList() {
    // Feedback is computed once at the end rather than for each item added.
    updatingMenus = true;
    variables = dynamicVariableList.get();
    Object originalChoice = menu.getSelectedItem();
    menu.removeAllItems();
    menu.addItem(NONE_STRING);
    for (int i=0; i < variables.size(); i++) {
      menu.addItem(variables.get(i).name);
    }
    // The old selection is restored by matching its displayed name. If that name is no longer
    // listed, the feedback is computed from whatever index the menu keeps.
    menu.setSelectedItem(originalChoice);
    updateFeedback();
    updatingMenus = false;
  }

  /**
   *  Selects the specified variable name.
   *  Valid only if the name actually exists.
   *
   *  @param name  Name of variable to select.
   */
  public final void select(String name) {
    // If no variable has the given name, the selection is left as it was, but the feedback is
    // still recomputed.
    updatingMenus = true;
    variables = dynamicVariableList.get();
    for (int i=0; i < variables.size(); i++) {
      if (variables.get(i).name.equals(name)) {
        // The offset of one skips the none entry at index 0.
        menu.setSelectedIndex(i+1);
        break;
      }
    }
    updateFeedback();
    updatingMenus = false;
  }
  
  // (menu or panel orientation changed)
  private synchronized void updateFeedback() {
    int index = menu.getSelectedIndex();
    if (index == 0) {
      variable.set(null);
      feedback.set("No " + typeName + " selected.");
    } else {
      // Dimensions are read as rows then columns, and the orientation decides which one counts
      // samples. A 3x100 matrix in column orientation gives 100 samples of 3 elements; otherwise
      // it gives 3 samples of 100 elements.
      nnWorkspaceVariable v = variables.get(index-1);
      boolean format = columnOrientation.get().booleanValue();
      int r = v.dimensions[0];
      int c = v.dimensions[1];
      int sampleCount = format ? c : r;
      int numElements = format ? r : c;
      String sampleWord = "sample" + (sampleCount == 1 ? "" : "s");
      String elementWord = "element" + (numElements == 1 ? "" : "s");
      variable.set(v);
      feedback.set(typeNameCapitalized + " '" + v.name + "' " + " is a " + 
        r + "x" + c + " matrix, representing " + 
        sampleCount + " " + sampleWord + " of " + 
        numElements + " " + elementWord + ".");
    }
  }
  
  // (menu changed)
  private final ActionListener menuListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (!updatingMenus) updateFeedback();
    }
  };

  // (variable list changed)
  private final nnChangeWatcher variableListChangeWatcher = 
    new nnChangeWatcher() {
    public void changed() {
      updateVariableList();
    }
  };
  
  // (orientation changed)
  private final nnChangeWatcher orientationChangeWatcher = 
    new nnChangeWatcher() {
    public void changed() {
      updateFeedback();
    }
  };
  
  // IMPORT BUTTON
    
  public final MJButton importButton() { 
    return importButton; 
  }
  
  // Utility
  
  private static String capitalize(String string) {
    int len = string.length();
    if (len == 0) return string;
    char start = string.charAt(0);
    if (start >= 'a' & start <= 'z') {
      string = "" + ((char) (start - 32)) + string.substring(1);
    }
    return string;
  }
  
}
