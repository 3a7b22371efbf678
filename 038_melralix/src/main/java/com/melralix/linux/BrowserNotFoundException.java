package com.melralix.linux;

/** No open browser has the native id asked for. */
class BrowserNotFoundException extends RuntimeException {
}
