/*
 * Catalogs plot functions by display name, M-function name, icon and tooltip, and exposes a fixed
 * set as static constants for fit, regression, classification and self-organizing-map plots.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import com.mathworks.toolbox.nnet.v6.gui.nnIcon;

public class nnPlot
{
    public final String name;
    public final String mfunction;
    /**
     * May be null, and every constant below passes null here, so any code that shows the icon must
     * handle its absence.
     */
    public final nnIcon icon;
    public final String tip;
    
    public nnPlot(String name, String mfunction, nnIcon icon, String tip)
    {
        this.name = name;
	this.mfunction = mfunction;
	this.icon = icon;
	this.tip = tip;
    }

/**** PLOT FUNCTIONS ****/

    public static final nnPlot Fit               = new nnPlot("Fit","plotfit",null,"Plot network function vs. targets");
    /**
     * Unlike nnTransferFunction, this class keeps no list of its instances, so callers refer to
     * these constants directly.
     */
    public static final nnPlot Regression        = new nnPlot("Regression","plotregression",null,"Plot correlations between test input and outputs");
    public static final nnPlot Confusion         = new nnPlot("Confusion","plotconfusion",null,"Plot confusion matrix.");
    public static final nnPlot ROC               = new nnPlot("ROC","plotroc",null,"Plot receiver operating characteristic.");
    public static final nnPlot SOMNeighborDistances = new nnPlot("SOM Neighbor Distances","plotsomnd",null,"Plot SOM neighbor distances.");
    public static final nnPlot SOMPlanes         = new nnPlot("SOM Weight Planes","plotsomplanes",null,"Plot SOM input weight planes.");
    public static final nnPlot SOMHits            = new nnPlot("SOM Sample Hits","plotsomhits",null,"Plot SOM sample hits.");
    public static final nnPlot SOMPositions       = new nnPlot("SOM Weight Positions","plotsompos",null,"Plot SOM weight positions in the input space.");
}
