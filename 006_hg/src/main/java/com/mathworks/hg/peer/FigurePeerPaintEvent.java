/*
 * Paint event for a figure that merges a later one into itself by joining their update rectangles,
 * except on Unix.
 */
package com.mathworks.hg.peer;

import com.mathworks.jmi.bean.Coalesceable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.PaintEvent;

public class FigurePeerPaintEvent extends PaintEvent
  implements Coalesceable
{
  public FigurePeerPaintEvent(Component component, int type, Rectangle bounds)
  {
    super(component, type, bounds);
  }

  public Object coalesce(Object newVal) {
    if ((newVal instanceof FigurePeerPaintEvent) && 
        (!PlatformInfo.isUnix())) {
      FigurePeerPaintEvent newPaintEvent = (FigurePeerPaintEvent)newVal;

      Rectangle newPaintEventBounds = newPaintEvent.getUpdateRect();
      Rectangle oldPaintEventBounds = getUpdateRect();
      // A null rectangle on either event makes the merged rectangle null.
      if ((oldPaintEventBounds == null) || (newPaintEventBounds == null))
        setUpdateRect(null);
      else
      {
        // Grows the old bounds in place to cover both, e.g. (0,0,10,10) and (5,5,10,10) give
        // (0,0,15,15).
        oldPaintEventBounds.add(newPaintEventBounds);
        setUpdateRect(oldPaintEventBounds);
      }
      return this;
    }
    // Null means no merge was done.
    return null;
  }
}
