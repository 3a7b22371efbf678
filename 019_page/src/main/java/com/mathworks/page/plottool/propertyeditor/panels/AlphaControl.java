/*
 * Sets up a transparency combo with fixed steps and makes it editable, so other values can be
 * entered.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import javax.swing.event.CellEditorListener;

/** Chooses or types a transparency from 0 (clear) to 1 (opaque). */
class AlphaControl extends ComboControl {
    AlphaControl(String propertyName, CellEditorListener editorListener) {
        super(propertyName, editorListener, new EnumPair[0]);
        // The five options run from 0 to 1 in steps of 0.25, each paired with its text label.
        setOptions(new Object[] {0.0, 0.25, 0.5, 0.75, 1.0}, new String[] {"0.0", "0.25", "0.5", "0.75", "1.0"});
        setEditable(true);
    }
}
