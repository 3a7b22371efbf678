package com.mathworks.toolbox.nnet.nntool;

import com.mathworks.toolbox.nnet.nntool.property.NNArrayControl;
import com.mathworks.toolbox.nnet.nntool.property.NNPropertyControl;
import com.mathworks.toolbox.nnet.nntool.property.NNTextFieldControl;
import com.mathworks.toolbox.nnet.nntool.property.NNValue;

import java.util.Vector;

/**
 * NNNewNetworkFunction contains the information about a single network
 * creation function (NEWP, NEWFF, etc.) including how its parameters 
 * are to be set.
 */
public final class NNNewNetworkFunction
{
  // Name of function, used in MATLAB calls.
  protected final String name;

  // Network function name, used in displays.
  protected final String title;

  // Parameter positions for controls
  protected final Vector<NNPropertyControl> networkControls;
  /**
   * Index in networkControls where the per-layer arguments go; 0 with null layer controls for
   * functions that have none.
   */
  protected final int layerParameterPosition;
  protected final NNPropertyControl numLayersControl;
  protected final Vector<NNPropertyControl> layerControls;

  /**
   * Creates a new network function info object and adds it to a vector
   * of such objects belong to an instance of NNNewNetworkPanel.
   *
   * @param panel NNNewNetworkPanel to add this network function to.
   * @param name Name of function.
   * @param title Network function name for displays.
   * @param networkControls NNPropertyControl for function's arguments.
   */
  public NNNewNetworkFunction(NNNewNetworkPanel panel,
    String name,
    String title,
    Vector<NNPropertyControl> networkControls)
  {
    this.name = name;
    this.title= title;
    this.networkControls = networkControls;
    // Functions without layer parameters leave numLayersControl and layerControls null, so callers
    // must check for null before using them.
    this.layerParameterPosition = 0;
    this.numLayersControl = null;
    this.layerControls = null;
    // Constructing the object registers it with the panel, so each construction adds one entry to
    // panel.networkFunctions.
    panel.networkFunctions.addElement(this);
  }

  /**
   * Creates a new network function info object and adds it to a vector
   * of such objects belong to an instance of NNNewNetworkPanel.
   *
   * @param panel NNNewNetworkPanel to add this network function to.
   * @param name Name of function.
   * @param title Network function name for displays.
   * @param networkControls NNPropertyControl for function's arguments.
   * @param layerParameterPosition Position in networkControls list of arguments
   *    specifying network's layer properties.
   * @param numLayers Initial number of layers.
   * @param layerControls NNPropertyControls for each layer parameter.
   */
  public NNNewNetworkFunction(NNNewNetworkPanel panel,
    String name,
    String title,
    Vector<NNPropertyControl> networkControls,
    int layerParameterPosition,
    int numLayers,
    Vector<NNPropertyControl> layerControls)
  {
    this.name = name;
    this.title= title;
    this.networkControls = networkControls;
    this.layerParameterPosition = layerParameterPosition;
    this.numLayersControl = new NNTextFieldControl("Number of layers",
      String.valueOf(numLayers),NNValue.NATURAL_INTEGER);
    this.layerControls = layerControls;

    // Create layer parameter control arrays
    int length = layerControls.size();
    // Each layer control is replaced in the caller's vector by an NNArrayControl that wraps it,
    // sized to numLayers. After this the vector holds only array controls.
    for (int i=0; i < length; i++)
    {
      NNPropertyControl c = layerControls.elementAt(i);
      NNArrayControl ac = new NNArrayControl(c);
      ac.setLength(numLayers);
      layerControls.setElementAt(ac,i);
    }

    panel.networkFunctions.addElement(this);
  }
}
