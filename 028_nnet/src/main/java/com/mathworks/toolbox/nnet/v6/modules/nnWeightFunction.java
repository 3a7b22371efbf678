/*
 * Weight functions add themselves to a shared list when constructed, and all of them draw the same
 * centered W glyph, since none of the seven constants overrides paint.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import java.awt.Graphics2D;
import java.util.Vector;

public class nnWeightFunction extends nnModule
{
    /**
     * Declared before the constants so that it is initialized when their constructors append to
     * it. Because the constructor is public, instances created later are appended as well.
     */
    public static final Vector<nnWeightFunction> ALL = new Vector();
    
    public nnWeightFunction(String name, String mFileName)
    {
        super(name, mFileName);
	ALL.add(this);
    }
    
    public void paint(Graphics2D g)
    {
        nnSymbols.paintStringSymbol(g, "W");
    }
    
/**** WEIGHT FUNCTIONS ****/

    public static final nnWeightFunction CONVWF    = new nnWeightFunction("Convolution","convwf");
    public static final nnWeightFunction DIST      = new nnWeightFunction("Euclidean Distance","dist");
    public static final nnWeightFunction DOTPROD   = new nnWeightFunction("Dot Product","dotprod");
    public static final nnWeightFunction MANDIST   = new nnWeightFunction("Manhattan Distance","mandist");
    public static final nnWeightFunction NEGDIST   = new nnWeightFunction("Negative Euclidean Distance","negdist");
    public static final nnWeightFunction NORMPROD  = new nnWeightFunction("Normalized Dot Product","normprod");
    public static final nnWeightFunction SCALPROD  = new nnWeightFunction("Scalar Product","scalprod");
}
