package com.mathworks.mde.filebrowser;

import com.mathworks.mwswing.datatransfer.AutoScroller;

import javax.swing.JComponent;

/**
 * Auto scroller whose row and column steps are taken from the table.
 *
 */
class TableAutoScroller extends AutoScroller
{
    private final FileView.FileListTable table;
    
    TableAutoScroller(final FileView.FileListTable table, 
                      final JComponent component)
    {
        super(component);
        this.table = table;
    }
    
    /**
     * Use the table's row height
     */
    public int getAutoscrollRowHeight()
    {
        // A vertical scroll step is one table row.
        return table.getRowHeight();
    }
    
    /**
     * Use the width of an 'n' in the table's font
     */
    public int getAutoscrollColumnWidth()
    {
        // A horizontal step is one 'n' width in the table's current font. It is measured on every
        // call, so a font change applies at once.
        return table.getFontMetrics(table.getFont()).charWidth('n'); 
    }
}
