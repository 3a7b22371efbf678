package com.mathworks.mlwidgets.array;

/**
 * The table of a structure's fields and their values.
 */
class StructureTable extends ArrayTable {
    StructureTable(MatlabStructureModel model) {
        super(model);
    }
}
