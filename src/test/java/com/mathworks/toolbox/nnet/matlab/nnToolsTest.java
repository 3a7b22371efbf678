/*
 * Builds a two-layer network diagram through the same nnTools calls the engine uses, opens it in
 * the viewer, and paints it into an image to check that colour is drawn. Also checks the error
 * text returned by NNMatlabInfo.getVariableNameError for valid names, for each rule a name can
 * break, and for names on either side of the length limit.
 */
package com.mathworks.toolbox.nnet.matlab;

import static com.mathworks.toolbox.nnet.NnetUi.*;
import static org.junit.Assert.*;

import com.mathworks.toolbox.nnet.v6.diagram.nnLayer;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.nnImage2JComponent;
import com.mathworks.toolbox.nnet.v6.gui.tools.view.nnView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The engine's entry points: the diagram it describes is drawn by the viewer, and the
 * variable names it checks follow the engine's naming rules.
 */
public class nnToolsTest {

  @AfterClass
  public static void quiet() {
    // Clears the script once every test has run so that other classes do not inherit it.
    com.mathworks.jmi.Matlab.setScript(null);
  }


  @Test
  public void viewerDrawsTheNetworkTheEngineDescribes() {
    // A script that returns null answers every engine request with nothing.
    start(call -> null);
    nnNetwork diagram = nnTools.newDiagram();
    diagram.newInput("x");
    nnLayer hidden = diagram.newLayer();
    hidden.layerProperties().title.set("Hidden Layer");
    hidden.layerProperties().transferFunction.set(nnTools.getTransferFunction("tansig"));
    hidden.newWeightGroup();
    nnLayer output = diagram.newLayer();
    output.layerProperties().title.set("Output Layer");
    output.newWeightGroup();
    diagram.newOutput("y");
    diagram.newInputToLayerConnection(0, 0, 0);
    diagram.newLayerToLayerConnection(1, 0, 0);
    diagram.newLayerToOutputConnection(0, 1);
    // The children are laid out before the view is created, so the viewer receives a positioned
    // diagram.
    diagram.layoutChildren();

    nnView view = edt(() -> nnTools.newView(diagram));
    waitUntil(view::isShowing);
    assertEquals("Neural Network Viewer (view)", view.getTitle());
    nnImage2JComponent drawing = find(nnImage2JComponent.class, c -> javax.swing.SwingUtilities.getWindowAncestor(c) == view);
    Dimension size = edt(drawing::getPreferredSize);
    assertTrue(size.width > 200 && size.height > 50);
    // The drawing is painted offscreen at its preferred size so that its pixels can be counted.
    BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    edt(() -> drawing.paint(image.getGraphics()));
    int colored = 0;
    for (int x = 0; x < size.width; x++)
      for (int y = 0; y < size.height; y++) {
        Color c = new Color(image.getRGB(x, y));
        // Only pixels whose channels differ count as coloured; for example (200,200,200) is grey
        // and is not counted, while (0,0,255) is counted.
        if (c.getRed() != c.getGreen() || c.getGreen() != c.getBlue()) colored++;
      }
    assertTrue("the layers and weights are drawn in colour", colored > 1000);
    edt(() -> view.setVisible(false));
  }

  @Test
  public void variableNamesFollowTheEngineRules() {
    assertNull(NNMatlabInfo.getVariableNameError("net_1"));
    assertEquals("Name is missing.", NNMatlabInfo.getVariableNameError(""));
    assertEquals("Name must start with a letter.", NNMatlabInfo.getVariableNameError("_net"));
    assertEquals("Name can only include letters, digits and underbars.", NNMatlabInfo.getVariableNameError("net-1"));
    assertEquals("Name cannot be a MATLAB keyword.", NNMatlabInfo.getVariableNameError("end"));
    // A name of 63 characters is accepted, and one more character makes it fail the length rule.
    assertNull(NNMatlabInfo.getVariableNameError("a23456789012345678901234567890123456789012345678901234567890123"));
    assertEquals("Name cannot have more than 63 characters.",
        NNMatlabInfo.getVariableNameError("a234567890123456789012345678901234567890123456789012345678901234"));
  }
}
