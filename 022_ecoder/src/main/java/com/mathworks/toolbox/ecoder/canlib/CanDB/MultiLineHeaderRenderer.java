/*
 * Draws a table header cell as a JList with one row per line of the cell value's text, centered
 * and styled with the current look-and-feel's table header colors and border. Each call splits the
 * text at line breaks, loads the lines as list data and returns the renderer itself, so one
 * instance serves every header cell.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MultiLineHeaderRenderer extends JList implements TableCellRenderer {
    
    public MultiLineHeaderRenderer() {
        setOpaque(true);
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBackground(UIManager.getColor("TableHeader.background"));
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        // The default list cell renderer is a JLabel, so the cast lets each line be centered.
        ListCellRenderer renderer = getCellRenderer();
        ((JLabel)renderer).setHorizontalAlignment(JLabel.CENTER);
        setCellRenderer(renderer);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        setFont(table.getFont());
        // A null value gives an empty string and therefore an empty list.
        String str = (value == null) ? "" : value.toString();
        BufferedReader br = new BufferedReader(new StringReader(str));
        String line;
        Vector v = new Vector();
        try {
            // readLine splits at "\n", "\r" or "\r\n". For example, "Start\nBit" becomes the two
            // rows "Start" and "Bit".
            while ((line = br.readLine()) != null) {
                v.addElement(line);
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        setListData(v);
        return this;
    }
}
