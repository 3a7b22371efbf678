/*
 * Builds the Data tab of the create window, where a name, a MATLAB value expression and a data
 * type are entered. Create first checks the name locally, then asks the nntool MATLAB side to run
 * checkdata on the value text. When that finishes, CompleteCreate reads the returned vector and
 * either shows the error or has the manager add the name to the list for the selected type.
 * CompleteCreate2 then confirms, proposes a fresh name and refreshes the network windows.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.nnet.gui.NNFeedbackDialog;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWarningDialog;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;
import com.mathworks.toolbox.nnet.matlab.NNMatlabInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class NNNewDataPanel extends JPanel implements
ActionListener {

	// The main window
	private final NNNewWindow owner;
	private final NNManager manager;

	private static final int SPACING = 6;
	private final JButton helpButton =
		new JButton("Help", NNIcons.INFO_LABEL_ICON.get());
	private final JButton cancelButton =
		new JButton("Close", NNIcons.CANCEL_ICON.get());
	private final JButton createButton =
		new JButton("Create", NNIcons.CREATE_ICON.get());
	private final JTextField nameField =
		new JTextField("");
	private final JTextArea valueField;
	private final ButtonGroup typeControls =
		new ButtonGroup();
	private final JRadioButton inputCheckbox =
		new JRadioButton("Inputs", true);
	private final JRadioButton targetCheckbox =
		new JRadioButton("Targets", true);
	private final JRadioButton inputDelayCheckbox =
		new JRadioButton("Input Delay States", true);
	private final JRadioButton layerDelayCheckbox =
		new JRadioButton("Layer Delay States", true);
	private final JRadioButton outputCheckbox =
		new JRadioButton("Outputs", true);
	private final JRadioButton errorCheckbox =
		new JRadioButton("Errors", true);

	/**
	 * The position in this array is the list index passed to addNameToDataList, and it also
	 * supplies the type label in the confirmation text, so reordering it changes where new data is
	 * filed.
	 */
	private final JRadioButton[] radioButtons = {
			inputCheckbox,
			targetCheckbox,
			inputDelayCheckbox,
			layerDelayCheckbox,
			outputCheckbox,
			errorCheckbox
	};

	/**
	 * Completion object for when NEWDATA creation is done.
	 */
	private class CompleteCreate implements NNCompletor {
		final String newName;
		final String newValue;
		/**
		 * Filled by the checkdata call; this completor only reads it.
		 */
		final Vector<Object> returnVector;
		CompleteCreate(String newName,
				String newValue,
				Vector<Object> returnVector) {
			this.newName = newName;
			this.newValue = newValue;
			this.returnVector = returnVector;
		}
		public void complete() {
			// An empty vector means checkdata reported nothing, so the data is accepted; otherwise
			// element 0 holds the error text.
			if (returnVector.size() == 0) {
				int listIndex = 0;
				// The ButtonGroup allows at most one selection, so this finds that one; with none
				// selected the index stays 0 (Inputs). Example: Targets selected gives listIndex
				// 1.
				for (int j=0; j < radioButtons.length; j++) {
					if (radioButtons[j].isSelected())
						listIndex = j;
				}

				manager.addNameToDataList(listIndex,newName,newValue,
						new CompleteCreate2(listIndex,newName));
			}
			else {
				String errorMessage = (String) returnVector.elementAt(0);
				new NNWarningDialog(owner, errorMessage);
			}
		}
	}

	/**
	 * Completion object for when NEWDATA has been created.
	 */
	private class CompleteCreate2 implements NNCompletor {
		final int listIndex;
		final String newName;
		CompleteCreate2(int listIndex, String newName) {
			this.listIndex = listIndex;
			this.newName = newName;
		}
		public void complete() {
			new NNFeedbackDialog(owner,
					"New Data Created",
					"New " + radioButtons[listIndex].getText() +
					" called '" + newName +
					"' added to Network/Data Manager.",
					NNIcons.INFO_ICON.get());
			// Replaces the used name with a newly suggested one, so pressing Create again does not
			// reuse it.
			nameField.setText(NNTool.nnManager.newName("data"));
			manager.updateNetworkWindows();
		}
	}


	public NNNewDataPanel(NNNewWindow newOwner) {
		owner = newOwner;
		manager = newOwner.manager;

		NNTitledPanel namePanel = new NNTitledPanel("Name");
		namePanel.setLayout(new BorderLayout());
		namePanel.add(nameField,"Center");

		NNTitledPanel valuePanel = new NNTitledPanel("Value");
		valuePanel.setLayout(new BorderLayout());

		NNTitledPanel typePanel = new NNTitledPanel("Data Type");
		typePanel.setLayout(new BorderLayout());
		JPanel radioPanel = new JPanel(new GridLayout(6,1));
		typePanel.add(NNLayout.newStretchyTopPanel(radioPanel),"Center");

		MJPanel buttonPanel =
			NNLayout.newStretchyEmptyBorderPanel(
					NNLayout.newLeftRightPanel(
							helpButton,
							NNLayout.newRightPanel(
									createButton,
									Box.createHorizontalStrut(SPACING),
									cancelButton
							)
					),
					SPACING);

		/**
		 * LAYOUT
		 */
		setLayout(new BorderLayout());
		add(NNLayout.newStretchyEmptyBorderPanel(namePanel, SPACING, SPACING, 0, SPACING),"North");
		add(NNLayout.newStretchyEmptyBorderPanel(valuePanel, 0, SPACING, SPACING, SPACING),"Center");
		add(NNLayout.newStretchyEmptyBorderPanel(typePanel, 0, 0, SPACING, SPACING),"East");
		add(buttonPanel,"South");

		// A sample two-by-three matrix shown as the starting value.
		valueField = new JTextArea("[0 1 -1; 2 3 1]");
		valuePanel.add(valueField,"Center");


		/**
		 * RADIO BUTTONS
		 */
		for (int i=0; i < radioButtons.length; i++) {
			// Every button was built selected, but a ButtonGroup deselects any already-selected
			// button added after its first selection, so only Inputs starts selected.
			typeControls.add(radioButtons[i]);
			radioPanel.add(radioButtons[i]);
		}

		/**
		 * LISTENERS
		 */
		helpButton.addActionListener(this);
		cancelButton.addActionListener(this);
		createButton.addActionListener(this);  }


	/**
	 * Called to initialize the data set new name.
	 */
	void launch() {
		// NNNewWindow.launch calls this only when its window is hidden, so a name typed before
		// closing is replaced on reopening.
		nameField.setText(NNTool.nnManager.newName("data"));
	}

	/**
	 * Called when "Close" is pushed; hides the owning window.
	 */
	protected void cancel() {
		// Only hides the window; the value text and the type choice are kept for the next launch.
		owner.setVisible(false);
	}

	/**
	 * Creates new data.
	 */
	private void create() {
		String newName = nameField.getText();
		// A null result means the name passed the variable-name check.
		String errorMessage = NNMatlabInfo.getVariableNameError(newName);

		if (errorMessage != null)
			new NNWarningDialog(owner, errorMessage);
		else {
			String callString = valueField.getText();
			Vector<Object> returnVector = new Vector<Object>();
			// The same vector is handed to the call and to the completor, which is how checkdata's
			// result reaches CompleteCreate.
			NNMatlab.callNNTool(new CompleteCreate(newName,callString,returnVector),
					"checkdata",callString,returnVector);
		}
	}

	/**
	 * Buttons are told apart by object identity; any other source is ignored.
	 */
	public void actionPerformed(ActionEvent source) {
		Object obj = source.getSource();
		if (obj == helpButton)
			manager.launchNewDataHelpWindow(); 
		else if (obj == cancelButton) cancel();
		else if (obj == createButton) create();
	}
}
