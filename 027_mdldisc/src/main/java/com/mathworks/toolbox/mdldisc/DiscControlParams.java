/*
 * Value holder for one set of discretization settings: transform method, sample time, offset,
 * critical frequency with its unit, replacement and destination choices, and a choice index.
 * String fields start from resource defaults and numbers from fixed defaults, and then a
 * constructor overwrites them. Numeric and text forms of sample time, offset and critical
 * frequency are kept side by side. DiscItem.setDiscControlParams(DiscControlParams) copies every
 * field into a tree item.
 */
package com.mathworks.toolbox.mdldisc;

/**
 * This is the container class of discretization parameters
 */

public class DiscControlParams
{
  /**
   * Field initializers run before every constructor body, so each instance reads these resource
   * defaults even though all three constructors then replace the four string settings.
   */
  public String method = new String( MdlDisc.getString( "defaultMethod"));
  public double sampleTime = 1.0;
  public double offset = 0;
  public double criticalFrequency = 1.0;
  public String cfUnit = new String( MdlDisc.getString( "defaultUnit"));
  public String replaceWith = new String( MdlDisc.getString( "defaultReplaceWith"));
  public String putInto = new String( MdlDisc.getString( "defaultPutInto"));
  public int whichChoice = 0;

  /**
   * The string forms stay null under the numeric-only constructor. The string-only constructor
   * leaves sampleTime, offset and criticalFrequency at 1.0, 0 and 1.0, so code reading them must
   * know which form was set.
   */
  public String strSampleTime = null;
  public String strOffset = null;
  public String strCf = null;

  /**
   * constructor taking numeric sample time, offset and critical frequency
   */
  public DiscControlParams (String method, double sampleT, double offset,
      double Cf, String CfUnit, String ReplaceWith, String putInto,
      int whichChoice)
  {
    this.method = method;
    sampleTime = sampleT;
    this.offset = offset;
    criticalFrequency = Cf;
    cfUnit = CfUnit;
    replaceWith = ReplaceWith;
    this.putInto = putInto;
    this.whichChoice = whichChoice;
  }

  /**
   * constructor taking sample time, offset and critical frequency as strings
   */
  public DiscControlParams (String method, String sampleT, String offset,
      String Cf, String CfUnit, String ReplaceWith, String putInto,
      int whichChoice)
  {
    this.method = method;
    cfUnit = CfUnit;
    replaceWith = ReplaceWith;
    this.putInto = putInto;
    this.whichChoice = whichChoice;

    strSampleTime = sampleT;
    strOffset = offset;
    strCf = Cf;
  }

  /**
   * constructor taking both numeric and string forms of the parameters
   */
  public DiscControlParams (String method, double sampleT, double offset,
      double Cf, String sampleT_str, String offset_str, String Cf_str,
      String CfUnit, String ReplaceWith, String putInto, int whichChoice)
  {
    this.method = method;
    sampleTime = sampleT;
    this.offset = offset;
    criticalFrequency = Cf;
    cfUnit = CfUnit;
    replaceWith = ReplaceWith;
    this.putInto = putInto;
    this.whichChoice = whichChoice;

    strSampleTime = sampleT_str;
    strOffset = offset_str;
    strCf = Cf_str;
  }

}
