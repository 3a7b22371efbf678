// Stand-in for the maker's Swing validation extensions: how acceptable a field's text is.
package com.mathworks.mwswing.validation;

public enum Validity {
    VALID, WARNING, INVALID
}
