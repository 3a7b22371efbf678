/*
 * Offers nine preset sizes as Double values, each paired index by index with a label, and lets the
 * user type other sizes.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import javax.swing.event.CellEditorListener;

/** Chooses or types a size in points, such as a line width. */
class SizeControl extends ComboControl {
    SizeControl(String propertyName, CellEditorListener editorListener) {
        super(propertyName, editorListener, new EnumPair[0]);
        setOptions(new Object[] {0.5, 1.0, 2.0, 3.0, 4.0, 6.0, 8.0, 10.0, 12.0},
                new String[] {"0.5", "1.0", "2.0", "3.0", "4.0", "6.0", "8.0", "10.0", "12.0"});
        // Editable, unlike the style controls, so a size outside the presets, such as 1.5, can be
        // typed.
        setEditable(true);
    }
}
