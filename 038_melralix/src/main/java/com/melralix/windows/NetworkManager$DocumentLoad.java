/*
 * Adapter that EventListenerManager.propogate calls once per listener in its snapshot; it forwards
 * each NetworkEvent to onDocumentLoad.
 */
package com.melralix.windows;

import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Both arguments are cast, so a non-NetworkListener listener or a non-NetworkEvent event throws
 * ClassCastException.
 */
public class NetworkManager$DocumentLoad implements EventPropagator
{
   /**
    * {@inheritDoc}
    */
   public void propogate(EventListener listener, EventObject event)
   {
      ((NetworkListener)listener).onDocumentLoad((NetworkEvent)event);
   }

   /**
    * The owning listener list.
    */
   final NetworkListeners listeners;
   
   /**
    * @param listeners the owning listener list
    */
   public NetworkManager$DocumentLoad(NetworkListeners listeners)
   {
      this.listeners = listeners;
   }
}
