/*
 * Shows a modal warning that workspace variables will be overwritten and reports whether the user
 * chose to save. launch builds the dialog, whose constructor lays out the message and buttons,
 * centres it over the parent frame and then blocks in setVisible until a button hides it. The Save
 * button sets the confirm flag before hiding, while Cancel only hides, so the flag stays false.
 * launch then disposes of the dialog and returns the flag.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * This class implements a dialog window which allows the user
 * to be warned before saving over variables from the MATLAB
 * workspace.
 */

public final class nnOverwriteDialog extends MJDialog
{
  // PARENT **********************************************************************

  private final MJFrame parent;
  
  private final MJButton okButton = nnWidgets.newButton(
    "okButton_pnlow",
    "Save",
    NNIcons.EXPORT_LABEL_ICON.get(),
    "Overwrite the variable.",
    new ActionListener() {public void actionPerformed(ActionEvent e){ok();}});

  private final MJButton cancelButton = nnWidgets.newButton(
    "cancelButton_pnlow",
    "Cancel",
    NNIcons.CANCEL_ICON.get(),
    "Do not overwrite the variable.",
    new ActionListener() {public void actionPerformed(ActionEvent e){cancel();}});
  
  /**
   * This is set true only by ok(). It is read by launch after the modal dialog has closed.
   */
  private boolean confirm;


  // CONSTRUCTOR *****************************************************************

  /**
   * Constructs a new overwrite dialog.
   *
   * @param  parent    the parent window.
   */
  private nnOverwriteDialog(MJFrame parent)
  {
    super(parent);

    this.parent = parent;

    // Create Content

    final MJLabel titleLabel = new MJLabel("Overwriting Workspace Variables");
    titleLabel.setFont(nnFonts.WIZARD_TITLE_FONT);

    getContentPane().add(
      nnPanels.newColumnPanel(new Component[] {
        nnPanels.newBorderPanel(
          new CompoundBorder(
            new EmptyBorder(6, 6, 6, 6),
            new CompoundBorder(
              nnBorders.newLineBorder(),
              new EmptyBorder(6, 6, 6, 6))),
          nnPanels.newLeftRightPanel(
            nnPanels.newStretchyTopPanel(
              new MJLabel(NNIcons.OVERWRITE_ICON.get())),
            nnPanels.newRowPanel(
              new Component[] {
                nnPanels.newHSpace(10),
                nnPanels.newColumnPanel(
                  new Component[] {
                    titleLabel,
                    nnPanels.newVSpace(6),
                    new MJLabel("One or more variables aready exist in the workspace."),
                    nnPanels.newVSpace(6),
                    new MJLabel("Do you want to save over them?")})}))),
        nnPanels.newRowPanel(
          new Component[] {
            okButton,
            nnPanels.newHSpace(10),
            cancelButton})}));

    setTitle("Warning");
    pack();
    setResizable(false);
    setModal(true);

    // This centres the dialog over the parent. For a parent at (100,100) sized 800x600 and a
    // dialog sized 300x150, the centre is (500,400) and the dialog goes to (350,325).
    final Point parentPosition = this.parent.getLocation();
    final Dimension parentSize = this.parent.getSize();
    final Point parentCenter = new Point(
      parentPosition.x + parentSize.width/2,
      parentPosition.y + parentSize.height/2);
    final Dimension dialogSize = getSize();
    setLocation(parentCenter.x-dialogSize.width/2, parentCenter.y-dialogSize.height/2);

    // Launch
    
    confirm = false;
    // Because the dialog is modal, this call blocks until ok() or cancel() hides it, so confirm
    // must be reset before it.
    setVisible(true);
  }
  
  // GO! ************************************************************************
  
  public static boolean launch(MJFrame frame)
  {
    // The constructor returns only after the user has answered, so confirm already holds the
    // choice when it is read after dispose.
    nnOverwriteDialog dialog = new nnOverwriteDialog(frame);
    dialog.dispose();
    return dialog.confirm;
  }
  
  private void ok()
  {
    confirm = true;
    setVisible(false);
    // Brings the parent frame back to the front after the dialog closes.
    parent.toFront();
  }
  
  private void cancel()
  {
    setVisible(false);
    parent.toFront();
  }
}
