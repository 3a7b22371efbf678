/*
 * Base action that moves keyboard focus away from a JTable to a neighbouring component. Each
 * subclass picks that component through the focus traversal policy.
 */
package com.mathworks.instwiz.actions;

import com.mathworks.instwiz.InstWizard;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public abstract class FocusShiftAction extends AbstractAction
{
  private InstWizard app;

  public FocusShiftAction(InstWizard app) {
    this.app = app;
  }

  /**
   * Set focus on either the component after or component before the
   * one that is currently focused.
   */
  public void actionPerformed(ActionEvent ae) {
    // The event source must be a JTable. The policy comes from the table's focus cycle root, but
    // subclasses query it relative to the wizard.
    JTable table = (JTable)ae.getSource();

    FocusTraversalPolicy fp = table.getFocusCycleRootAncestor().getFocusTraversalPolicy();

    Component comp = getComponent(fp, app, table);

    if (comp != null) comp.requestFocus();
  }

  public abstract Component getComponent(FocusTraversalPolicy fp,
                                         InstWizard app, JTable table);
}
