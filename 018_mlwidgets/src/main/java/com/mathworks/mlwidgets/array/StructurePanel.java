package com.mathworks.mlwidgets.array;

/**
 * The view of a structure's fields.
 */
class StructurePanel extends ArrayPanel {

    private final StructureTable fStructureTable;

    StructurePanel(StructureTable table) {
        super(table);
        fStructureTable = table;
    }

    /** Shows the structure's fields again. */
    void updateData() {
        ((MatlabStructureModel) fStructureTable.getModel()).updateData();
    }
}
