package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * A workspace variable as the engine reports it. On creation the engine is asked for the value,
 * which comes back as a double[][] (numeric array), an Object[][] (cell array), a Map of field
 * names to values (structure) or a Map[][] (structure array). Until it arrives the variable is an
 * empty numeric array; a missing answer means the variable does not exist. Changes are told to the
 * listeners on the event thread.
 */
public class MatlabVariableData {

    static final int NUMERIC = 0;
    static final int CELL = 1;
    static final int STRUCT = 2;

    static final int STATUS_OK = 0;
    static final int STATUS_UNSUPPORTED_CLASS = 2;
    static final int STATUS_NO_VARIABLE = 4;

    private static final Matlab sMatlab = new Matlab();

    private final String fName;
    private Object fValue = new double[0][0];
    private int fStatus = STATUS_OK;
    private final List<Runnable> fListeners = new ArrayList<Runnable>();

    MatlabVariableData(String name) {
        fName = name;
        sMatlab.feval("getVariableData", new Object[] {name}, new CompletionObserver() {
            public void completed(final int status, final Object result) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setValue(Matlab.getExecutionStatus(status) == 0 ? result : null);
                    }
                });
            }
        });
    }

    String getName() {
        return fName;
    }

    void addChangeListener(Runnable listener) {
        fListeners.add(listener);
    }

    void setValue(Object value) {
        fValue = value;
        if (value == null) {
            fStatus = STATUS_NO_VARIABLE;
        } else if (value instanceof double[][] || value instanceof Object[][] || value instanceof Map) {
            fStatus = STATUS_OK;
        } else {
            fStatus = STATUS_UNSUPPORTED_CLASS;
        }
        for (Runnable r : new ArrayList<Runnable>(fListeners)) {
            r.run();
        }
    }

    int getStatus() {
        return fStatus;
    }

    int getType() {
        if (fValue instanceof Map || fValue instanceof Map[][]) {
            return STRUCT;
        }
        return fValue instanceof Object[][] ? CELL : NUMERIC;
    }

    int getHeight() {
        if (fValue instanceof Map) {
            return 1;
        }
        if (fValue instanceof double[][]) {
            return ((double[][]) fValue).length;
        }
        return fValue instanceof Object[][] ? ((Object[][]) fValue).length : 0;
    }

    int getWidth() {
        if (fValue instanceof Map) {
            return 1;
        }
        if (fValue instanceof double[][]) {
            double[][] v = (double[][]) fValue;
            return v.length == 0 ? 0 : v[0].length;
        }
        if (fValue instanceof Object[][]) {
            Object[][] v = (Object[][]) fValue;
            return v.length == 0 ? 0 : v[0].length;
        }
        return 0;
    }

    /** The element at the row and column (counted from 0) of an array. */
    Object get(int row, int col) {
        if (fValue instanceof double[][]) {
            return ((double[][]) fValue)[row][col];
        }
        return fValue instanceof Object[][] ? ((Object[][]) fValue)[row][col] : null;
    }

    /** The fields of a structure, in order. */
    @SuppressWarnings("unchecked")
    Map<String, Object> getFields() {
        return fValue instanceof Map ? (Map<String, Object>) fValue : null;
    }

    /** Changes the element here and has the engine run the assignment that changes it there. */
    void set(int row, int col, Object element, String assignment) {
        if (fValue instanceof double[][]) {
            ((double[][]) fValue)[row][col] = ((Number) element).doubleValue();
        } else if (fValue instanceof Object[][]) {
            ((Object[][]) fValue)[row][col] = element;
        }
        sMatlab.evalNoOutput(assignment);
    }

    /** Changes a field here and has the engine run the assignment that changes it there. */
    void setField(String field, Object value, String assignment) {
        getFields().put(field, value);
        sMatlab.evalNoOutput(assignment);
    }

    /** How a value is written in a command: numbers as they are, text in quotes. */
    static String literal(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE
                    ? String.valueOf((long) d) : String.valueOf(d);
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /** A number when the text is one, else the text itself. */
    static Object parse(Object value) {
        if (value instanceof Number) {
            return value;
        }
        try {
            return Double.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return String.valueOf(value);
        }
    }

    /** How an element shows in a cell: numbers and text as they are, anything else by size and class. */
    static String summary(Object value) {
        if (value instanceof Number) {
            return literal(value);
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof double[][]) {
            double[][] v = (double[][]) value;
            return "<" + v.length + "x" + (v.length == 0 ? 0 : v[0].length) + " double>";
        }
        if (value instanceof Object[][]) {
            Object[][] v = (Object[][]) value;
            return "<" + v.length + "x" + (v.length == 0 ? 0 : v[0].length) + " cell>";
        }
        if (value instanceof Map) {
            return "<1x1 struct>";
        }
        return value == null ? "" : "<" + value.getClass().getSimpleName() + ">";
    }
}
