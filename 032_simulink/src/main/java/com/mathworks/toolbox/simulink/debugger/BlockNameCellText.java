/*
 * Draws a table cell holding a block path, trimming the path from the left so its end fits the
 * cell and marking the cut with a leading ellipsis.
 */
package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

class BlockNameCellText extends CellText {
    public BlockNameCellText(MWListbox lb) {
        super(lb);
    }
    
    public void render(Graphics g, int viewx, int viewy, Rectangle r, Object val, Style s, boolean hasFocus) {
        // Values that are not strings are not drawn, since super.render is called only inside this
        // branch.
        if (val instanceof String) {
            g.setFont(s.getFont());
            FontMetrics fm = g.getFontMetrics();
            String displayPath = getDisplayPath((String) val, r.width - 5, fm);
            super.render(g, viewx, viewy, r, displayPath, s, hasFocus);
        }
    }
    
    private String getDisplayPath(String fullPath, int maxWidth, FontMetrics fm) {
        String result = new String();
        String ellipsis = "...";
        int ellipsisWidth = fm.stringWidth(ellipsis);
        // Characters are prepended from the end while the text so far is narrower than maxWidth
        // less the ellipsis width; once that test fails the result stops changing, so later
        // iterations add nothing.
        for (int i = fullPath.length() - 1; i >= 0; --i) {
            if (fm.stringWidth(result) < maxWidth - ellipsisWidth) {
                result = fullPath.charAt(i) + result;
            }
        }
        // The ellipsis is added only when characters were dropped, so an empty path stays empty.
        if (fullPath.length() > result.length()) {
            result = ellipsis + result;
        }
        return result;
    }
}
