package com.mathworks.toolbox.nnet.v6.image;

import com.mathworks.toolbox.nnet.v6.geometry.nnRectangles;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * An nnImage which permits other images to be added to and
 * removed from it at will.
 * 
 */
public class nnLayerImage
    extends nnImage
{
    // CHILD IMAGES
    
    private final Vector<nnImage> childImages;
    

    ////////////////////////////
    //!  CONSTRUCTORS        //
    ////////////////////////////
    
    // Create initially empty.
    public nnLayerImage()
    {
        super();
        
        // Watch changes.
        this.childImages = new Vector<nnImage>();
        for (int i = 0; i < childImages.size(); i++)
            childImages.get(i).addWatcher(dependencyWatcher);
    }
    
    
    // Create initially with some children.
    public nnLayerImage(nnImage... images)
    {
        super();
        
        // Watch changes.
        this.childImages = new Vector<nnImage>();
        // Children keep argument order, and paint draws them in that order, so later images appear
        // on top of earlier ones.
        for (int i = 0; i < images.length; i++)
            childImages.add(images[i]);
        for (int i = 0; i < childImages.size(); i++)
            childImages.get(i).addWatcher(dependencyWatcher);
    }
    
    
    //////////////////////////////
    //!  RETIRE                //
    ////////////////////////////
    
    public void retire()
    {
        // Watchers are detached before clearing, because after the clear the children can no
        // longer be reached to detach them.
        for (int i = 0; i < childImages.size(); i++)
            childImages.get(i).removeWatcher(dependencyWatcher);
        childImages.clear();
        
        // The base retire runs last, after this image has let go of every child.
        super.retire();
    }
    
    
    //////////////////////////////
    //!  nnIMAGE IMPLEMENTATION //
    ////////////////////////////
    
    
    public final Rectangle2D getBounds()
    {
        // Running union of the child bounds; with no children it stays null, and null is returned.
        Rectangle2D totalBounds = null;
        for (int i = 0; i < childImages.size(); i++)
            totalBounds = nnRectangles.outerBounds(totalBounds, childImages.get(i).getBounds());
        return totalBounds;
    }
    
    
    /**
     * Children paint in list order, so an image added later paints over those added before it.
     */
    public final void paint(Graphics2D g2)
    {
        for (int i = 0; i < childImages.size(); i++)
            childImages.get(i).paint(g2);
    }


    /**
     * Add an image layer
     * 
     * @param image
     *            the added image
     */
    public final void addImage(nnImage image)
    {
        childImages.add(image);
        image.addWatcher(dependencyWatcher);
        // This layer's watchers are told only after the image has joined and is being watched, so
        // a redraw sees the new child.
        notifyWatchers();
    }

    /**
     * Remove an image layer
     * 
     * @param image
     *            the removed image
     */
    public final void removeImage(nnImage image)
    {
        image.removeWatcher(dependencyWatcher);
        // Vector.remove drops only the first occurrence of an image that was added more than once.
        childImages.remove(image);
        notifyWatchers();
    }


    @Override
    public Point2D childPosition(nnImage child)
    {
        if (child == this)
            return new Point(0, 0);

        // The first child in list order that reports a position wins, even if a later child also
        // holds it.
        for (int i = 0; i < childImages.size(); i++)
        {
            Point2D pos = childImages.get(i).childPosition(child);
            if (pos != null)
                return pos;
        }

        return null;
    }
    
    
    //////////////////////////////
    //!  CHANGE DETECTION       //
    ////////////////////////////
    
    /**
     * A watcher to monitor changes to the child images,
     * which notifies the watchers of this image if detected.
     */
    private final nnChangeWatcher dependencyWatcher = new nnChangeWatcher()
    {
        public void changed()
        {
            // A change in any child is passed on as a change of the whole layer.
            notifyWatchers();
        }
    };

}
