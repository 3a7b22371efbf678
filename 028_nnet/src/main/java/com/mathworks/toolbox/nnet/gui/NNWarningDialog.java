/*
 * Passes owner, the title "Warning", the text and NNIcons.WARNING_ICON's image to
 * NNFeedbackDialog.
 */
package com.mathworks.toolbox.nnet.gui;

import javax.swing.JFrame;

public final class NNWarningDialog extends NNFeedbackDialog {
  public NNWarningDialog(
      JFrame owner, 
      String text) {
    super(owner, "Warning", text, NNIcons.WARNING_ICON.get());
  }
}
