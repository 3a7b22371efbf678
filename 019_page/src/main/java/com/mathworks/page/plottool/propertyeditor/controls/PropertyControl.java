package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A control that shows and edits one property of the selected objects. Its editor is the
 * component that a subclass sets; when the user has finished an edit (Enter, leaving the field,
 * a choice) the control tells its editor listener that editing stopped, and the listener takes
 * the displayed value. Option labels can stand for values (putValueString).
 */
public abstract class PropertyControl extends MJPanel {

    /** Shown where the selected objects have different values. */
    public static final Object MIXED_VALUES = PropertyEditorResources.getBundle().getString("PropertyControl.mixed");

    private final String fPropertyName;
    private final CellEditorListener fEditorListener;
    private Class fPropertyType = Object.class;
    private final Map fValuesByString = new HashMap();
    private final Map fStringsByValue = new HashMap();

    /** Ends the edit on an action (Enter, a choice). */
    protected ActionListener action = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            propertyEditStopped();
        }
    };

    /** Ends the edit when the field loses the focus. */
    protected FocusListener focus = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            propertyEditStopped();
        }
    };

    /** Ends the edit on Enter. */
    protected KeyListener enterKey = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                propertyEditStopped();
            }
        }
    };

    public PropertyControl() {
        this(null, null);
    }

    public PropertyControl(String propertyName, CellEditorListener editorListener) {
        super(new BorderLayout());
        fPropertyName = propertyName;
        fEditorListener = editorListener;
    }

    public String getPropertyName() {
        return fPropertyName;
    }

    /** The type of the property's values, a primitive type for numbers (double.class). */
    public Class getPropertyType() {
        return fPropertyType;
    }

    public void setPropertyType(Class type) {
        fPropertyType = type;
    }

    protected void setCustomEditor(JComponent editor) {
        removeAll();
        add(editor, BorderLayout.CENTER);
    }

    public abstract void setDisplayedValue(Object value);

    public abstract Object getDisplayedValue();

    /** Makes the end of a user's edit stop editing; the editor listener then takes the value. */
    public abstract void addEditStoppedSupport();

    /** Registers the label shown for a value. */
    public void putValueString(String string, Object value) {
        fValuesByString.put(string, value);
        fStringsByValue.put(value, string);
    }

    public String valueToString(Object value) {
        return (String) fStringsByValue.get(value);
    }

    public Object stringToValue(String string) {
        return fValuesByString.get(string);
    }

    public void setWidth(int width) {
        Dimension size = getPreferredSize();
        setPreferredSize(new Dimension(width, size.height));
    }

    protected void propertyEditStopped() {
        if (fEditorListener != null) {
            fEditorListener.editingStopped(new ChangeEvent(this));
        }
    }
}
