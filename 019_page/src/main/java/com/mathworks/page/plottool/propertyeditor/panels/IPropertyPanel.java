package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.page.plottool.PropertyEditor;

/**
 * A property page shown by the Property Editor for the selected objects.
 */
public interface IPropertyPanel {
    void setObject(Object objects);

    PropertyEditor getPropertyEditor();

    void setPropertyEditor(PropertyEditor editor);

    String getCustomTitle();
}
