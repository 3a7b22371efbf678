/*
 * Builds preset neural network diagrams from nnNetwork. Two shared instances, MODELLING and
 * TIME_SERIES, are filled once by the static initializer. Each new...Diagram method returns a
 * fresh network on every call. Every build follows the same order: add inputs, add layers and set
 * their properties and weight groups, add outputs, wire the connections, and finally call
 * layoutChildren on the finished structure.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.modules.nnTransferFunction;

/**
 * nnDiagrams provides ready-made network diagrams.
 */

public class nnDiagrams
{
  /**
   * A single instance shared by every caller, so any change made through its methods is seen by
   * all users of this class.
   */
  public final static nnNetwork MODELLING = new nnNetwork();
  public final static nnNetwork TIME_SERIES = new nnNetwork();
  static
  {
    {
      // The hidden layer gets two weight groups and the network gets two named inputs. The output
      // layer keeps the default transfer function because none is set for it.
      nnNetwork n = MODELLING;
      n.newInput("Signal");
      n.newInput("Last State");
      nnLayer lh = n.newLayer();
      lh.layerProperties().title.set("Hidden Layer with Delay States");
      lh.layerProperties().hasDelays.set(true);
      lh.layerProperties().hasBias.set(true);
      lh.layerProperties().transferFunction.set(nnTransferFunction.TANSIG);
      lh.newWeightGroup();
      lh.newWeightGroup();
      nnLayer lo = n.newLayer();
      lo.layerProperties().title.set("Output Layer");
      lo.layerProperties().hasBias.set(true);
      lo.newWeightGroup();
      n.newOutput("Next State");
      // Connections are added only after every input, layer, weight group and output has been
      // created.
      n.newInputToLayerConnection(0, 0, 0);
      n.newInputToLayerConnection(0, 1, 1);
      n.newLayerToLayerConnection(1, 0, 0);
      n.newLayerToOutputConnection(0, 1);
      n.layoutChildren();
    }

    {
      // Same structure as MODELLING, but with one input and a single weight group on the hidden
      // layer.
      nnNetwork n = TIME_SERIES;
      n.newInput("Last Step");
      nnLayer lh = n.newLayer();
      lh.layerProperties().title.set("Hidden Layer with Delay States");
      lh.layerProperties().hasDelays.set(true);
      lh.layerProperties().hasBias.set(true);
      lh.layerProperties().transferFunction.set(nnTransferFunction.TANSIG);
      lh.newWeightGroup();
      nnLayer lo = n.newLayer();
      lo.layerProperties().title.set("Output Layer");
      lo.layerProperties().hasBias.set(true);
      lo.newWeightGroup();
      n.newOutput("Next Step");
      n.newInputToLayerConnection(0, 0, 0);
      n.newLayerToLayerConnection(1, 0, 0);
      n.layoutChildren();
    }
  }

  /**
   * A single COMPET layer without a bias, wired from the input and to the output.
   */
  public static nnNetwork newClusteringDiagram()
  {
    nnNetwork n = new nnNetwork();
    n.newInput();
    nnLayer l = n.newLayer();
    l.layerProperties().title.set("SOM Layer");
    l.layerProperties().hasBias.set(false);
    l.layerProperties().transferFunction.set(nnTransferFunction.COMPET);
    l.newWeightGroup();
    n.newOutput();
    n.newInputToLayerConnection(0, 0, 0);
    n.newLayerToOutputConnection(0, 0);
    n.layoutChildren();
    return n;
  }
  /**
   * The output layer sets no transfer function, so it keeps the PURELIN default from
   * nnLayerProperties, while the hidden layer uses TANSIG.
   */
  public static nnNetwork newFittingDiagram()
  {
    nnNetwork n = new nnNetwork();
    n.newInput();
    nnLayer lh = n.newLayer();
    lh.layerProperties().title.set("Hidden Layer");
    lh.layerProperties().hasBias.set(true);
    lh.layerProperties().transferFunction.set(nnTransferFunction.TANSIG);
    lh.newWeightGroup();
    nnLayer lo = n.newLayer();
    lo.layerProperties().title.set("Output Layer");
    lo.layerProperties().hasBias.set(true);
    lo.newWeightGroup();
    n.newOutput();
    n.newInputToLayerConnection(0, 0, 0);
    n.newLayerToLayerConnection(1, 0, 0);
    n.newLayerToOutputConnection(0, 1);
    n.layoutChildren();
    return n;
  }
  /**
   * Matches the fitting diagram except that the output layer also uses TANSIG.
   */
  public static nnNetwork newPatternRecognitionDiagram()
  {
    nnNetwork n = new nnNetwork();
    n.newInput();
    nnLayer lh = n.newLayer();
    lh.layerProperties().title.set("Hidden Layer");
    lh.layerProperties().transferFunction.set(nnTransferFunction.TANSIG);
    lh.layerProperties().hasBias.set(true);
    lh.newWeightGroup();
    nnLayer lo = n.newLayer();
    lo.layerProperties().title.set("Output Layer");
    lo.layerProperties().transferFunction.set(nnTransferFunction.TANSIG);
    lo.layerProperties().hasBias.set(true);
    lo.newWeightGroup();
    n.newOutput();
    n.newInputToLayerConnection(0, 0, 0);
    n.newLayerToLayerConnection(1, 0, 0);
    n.newLayerToOutputConnection(0, 1);
    n.layoutChildren();
    return n;
  }
}
