package com.mathworks.toolbox.nnet.matlab;

/**
 * Calls a function at the finish of a MATLAB function.
 */
public interface NNCompletor {

  /**
   * This function should be implemeted by the implementor
   * of this interface.  This function is called when a
   * MATLAB call has completed.
   */
  public void complete();
}
