/*
 * Concrete subclass of EventListenerManager, adding nothing to its behavior.
 */
package com.melralix.windows;

class NetworkListeners extends EventListenerManager
{
}
