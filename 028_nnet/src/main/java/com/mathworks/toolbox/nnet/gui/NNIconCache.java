package com.mathworks.toolbox.nnet.gui;

import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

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
    }
    return icon;
  }
  
}
