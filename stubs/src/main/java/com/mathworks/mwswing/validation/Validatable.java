// Stand-in for the maker's Swing validation extensions: judges a field's text, and a blank one.
package com.mathworks.mwswing.validation;

public interface Validatable {
    Validity validateText(String text);

    Validity getValidityWhenBlank();
}
