package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;
import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * nnImage for scaling another nnImage by a fixed factor.
 * 
 */
public class nnScaledImage
    extends nnImage
{
    // Base image.
    private final nnImage baseImage;
    
    // Scaling factor.
    private final double scale;


    ////////////////////////////
    //!  CONSTRUCTORS        //
    ////////////////////////////
    
    /**
     * Create a scaled image with a fixed scaling factor.
     * 
     * @param baseImage the image to scale.
     * @param scale the scaling factor.
     */
    public nnScaledImage(nnImage baseImage, double scale)
    {
        super();
        this.baseImage = baseImage;
        this.scale = scale;
        
        // Watch for changes to the base image...
        baseImage.addWatcher(dependencyWatcher);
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
        // Detaches from the base image, the only source watched here.
        baseImage.removeWatcher(dependencyWatcher);
        
        super.retire();
    }
    
    
    //////////////////////////////
    //!  nnIMAGE IMPLEMENTATION //
    ////////////////////////////
    
    public Rectangle2D getBounds()
    {
        // The scale is fixed at construction, so only base changes alter these bounds.
        return nnRectangles.scale(baseImage.getBounds(), scale);
    }
    

    public void paint(Graphics2D g2)
    {
        // The scale must be nonzero, because painting undoes it with its inverse. For example,
        // scale 2 is undone by 0.5.
        g2.scale(scale, scale);
        baseImage.paint(g2);
        g2.scale(1.0 / scale, 1.0 / scale);
    }


    @Override
    public Point2D childPosition(nnImage child)
    {
        if (child == this)
            return new Point(0, 0);
        
        // The child's position inside the base is scaled, so (4, 6) at scale 2 gives (8, 12).
        return nnPoints.multiply(baseImage.childPosition(child),
                                 scale);
    }

}
