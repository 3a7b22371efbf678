/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mathworks.ide.prefs;

class PrefsDialog$1 {}
