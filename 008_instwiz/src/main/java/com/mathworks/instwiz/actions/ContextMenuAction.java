/*
 * Pops up the shared wizard context menu at the top-left corner of the component that fired the
 * action. Sources that are not components are ignored.
 */
package com.mathworks.instwiz.actions;

import com.mathworks.instwiz.WIContextMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ContextMenuAction extends AbstractAction
{
  public void actionPerformed(final ActionEvent e) {
    Object source = e.getSource();

    if (source instanceof Component) {
      Component c = (Component)source;
      WIContextMenu.getSharedInstance().show(c, 0, 0);
    }
  }
}
