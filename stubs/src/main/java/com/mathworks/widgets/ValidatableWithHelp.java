// Stand-in for the maker's widgets: judges a field's text, and a blank one, with an explanation.
package com.mathworks.widgets;

public interface ValidatableWithHelp {
    ValidityWithHelp getValidity(String text);

    ValidityWithHelp getValidityWhenBlank();
}
