/*
 * Adapter that EventListenerManager.propogate calls once per listener in its snapshot; it forwards
 * each WindowEvent to onWindowDestroy.
 */
package com.melralix.windows;

import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Both arguments are cast, so a non-WindowListener listener or a non-WindowEvent event throws
 * ClassCastException.
 */
public class WindowManager$WindowDestroy implements EventPropagator
{
   /**
    * {@inheritDoc}
    */
   public void propogate(EventListener listener, EventObject event)
   {
      ((WindowListener)listener).onWindowDestroy((WindowEvent)event);
   }

   /**
    * The owning listener list.
    */
   final WindowListeners listeners;
   
   /**
    * @param listeners the owning listener list
    */
   public WindowManager$WindowDestroy(WindowListeners listeners)
   {
      this.listeners = listeners;
   }
}
