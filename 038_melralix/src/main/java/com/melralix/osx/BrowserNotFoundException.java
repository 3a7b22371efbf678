package com.melralix.osx;

/** No open browser has the native id asked for. */
class BrowserNotFoundException extends Exception {
}
