package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJRadioButton;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  This class allows the LUT module to render boolean values contained in
 *  a JTable as a MJRadioButton instead of text
 */
public class LUTBooleanCellRenderer extends MJRadioButton implements TableCellRenderer {
    
    /**
     * Implementation of the <code>TableCellRenderer</code> interface
     * @return    A boolean value (MJRadioButton)
     * @param     table The JTable to be used
     * @param     value The value to assign to the cell at [row,column]
     * @param     isSelected true if cell is selected
     * @param     hasFocus true if cell has focus
     * @param     row The row of the cell to render 
     * @param     column The column of the cell to render.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        
        //Set the state of the MJRadioButton depending on the value
        if (value == null) {
            // This one radio button is returned for every cell, so each branch sets its state on
            // every call.
            setSelected(false);
        } else if (value instanceof Double) {
            // Only exactly 1.0 counts as selected. A double[] counts only when it has one element
            // equal to 1.0: {1.0} is selected and {1.0, 1.0} is not.
            if (((Double) value).doubleValue() == 1.0) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        } else if (value instanceof double[]) {
            double data[];
            data = (double[]) value;
            if (data.length != 1) {
                setSelected(false);
            } else if (data[0] == 1.0) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        } else if (value instanceof String) {
            // The string test ignores case, so "TRUE" is selected too.
            if (((String) value).equalsIgnoreCase("true")) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        } else if (value instanceof Boolean) {
            System.out.println("BooleanCellRenderer is set to be: " + ((Boolean) value).booleanValue());
            setSelected(((Boolean) value).booleanValue());
        } else {
            // Any other type renders unselected.
            setSelected(false);
        }
        setHorizontalAlignment(JLabel.CENTER);
        return this;
    }
            
}
