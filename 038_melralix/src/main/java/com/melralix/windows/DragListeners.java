/*
 * Concrete EventListenerManager subclass, so this listener list can be created.
 */
package com.melralix.windows;

class DragListeners extends EventListenerManager
{
}
