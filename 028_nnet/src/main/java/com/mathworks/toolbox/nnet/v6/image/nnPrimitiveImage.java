package com.mathworks.toolbox.nnet.v6.image;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * An abstract class for primitive image
 * elements, which make images out of
 * shapes and strings and not containers.
 * 
 */
public abstract class nnPrimitiveImage
    extends nnImage
{
    /**
     * Primitives have no children, so return
     * identity mapping.
     */
    @Override
    public final Point2D childPosition(nnImage child)
    {
        // A fresh Point is returned each call; any other image gives null because primitives have
        // no children.
        return child == this ? (new Point(0, 0)) : null;
    }
}
