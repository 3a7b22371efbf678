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
 * <p>Title: markerstylecombobox</p>
 *
 * <p>Description: markerstylecombobox</p>
 *
 */
public class MarkerStyleComboBox extends MJPanel {
  private static final long serialVersionUID = 24362462L;

  /**
   * These arrays are parallel and hold 14 entries each. The trailing comma in the icon list adds
   * no element. Entry 0 is looked up at class load, so "Controllib:plots" messages must already be
   * added.
   */
  private static String[] fMarkerStyleStrings = {
  	MessageDataBase.getString("Controllib:plots:strnone"), "circle", "square", "x-mark",
				  "point", "plus", "star", "diamond",
				  "triangle (down)",
				  "triangle (up)",
				  "triangle (left)",
				  "triangle (right)",
				  "pentagram", "hexagram"};

  private static String [] fMarkerStyleCharacter =
      {"none", "o", "s", "x", ".", "+", "*", "d", "v", "^", "<", ">", "p", "h"};

  /**
   * Entry 0 ("none") has no icon, so the renderer writes its text instead.
   */
  private static String[] fMarkerStyleIconPath = {null,
      "marker-circle.gif",
      "marker-square.gif",
      "marker-x.gif",
      "marker-point.gif",
      "marker-plus.gif",
      "marker-asterisk.gif",
      "marker-diamond.gif",
      "marker-triangle.gif",
      "marker-pyramid.gif",
      "marker-left.gif",
      "marker-right.gif",
      "marker-pentoid.gif",
      "marker-hexoid.gif",};

  public MJComboBox fMarkerStyleList;

  //The list of images from which the icons are drawn.
  private ImageIcon[] images = new ImageIcon[fMarkerStyleStrings.length];

  public MarkerStyleComboBox() {  super(new BorderLayout());


    //Create the combo box, tie the renderer to it and then
    //add the box to the first area.
    Integer[] intArray = new Integer[fMarkerStyleStrings.length];
    // The combo items are the indices 0..13. The renderer maps each index to its icon or text.
    for (int i = 0; i < fMarkerStyleStrings.length; i++) {
      intArray[i] = new Integer(i);
      images[i] = createImageIcon(fMarkerStyleIconPath[i]);
    }
    fMarkerStyleList = new MJComboBox(intArray);
    ComboBoxRenderer renderer = new ComboBoxRenderer();
    fMarkerStyleList.setRenderer(renderer);

    add(fMarkerStyleList, BorderLayout.PAGE_START);
  }

  /** Returns an ImageIcon, or null if the path is null. */
  protected static ImageIcon createImageIcon(String path) {
    if (path == null)
      return null;
    else
      return PropertyEditor.makeImage(path);
  }

  /**
   * Matches the MATLAB marker code exactly, so "^" selects index 9, "triangle (up)". An unknown or
   * null code leaves the selection unchanged.
   */
  public void setMarkerStyleData(String stylename) {

    //Set the marker style property.
    for(int row = 0; row < fMarkerStyleCharacter.length; row++) {
      if (fMarkerStyleCharacter[row].equals(stylename)) {
	fMarkerStyleList.setSelectedIndex(row);
	break;
      }
    }
  }

  public String getMarkerStyleData() {
    // Needs a selection: with none, getSelectedIndex is -1 and the array access throws.
    return fMarkerStyleCharacter[(fMarkerStyleList.getSelectedIndex())];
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
      String marker = fMarkerStyleStrings[selectedIndex];
      //Set the icon, if one is defined.  If not, write text.
      setIcon(icon);
      if (fMarkerStyleIconPath[selectedIndex] == null){
	  setText(marker);
	  setFont(list.getFont());
      } else {
	  setText(" ");
      }
      return this;
    }
  }


}
