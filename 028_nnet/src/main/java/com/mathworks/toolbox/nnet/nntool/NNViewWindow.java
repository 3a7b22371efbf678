/*
 * Shows a network diagram, drawn by NNNetworkCanvas from the given network info, in a modal dialog
 * with a Close button. Both the button and the window's close control hide the dialog through
 * windowClosing.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.toolbox.nnet.nntool.diagram.NNNetworkCanvas;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class NNViewWindow extends JDialog implements WindowListener, ActionListener
{
	private static final int SPACING = 6;

	public NNNetworkCanvas canvas;

	public NNViewWindow(JFrame parent, Vector networkInfo)
	{
		// Modal, so setVisible(true) in the constructor blocks the calling thread until the dialog
		// is hidden.
		super(parent,true);

		setTitle("View of New Network");
		// Centred horizontally, 30 pixels from the top, 400 by 240; on a 1920-wide screen x is
		// (1920-400)/2 = 760.
		setBounds((Toolkit.getDefaultToolkit().getScreenSize().width-400)/2, 
							30, 400, 240);

		getContentPane().setLayout(new BorderLayout());

		canvas = new NNNetworkCanvas(networkInfo);
		getContentPane().add(canvas, "Center");

		NNTitledPanel lowerButtonPanel = new NNTitledPanel();
		// NNTitledPanel.setMargins does nothing, so spacing comes from the border and the
		// FlowLayout gaps.
		lowerButtonPanel.setMargins(new Insets(0,0,0,0));
		lowerButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,
				SPACING,SPACING));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(this);
		lowerButtonPanel.add(closeButton);
		getContentPane().add(lowerButtonPanel, "South");

		addWindowListener(this);

		setVisible(true);
		toFront();
	}

	public void actionPerformed(ActionEvent e)
	{
		// The event is not read there, so null is passed.
		windowClosing(null);
	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
	}

	public void windowClosed(WindowEvent e)
	{
		dispose();
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

}
