package com.melralix.windows;

/** Keeps the listeners for the changes of the page's form elements, drop-down lists included. */
class DOMManager2 extends EventListenerManager {
}
