package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;

import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Panel with an nnBorders border. The border alone sets the spacing, and setMargins ignores its
 * insets.
 */
public class NNTitledPanel extends JPanel
{
  /** Adds a line border. */
  public NNTitledPanel() { setBorder(nnBorders.newLineBorder()); }
  
  /**
   * Adds a titled border with a specified title.
   *
   * @param title Title string.
   */
  public NNTitledPanel(String title)
  {
    setBorder(nnBorders.newTitledBorder(title));
  }
  
  // Does nothing.
  public void setMargins(Insets insets)
  {
  }
}
