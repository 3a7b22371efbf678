/*
 * Concrete EventListenerManager subclass; add, remove and dispatch are inherited.
 */
package com.melralix.windows;

class PopupListeners extends EventListenerManager
{
}
