/*
 * Pairs a balloon-tip text field with a validator that ignores the text and always reports the
 * validity stored in fCurrentValidity. Setting or clearing a message replaces that stored validity
 * and then asks the field to check its text again.
 */
package com.mathworks.mde.deploytool.settingsui;

import com.mathworks.matlab.api.deploytool.Severity;
import com.mathworks.matlab.api.deploytool.ValidationMessage;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.TextFieldWithBalloonTip;
import com.mathworks.widgets.ValidatableWithHelp;
import com.mathworks.widgets.ValidityWithHelp;

public final class TextFieldWithValidation {

    private final TextFieldWithBalloonTip fField;
    /**
     * Starts valid, so the field shows no problem until a message is set.
     */
    private ValidityWithHelp fCurrentValidity = new ValidityWithHelp(Validity.VALID);

    TextFieldWithValidation() {
        fField = new TextFieldWithBalloonTip(new ValidatableWithHelp() {
            public ValidityWithHelp getValidity(String textFieldContents) {
                return fCurrentValidity;
            }

            public ValidityWithHelp getValidityWhenBlank() {
                return fCurrentValidity;
            }
        });
    }

    public void setValidationMessage(ValidationMessage message) {
        // A WARNING severity maps to Validity.WARNING and every other severity maps to INVALID.
        // The message text is passed along as help.
        fCurrentValidity = new ValidityWithHelp(message.getSeverity() == Severity.WARNING ? Validity.WARNING : Validity.INVALID, message.getText());
        // Called only to make the field ask the validator again and pick up the validity stored
        // above; the returned value is ignored.
        fField.getTextField().isTextValid();
    }

    public void clearValidationMessage() {
        fCurrentValidity = new ValidityWithHelp(Validity.VALID);
        fField.getTextField().isTextValid();
    }

    public TextFieldWithBalloonTip getTextFieldWithBalloonTip() {
        return fField;
    }

    public ValidatableTextField getTextField() {
        return fField.getTextField();
    }
}
