package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * This class is thrown when a problem with a CCP network is encountered.
 */
public class CCPNetworkException extends Exception
{
  /**
   * Construct a CCPNetworkException with no detail message.
   */
    public CCPNetworkException(){
    }

  /**
   * Construct a CCPNetworkException with a detail message.
   * @param s The detail message (which is saved in this throwable's message field).
   */
    public CCPNetworkException(String s){
        // CCPMaster also uses this exception to report a pending asynchronous exception before
        // sending.
        super(s);
    }
}
