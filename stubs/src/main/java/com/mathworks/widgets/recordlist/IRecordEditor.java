// Stand-in for the maker's record list: a record model whose fields the user may edit in its table.
package com.mathworks.widgets.recordlist;

public interface IRecordEditor {
    /** One description a field of getEditableFields, in the same order: the names of the editing actions. */
    String[] getEditingDescriptions();

    int[] getEditableFields();

    boolean areRecordsEditable(int[] records, int field);

    void setRecordValues(int[] records, int field, Object[] values, IEditingObserver observer);
}
