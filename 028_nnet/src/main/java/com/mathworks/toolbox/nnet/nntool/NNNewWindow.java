package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.toolbox.nnet.gui.NNImages;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * NNNewWindow is a subclass of JFrame implementing a generic window from
 * which new networks and data can be created.  It is contained by
 * NNManager.
 *
 * Static Fields:
 *   SPACING 
 *   WINDOW_WIDTH 
 *   TEXT_COLUMNS 
 *
 * Fields:
 *   manager
 *   networkPanel 
 *   dataPanel 
 *
 * Methods:
 *   NNNewWindow(NNManager) 
 *   void launch() 
 *   void updateChoices() 
 *   void redraw() 
 *
 * NNNewWindow contains a tab panel containing tabs for creating networks
 * and data defined by other classes such as NNNewNetworkPanel, etc.
 *
 * It also has convenience methods for launching and redrawing the window.
 */
class NNNewWindow extends JFrame
{
  /**
   * Fixed frame width that replaces the packed width; the height still comes from pack.
   */
  static protected final int WINDOW_WIDTH = 550;
  static protected final int SPACING = 6;
  static protected final int TEXT_COLUMNS = 16;

	// MANAGER
	protected final NNManager manager;

	// PANELS
	protected final NNNewNetworkPanel networkPanel;
	protected final NNNewDataPanel dataPanel;

	// Tabbed panel
	private final JTabbedPane tabPanel = new JTabbedPane();

  /**
   * Creates a new window with networkPanel and dataPanel tabs.
   * 
   * @param manager The NNManager that globally controls NNTool to which
   *                this window belongs.
   */
  public NNNewWindow(NNManager manager)
  {
    this.manager = manager;
		networkPanel = new NNNewNetworkPanel(this);
		dataPanel = new NNNewDataPanel(this);
		tabPanel.addTab("Network",networkPanel);
		tabPanel.addTab("Data", dataPanel);
		getContentPane().add(tabPanel);

		setTitle("Create Network or Data");
		setIconImage(NNImages.CREATE_IMAGE.get());
		setResizable(false);
		// Pack first so getSize below reflects the panels' preferred height.
		pack();
		
		// Put the window near the center of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = getSize();
		windowSize.width = WINDOW_WIDTH;
		setSize(windowSize);
		// Centers the window, e.g. a 1920x1080 screen and a 550x400 window give (685, 340).
		setLocation(
			(screenSize.width  - windowSize.width ) / 2,
			(screenSize.height - windowSize.height) / 2
		);


    // Close
    new DTWindowHandler(this)
    {
      // Closing only hides the frame, so both panels and their contents are kept for the next
      // launch.
      public void close()
      {
        NNNewWindow.this.setVisible(false);
      }
    };
  }

  /**
   * Launches the panels if the window is not yet visible, then shows
   * the window and brings it to the front.
   */
  protected void launch()
  {
    // Names are reset only when the window was hidden, so text typed into a visible window is not
    // overwritten.
    if (!isVisible())
    {
			networkPanel.launch();
			dataPanel.launch();
    }
    setVisible(true);
		toFront();
		requestFocus();
  }

  /**
   * Modifies network function choices to match current MATLAB components.
   */
  protected void updateChoices()
  {
		networkPanel.updateChoices();
  }

  /**
   * Resizes the window slightly and back again to force a redraw.
   */
  protected void redraw()
  {
    Dimension size = getSize();
    // Changing the height by one pixel and back forces a relayout and repaint.
    setSize(size.width,size.height + 1);
    setSize(size.width,size.height);
  }
}
