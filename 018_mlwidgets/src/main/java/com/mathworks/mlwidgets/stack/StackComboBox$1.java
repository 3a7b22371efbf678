/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mlwidgets.stack;

class StackComboBox$1 {
}
