package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Modal message box with an icon, a bold message and an Ok button, centred on its owner.
 * Constructing it shows it; the constructor returns once Ok or the close box hides it.
 */
public class NNFeedbackDialog extends MJDialog {

  private final NNButton okButton = new NNButton("Ok", NNIcons.OK_ICON.get());

  public NNFeedbackDialog(JFrame owner, String title, String message, Icon icon) {
    super(owner, title, true);
    MJLabel messageLabel = new MJLabel(message);
    messageLabel.setFont(nnFonts.BOLD_LABEL_FONT);
    MJLabel iconLabel = new MJLabel(icon);
    getContentPane().add(NNLayout.newEmptyBorderPanel(NNLayout.newLeftPanel(iconLabel, messageLabel, 15, 0), 10), BorderLayout.CENTER);
    getContentPane().add(NNLayout.newStretchyEmptyBorderPanel(NNLayout.newRightPanel(okButton), 10, 6), BorderLayout.SOUTH);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { setVisible(false); dispose(); }
    });
    getRootPane().setDefaultButton(okButton);
    setResizable(false);
    pack();
    setLocationRelativeTo(owner);
    setVisible(true);
  }
}
