package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mlwidgets.graphics.ColorPicker;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.CellEditorListener;

/**
 * A control that edits a colour property with a colour picker. The engine's colours are RGB
 * triples from 0 to 1, or words such as 'none' and 'auto'.
 */
public class ColorControl extends PropertyControl {
    protected ColorPicker fPicker;
    private boolean fSettingValue;

    public ColorControl(String propertyName, CellEditorListener editorListener, int options, int icon, String caption) {
        super(propertyName, editorListener);
        fPicker = new ColorPicker(options, icon, caption);
        setCustomEditor(fPicker);
    }

    public void setDisplayedValue(Object value) {
        if (value instanceof double[]) {
            double[] rgb = (double[]) value;
            value = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
        }
        fSettingValue = true;
        fPicker.setValue(value);
        fSettingValue = false;
    }

    public Object getDisplayedValue() {
        Object value = fPicker.getValue();
        if (value instanceof Color) {
            float[] rgb = ((Color) value).getRGBColorComponents(null);
            return new double[] {rgb[0], rgb[1], rgb[2]};
        }
        return value;
    }

    /** A colour the user picks ends the edit. */
    public void addEditStoppedSupport() {
        fPicker.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (!fSettingValue) {
                    propertyEditStopped();
                }
            }
        });
    }
}
