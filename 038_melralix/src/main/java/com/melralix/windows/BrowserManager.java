package com.melralix.windows;

/** Keeps the listeners for the browser's page changes. */
class BrowserManager extends EventListenerManager {
}
