/*
 * Concrete subclass of EventListenerManager that inherits all listener handling.
 */
package com.melralix.windows;

class WindowListeners extends EventListenerManager
{
}
