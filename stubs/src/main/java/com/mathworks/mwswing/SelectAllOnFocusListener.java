// Stand-in for the maker's Swing extension SelectAllOnFocusListener: a text field selects all its
// text when it gains the focus from the keyboard.
package com.mathworks.mwswing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

public class SelectAllOnFocusListener extends FocusAdapter {
    private final JTextComponent fComponent;

    public SelectAllOnFocusListener(JTextComponent component) {
        fComponent = component;
        component.addFocusListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (!e.isTemporary()) {
            fComponent.selectAll();
        }
    }
}
