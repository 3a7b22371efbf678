package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.toolbox.nnet.v6.gui.layout.nnCartesianLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * NNTitledBorderPanel contains line borders and horizontal line.
 *
 * Fields:
 *   titlePanel 
 *
 * Methods:
 *   NNTitledBorderPanel(int) 
 *   NNTitledBorderPanel(int,int) 
 *   void addTitleComponent(Component) 
 */
class NNTitledBorderPanel extends JPanel
{
    /** 
     * We'll display stuff in the title area here.
     */
  JPanel titlePanel;

  /**
   * Creates a new titled border panel.
   *
   * @param margin Size of border on all sides of panel.
   */
  NNTitledBorderPanel(int margin) { this(margin,margin); }

  /**
   * Creates a new titled border panel.
   *
   * @param margin Size of border on all sides of panel.
   * @param titleVerticalAdjust Extra vertical adjust for title area.
   */
  NNTitledBorderPanel(int margin, int titleVerticalAdjust)
  {
    // nnCartesianLayout places parts by compass point. Eight NNLineBorderTile pieces surround the
    // content, and the third argument picks the piece.
    super(new nnCartesianLayout());
    // The vertical gap of titleVerticalAdjust shifts the title up or down within the top edge.
    titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,titleVerticalAdjust));
    JPanel titleBorderPanel = new JPanel(new BorderLayout());
    add(titleBorderPanel,"North");
    titleBorderPanel.add(new NNLineBorderTile(margin,margin,0),"Center");
    // The title sits West in the top row, so tile 0 draws the top line only to its right.
    titleBorderPanel.add(titlePanel,"West");
    add(new NNLineBorderTile(margin,margin,1),"Northeast");
    add(new NNLineBorderTile(margin,margin,2),"East");
    add(new NNLineBorderTile(margin,margin,3),"Southeast");
    add(new NNLineBorderTile(margin,margin,4),"South");
    add(new NNLineBorderTile(margin,margin,5),"Southwest");
    add(new NNLineBorderTile(margin,margin,6),"West");
    add(new NNLineBorderTile(margin,margin,7),"Northwest");
  }

  /**
   * Adds the specified component to the title panel.
   *
   * @param component Component to add to the title panel.
   */
  void addTitleComponent(Component component) { titlePanel.add(component); }
}
