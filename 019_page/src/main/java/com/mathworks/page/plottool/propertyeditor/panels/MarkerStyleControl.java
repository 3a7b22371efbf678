/*
 * Offers the fourteen marker codes, from "none" to "hexagram", as the only choices of a combo.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import javax.swing.event.CellEditorListener;

/** Chooses a marker by its code. */
class MarkerStyleControl extends ComboControl {
    MarkerStyleControl(String propertyName, CellEditorListener editorListener) {
        super(propertyName, editorListener, new EnumPair[0]);
        setOptions(new Object[] {"none", "+", "o", "*", ".", "x", "square", "diamond", "v", "^", ">", "<",
            "pentagram", "hexagram"}, null);
        // Typing is off, so the control can hold only one of the listed codes.
        setEditable(false);
    }
}
