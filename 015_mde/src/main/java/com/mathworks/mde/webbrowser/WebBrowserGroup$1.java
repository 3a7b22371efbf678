/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mde.webbrowser;

class WebBrowserGroup$1 {}
