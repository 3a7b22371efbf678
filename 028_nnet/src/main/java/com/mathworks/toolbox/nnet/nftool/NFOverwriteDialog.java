/*
 * Shows a modal warning asking whether existing workspace variables should be overwritten, and
 * reports the answer as a boolean. launch builds the dialog, and the constructor shows it as its
 * last step. Because the dialog is modal, that setVisible call blocks until Save or Cancel hides
 * it. launch then disposes the dialog and returns the confirm flag, which only the Save button
 * sets.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Instances are created only through launch, because the constructor is private and also shows the
 * dialog.
 */
public final class NFOverwriteDialog extends MJDialog
{
  // Hierarchy
  private final JFrame parent;

  // GUI Objects 
  private final MJButton
    okButton = new MJButton("Save",NNIcons.EXPORT_LABEL_ICON.get()),
    cancelButton = new MJButton("Cancel",NNIcons.CANCEL_ICON.get());
  
  // State
  private boolean confirm;
  
  // Constructor
  private NFOverwriteDialog(JFrame parent)
  {
    // Superclass
    super(parent);
    
    // Components Names
    okButton.setName("okButton_pnlow");
    cancelButton.setName("cancelButton_pnlow");
    
    // Hierarchy
    this.parent = parent;
    
    // Layout
    final MJLabel title = new MJLabel("Overwriting Workspace Variables");
    title.setFont(nnFonts.WIZARD_TITLE_FONT);
    final MJLabel label1 = new MJLabel("One or more variables already exist in the workspace.");
    final MJLabel label2 = new MJLabel("Do you want to save over them?");
    final Box textBox = Box.createVerticalBox();
    textBox.add(title);
    textBox.add(Box.createVerticalStrut(6));
    textBox.add(label1);
    textBox.add(Box.createVerticalStrut(6));
    textBox.add(label2);
    final Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalStrut(10));
    box.add(textBox);
    final MJPanel warningPanel = NNLayout.newLeftRightPanel(NNLayout.newStretchyTopPanel(new MJLabel(NNIcons.OVERWRITE_ICON.get())),box);
    // The nested borders give 6 pixels of outer margin, a line, and 6 pixels of inner padding
    // around the warning text.
    warningPanel.setBorder(new CompoundBorder(
      new EmptyBorder(6,6,6,6),
      new CompoundBorder(
        nnBorders.newLineBorder(),
        new EmptyBorder(6,6,6,6)
        ))
      );
    final MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(warningPanel,BorderLayout.NORTH);
    getContentPane().add(buttonPanel,BorderLayout.SOUTH);
    setTitle("Warning");
    // pack runs before the centering code below, so getSize there returns the dialog's real size.
    pack();
    setResizable(false);
    // Modal is set before setVisible at the end of the constructor, so that showing the dialog
    // blocks the caller.
    setModal(true);
    
    // Callbacks
    okButton.addActionListener(new ActionListener()
    {
      // Only this path sets confirm to true. Hiding the dialog ends the blocking setVisible call,
      // and the parent frame is brought to the front again.
      public void actionPerformed(ActionEvent e) { confirm=true; setVisible(false); NFOverwriteDialog.this.parent.toFront(); }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      // Cancel leaves confirm false.
      public void actionPerformed(ActionEvent e) { setVisible(false); NFOverwriteDialog.this.parent.toFront(); }
    });

    // Center
    final Point parentLocation = parent.getLocation();
    final Dimension parentSize = parent.getSize();
    // For example, a parent at (100,50) with size 800x600 gives a center of (500,350); a 300x150
    // dialog is then placed at (350,275).
    final Point center = new Point(parentLocation.x+parentSize.width/2,parentLocation.y+parentSize.height/2);
    final Dimension size = getSize();
    setLocation(center.x-size.width/2,center.y-size.height/2);
    
    // View
    confirm = false;
    // confirm is reset before showing. Because the dialog is modal, this call does not return
    // until a button hides it.
    setVisible(true);
  }
  
  public static boolean launch(final JFrame parent)
  {
    // The dialog has already been answered by the time the constructor returns.
    final NFOverwriteDialog dialog = new NFOverwriteDialog(parent);
    dialog.dispose();
    // confirm is a plain field, so it can still be read after dispose.
    return dialog.confirm;
  }
}
