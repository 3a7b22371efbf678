package com.melralix.windows;

/** Keeps the listeners for the keys typed in the page. */
class KeyManager extends EventListenerManager {
}
