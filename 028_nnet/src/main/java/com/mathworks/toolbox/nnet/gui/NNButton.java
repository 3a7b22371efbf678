package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJButton;

import javax.swing.Icon;

/**
 * Push button of the old tools, with a label and an optional icon.
 */
public class NNButton extends MJButton {

  public NNButton(String text) {
    super(text);
  }

  public NNButton(String text, Icon icon) {
    super(text, icon);
  }
}
