/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.mathworks.mde.help;

class HelpNavigatorAction$1 {}
