/*
 * Instantiable EventListenerManager subclass that adds no members of its own.
 */
package com.melralix.windows;

class DialogListeners extends EventListenerManager
{
}
