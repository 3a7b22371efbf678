/*
 * Turns a press on an editable property cell into a popup menu of the property names the finder
 * holds, shown at the click point. Choosing a name relabels the cell, stores the label back in the
 * list and reports the change along with the old label.
 */
package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.LabeledImageResource;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The property cell of the property-value list: a click opens the list of the properties the engine gave
 * the finder, and the one chosen becomes the cell's label.
 */
class CustomCellCombobox extends CellText {
    private final MWListbox fList;
    private final Finder fFinder;

    CustomCellCombobox(MWListbox list, Finder finder) {
        super(list);
        fList = list;
        fFinder = finder;
    }

    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        String[] properties = fFinder.getProperties();
        // The press is left unhandled (false) for header rows, cells without a label, an editable
        // check that fails, or a finder with no properties yet.
        if (row < 0 || !(value instanceof LabeledImageResource) || properties == null
                || !getTable().isCellEditable(row, column)) {
            return false;
        }
        final LabeledImageResource label = (LabeledImageResource) value;
        final int r = row;
        final int c = column;
        JPopupMenu menu = new JPopupMenu();
        for (final String property : properties) {
            JMenuItem item = new JMenuItem(property);
            item.addActionListener(a -> {
                // The old label is read before it is overwritten, so fireValueChanged can pass it
                // on.
                String previous = label.getLabel();
                label.setLabel(property);
                fList.setCellData(r, c, label);
                fList.fireValueChanged(r, c, previous);
            });
            menu.add(item);
        }
        menu.show((Component) e.getSource(), e.getX(), e.getY());
        return true;
    }
}
