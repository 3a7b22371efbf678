package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A property page: its controls show the properties of the selected objects (the common value,
 * or mixed values), and a value the user edits in a control is set on each selected object by the
 * engine.
 * The controls are laid out in a grid bag, with the constraints made here.
 */
public class PropertyPanel extends MJPanel implements IPropertyPanel, CellEditorListener {
    public static final int VERT_SPACE = 2;
    public static final int HORIZ_SPACE = 5;
    public static final int LG_HORIZ_SPACE = 20;

    private final List fControls = new ArrayList();
    private Object[] fObjects = new Object[0];
    private PropertyEditor fPropertyEditor;

    /** The selected objects: one object or an array of them. */
    public void setObject(Object objects) {
        fObjects = objects instanceof Object[] ? (Object[]) objects : new Object[] {objects};
        for (int i = 0; i < fControls.size(); i++) {
            PropertyControl control = (PropertyControl) fControls.get(i);
            Object value = commonValue(control.getPropertyName());
            if (value != null) {
                control.setPropertyType(typeOf(value));
            }
            control.setDisplayedValue(value);
        }
    }

    private Object commonValue(String property) {
        Object value = null;
        for (int i = 0; i < fObjects.length; i++) {
            Object objectValue = fObjects[i] instanceof UDDObject ? ((UDDObject) fObjects[i]).getPropertyValue(property) : null;
            if (i > 0 && !Objects.deepEquals(objectValue, value)) {
                return PropertyControl.MIXED_VALUES;
            }
            value = objectValue;
        }
        return value;
    }

    private static Class typeOf(Object value) {
        return value instanceof Double ? double.class : value instanceof Integer ? int.class
                : value instanceof Float ? float.class : value.getClass();
    }

    /** A control ended an edit: the engine sets its value on each selected object. */
    public void editingStopped(ChangeEvent e) {
        PropertyControl control = (PropertyControl) e.getSource();
        Object value = control.getDisplayedValue();
        if (value == null || PropertyControl.MIXED_VALUES.equals(value)) {
            return;
        }
        for (int i = 0; i < fObjects.length; i++) {
            new Matlab().feval("set", new Object[] {fObjects[i], control.getPropertyName(), value});
        }
    }

    public void editingCanceled(ChangeEvent e) {
        setObject(fObjects);
    }

    /** A control added to the page is named after its property and shows the selection's value. */
    protected void addImpl(Component component, Object constraints, int index) {
        super.addImpl(component, constraints, index);
        if (component instanceof PropertyControl) {
            PropertyControl control = (PropertyControl) component;
            control.setName(control.getPropertyName());
            control.addEditStoppedSupport();
            fControls.add(control);
        }
    }

    public PropertyEditor getPropertyEditor() {
        return fPropertyEditor;
    }

    public void setPropertyEditor(PropertyEditor editor) {
        fPropertyEditor = editor;
    }

    /** The page keeps the editor's own title. */
    public String getCustomTitle() {
        return null;
    }

    public static GridBagConstraints createLabelGBC() {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        return c;
    }

    public static GridBagConstraints createControlGBC() {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(VERT_SPACE, 0, VERT_SPACE, HORIZ_SPACE);
        return c;
    }

    /** A line across the whole page. */
    public static GridBagConstraints createSeparatorGBC() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        return c;
    }

    /** A filler under all rows that takes the page's spare height. */
    public static GridBagConstraints createBottomSpacerGBC() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 99;
        c.weighty = 1.0;
        return c;
    }

    /** A filler in the first row. */
    public static GridBagConstraints createRightSpacerGBC() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        return c;
    }

    /** The buttons, at the top right, down the page's rows. */
    public static GridBagConstraints createButtonGBC() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.insets = new Insets(VERT_SPACE, LG_HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        return c;
    }

    protected MJPanel createButtonPanel() {
        return createButtonPanel(false);
    }

    /**
     * "More Properties..." inspects the selected objects; with data sources, "Refresh Data" asks
     * the engine to read their data from the sources again.
     */
    protected MJPanel createButtonPanel(boolean withDataSources) {
        MJPanel buttons = new MJPanel(new GridLayout(0, 1, 0, VERT_SPACE));
        MJButton more = new MJButton(PropertyEditorResources.getBundle().getString("button.moreproperties"));
        more.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MLInspectorServices.inspectObject(fObjects);
            }
        });
        buttons.add(more);
        if (withDataSources) {
            MJButton refresh = new MJButton(PropertyEditorResources.getBundle().getString("button.refreshdata"));
            refresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new Matlab().feval("refreshdata", new Object[] {fObjects});
                }
            });
            buttons.add(refresh);
        }
        return buttons;
    }
}
