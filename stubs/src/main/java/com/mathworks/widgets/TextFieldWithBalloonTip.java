// Stand-in for the maker's widgets: a validated text field whose explanation of its validity is
// shown as the field's tooltip, where the maker's field shows a balloon.
package com.mathworks.widgets;

import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.Validity;

public final class TextFieldWithBalloonTip {
    private final ValidatableTextField fTextField;

    public TextFieldWithBalloonTip(final ValidatableWithHelp validatable) {
        fTextField = new ValidatableTextField(new Validatable() {
            public Validity validateText(String text) {
                return show(validatable.getValidity(text));
            }

            public Validity getValidityWhenBlank() {
                return show(validatable.getValidityWhenBlank());
            }
        });
    }

    private Validity show(ValidityWithHelp validity) {
        if (fTextField != null) {
            fTextField.setToolTipText(validity.getHelp());
        }
        return validity.getValidity();
    }

    public ValidatableTextField getTextField() {
        return fTextField;
    }

    public String getText() {
        return fTextField.getText();
    }

    public void setText(String text) {
        fTextField.setText(text);
    }
}
