/*
 * Table header that shows a tooltip for each column from a fixed string array, and falls back to
 * the header's default tooltip when no tip is found.
 */
package com.mathworks.toolbox.simulink.maskeditor;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ToolTipHeader extends JTableHeader{
    String[] fToolTips;

    public ToolTipHeader(TableColumnModel model, String[] toolTips) {
        super(model);
        fToolTips = toolTips;
    }

    public String getToolTipText(MouseEvent e) {
        java.awt.Point p = e.getPoint();
        int index = columnAtPoint(p);
        // Converting to the model index keeps each tip with its column after the user drags
        // columns into a new order.
        int realIndex= getTable().convertColumnIndexToModel(index);

        String toolTip;
        // A null array, or an index outside it, gives an empty tip. columnAtPoint returns -1 when
        // the point is off every column.
        try {
            toolTip =  fToolTips[realIndex];
        } catch (NullPointerException npe) {
            toolTip = "";
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            toolTip = "";
        }

        // Any empty tip falls back to the inherited tooltip, including an empty string stored in
        // the array.
        if (toolTip.length() < 1)
            toolTip = super.getToolTipText(e);

        return toolTip;
    }
}
