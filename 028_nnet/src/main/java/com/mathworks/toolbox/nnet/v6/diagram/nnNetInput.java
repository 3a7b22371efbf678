package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.modules.nnModule;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * NetInput displays a blue collector for a neuron net input
 * function with a symbol in it.
 */

public class nnNetInput extends nnLayerImage
{
    public nnNetInput(nnDynamic<nnModule> netInputFunction)
    {
      // A 30-unit circle centred on the origin, the point where every net input pipe ends. The
      // symbol is added after it so it lies on top.
      addImage(
        new nnBlock(
          new nnConstant<Shape>(
            new Ellipse2D.Double(-15.0, -15.0, 30.0, 30.0)
          ),
          nnDiagramStyle.BLOCK_COLOR
        )
      );
      addImage(
        new nnSymbol(netInputFunction)
      );
    }
}
