package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * An exception thrown when a CRM has been received with an error.
 * The CRM can be retrieved using getCRM.
 */
public class CRMException extends Exception
{
  private CRM crm;
  
  /**
   * Construct a CRMException with a detail message.
   * @param crm The command return message.
   */
  public CRMException(final CRM crm){
    // The exception message is the multi-line CRM text, and a null crm fails here with a
    // NullPointerException.
    super(crm.toString());
    this.crm = crm;
  }

  /**
   * Get the command return message of this exception.
   */
  public CRM getCRM(){
    return crm;
  }
}
