// Stand-in for the workspace browser's variable filters: tests of a variable's size text ("3x4") or class name.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.widgets.recordlist.IRecordFilter;

import java.util.Arrays;
import java.util.List;

public class WorkspaceFilter implements IRecordFilter {
    private final IRecordFilter fTest;

    private WorkspaceFilter(IRecordFilter test) {
        fTest = test;
    }

    public boolean accept(Object value) {
        return fTest.accept(value);
    }

    private static final List<String> NUMERIC = Arrays.asList("double", "single", "int8", "uint8", "int16",
            "uint16", "int32", "uint32", "int64", "uint64");

    /** The two sizes of an "RxC" text, or null when it is not two whole numbers. */
    private static int[] dims(Object size) {
        String[] parts = String.valueOf(size).split("[xX]");
        if (parts.length != 2) return null;
        try {
            return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static IRecordFilter getScalarFilter() {
        return value -> dims(value) != null && dims(value)[0] == 1 && dims(value)[1] == 1;
    }

    public static WorkspaceFilter getRowFilter() {
        return new WorkspaceFilter(value -> dims(value) != null && dims(value)[0] == 1);
    }

    public static WorkspaceFilter getColumnFilter() {
        return new WorkspaceFilter(value -> dims(value) != null && dims(value)[1] == 1);
    }

    public static WorkspaceFilter get2DFilter() {
        return new WorkspaceFilter(value -> dims(value) != null && dims(value)[0] > 1 && dims(value)[1] > 1);
    }

    public static IRecordFilter getNumericFilter() {
        return value -> NUMERIC.contains(String.valueOf(value));
    }

    public static IRecordFilter getLogicalFilter() {
        return value -> "logical".equals(value);
    }
}
