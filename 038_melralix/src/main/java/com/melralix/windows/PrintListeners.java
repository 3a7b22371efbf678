/*
 * Instantiable subclass of EventListenerManager with no members of its own.
 */
package com.melralix.windows;

class PrintListeners extends EventListenerManager
{
}
