/*
 * Shows a neural network diagram in a scrollable window. With no argument, a pattern recognition
 * diagram is used. The constructor wraps the network in a bordered image and puts that image in a
 * scroll pane. It then sizes the window within a cap, sets closing to only hide it, centers it on
 * screen and makes it visible, so building an nnView is enough to display it.
 */
package com.mathworks.toolbox.nnet.v6.gui.tools.view;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.v6.diagram.nnDiagrams;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.gui.nnWindows;
import com.mathworks.toolbox.nnet.v6.image.nnBorderImage;

import java.awt.Dimension;

import javax.swing.ScrollPaneConstants;

public class nnView extends MJFrame {

  /**
   * Create new Neural Network View.
   */
  public static final nnView newInstance() {
    // The no-argument factory falls back to a pattern recognition diagram from nnDiagrams.
    nnNetwork network = nnDiagrams.newPatternRecognitionDiagram(); 
    return new nnView(network);
  }

  /**
   * Create new Neural Network View.
   */
  public static final nnView newInstance(nnNetwork network) {
    return new nnView(network); 
  }

  /**
   * Neural Network View Constructor.
   */
  public nnView(nnNetwork network) {
    
		// Diagram
    
		nnBorderImage image = new nnBorderImage(network, 10.00);	
    nnImage2JComponent diagramPanel = new nnImage2JComponent(image);
    MJScrollPane scrollPanel = nnPanels.newScrollPanel(diagramPanel);
    getContentPane().add(scrollPanel);    
    // With both bars always shown, the viewport keeps the same size whether or not the diagram
    // fits.
    scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// Window
    
		setTitle("Neural Network Viewer (view)");
    // Packing sizes the frame to the preferred size of the scrolled diagram before the cap below
    // is applied.
    pack();
    Dimension size = getSize();
    // Each dimension is clamped on its own, so a packed 900 by 400 frame becomes 750 by 400, and
    // the scroll bars reach the rest of the diagram.
    if (size.width > 750) size.width = 750; 
    if (size.height > 550) size.height = 550;
    setSize(size);
    
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
		//  Window closing handler
    
		new DTWindowHandler(this) { public void close() { nnView.this.setVisible(false); } };

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
		//  Open window in middle of screen.

		nnWindows.centerInScreen(this);
    // The window is shown last, after sizing and centering, so it first appears at its final size
    // and place.
    setVisible(true);    
  }
}
