package com.melralix.windows;

/** Keeps the listeners for the changes of the page's form elements. */
class DomManager extends EventListenerManager {
}
