/*
 * Shows one named variable's value in an editable text window and writes the edited value back
 * through the tool's MATLAB side. The constructor registers the window with the manager, lays out
 * an empty frame and asks MATLAB for the data with "getdata"; only when that call completes is the
 * text area filled, the buttons wired and the window shown. OK sends the text to "checkdata", and
 * its completion either closes the window and sends "setdata" or shows the returned error. Cancel
 * and closing the window both hide, deregister and dispose it.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.gui.NNWarningDialog;
import com.mathworks.toolbox.nnet.matlab.NNCompletor;
import com.mathworks.toolbox.nnet.matlab.NNMatlab;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * NNDATAWINDOW allows viewing of a variable's data.
 */
class NNDataWindow extends JFrame implements ActionListener {

	private static final int WINDOW_WIDTH = 300;
	private static final int WINDOW_HEIGHT = 200;
	private static final int SPACING = 6;

	protected final NNManager manager;
	protected final String name;
	
	private final JButton cancelButton;
	private final JButton okButton;
	private JTextArea valueField;
	
	public NNDataWindow(NNManager manager, String name) {
		this.cancelButton = new JButton("Cancel", NNIcons.CANCEL_ICON.get());
		this.okButton = new JButton(" OK ", NNIcons.OK_ICON.get());
		this.name = name;
		this.manager = manager;
		// The window is registered with the manager before it is built or shown, so cancel must
		// always run to remove it again.
		manager.addDataWindow(this);
		
		// Set window's icon title and bounds.
		setIconImage(NNImages.DATA_IMAGE.get());
		setTitle("Data: " + name);
		// Centres the window horizontally near the top: with a 1280-pixel-wide screen, x = (1280 -
		// 300) / 2 = 490.
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH) / 2;
		setBounds(x, 10, WINDOW_WIDTH, WINDOW_HEIGHT);

		// Set window's layout.
		getContentPane().setLayout(new BorderLayout());

		// Create title panel.
		NNTitledPanel titlePanel = new NNTitledPanel("Value");
		titlePanel.setLayout(new BorderLayout());
		getContentPane().add(titlePanel, BorderLayout.CENTER);

		// Create button panel.
		JPanel buttonPanel = new JPanel(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The right-aligned flow panel sits in the east slot, so OK and Cancel appear at the
		// bottom right with 6-pixel gaps.
		JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, SPACING, SPACING));
		buttonPanel.add(leftButtonPanel, BorderLayout.EAST);
		leftButtonPanel.add(okButton);
		leftButtonPanel.add(cancelButton);
		
		// Collect information
		Vector returnVector = new Vector();
	    // The window stays hidden, with no button listeners, until this call completes, so ok()
	    // cannot run before valueField exists.
	    NNMatlab.callNNTool(new ConstructorCompletor(returnVector, titlePanel), "getdata", name, returnVector);
	}
	
	private class ConstructorCompletor implements NNCompletor {
		
		final Vector returnVector;
		final NNTitledPanel valuePanel;
	  
	  	ConstructorCompletor(Vector returnVector, NNTitledPanel valuePanel) {
	  		this.returnVector = returnVector;
	  		this.valuePanel = valuePanel;
	  	}
	  
	  	public void complete() {
			// Set value of data.

			String value = (String) returnVector.elementAt(0);
			// The first element returned by "getdata" is taken as the value's text.
			valueField = new JTextArea(value);
			valuePanel.add(new JScrollPane(valueField), BorderLayout.CENTER);

			// Complete initialization.
			cancelButton.addActionListener(NNDataWindow.this);
			okButton.addActionListener(NNDataWindow.this);
			
			// Handle window closure.
			new DTWindowHandler(NNDataWindow.this) {
				public void close() {
	                 cancel();
	           }
			};
			
			// Open GUI.
			setVisible(true);
		}
	}

	/**
	 * Hides, deregisters and then disposes; this same sequence is used when an edit is accepted.
	 */
	protected void cancel() {
		setVisible(false);
		manager.removeDataWindow(this);
		dispose();
	}

	private void ok() {
		// The text is read at the time OK is pressed and is carried by Ok2 so the same string is
		// checked and later saved.
		final String value = valueField.getText();
		Vector returnVector = new Vector();
	    NNMatlab.callNNTool(new Ok2(value, returnVector), "checkdata", value, returnVector); 
	}

	private class Ok2 implements NNCompletor {
		
		final String value;
		final Vector returnVector;
		
	  	Ok2(String value, Vector returnVector) {
	  		this.value = value;
	  		this.returnVector = returnVector;
	  	}
	  
	  	public void complete() {

			// An empty result means the text was accepted. The window is hidden, deregistered and disposed,
			// and "setdata" is sent without waiting for a completion.
			if (returnVector.size() == 0) {
				setVisible(false);
				manager.removeDataWindow(NNDataWindow.this);
				dispose();
			    NNMatlab.callNNTool(null, "setdata", name, value);
			} else {
				// A non-empty result holds an error message in its first element; the window stays
				// open so the value can be corrected.
				String error = (String) returnVector.elementAt(0);
				new NNWarningDialog(manager, error);
			}
		}

	}

	// Respond to button clicks.
	public void actionPerformed(ActionEvent e) {
		// Both buttons share this listener, so the event source decides which action runs.
		Object source = e.getSource();
		if (source == cancelButton) {
			cancel();
		} else if (source == okButton) {
			ok();
		}
	}

}
