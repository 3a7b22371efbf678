/*
 * Shows a title and a read-only block of text in a scrollable frame with an Ok button. The button
 * and the window's close box both only hide the frame, and launch shows it again, raised and
 * focused.
 */
package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.toolbox.nnet.gui.NNIcons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class NNMessageWindow extends JFrame implements WindowListener, ActionListener {
	private static final int WINDOW_WIDTH = 650;
	private static final int WINDOW_HEIGHT = 450;
    private static final int SPACING = 6;

    private final JTextArea textArea;

    private final JButton closeButton = new JButton("Ok",NNIcons.OK_ICON.get());

    public NNMessageWindow(String title, String message) {
		super();

		// -- message -----------------------------------------------
		closeButton.addActionListener(this);
	
		// The 60 rows and 1 column are only preferred sizes; the panel sits in a scroll pane
		// inside a fixed-size frame, so long text scrolls instead of growing the window.
		this.textArea = new JTextArea(60, 1);
		textArea.setText(message);
		textArea.setEditable(false);
	
		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(textArea);
		
	    // -- close -----------------------------------------------
	    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
	    p2.add(closeButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(p1),"Center");
		getContentPane().add(p2,"South");
	
		setTitle(title);
	
		// pack lays out the components, then setBounds replaces the packed size with a fixed 650
		// by 450 window centred on the screen.
		pack();
	
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension size   = new Dimension(WINDOW_WIDTH,WINDOW_HEIGHT);
	    setBounds(
		      (screen.width - size.width) / 2,
		      (screen.height - size.height) / 2,	    
		      size.width, 
		      size.height);
	
		addWindowListener(this);
    }
    
    void launch() {
    	this.setVisible(true);
    	this.toFront();
    	this.requestFocus();
    }
    	
    // Window listeners -----------------------------------------------
    private void close() {
    	this.setVisible(false);
	}

	public void windowOpened(WindowEvent arg0) {}
		
	/**
	 * Hides the frame instead of disposing it, so the same window and its text can be shown again
	 * with launch.
	 */
	public void windowClosing(WindowEvent arg0) {
				close();
	}
	
	
	
	public void windowClosed(WindowEvent arg0) {}
	
	
	public void windowIconified(WindowEvent arg0) {}
	
	public void windowDeiconified(WindowEvent arg0) {}
	
	public void windowActivated(WindowEvent arg0) {}
	

	public void windowDeactivated(WindowEvent arg0) {}
	
	
	public void actionPerformed(ActionEvent e) { 
			 Object src = e.getSource();
			 if      (src == closeButton) close();
	}
}
