/*
 * Adapter that EventListenerManager.propogate calls once per listener in its snapshot; it forwards
 * each PrintEvent to onStatusChange.
 */
package com.melralix.windows;

import com.melralix.event.PrintEvent;
import com.melralix.event.PrintListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Both arguments are cast, so a non-PrintListener listener or a non-PrintEvent event throws
 * ClassCastException.
 */
public class PrintManager$StatusChange implements EventPropagator
{
   /**
    * {@inheritDoc}
    */
   public void propogate(EventListener listener, EventObject event)
   {
      ((PrintListener)listener).onStatusChange((PrintEvent)event);
   }

   /**
    * The owning listener list.
    */
   final PrintListeners listeners;
   
   /**
    * @param listeners the owning listener list
    */
   public PrintManager$StatusChange(PrintListeners listeners)
   {
      this.listeners = listeners;
   }
}
