package com.mathworks.toolbox.nnet.matlab;

import javax.swing.ImageIcon;

/**
 * Container for passing callback and delaywindow information to
 * the MATLAB Worker Thread.
 */
public class NNCallReturn {

  /**
   * NNMatlab.call launches delayWindow, so it must be non-null. acceptor may be null.
   */
  public final NNMatlabDelayWindow delayWindow;
  public final String message;
  public final ImageIcon icon;
  public final nnAcceptor acceptor;
  
  /**
   * Constructor
   */
  public NNCallReturn(NNMatlabDelayWindow delayWindow,
    String message,
    ImageIcon icon)
  {
    // Without an acceptor, the result is dropped once the delay window closes.
    this(delayWindow,message,icon,null);
  }
  
  /**
   * Constructor
   */
  public NNCallReturn(NNMatlabDelayWindow delayWindow,
    String message,
    ImageIcon icon,
    nnAcceptor acceptor)
  {
    this.delayWindow = delayWindow;
    this.message = message;
    this.icon = icon;
    this.acceptor = acceptor;
  }

  /**
   * Call acceptor's succeed, if there is an acceptor.
   */
  public void accept(Object result) {
    if (acceptor != null) acceptor.succeed(result);
  }
}
