/*
 * Net input functions add themselves to a shared list when constructed, and each predefined one
 * paints its own operator symbol instead of the default F.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import java.awt.Graphics2D;
import java.util.Vector;

public class nnNetInputFunction extends nnModule
{
    /**
     * Declared before the constants below so that it already exists when their constructors add to
     * it during static initialization.
     */
    public static final Vector<nnNetInputFunction> ALL = new Vector();
    
    public nnNetInputFunction(String name, String mFileName)
    {
        super(name, mFileName);
	ALL.add(this);
    }
    
    public void paint(Graphics2D g)
    {
   	nnSymbols.paintStringSymbol(g, "F");
    }

/**** NETWORK INPUT FUNCTIONS ****/

    public static final nnNetInputFunction NETPROD   = new nnNetInputFunction("Product", "netprod")
    {
	public void paint(Graphics2D g) { nnSymbols.paintStringSymbol(g, "*"); }
    };
    public static final nnNetInputFunction NETSUM    = new nnNetInputFunction("Sum", "netsum")
    {
	public void paint(Graphics2D g) { nnSymbols.paintStringSymbol(g, "+"); }
    };
}
