/*
 * Holds a dataset's name and file prefix. The description text is read from that prefix once, at
 * construction, and toString returns the name for display.
 */
package com.mathworks.toolbox.nnet.v6.modules;

import com.mathworks.toolbox.nnet.utils.nnFiles;

public class nnDataset
{
    public final String name;
    public final String prefix;
    
    public nnDataset(String name, String prefix)
    {
        this.name = name;
	this.prefix = prefix;
	this.description = nnFiles.readTextFile(prefix);
    }
    
    public String toString() { return(name); }
    
    public final String description;
}
