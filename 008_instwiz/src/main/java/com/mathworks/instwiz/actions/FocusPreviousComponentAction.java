/*
 * Moves focus from the table to the component that the traversal policy places before it, using
 * the wizard as the focus cycle root.
 */
package com.mathworks.instwiz.actions;

import com.mathworks.instwiz.InstWizard;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;

import javax.swing.JTable;

public class FocusPreviousComponentAction extends FocusShiftAction
{
  public FocusPreviousComponentAction(InstWizard app) {
    super(app);
  }

  public Component getComponent(FocusTraversalPolicy fp,
                                InstWizard app, JTable table)
  {
    return fp.getComponentBefore(app, table);
  }
}
