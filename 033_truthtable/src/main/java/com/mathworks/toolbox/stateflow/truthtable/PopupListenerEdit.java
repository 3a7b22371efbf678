/*
 * Forwards popup-trigger mouse presses and releases from a component inside the table to the table
 * itself, rewriting the event's source and point into table coordinates before redispatching it.
 * setTable must be called before any mouse event arrives, since maybeShowPopup reads the table
 * field.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class PopupListenerEdit extends MouseAdapter {
  private JTable table;

  public void mousePressed(MouseEvent e) {
      this.maybeShowPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
      this.maybeShowPopup(e);
  }

  private Point getLocationOnRoot(Component root, Component comp){
      int x = 0;
      int y = 0;
      
      // Adds each ancestor's offset until the root is reached; if the root is not an ancestor, the
      // sum runs to the top-level component.
      while ((comp != null) && (comp != root)) {
          Point pos = comp.getLocation();
          x += pos.x;
          y += pos.y;
          
          comp = comp.getParent();
      }

      return new Point(x, y);
  }
  
  private void maybeShowPopup(MouseEvent e) {
      // No popup on disabled tables.
      if (!table.isEnabled()) {
          return;
      }

      // Press and release are both checked because platforms differ on which one is the popup
      // trigger.
      if (e.isPopupTrigger()) {
          // translate the position to the root component
          Point loc = this.getLocationOnRoot(this.table, e.getComponent());
    
          e.setSource(this.table);
          e.translatePoint(loc.x, loc.y);
    
          table.dispatchEvent(e);
      }
  }

  public void setTable(JTable table){ 
      this.table = table;
  }
}
