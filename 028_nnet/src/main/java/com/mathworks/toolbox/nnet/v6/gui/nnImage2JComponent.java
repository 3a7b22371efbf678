/*
 * AWT component that shows an nnImage at its bounds size and repaints whenever the image signals a
 * change; retire detaches the watcher.
 */
package com.mathworks.toolbox.nnet.v6.gui;

import com.mathworks.toolbox.nnet.v6.image.nnImage;
import com.mathworks.toolbox.nnet.v6.image.nnPainting;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class nnImage2JComponent extends Component {
	
  private final nnImage image; 
  private final nnChangeWatcher changeWatcher = new nnChangeWatcher() {
	  public void changed() {
		  repaint();
	  }
  };
  
  public nnImage2JComponent(nnImage image) {
    super();
    this.image = image;
    final Rectangle2D bounds = image.getBounds();
    // Sizes are truncated to int, and all three size limits match so layouts keep the component
    // fixed.
    final Dimension size = new Dimension((int)bounds.getWidth(),(int)bounds.getHeight());
    setMinimumSize(size);
    setMaximumSize(size);
    setPreferredSize(size);
    setSize(size);
    image.addWatcher(changeWatcher);
  }
  
  public void retire() {
	  image.removeWatcher(changeWatcher);
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
	  final Graphics2D g2d = (Graphics2D) g;
	  g2d.setRenderingHints(nnPainting.RENDERING_HINTS);
	  final Rectangle2D bounds = image.getBounds();
	  // Moves the bounds' top-left corner to the origin, so bounds at (10, -5) give translate(-10,
	  // 5); the reverse shift afterwards restores the Graphics.
	  g2d.translate(-bounds.getX(),-bounds.getY());
	  image.paint(g2d);
	  g2d.translate(bounds.getX(),bounds.getY());
  }
}
