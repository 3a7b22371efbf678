/*
 * Offers a fixed list of five line-style codes in a combo that accepts no typed text.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import javax.swing.event.CellEditorListener;

/** Chooses a line style by its code. */
class LineStyleControl extends ComboControl {
    LineStyleControl(String propertyName, CellEditorListener editorListener) {
        super(propertyName, editorListener, new EnumPair[0]);
        setOptions(new Object[] {"-", "--", ":", "-.", "none"}, null);
        // Typing is off, so the control can hold only one of the listed codes.
        setEditable(false);
    }
}
