package com.melralix.windows;

/** Keeps the listeners for the mouse actions in the page. */
class MouseManager extends EventListenerManager {
}
