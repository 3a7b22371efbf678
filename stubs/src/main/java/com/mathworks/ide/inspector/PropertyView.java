// Stand-in for the maker's property view: a table of the properties of the object selected in an object
// registry (from its bean information; an array shows its elements), whose values are edited in place through
// the bean's setters (text, numbers and yes-or-no values).
package com.mathworks.ide.inspector;

import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the readable bean properties of the first object selected in the registry in a two-column
 * table, and re-reads them on every item event from the registry. A value cell can be edited only
 * while the view is enabled, the property has a setter, and its type is String, Object, double,
 * int, boolean or one of their wrappers. An edit calls the setter and then reports the bean to the
 * registry as changed. dispose stops the updates by removing the listener.
 */
public class PropertyView extends JPanel {
    private final ObjectRegistry fRegistry;
    private final ItemListener fListener = e -> refresh();
    private final List<PropertyDescriptor> fProperties = new ArrayList<PropertyDescriptor>();
    private Object fBean;
    private final Model fModel = new Model();
    private final JTable fTable = new JTable(fModel);

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            return fProperties.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Property" : "Value";
        }

        public Object getValueAt(int row, int column) {
            PropertyDescriptor p = fProperties.get(row);
            if (column == 0) {
                return p.getDisplayName();
            }
            try {
                return text(p.getReadMethod().invoke(fBean));
            } catch (ReflectiveOperationException e) {
                return "";
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1 && isEnabled() && fProperties.get(row).getWriteMethod() != null
                    && convert(fProperties.get(row).getPropertyType(), "0") != null;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            Method setter = fProperties.get(row).getWriteMethod();
            Object converted = convert(fProperties.get(row).getPropertyType(), String.valueOf(value));
            if (converted != null) {
                try {
                    setter.invoke(fBean, converted);
                    fRegistry.change(new Object[] {fBean});
                } catch (ReflectiveOperationException e) {
                    // the bean refused the value: the old one stays
                }
            }
            fireTableRowsUpdated(row, row);
        }
    }

    /** A value as text; an array as its elements, e.g. [1.0 2.0]. */
    private static String text(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < Array.getLength(value); i++) {
            text.append(i > 0 ? " " : "").append(text(Array.get(value, i)));
        }
        return text.append(']').toString();
    }

    /** The text as a value of the type, or null when the type is none of text, numbers and yes-or-no. */
    private static Object convert(Class<?> type, String text) {
        try {
            if (type == String.class || type == Object.class) {
                return text;
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(text);
            } else if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text);
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    public PropertyView(ObjectRegistry registry) {
        super(new BorderLayout());
        fRegistry = registry;
        add(new JScrollPane(fTable), BorderLayout.CENTER);
        registry.addItemListener(fListener);
        refresh();
    }

    private void refresh() {
        Object[] selected = fRegistry.getSelectedObjects();
        fBean = selected != null && selected.length > 0 ? selected[0] : null;
        fProperties.clear();
        if (fBean != null) {
            try {
                BeanInfo info = Introspector.getBeanInfo(fBean.getClass(), Object.class);
                for (PropertyDescriptor p : info.getPropertyDescriptors()) {
                    if (p.getReadMethod() != null) {
                        fProperties.add(p);
                    }
                }
            } catch (IntrospectionException e) {
                // no properties to show
            }
        }
        fModel.fireTableDataChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fTable.setEnabled(enabled);
    }

    /** Stops following the registry. */
    public void dispose() {
        fRegistry.removeItemListener(fListener);
    }
}
