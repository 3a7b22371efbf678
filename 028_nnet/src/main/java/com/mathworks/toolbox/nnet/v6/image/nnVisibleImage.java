package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * nnImage which shows another nnImage only while
 * a visibility value is true.
 * 
 */
public class nnVisibleImage
    extends nnImage
{
    // Visibility value and base image.
    private final nnDynamic<Boolean> visibility;
    private final nnImage baseImage;


    ////////////////////////////
    //!  CONSTRUCTORS        //
    ////////////////////////////
    
    /**
     * Create an image whose visibility follows a dynamic value.
     * 
     * @param visibility whether the base image is shown.
     * @param baseImage the image to show or hide.
     */
    public nnVisibleImage(nnDynamic<Boolean> visibility, nnImage baseImage)
    {
        super();
        this.visibility = visibility;
        this.baseImage = baseImage;
        
        // Watch for changes to the visibility value...
        visibility.addWatcher(dependencyWatcher);
        
        // or to the base image.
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
        visibility.removeWatcher(dependencyWatcher);
        // Detaches from both sources attached in the constructor.
        baseImage.removeWatcher(dependencyWatcher);
        
        super.retire();
    }
    
    
    //////////////////////////////
    //!  nnIMAGE IMPLEMENTATION //
    ////////////////////////////
    
    public Rectangle2D getBounds()
    {
        // A hidden image reports null bounds, not an empty rectangle.
        return (visibility.get() ? baseImage.getBounds() : null);
    }
    

    public void paint(Graphics2D g2)
    {
        // The visibility is read on each paint, so toggling it takes effect on the next repaint.
        if (visibility.get())
            baseImage.paint(g2);
    }


    @Override
    public Point2D childPosition(nnImage child)
    {
        // Visibility is checked before identity, so a hidden image returns null even when asked
        // for itself.
        if (!visibility.get())
            return null;
        
        if (child == this)
            return new Point(0, 0);
        
        return baseImage.childPosition(child);
    }

}
