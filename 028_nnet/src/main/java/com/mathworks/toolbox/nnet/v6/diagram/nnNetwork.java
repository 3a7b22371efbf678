/*
 * Builds and lays out a network diagram of inputs, layers and outputs. Each kind of child is kept
 * in three parallel arrays: the child image, its position variable, and an offset image that draws
 * the child at that position. Connections live in matrices indexed by sink, then source, and each
 * matrix has a matching matrix of path variables. The new* methods grow those matrices as children
 * are added, so a connection can be made only after both of its ends exist. layoutChildren then
 * writes fresh positions and path shapes into the shared variables.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnImage;
import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.variables.nnArray1;
import com.mathworks.toolbox.nnet.v6.variables.nnArray2;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class nnNetwork extends nnLayerImage
{
  public static nnNetwork newInstance()
  {
    return new nnNetwork();
  }

  /**
   * Index i in inputs, inputPositions and inputOffsetImages refers to the same input, because
   * newInput appends to all three together.
   */
  public final nnArray1<nnInput>                inputs = new nnArray1<nnInput>(0);
  public final nnArray1<nnVariable<Point2D>>    inputPositions = new nnArray1<nnVariable<Point2D>>(0);
  public final nnArray1<nnImage>                inputOffsetImages = new nnArray1<nnImage>(0);
  
  /**
   * Kept parallel with layerPositions and layerOffsetImages by newLayer.
   */
  public final nnArray1<nnLayer>                layers = new nnArray1<nnLayer>(0);
  public final nnArray1<nnVariable<Point2D>>    layerPositions = new nnArray1<nnVariable<Point2D>>(0);
  public final nnArray1<nnImage>                layerOffsetImages = new nnArray1<nnImage>(0);
  
  /**
   * Kept parallel with outputPositions and outputOffsetImages by newOutput.
   */
  public final nnArray1<nnOutput>               outputs = new nnArray1<nnOutput>(0);
  public final nnArray1<nnVariable<Point2D>>    outputPositions = new nnArray1<nnVariable<Point2D>>(0);
  public final nnArray1<nnImage>                outputOffsetImages = new nnArray1<nnImage>(0);
  
  /**
   * Indexed (layer, input), with one row per layer and one column per input; a null entry means
   * there is no connection.
   */
  public final nnArray2<nnConnection>           inputToLayerConnections = new nnArray2<nnConnection>(0,0);
  public final nnArray2<nnVariable<Shape>>      inputToLayerPaths = new nnArray2<nnVariable<Shape>>(0,0);
  
  /**
   * Square matrix indexed (toLayer, fromLayer), grown in both dimensions by newLayer.
   */
  public final nnArray2<nnConnection>           layerToLayerConnections = new nnArray2<nnConnection>(0,0);
  public final nnArray2<nnVariable<Shape>>      layerToLayerPaths = new nnArray2<nnVariable<Shape>>(0,0);

  /**
   * Indexed (output, layer), with one row per output and one column per layer.
   */
  public final nnArray2<nnConnection>           layerToOutputConnections = new nnArray2<nnConnection>(0,0);
  public final nnArray2<nnVariable<Shape>>      layerToOutputPaths = new nnArray2<nnVariable<Shape>>(0,0);

  /**
   * Holds every connection image, while blockImages holds the offset image of every input, layer
   * and output; the constructor adds pipeImages first.
   */
  public final nnLayerImage                     pipeImages = new nnLayerImage();
  public final nnLayerImage                     blockImages = new nnLayerImage();

  /**
   * nnOutput ties the visibility of its size label to showInputSizes.
   */
  public final nnVariable<Boolean>              showInputSizes = new nnVariable<Boolean>(false);
  public final nnVariable<Boolean>              showLayerSizes = new nnVariable<Boolean>(false);
  public final nnVariable<Boolean>              showDimensions = new nnVariable<Boolean>(false);

  /**
   * When false, every connection is routed as a straight line between its end nodes.
   */
  private static final boolean  DO_CURVE = true;
  
  public nnNetwork()
  {
    addImage(pipeImages);
    addImage(blockImages);
  }
  
  public nnImage parent()
  {
    return null;
  }
  
  public nnInput newInput()
  {
    return newInput("Input");
  }
  
  public nnInput newInput(String title)
  {
    nnInput input = new nnInput(this,title);
    // The position starts at the origin until layoutChildren sets it; the offset image is handed
    // this same variable.
    nnVariable<Point2D> position = new nnVariable(new Point(0,0));
    nnImage offsetImage = new nnOffsetImage(input,position);

    inputs.add(input);
    inputPositions.add(position);
    inputOffsetImages.add(offsetImage);

    // Columns are set after the append, so the count includes the new input; for example, adding a
    // third input gives both input-to-layer matrices 3 columns.
    int numInputs = inputs.length().get();
    inputToLayerPaths.columns().set(numInputs);
    inputToLayerConnections.columns().set(numInputs);

    blockImages.addImage(offsetImage);
    
    return input;
  }

  public nnInput getInput(int index)
  {
    return inputs.get(index);
  }   
  
  public nnLayer newLayer()
  {
    nnLayer layer = new nnLayer(this);
    nnVariable<Point2D> position = new nnVariable(new Point(0,0));
    nnImage offsetImage = new nnOffsetImage(layer,position);
    
    layers.add(layer);
    layerPositions.add(position);
    layerOffsetImages.add(offsetImage);

    // A layer is a row of the input-to-layer matrices, both a row and a column of the
    // layer-to-layer matrices, and a column of the layer-to-output matrices.
    int numLayers = layers.length().get();
    inputToLayerPaths.rows().set(numLayers);
    inputToLayerConnections.rows().set(numLayers);
    layerToLayerPaths.rows().set(numLayers);
    layerToLayerConnections.rows().set(numLayers);
    layerToLayerPaths.columns().set(numLayers);
    layerToLayerConnections.columns().set(numLayers);
    layerToOutputPaths.columns().set(numLayers);
    layerToOutputConnections.columns().set(numLayers);

    blockImages.addImage(offsetImage);
    
    return layer;
  }
  
  public nnLayer getLayer(int index)
  {
    return layers.get(index);
  }   
  
  public nnOutput newOutput()
  {
    return newOutput("Output");
  }
  
  public nnOutput newOutput(String title)
  {
    nnOutput output = new nnOutput(this,title);
    nnVariable<Point2D> position = new nnVariable(new Point(0,0));
    nnImage offsetImage = new nnOffsetImage(output,position);

    outputs.add(output);
    outputPositions.add(position);
    outputOffsetImages.add(offsetImage);

    // Outputs are rows of the layer-to-output matrices.
    int numOutputs = outputs.length().get();
    layerToOutputPaths.rows().set(numOutputs);
    layerToOutputConnections.rows().set(numOutputs);

    blockImages.addImage(offsetImage);
    
    return output;
  }
  
  public nnOutput getOutput(int index)
  {
    return outputs.get(index);
  }   
  
  /**
   * The layer, its weight group and the input must already exist. The source is the input's node
   * and the sink is the weight group's node. The shape starts as a zero-length line until
   * layoutChildren routes it.
   */
  public void newInputToLayerConnection(int layer, int input, int weightGroup)
  {
    nnNode source = inputs.get(input).node();
    nnNode sink = layers.get(layer).weightGroups().get(weightGroup).node();
    nnVariable<Shape> shape = new nnVariable(new Line2D.Double(0,0,0,0));
    nnConnection connection = new nnConnection(shape,source,sink);
    
    inputToLayerPaths.set(layer,input,shape);
    inputToLayerConnections.set(layer,input,connection);
    pipeImages.addImage(connection);
  }

  /**
   * The source is fromLayer's output node and the sink is the given weight group of toLayer;
   * toLayer may equal fromLayer or come before it.
   */
  public void newLayerToLayerConnection(int toLayer, int fromLayer, int weightGroup)
  {
    nnNode source = layers.get(fromLayer).outputNode();
    nnNode sink = layers.get(toLayer).weightGroups().get(weightGroup).node();
    nnVariable<Shape> shape = new nnVariable(new Line2D.Double(0,0,0,0));
    nnConnection connection = new nnConnection(shape,source,sink);
    
    layerToLayerPaths.set(toLayer,fromLayer,shape);
    layerToLayerConnections.set(toLayer,fromLayer,connection);
    pipeImages.addImage(connection);
  }

  /**
   * Stored at (output, layer), so the output index comes first even though the layer is the
   * source.
   */
  public void newLayerToOutputConnection(int output, int layer)
  {
    nnNode source = layers.get(layer).outputNode();
    nnNode sink = outputs.get(output).node();
    nnVariable<Shape> shape = new nnVariable(new Line2D.Double(0,0,0,0));
    nnConnection connection = new nnConnection(shape,source,sink);
    
    layerToOutputPaths.set(output,layer,shape);
    layerToOutputConnections.set(output,layer,connection);
    pipeImages.addImage(connection);
  }
  
  // Lays out the child layers, then positions inputs, layers and outputs and routes the connections
  public void layoutChildren()
  {
    int numInputs = inputs.length().get();
    int numLayers = layers.length().get();
    int numOutputs = outputs.length().get();

    // Child layers layout children
    for (int i=0; i < numLayers; ++i)
    {
      nnLayer layer = layers.get(i);
      
      // Each layer is laid out before its tile extents and signal count are read below.
      layer.layoutChildren();
    }
    
    // Input positions
    {
      double inputSpace = 80;
      // Inputs sit at x=0, 80 apart and centred on y=0; for 3 inputs, y starts at -80 and takes
      // the values -80, 0 and 80.
      double y = -inputSpace / 2 * (numInputs - 1.0);
      
      for (int i=0; i < numInputs; ++i)
      {
        nnVariable<Point2D> inputPosition = inputPositions.get(i);

        inputPosition.set(new Point2D.Double(0,y));

        y += inputSpace;
      }
    }

    // Layer positions
    double horizontalGap = 40;
    // Layers start 60 to the right, plus 15 for each input beyond the first; for example, 3 inputs
    // give 90, and no inputs give 0.
    double layersLeft = (numInputs == 0) ? 0 : 60 + (numInputs - 1.0) * 15;
    double x = layersLeft;
    {
      for (int i=0; i < numLayers; ++i)
      {
        nnLayer layer = layers.get(i);

        // A layer's origin sits getTileLeft past the running edge, and x then moves on by
        // getTileRight plus the 40 gap, so after the loop x is 40 past the right edge of the last
        // layer.
        x += layer.getTileLeft();

        nnVariable<Point2D> layerPosition = layerPositions.get(i);

        layerPosition.set(new Point2D.Double(x,0));

        x += layer.getTileRight() + horizontalGap;
      }
    }

    // Input to layer and layer to layer connections

    // Find widest signal bundle
    int maxSignals = 0;

    for (int i = 0; i < layers.length().get(); ++i)
    {
      int signals = layers.get(i).getNumSignals();

      if (signals > maxSignals)
      {
        maxSignals = signals;
      }
    }
  
    int signalSize = 20;
    
    // vertGap sets how far the detour runs lie from the layer row. betweenHeight adds 5 for every
    // layer and for every input or output (whichever count is larger) beyond one; for example, 2
    // layers, 3 inputs and 1 output give 5*(2+3-1)=20.
    int vertGap = 30 + maxSignals * signalSize;
    int gap = 5;
    int betweenHeight = gap * (layers.length().get() + Math.max(inputs.length().get(), outputs.length().get()) - 1);
    
    for (int i2 = 0; i2 < layers.length().get(); ++i2)
    {
      for (int i = 0; i < inputs.length().get(); ++i)
      {
        // Null entries are pairs that were never connected, so they are skipped.
        if (inputToLayerPaths.get(i2,i) != null)
        {
          nnConnection connection = inputToLayerConnections.get(i2,i);
          
          Point2D p1 = childPosition(connection.source());
          Point2D p2 = childPosition(connection.sink());

          // Inputs feed the first layer with a straight line; links to any later layer detour
          // above the row.
          if (!DO_CURVE || i2 == 0)
          {
            inputToLayerPaths.get(i2,i).set(new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY()));
          }
          else
          {
            // For example, with vertGap 70, betweenHeight 20, sink layer 2 and input 0 of 3:
            // y=70+20*1+5*3=105, so the run lies at -105. Lower input indices run higher, which
            // keeps the runs apart. The run starts 18 left of the layers and ends 18 left of the
            // sink.
            int y = vertGap + betweenHeight * (i2 - 1) + gap * (inputs.length().get() - i);
            Point2D p3 = new Point2D.Double(layersLeft - 18, -y);
            Point2D p4 = new Point2D.Double(p2.getX() - 18, -y);
            
            // The path moves to the source, rounds the corners at p3 and p4, then ends at the
            // sink. Every point is truncated to whole units.
            GeneralPath path = new GeneralPath();
            path.moveTo((int)p1.getX(),(int)p1.getY());
            addCurvedCorner(path,p1,p3,p4);
            addCurvedCorner(path,p3,p4,p2);
            path.lineTo((int)p2.getX(),(int)p2.getY());
            
            inputToLayerPaths.get(i2,i).set(path);
          }
        }
      }

      for (int i=0; i < layers.length().get(); ++i)
      {
        if (layerToLayerPaths.get(i2,i) != null)
        {
          nnConnection connection = layerToLayerConnections.get(i2,i);
            
          Point2D p1 = childPosition(connection.source());
          Point2D p2 = childPosition(connection.sink());

          // A layer feeding the next one gets a straight line.
          if (!DO_CURVE || i2 == i + 1)
          {
            layerToLayerPaths.get(i2,i).set(new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY()));
          }
          else
          {
            // Forward links that skip layers detour above the source; links back to the same or an
            // earlier layer take the branch below.
            if (i2 > i)
            {
              // For example, a link from layer 0 to layer 2 gives y=vertGap+betweenHeight*1+0,
              // measured up from the source's y.
              int y = vertGap + betweenHeight * (i2-i-1) + gap * i;
              Point2D p3 = new Point2D.Double(p1.getX() + 18, p1.getY() - y);
              Point2D p4 = new Point2D.Double(p2.getX() - 18, p1.getY() - y);
              
              GeneralPath path = new GeneralPath();
              path.moveTo((int)p1.getX(),(int)p1.getY());
              addCurvedCorner(path,p1,p3,p4);
              addCurvedCorner(path,p3,p4,p2);
              path.lineTo((int)p2.getX(),(int)p2.getY());

              layerToLayerPaths.get(i2,i).set(path);
            }
            else
            {
              // Feedback runs lie below the source. For example, a link from layer 2 back to layer
              // 0 gives y=vertGap+betweenHeight*2+5*3. A self-link (i==i2) uses betweenHeight*0.
              int y = vertGap + betweenHeight * (i-i2) + gap * (i+1);
              Point2D p3 = new Point2D.Double(p1.getX() + 18, p1.getY() + y);
              Point2D p4 = new Point2D.Double(p2.getX() - 18, p1.getY() + y);
              
              GeneralPath path = new GeneralPath();
              path.moveTo((int)p1.getX(),(int)p1.getY());
              addCurvedCorner(path,p1,p3,p4);
              addCurvedCorner(path,p3,p4,p2);
              path.lineTo((int)p2.getX(),(int)p2.getY());

              layerToLayerPaths.get(i2,i).set(path);
            }
          }
        }
      }
    }
    
    // Output positions
    {
      // x already includes the trailing 40 gap, so for 2 outputs the outputs sit at x+35.
      double outputX = x + 5 + 15 * numOutputs;
      double outputSpace = 80;
      // Outputs are centred on y=0 but step downward in y as the index rises, the reverse of the
      // inputs; 2 outputs sit at 40 and -40.
      double y = outputSpace / 2 * (numOutputs - 1.0);

      for (int i=0; i < numOutputs; ++i)
      {
        nnVariable<Point2D> outputPosition = outputPositions.get(i);

        outputPosition.set(new Point2D.Double(outputX,y));

        y -= outputSpace;
      }
    }
    
    // Layer to output connections

    for (int i2=0; i2 < numLayers; ++i2)
    {
      for (int i=0; i < numOutputs; ++i)
      {
        if (layerToOutputPaths.get(i,i2) != null)
        {
          nnConnection connection = layerToOutputConnections.get(i,i2);
          
          Point2D p1 = childPosition(connection.source());
          Point2D p2 = childPosition(connection.sink());
          
          // Only the last layer connects straight to the outputs; earlier layers detour below the
          // row.
          if (!DO_CURVE || i2 == numLayers-1)
          {
            layerToOutputPaths.get(i,i2).set(new Line2D.Double(p1.getX(),p1.getY(),p2.getX(),p2.getY()));
          }
          else
          {
            // Here the run's y is absolute, not offset from the source. For example, with 3
            // layers, layer 0, vertGap 70 and betweenHeight 20: 70+20*3-5=125. The run ends at
            // x+18, which is 58 past the last layer's right edge.
            double y = vertGap + betweenHeight * (numLayers-i2) + gap * -1;
            Point2D p3 = new Point2D.Double(p1.getX() + 18, y);
            Point2D p4 = new Point2D.Double(x + 18, y);
            
            GeneralPath path = new GeneralPath();
            path.moveTo((int)p1.getX(),(int)p1.getY() );
            addCurvedCorner(path,p1,p3,p4);
            addCurvedCorner(path,p3,p4,p2);
            path.lineTo((int)p2.getX(),(int)p2.getY());

            layerToOutputPaths.get(i,i2).set(path);
          }
        }
      }
    }
  }

  /**
   * Rounds the corner at p2 on the route p1→p2→p3, appending to a path that must already have a
   * current point. It draws a line to the point 25 units from p2 toward p1, then a cubic curve
   * whose control points lie 12 units from p2 on each leg, ending 25 units from p2 toward p3. For
   * example, p1=(0,0), p2=(100,0) and p3=(100,-50) give the line to (75,0), controls at (88,0) and
   * (100,-12), and the end at (100,-25).
   */
  private static void addCurvedCorner(GeneralPath path, Point2D p1, Point2D p2, Point2D p3)
  {
    double sqRad = 25;
    double bigRad = 12;
    
    double angleIn = Math.atan2(p1.getY() - p2.getY(), p1.getX() - p2.getX());
    Point2D.Double pA = new Point2D.Double(p2.getX() +sqRad*Math.cos(angleIn), p2.getY()+sqRad*Math.sin(angleIn));
    Point2D.Double pB = new Point2D.Double(p2.getX() +bigRad*Math.cos(angleIn), p2.getY()+bigRad*Math.sin(angleIn));
    
    double angleOut = Math.atan2(p3.getY() - p2.getY(), p3.getX() - p2.getX());
    Point2D.Double pD = new Point2D.Double(p2.getX() +bigRad*Math.cos(angleOut), p2.getY()+bigRad*Math.sin(angleOut));
    Point2D.Double pE = new Point2D.Double(p2.getX() +sqRad*Math.cos(angleOut), p2.getY()+sqRad*Math.sin(angleOut));
       
    path.lineTo((float)pA.getX(), (float)pA.getY());
    path.curveTo((float)pB.getX(), (float)pB.getY() , (float)pD.getX(), (float)pD.getY() , (float)pE.getX(), (float)pE.getY());
  }
}
