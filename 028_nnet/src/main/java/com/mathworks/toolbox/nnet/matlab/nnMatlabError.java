package com.mathworks.toolbox.nnet.matlab;

/**
 * This class is used to transmit exceptions
 * within MATLAB itself.
 */
public class nnMatlabError
{
  public final String message;

  /**
   * A plain value holder, not a Throwable; the message is kept as given.
   */
  public nnMatlabError(String message_)
  {
    message = message_;
  }

  public String toString() { return "nnMatlabError(" + message + ")"; }
}
