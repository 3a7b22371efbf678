/*
 * Supplies the name LW{i,j} for a layer weight block four by two grid cells in size.
 */
package com.mathworks.toolbox.nnet.nntool.diagram;

public class NNLayerWeight extends NNWeight
{

    public NNLayerWeight(NNNetworkCanvas owner, int x, int y, int i, int j)
    {
        super(owner, x, y, 4, 2, i, j);
    }

    final String getName()
    {
        return "LW{" + i + "," + j + "}";
    }

}
