/*
 * Base for a named network function tied to an M-file name. Subclasses override paint, which by
 * default draws a centered question mark.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import java.awt.Graphics2D;

public class nnModule
{
    public final String name;
    public final String mFileName;
    
    public nnModule(String name, String mFileName)
    {
        this.name = name;
	this.mFileName = mFileName;
    }
    
    public void paint(Graphics2D g) { nnSymbols.paintStringSymbol(g, "?"); }
}
