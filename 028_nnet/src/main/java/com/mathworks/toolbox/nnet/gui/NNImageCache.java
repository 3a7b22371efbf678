/*
 * Creates one AWT Image on the first get() from a path under the MATLAB root's nnresource folder
 * and returns it afterward; unlike NNIconCache, nothing replaces an unreadable file.
 */
package com.mathworks.toolbox.nnet.gui;

import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

import java.awt.Image;
import java.awt.Toolkit;

public class NNImageCache {
  
  private final String relativePath;
  private Image image = null;
  
  public NNImageCache(final String relativePath) { this.relativePath = relativePath; }
  
  public Image get() {
    if (image == null) {
      image = Toolkit.getDefaultToolkit().createImage(NNMatlabInfo.getMATLABPath() + "/toolbox/nnet/nnresource/" + relativePath);
    }
    return image;
  }
  
}
