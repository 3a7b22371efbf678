/*
 * Draws cells of a breakpoint table, marking the first row and column 1 as axes. Each call lets
 * DefaultTableCellRenderer build the label from the value's string. It then sets a white
 * background for unselected cells and adds a thick black edge border for axis cells, with a
 * diagonal marking for the corner. Axis text is centred in a bold italic font one point larger,
 * and other cells are right-aligned.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
  This class represents an extended component in a table cell render, adding the possibility to hightlight the table, column or cell according to the position of that cell.
*/
public class LUTBreakPointRenderer extends DefaultTableCellRenderer {
    private static JTextField   sTextField;

    /** Constructor
     */
    public LUTBreakPointRenderer() {
	super();
	sTextField = new JTextField();
    }
    
  public Component getTableCellRendererComponent(JTable table, 
                                                 Object value, 
                                                 boolean isSelected, 
                                                 boolean hasFocus, 
                                                 int row, 
                                                 int column) {
      
      // A null cell is rendered as an empty string rather than "null".
      String valueStr  = (value == null) ? "":value.toString();
      JLabel numLabel  = (JLabel)(super.getTableCellRendererComponent(table, valueStr, isSelected, hasFocus, row, column));
      
      // Selected cells keep the selection background set by the superclass.
      if(!isSelected)
          numLabel.setBackground(Color.white);

      //draw the cells, first row and first col
      if(column == 1 && row !=0)
          ((JComponent) numLabel).setBorder(new LUTBreakPointBorder(Color.black, 2, 1));
      else if (row == 0 && column != 1)
          ((JComponent) numLabel).setBorder(new LUTBreakPointBorder(Color.black, 4, 2));
      else if (row == 0 && column == 1)
          ((JComponent) numLabel).setBorder(new LUTBreakPointBorder(Color.black, 2, 3));

      // With three or more columns, both row 0 and column 1 are axes. With fewer, only column 1
      // is, so in a two-column table cell (0,0) stays plain and right-aligned.
      if((table.getColumnCount() >= 3 && (row == 0 || column == 1)) || (table.getColumnCount() < 3 && column == 1)) {
          numLabel.setHorizontalAlignment(SwingConstants.CENTER);
          numLabel.setFont(new Font(numLabel.getFont().getName(),
                      Font.BOLD | Font.ITALIC,
                      numLabel.getFont().getSize()+1));
      }
      else
          numLabel.setHorizontalAlignment(SwingConstants.RIGHT);

      return numLabel;
  }
   
}
