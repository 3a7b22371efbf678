/*
 * Supplies the name IW{i,j} for a weight block four by two grid cells in size.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

public class NNInputWeight extends NNWeight {

	public NNInputWeight(NNNetworkCanvas owner, int x, int y, int i, int j) {
		super(owner, x, y, 4, 2, i, j);
	}

	final String getName()
	{
	  return "IW{"+i+","+j+"}";
	}

}
