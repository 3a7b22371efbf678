/*
 * Builds the first, purely informational page of the fitting wizard. The constructor hands the
 * fixed title and subtitle to NNWizardPanel. createBodyPanel lays out two equal columns: on the
 * left, the two-layer network diagram icon with a custom-painted strip of size labels under it; on
 * the right, a read-only introduction text. getTitleIcon supplies the page's header icon. No state
 * is read or changed beyond these components.
 */
package com.mathworks.toolbox.nnet.nftool;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.gui.NNIcons;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.gui.NNWizardPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * NF1WelcomePanel is the interface for the first panel of NF.
 */
public final class NF1WelcomePanel extends NNWizardPanel
{
  /// TEXT

  private static final String TITLE = "Welcome to the Neural Network Fitting Tool";
  private static final String SUBTITLE = "Use a feed-forward neural network to fit an input-output data problem.";
  /**
   * Returned as the preferred, minimum and maximum size of the label strip, so the Box cannot
   * stretch or shrink it and the fixed x positions painted into it (20 to 304) stay inside its
   * 323-pixel width.
   */
  private static final Dimension notesSize = new Dimension(323, 20);
  private static final String networkTooltip = "Two-layer Feed-forward neural network";

  protected NF1WelcomePanel()
  {
    super(TITLE, SUBTITLE);
  }

  /// COMPONENTS

  private final MJLabel networkDiagram = new MJLabel("", NNIcons.MEDIUM_FF2_DIAGRAM.get(), SwingConstants.CENTER);

  //// PANEL CREATION

  protected final MJPanel createBodyPanel()
  {
    // Initialize network diagram icon
    networkDiagram.setToolTipText(networkTooltip);

    // R/S and such
    MJComponent networkNotes = new MJComponent()
    {
      // Paints the four size labels at fixed horizontal positions under the diagram. The current
      // rendering hints are saved first and restored at the end, so the Graphics object is not
      // left with NNLayout's hints.
      public void paint(Graphics graphics)
      {
        Graphics2D g = (Graphics2D)graphics;
        RenderingHints hints = g.getRenderingHints();
        g.setRenderingHints(NNLayout.RENDERING_HINTS);
        Font font = nnFonts.DEFAULT_LABEL_FONT;
        // The label font is the default label font made two points smaller and bold.
        font = font.deriveFont((float)(font.getSize() - 2)).deriveFont(Font.BOLD);
        g.setColor(Color.black);
        NNLayout.drawTopCenteredString(g, font, "R", 20, 0);
        NNLayout.drawTopCenteredString(g, font, "S1", 128, 0);
        NNLayout.drawTopCenteredString(g, font, "S2", 246, 0);
        NNLayout.drawTopCenteredString(g, font, "S2", 304, 0);
        g.setRenderingHints(hints);
      }

      public Dimension getPreferredSize()
      {
        return notesSize;
      }

      public Dimension getMinimumSize()
      {
        return notesSize;
      }

      public Dimension getMaximumSize()
      {
        return notesSize;
      }
    };
    // The strip carries the same tooltip as the diagram, so hovering anywhere over the picture
    // gives the same text.
    networkNotes.setToolTipText(networkTooltip);

    // Neural network diagram panel
    Box box = Box.createVerticalBox();
    box.add(NNLayout.newCenterPanel(networkDiagram));
    box.add(NNLayout.newCenterPanel(networkNotes));
    // The diagram and strip are stacked vertically, centred, and pinned to the top of a titled
    // column whose title is a single blank.
    MJPanel networkPanel = NNLayout.newStretchyTopPanel(NNLayout.newCenterPanel(box));
    networkPanel.setBorder(nnBorders.newTitledBorder(" "));

    // Introduction text panel
    MJTextArea intro = NNLayout.newDisplayTextArea(1);
    intro.setText(
      "With the Neural Network Fitting Tool you can select data, " +
      "create a network, train it, and evaluate its performance by " +
      "using mean square error and regression analysis. If the first " +
      "network does not perform well enough, you are led through an " +
      "iterative process of improvement.\n\n" +

      "This tool is suitable for static fitting problems using a " +
      "standard two-layer feed-forward neural network trained " +
      "with Levenberg-Marquardt. " +
      "(Training is automatically done with scaled conjugate " +
      "gradient instead, if the data set is very large.) " +
      "Use NNTOOL for more advanced problems and network solutions."
    );
    // The text area is pinned to the top of its titled column in the same way as the diagram
    // column.
    MJPanel introPanel = NNLayout.newStretchyTopPanel(intro);
    introPanel.setBorder(nnBorders.newTitledBorder("Introduction"));

    // Arrangement
    MJPanel welcomePanel = new MJPanel(new GridLayout(1,2));
    // GridLayout(1,2) gives both columns equal width: the diagram is added first, so it goes on
    // the left, and the introduction goes on the right.
    welcomePanel.add(networkPanel);
    welcomePanel.add(introPanel);
    return welcomePanel;
  }

  //// PANEL CONTROL

  protected final ImageIcon getTitleIcon()
  {
    return NNIcons.TOOL_ICON.get();
  }
}
