/*
 * Function mapping one value to another for nnTransformed views.
 */
package com.mathworks.toolbox.nnet.v6.variables;

public interface nnTransform<InputType, OutputType> {
    public OutputType apply(InputType x);
}
