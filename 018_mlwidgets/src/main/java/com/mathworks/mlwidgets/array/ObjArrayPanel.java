package com.mathworks.mlwidgets.array;

/**
 * The view of a structure array: one cell per element.
 */
class ObjArrayPanel extends ArrayPanel {
    ObjArrayPanel(MatlabObjArrayTableModel model) {
        super(new ArrayTable(model));
    }
}
