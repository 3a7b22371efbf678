// Stand-in for the maker's older toolkit text field: a JTextField that also tells text listeners of each
// change of its text.
package com.mathworks.mwt;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class MWTextField extends JTextField {
    public MWTextField() {
        super();
    }

    public void addTextListener(final TextListener listener) {
        listen(this, this, listener);
    }

    /** Tells the listener of each change of the field's text, as a change of the source. */
    static void listen(JTextComponent field, final Object source, final TextListener listener) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }

            private void changed() {
                listener.textValueChanged(new TextEvent(source, TextEvent.TEXT_VALUE_CHANGED));
            }
        });
    }
}
