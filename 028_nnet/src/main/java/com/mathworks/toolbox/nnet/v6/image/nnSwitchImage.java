/*
 * Shows one of two images, chosen by a Boolean dynamic each time bounds, painting or a child
 * position is asked for. The choice is never cached, so every call follows the switch's current
 * value. A single watcher is attached to the switch and to both images and forwards any change to
 * this image's watchers, even from the image not shown; retire detaches it from all three.
 */
package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * nnImage for switching between two other nnImages.
 * 
 */
public class nnSwitchImage
    extends nnImage
{
    private final nnDynamic<Boolean> switchDynamic;
    private final nnImage trueImage;
    private final nnImage falseImage;

    
    //////////////////////////////
    //!  CONSTRUCTOR           //
    ////////////////////////////
    
    public nnSwitchImage(nnDynamic<Boolean> switchDynamic,
                         nnImage trueImage,
                         nnImage falseImage)
    {
        super();
        this.switchDynamic = switchDynamic;
        this.trueImage = trueImage;
        this.falseImage = falseImage;
        
        // Watch for changes to the switch value and both images.
        switchDynamic.addWatcher(dependencyWatcher);
        trueImage.addWatcher(dependencyWatcher);
        falseImage.addWatcher(dependencyWatcher);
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
        switchDynamic.removeWatcher(dependencyWatcher);
        trueImage.removeWatcher(dependencyWatcher);
        falseImage.removeWatcher(dependencyWatcher);
        
        super.retire();
    }
    
    
    //////////////////////////////
    //!  nnIMAGE IMPLEMENTATION //
    ////////////////////////////

    
    public Rectangle2D getBounds()
    {
        // The Boolean is unboxed, so the switch value must not be null when bounds, painting or
        // child positions are requested.
        return (switchDynamic.get() ? trueImage : falseImage).getBounds();
    }
    
    
    public void paint(Graphics2D g2)
    {
        (switchDynamic.get() ? trueImage : falseImage).paint(g2);
    }


    @Override
    public Point2D childPosition(nnImage child)
    {
        if (child == this)
            return new Point(0, 0);
        
        // Only the currently selected image is searched, so the answer for a given child can
        // change when the switch flips.
        return (switchDynamic.get() ? trueImage : falseImage).childPosition(child);
    }

}
