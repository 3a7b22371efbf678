package com.melralix.windows;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Interface designed to make calling out from the listener lists easy.
 * It's created to allow the listener lists to call out to the various
 * event listeners abstractly without knowing the details of the Event call back
 * dispatchers
 */
interface EventPropagator
{
   /**
    * Called with a listener to let propogator call out to listener.
    * <p>Implemented in subclasses to start dispatching.
    */
   public void propogate(EventListener listener, EventObject event);
}
