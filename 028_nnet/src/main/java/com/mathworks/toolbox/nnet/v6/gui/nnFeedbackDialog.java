/*
 * Modal, fixed-size message box that shows an icon beside a bold message, with a separator and an
 * Ok button underneath. The labels are built from two nnVariable holders, so launch changes what
 * is shown by setting those holders rather than the labels themselves. launch then sizes the
 * dialog to the new content, centers it on the screen and shows it, and ok hides it again.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnButton;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnStringLabel;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class nnFeedbackDialog extends MJDialog {
	
	private final nnButton okButton = nnWidgets.newButton("okButton","Ok",NNIcons.OK_ICON.get(),null,new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			ok();
		}
	});
	private final nnVariable<nnIcon> iconVariable = new nnVariable<nnIcon>(null);
	private final nnVariable<String> messageVariable = new nnVariable<String>("");
	private final MJLabel iconLabel = nnWidgets.newIconLabel("iconLabel",iconVariable);
	private final nnStringLabel messageLabel = nnWidgets.newStringLabel("messageLabel",messageVariable);
	
	public nnFeedbackDialog(MJFrame frame) {
		super(frame);
		// Field initializers have already run once super returns, so setup can place the labels
		// and button.
		setup();
	}
	public nnFeedbackDialog(MJDialog dialog) {
		super(dialog);
		setup();
	}
	
	private void setup() {
		messageLabel.setFont(nnFonts.BOLD_LABEL_FONT);
		getContentPane().add(nnPanels.newEmptyBorderPanel(10,6,
				nnPanels.newRowPanel (new Component[] {
						NNLayout.newStretchyTopPanel(iconLabel),
						nnPanels.newHSpace(15),
						nnPanels.newColumnPanel(new Component[] {
								nnPanels.newVSpace(6),
								NNLayout.newLeftPanel(messageLabel),
								nnPanels.newVSpace(10),
								nnPanels.newSeparator(),
								nnPanels.newVSpace(10),
								NNLayout.newRightPanel(okButton),
								nnPanels.newVSpace(6)
						})
				})
		));
		setModal(true);
		setResizable(false);
	}
	
	public final void launch(String title, String message, nnIcon icon) {
		setTitle(title);
		messageVariable.set(message);
		iconVariable.set(icon);
		invalidate();
		// Packing comes after the new text is set, so the dialog is sized to fit this message.
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		// Centers on the screen: a 400 by 150 dialog on a 1920 by 1080 screen lands at (760, 465).
		setLocation(
				(screenSize.width - size.width) / 2,
				(screenSize.height - size.height) / 2
				);
		// Because the dialog is modal, this call blocks until ok hides the dialog.
		setVisible(true);
		okButton.requestFocus();
	}
	
	private final void ok() {
		setVisible(false);
	}
}
