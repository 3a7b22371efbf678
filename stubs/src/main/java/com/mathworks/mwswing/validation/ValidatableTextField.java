// Stand-in for the maker's Swing validation extensions: a text field that judges its text with
// its validator after each change, tints itself when the text is not valid, and tells its
// listeners when the validity changes.
package com.mathworks.mwswing.validation;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.mathworks.mwswing.MJTextField;

public class ValidatableTextField extends MJTextField {
    private final Validator fValidator;
    private final List<ValidationListener> fListeners = new CopyOnWriteArrayList<ValidationListener>();
    private Validity fValidity;
    private final Color fNormalBackground;

    public ValidatableTextField(Validator validator) {
        fValidator = validator;
        fNormalBackground = getBackground();
        fValidity = validator.validate(getText());
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                revalidateText();
            }

            public void removeUpdate(DocumentEvent e) {
                revalidateText();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** Judges a blank text with the validatable's blank validity, any other with its text check. */
    public ValidatableTextField(final Validatable validatable) {
        this(new Validator() {
            public Validity validate(String text) {
                return text.trim().isEmpty() ? validatable.getValidityWhenBlank() : validatable.validateText(text);
            }
        });
    }

    /** Judges the text again; true when it is not invalid. */
    public boolean isTextValid() {
        revalidateText();
        return fValidity != Validity.INVALID;
    }

    /** The field marks its validity by its tint only, so there is no icon to paint or hide. */
    public void setIconPaintingEnabled(boolean enabled) {
    }

    /** Judges the text again and tells the listeners when the validity has changed. */
    public void revalidateText() {
        Validity old = fValidity;
        fValidity = fValidator.validate(getText());
        setBackground(fValidity == Validity.INVALID ? new Color(255, 225, 225)
                : fValidity == Validity.WARNING ? new Color(255, 250, 210) : fNormalBackground);
        if (old != fValidity) {
            for (ValidationListener listener : fListeners) {
                listener.validityChanged(old, fValidity);
            }
        }
    }

    public Validity getValidity() {
        return fValidity;
    }

    public void addValidationListener(ValidationListener listener) {
        fListeners.add(listener);
    }
}
