/*
 * Builds the wizard's first page, which shows an introduction text beside a drawing of the network
 * and its description. The network image passes through nested image wrappers that align, fit,
 * expand and border it, and is then shown as a component. The status always offers [Next], and
 * subclasses decide which page follows.
 */
package com.mathworks.toolbox.nnet.v6.gui.wizards;

import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnPanels;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.gui.widgets.nnWidgets;
import com.mathworks.toolbox.nnet.v6.image.nnAlignTopLeftImage;
import com.mathworks.toolbox.nnet.v6.image.nnBorderImage;
import com.mathworks.toolbox.nnet.v6.image.nnExpandImage;
import com.mathworks.toolbox.nnet.v6.image.nnFitImage;

import java.awt.Component;
import java.awt.geom.Point2D;

/**
 * Welcome wizard page.
 */
public abstract class nnWelcomePage extends nnWizardPage
{
  private static final int border = 10;
  /**
   * halfWidth and height are inherited. Taking 2*border from each matches the border passed to
   * nnBorderImage, so a halfWidth of 400 gives a fit width of 380.
   */
  private static final Point2D fitSize = new Point2D.Double(halfWidth-2*border,height-2*border);
  private static final Point2D expandSize = new Point2D.Double(halfWidth-2*border,0);
  
  private final Component panel;
  private final String title;
  private final String subtitle;

  /**
   * Creates the welcome page of the wizard.
   */
  public nnWelcomePage(
    nnWizard theWizard,
    String subtitle,
    String networkDescription,
    String introductionText,
    nnNetwork network
    )
    {
      super(theWizard, "welcomePanel");
      // The title is built from the wizard's name, so a wizard named "Fitting" gives "Welcome to
      // the Neural Network Fitting Tool."
      this.title = "Welcome to the Neural Network " + theWizard.name + 
          " Tool.";
      this.subtitle = subtitle;
      // The wrappers apply innermost first: the network is aligned top-left, fitted into fitSize,
      // expanded to expandSize, then given the border.
      nnBorderImage borderImage = new nnBorderImage(
          new nnExpandImage(
                    new nnFitImage(
                              new nnAlignTopLeftImage(network),
                                                      fitSize),
                                            expandSize),
              border
              );
		panel =
			nnPanels.newGridRowPanel(
				nnPanels.newTitledBorderPanel(
					"Introduction",
					nnWidgets.newTextLabel(introductionText)
					),
				nnPanels.newTitledBorderPanel(
					"Neural Network",
				    nnPanels.newTopPanel(
				  	    nnPanels.newColumnPanel(new Component[] {
						    new nnImage2JComponent(borderImage),
						    nnPanels.newVSpace(20),
					  	    nnWidgets.newTextLabel(networkDescription),
					    })
				    )
				)
			);
	// Called as the last step, after panel is assigned.
	super.finishSetup();
    }

  public String title() {return title;}
  public String subtitle() {return subtitle;}
  public nnIcon icon() { return nnIcons.BRAIN_48; }

  public Component panel() { return panel; }

  public void updateStatus()
    {
    setStatus(nnIcons.WIZARD_STATUS_NEXT,
      "To continue, click [Next].",true,false);
    }

	/**
	 * Each concrete welcome page supplies the page that follows it.
	 */
	abstract public nnWizardPage createNextPage();
}
