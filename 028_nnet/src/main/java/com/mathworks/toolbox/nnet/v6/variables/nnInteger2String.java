/*
 * Read-only string view of an integer dynamic, null when the integer is null.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public class nnInteger2String extends nnTransformed<Integer,String> {
    public nnInteger2String(nnDynamic<Integer> input) {
        super(input, nnTransforms.integer2String);
    }
}
