/*
 * Concrete EventListenerManager subclass, inheriting its listener list and dispatch.
 */
package com.melralix.windows;

class ProgressListeners extends EventListenerManager
{
}
