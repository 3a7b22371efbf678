/*
 * Names the three sample partitions (training, validation and testing), each with an icon and
 * tooltip, as immutable shared constants.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.gui.nnIcons;

public class nnSample
{
    public final String name;
    public final nnIcon icon;
    public final String tip;
    
    /**
     * The constructor is public, so other partitions could be created, but only these three are
     * defined here.
     */
    public nnSample(String name, nnIcon icon, String tip)
    {
        this.name = name;
	this.icon = icon;
	this.tip = tip;
    }

/**** SAMPLE TYPES ****/

    public static final nnSample TRAINING = new nnSample("Training",nnIcons.Training,"Samples used to optimize the network.");
    public static final nnSample VALIDATION = new nnSample("Validation",nnIcons.Validation,"Samples used to stop training for best generalization.");
    public static final nnSample TESTING = new nnSample("Testing",nnIcons.Testing,"Samples used to evaluate network performance.");
}
