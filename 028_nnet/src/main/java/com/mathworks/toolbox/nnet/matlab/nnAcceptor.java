package com.mathworks.toolbox.nnet.matlab;

/**
 * Calls a function at the finish of a MATLAB function.
 */
public abstract class nnAcceptor {

  /**
   * This function should be implemeted by subclasses.
   * This function is called when a
   * MATLAB call has completed successfully.
   */
  public abstract void succeed(Object result);

  /**
   * This function should be implemeted by subclasses.
   * This function is called when a
   * MATLAB call has completed unsuccessfully.
   */
  public abstract void fail(nnMatlabError result);
}
