package com.mathworks.toolbox.shared.controllib.propertyeditors;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.toolbox.shared.controllib.messagesystem.MessageDataBase;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 *
 * <p>Title: linestylecombobox</p>
 *
 * <p>Description: linestylecombobox</p>
 *
 */
public class LineStyleComboBox extends MJPanel {
  private static final long serialVersionUID = 24362462L;

  /**
   * These three arrays are parallel: index i in each describes the same style, so they must keep
   * the same length (5) and order. This entry is looked up when the class loads, so
   * "Controllib:plots" messages must be added first, or getString's fallback text appears.
   */
  private static String[] fLineStyleStrings = {
	"solid", "dashed", "dotted", "dashdot",MessageDataBase.getString("Controllib:plots:strNoLine")};

  private static String [] fLineStyleCharacter =
      {"-", "--", ":", "-.", "none"};

  /**
   * The null last entry has no icon, so the renderer writes that style's text instead.
   */
  private static String[] fLineStyleIconPath = {
	"linestyle-solid.gif", "linestyle-dash.gif", "linestyle-dot.gif", "linestyle-dashdot.gif", null};

  public MJComboBox fLineStyleList;

  //The list of images from which the icons are drawn.
  private ImageIcon[] images = new ImageIcon[fLineStyleStrings.length];

  public LineStyleComboBox() {  super(new BorderLayout());


    //Create the combo box, tie the renderer to it and then
    //add the box to the first area.
    Integer[] intArray = new Integer[fLineStyleStrings.length];
    // The combo items are the indices 0..4, not strings. The renderer turns each index into its
    // icon or text.
    for (int i = 0; i < fLineStyleStrings.length; i++) {
      intArray[i] = new Integer(i);
      images[i] = createImageIcon(fLineStyleIconPath[i]);
    }
    fLineStyleList = new MJComboBox(intArray);
    ComboBoxRenderer renderer = new ComboBoxRenderer();
    fLineStyleList.setRenderer(renderer);

    add(fLineStyleList, BorderLayout.PAGE_START);
  }

  /** Returns an ImageIcon, or null if the path is null. */
  protected static ImageIcon createImageIcon(String path) {
    if (path == null)
      return null;
    else
      return PropertyEditor.makeImage(path);
  }

  /**
   * Matches the MATLAB line style code exactly, so "--" selects index 1 (dashed). An unknown or
   * null code leaves the selection unchanged.
   */
  public void setLineStyleData(String stylename) {

    //Set the line style property.
    for(int row = 0; row < fLineStyleCharacter.length; row++) {
      if (fLineStyleCharacter[row].equals(stylename)) {
	fLineStyleList.setSelectedIndex(row);
	break;
      }
    }
  }

  public String getLineStyleData() {
    // Needs a selection: with none, getSelectedIndex is -1 and the array access throws.
    return fLineStyleCharacter[(fLineStyleList.getSelectedIndex())];
  }

  /**
   * One label is reused for every cell, so each call must reset colours, icon and text.
   */
  class ComboBoxRenderer extends JLabel
                         implements ListCellRenderer {
    private static final long serialVersionUID = 24362462L;

    public ComboBoxRenderer() {
        setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
     }

    /*
     * This method finds the image and text corresponding
     * to the selected value and returns the image label
     * to the selection.
     */
    public Component getListCellRendererComponent(JList list, Object value,
                       int index, boolean isSelected, boolean cellHasFocus) {
     int selectedIndex = ((Integer)value).intValue();

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      ImageIcon icon = images[selectedIndex];
      String line = fLineStyleStrings[selectedIndex];
      //Set the icon, if one is defined.  If not, write text.
      setIcon(icon);
      if (fLineStyleIconPath[selectedIndex] == null){
	  setText(line);
	  setFont(list.getFont());
      } else {
	  setText(" ");
      }
      return this;
    }
  }


}
