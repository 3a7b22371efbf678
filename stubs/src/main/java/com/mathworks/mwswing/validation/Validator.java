// Stand-in for the maker's Swing validation extensions: judges a field's text.
package com.mathworks.mwswing.validation;

public interface Validator {
    Validity validate(String text);
}
