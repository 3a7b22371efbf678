package com.mathworks.toolbox.nnet.gui;

import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Loads one icon from the nnresource folder under the MATLAB root the first time it is asked for.
 */
public class NNIconCache {
  
  private final String relativePath;
  private ImageIcon icon = null;
  
  public NNIconCache(final String relativePath) { this.relativePath = relativePath; }
  
  public ImageIcon get() {
    // The icon is built on the first call and kept, so later calls return the same instance.
    if (icon == null) {
      icon = new ImageIcon(NNMatlabInfo.getMATLABPath() + "//toolbox//nnet//nnresource//" + relativePath);
      // Where the toolbox's icon files are not installed, a blank 16x16 icon stands in.
      if (icon.getIconWidth() < 0) icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
    return icon;
  }
  
}
