/*
 * Paints true/false cells with one shared JTextField that is reconfigured on every call. Selected
 * cells take the table selection colours. Other cells take a background chosen by the shade mode,
 * plus a tool tip that depends on whether the row is the last one. Shading starts in
 * alternate-column mode.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class TrueFalseCellRenderer implements TableCellRenderer {

    /**
     * Shade modes accepted by setShadeMode.
     */
    public static final int NO_SHADE    = 0;
    public static final int ALTERNATE_SHADE = 1;
    public static final int SHADE_ON_FOCUS = 2;
    private static final float SHADE_RATIO = .96f;
    /**
     * Field renderer
     */
    private JTextField textArea;
    private int shadeMode;
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    /** Creates the centered, monospaced field used to render cells */
    public TrueFalseCellRenderer() {
        textArea = new JTextField();
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setHorizontalAlignment(SwingConstants.CENTER);
        shadeMode = ALTERNATE_SHADE;
    }

    /**
     * Any value other than the three mode constants is ignored, and the current mode is kept.
     */
    public void setShadeMode(int mode) {
        switch( mode ){
        case NO_SHADE:
        case ALTERNATE_SHADE:
        case SHADE_ON_FOCUS:
            shadeMode = mode;
            break;
        default:
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column) 
    {
        // getSelectedRow and getSelectedColumn give the first selected index, or -1 when nothing
        // is selected. With no selection, no cell gets the border.
        int r = table.getSelectedRow();
        int c = table.getSelectedColumn();
        boolean hasBorder = (row == r && column == c);
        if (hasBorder) {
            Border border = BorderFactory.createLineBorder(Color.black, 2);
            textArea.setBorder(border);
        } else {
            // The border is reset here because the same field is reused for every cell.
            textArea.setBorder(BorderFactory.createEmptyBorder());
        }
        if (isSelected) {
            textArea.setBackground(TruthTableColors.selectionBackground);
            textArea.setForeground(TruthTableColors.selectionForeground);
        }
        else {
            Color backColor;
            switch( shadeMode ) {
            case NO_SHADE:
                backColor = TruthTableColors.editBackground;
                break;
            case SHADE_ON_FOCUS:
                // Shades the whole column being edited. getEditingColumn is -1 when no edit is
                // running, so then no column is shaded.
                backColor = column == table.getEditingColumn() ? TruthTableColors.editShadeBackground : TruthTableColors.editBackground;
                break;
            case ALTERNATE_SHADE:
            default:
                // Column 0 is shaded, column 1 is plain, column 2 is shaded, and so on.
                backColor = column % 2 > 0 ? TruthTableColors.editBackground : TruthTableColors.editShadeBackground;
            }
            textArea.setBackground(backColor);
            textArea.setForeground(TruthTableColors.editForeground);
            // The tool tip is only set for unselected cells. A selected cell keeps whatever tool
            // tip the shared field last held.
            if (table.getRowCount () == row+1) {
                textArea.setToolTipText(res.getString("truthTable.ActionToolTip"));
            }
            else {
                textArea.setToolTipText(res.getString("truthTable.TrueFalseToolTip"));
            }
        }
        // The value must be a String.
        textArea.setText((String) value);
        
        return textArea;
    }

}
