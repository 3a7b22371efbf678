package com.melralix.windows;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class built around vectors instead of arrays.
 * It is up to the subclasses to ensure correct casting is in place.
 * This basically handles most of the EventListener code
 * without using redundant code. The class is abstract so
 * only it's subclasses can be created.
 */

abstract class EventListenerManager
{
   /**
    * Basic Constructor
    */
   public EventListenerManager()
   {
      super();
      listeners = new Vector();
   }

   /**
    * Adds a listener to the listener list
    */
   public synchronized void addListener(EventListener listener)
   {
      if (listener != null)
         listeners.add(listener);
   }
   /**
    * Method used to remove a listener from the list.
    */
   public synchronized void removeListener(EventListener listener)
   {
      if (listener != null)
         listeners.removeElement(listener);
   }
   /**
    * Method used to propogate an event out to all listeners
    * @param propogator Event Propogator for calling out to the listeners
    * @param event The EventObject to pass out.
    */
   public void propogate(EventPropagator propogator, EventObject event)
   {
      // we want to just clone the listeners while in a sync event 
      // then release. This will allow other/new code to add new listeners 
      Vector cloneListeners;
      synchronized (listeners) {
         cloneListeners = (Vector)listeners.clone();
      }
      // break out if no listeners
      if (cloneListeners.isEmpty())
         return;
      
      EventListener listener;
      // now we'll call out to all listeners without locking
      // if additional listeners are removed, some listeners will still get called back.
      
      Iterator iter = cloneListeners.iterator();
      while (iter.hasNext())
      {
         // cast to the listener interface.
         listener = (EventListener)iter.next();
         // start call out
         propogator.propogate(listener, event);
      }

   }

   /**
    * Lets subclasses access the internal listener list
    */
   public Vector getListeners()
   {
      return listeners;
   }

   /**
    * Vector used to store the EventListener objects.
    */
   protected Vector listeners;
}
