/*
 * Edits table cells through a single combo box, built from an item list or supplied directly. It
 * records the row of the latest edit so callers can learn which row it serves.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

class SfunComboBoxEditor extends DefaultCellEditor {

    private JComboBox cbox;
    /**
     * Stays -1 until getTableCellEditorComponent first runs.
     */
    private int fRow = -1;

    public SfunComboBoxEditor(String[] items) {
        super(new JComboBox(items));
        cbox = (JComboBox)getComponent();

    }
    
    public SfunComboBoxEditor(JComboBox aCBox) {
        super(aCBox);
        cbox = aCBox;
    }

    //Remembers the row being edited and returns the combo box.
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        // The incoming value is ignored, so the box keeps its current selection unless pickItem
        // sets one.
        fRow = row;
        return cbox;
    }

    public int getEditingRow() {
        return fRow;
    }
            
    public void pickItem(String item) {
        cbox.setSelectedItem(item);
    }

    //Returns the item selected in the combo box.
    public Object getCellEditorValue() {
        return cbox.getSelectedItem();
    }
    
    public JComboBox getComboBox() {
        return cbox;
    }

}
