package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;
import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * nnImage for offsetting another nnImage in the +x and +y directions
 * by a given set of (x, y) pixels.
 * 
 */
public class nnOffsetImage
    extends nnImage
{
    // Base image.
    private final nnImage baseImage;
    
    // Offset values.
    private final nnDynamic<Point2D> offset;


    ////////////////////////////
    //!  CONSTRUCTORS        //
    ////////////////////////////
    
    /**
     * Create an offset image with a built in fixed offset
     * value.
     * 
     * @param baseImage the image to offset.
     * @param offsetValue the fixed offset value.
     */
    public nnOffsetImage(nnImage baseImage, Point2D offsetValue)
    {
        // A fixed offset is wrapped as a constant dynamic, so both constructors share one code
        // path.
        this(baseImage, new nnConstant(offsetValue));
    }
    
    
    /**
     * Create an offset image with a dynamically changing
     * offset value.
     * 
     * @param baseImage the image to offset.
     * @param offset an (x, y) offset in pixels.
     */
    public nnOffsetImage(nnImage baseImage, nnDynamic<Point2D> offset)
    {
        super();
        this.baseImage = baseImage;
        this.offset = offset;
        
        // Watch for changes to the base image...
        baseImage.addWatcher(dependencyWatcher);
        
        // or to the offset value.
        offset.addWatcher(dependencyWatcher);
    }
    
    
    // Watch out for changes!
    private final nnChangeWatcher dependencyWatcher = new nnChangeWatcher()
    {
        public void changed()
        {
            notifyWatchers();
        }
    };
    
    
    //////////////////////////////
    //!  RETIRE                //
    ////////////////////////////
    
    public void retire()
    {
        baseImage.removeWatcher(dependencyWatcher);
        // Detaches from both sources that the constructor attached to.
        offset.removeWatcher(dependencyWatcher);
        
        super.retire();
    }
    
    
    //////////////////////////////
    //!  nnIMAGE IMPLEMENTATION //
    ////////////////////////////
    
    public Rectangle2D getBounds()
    {
        // The offset is read on every call, so the bounds follow a changing offset.
        return nnRectangles.translate(baseImage.getBounds(), offset.get());
    }
    

    public void paint(Graphics2D g2)
    {
        // The offset is read once, so both translations below use the same value even if it
        // changes during painting.
        Point2D offsetValue = offset.get();
        double dx = offsetValue.getX();
        double dy = offsetValue.getY();
        g2.translate(dx, dy);
        baseImage.paint(g2);
        // Undoing by the same amounts returns the caller's transform to what it was, so anything
        // drawn afterwards is not shifted.
        g2.translate(-dx, -dy);
    }


    @Override
    public Point2D childPosition(nnImage child)
    {
        if (child == this)
            return new Point(0, 0);
        
        // The child's position inside the base is shifted by the offset; for example, base
        // position (5, 5) with offset (10, 20) gives (15, 25).
        return nnPoints.sum(baseImage.childPosition(child),
                            offset.get());
    }

}
