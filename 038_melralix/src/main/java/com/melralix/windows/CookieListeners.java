/*
 * Concrete subclass of EventListenerManager, inheriting all listener handling unchanged.
 */
package com.melralix.windows;

class CookieListeners extends EventListenerManager
{
}
