/*
 * Holds the per-block state behind one node of the discretization tree: the parameters applied to
 * the block, its names, type and handle values, undo bookkeeping, and flags that classify the
 * block. The three setDiscControlParams overloads load parameters from numbers, from strings or
 * from a DiscControlParams. getDispMessage and getReportMessage turn the flags and parameters into
 * the tree's status text and an HTML report entry.
 */
package com.mathworks.toolbox.mdldisc;

import java.util.Vector;

/**
 * This is the container class to keep all the information needed.
 * Such information includes: discretization parameters, block type, etc.
 */
public class DiscItem
{
  public String method = new String( MdlDisc.getString( "defaultMethod"));
  public double sampleTime = 1.0;
  public double offset = 0;
  public double criticalFrequency = 1.0;
  public String strSampleTime = null;
  public String strOffset = null;
  public String strCf = null;
  public String cfUnit = new String( MdlDisc.getString( "defaultUnit"));
  public String replaceWith = new String( MdlDisc.getString( "defaultReplaceWith"));
  public String putInto = new String( MdlDisc.getString( "defaultPutInto"));
  /**
   * Handle values default to -1; the block constructor sets only currentHandle.
   */
  public double origHandle = -1;
  public double currentHandle = -1;
  public double previousHandle = -1;
  public double nextHandle = -1;
  public Vector undoVector = null;
  public int undoIterator = 0;
  public boolean selected = false;

  public boolean isSubDiscretized = false;
  public boolean isDiscretized = false;
  public boolean hasContinuous = false;
  public boolean isDiscretizable = false;
  /**
   * DiscPresettedAction clears this flag on every preset node after a preset run.
   */
  public boolean isPreset = false;
  public boolean isConfigurable = false;
  public boolean isInConfigurable = false;

  public String blockFullName = null;
  public String blockName = null;
  public String blockType = null;
  public String srcBlock = null;

  public int id;
  public String[] memberBlocks = null;
  /**
   * Unlike the other fields this has package access; it is set only through the
   * setDiscControlParams overloads.
   */
  int whichChoice = 0;

  /**
   * default constructor
   */
  public DiscItem ()
  {
  }

  /**
   * constructor taking the block description; an undo vector is
   * created for blocks with continuous states
   */
  public DiscItem (int id, boolean isCt, boolean hasCt, String name,
      double Sid, String blkName, String type, String srcBlock, boolean conf,
      boolean inConf)
  {
    // isCt becomes isDiscretizable and hasCt becomes hasContinuous.
    this.id = id;
    isDiscretizable = isCt;
    hasContinuous = hasCt;
    blockFullName = name;
    blockName = blkName;
    currentHandle = Sid;
    blockType = type;
    this.srcBlock = srcBlock;
    isConfigurable = conf;
    isInConfigurable = inConf;
    // The undo list exists only for blocks with continuous states; otherwise undoVector stays
    // null.
    if (hasContinuous) undoVector = new Vector();
  }

  /**
   * sets numeric parameters and clears the string forms
   */
  public void setDiscControlParams (String method, double sampleT,
      double offset, double Cf, String CfUnit, String ReplaceWith,
      String putInto, int whichChoice)
  {
    this.method = method;
    sampleTime = sampleT;
    this.offset = offset;
    criticalFrequency = Cf;
    cfUnit = CfUnit;
    replaceWith = ReplaceWith;
    this.putInto = putInto;
    this.whichChoice = whichChoice;

    // Clearing the string forms drops any text left by an earlier string-based call, so only the
    // numeric values describe the block afterwards.
    strSampleTime = null;
    strOffset = null;
    strCf = null;
  }

  /**
   * sets parameters given as strings
   */
  public void setDiscControlParams (String method, String sampleT,
      String offset, String Cf, String CfUnit, String ReplaceWith,
      String putInto, int whichChoice)
  {
    // The numeric fields keep their previous values, so sampleTime may no longer match
    // strSampleTime after this call.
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
   * copies all parameters from the given container
   */
  public void setDiscControlParams (DiscControlParams dcp)
  {
    // Every field is copied, including the string forms, so null strings in dcp replace any
    // earlier text.
    method = dcp.method;
    sampleTime = dcp.sampleTime;
    offset = dcp.offset;
    criticalFrequency = dcp.criticalFrequency;
    cfUnit = dcp.cfUnit;
    replaceWith = dcp.replaceWith;
    putInto = dcp.putInto;
    whichChoice = dcp.whichChoice;

    strSampleTime = dcp.strSampleTime;
    strOffset = dcp.strOffset;
    strCf = dcp.strCf;

  }

  public String getMethod ()
  {
    return( method);
  }

  public void setMethod (String method)
  {
    this.method = method;
  }

  public void setSampleTime (double sampleTime)
  {
    this.sampleTime = sampleTime;
  }

  public double getSampleTime ()
  {
    return( sampleTime);
  }

  public double getOffset ()
  {
    return( offset);
  }

  public double getCriticalFrequency ()
  {
    return( criticalFrequency);
  }

  public String getCfUnit ()
  {
    return( cfUnit);
  }

  public String getReplaceWith ()
  {
    return( replaceWith);
  }

  public String getPutInto ()
  {
    return( putInto);
  }

  /**
   * return a string describing the discretization status
   */
  public String getDispMessage ()
  {
    // Checks run in priority order: no continuous states first, then discretized and
    // discretizable, then sub-discretized, then plain discretizable, then the non-discretizable
    // cases. For example, with hasContinuous, isDiscretized and isDiscretizable all true, method
    // "zoh" and sampleTime 0.1, the result is " Discretized: zoh, 0.1".
    String message = " ";
    if (!hasContinuous)
    {
      return( message + "Undiscretizable");
    }
    if (isDiscretized && isDiscretizable)
    {
      return( message + "Discretized: " + method + ", " + sampleTime);
    }
    if (isSubDiscretized)
    {
      return( message + method + ", " + sampleTime);
    }
    if (isDiscretizable)
    {
      return( message + "Continuous");
    }
    else
    {
      // Reached only for blocks that have continuous states but are not discretizable themselves.
      if (isDiscretized)
      {
        return( message + "Discretized system");
      }
      return( message + "Contains continuous blocks");
    }
  }

  /**
   * return a report string, or null for blocks that are not discretizable.
   */
  public String getReportMessage ()
  {
    // Builds HTML lines separated by <br>. A discretized block lists its method, the sample time
    // as text, the offset and, for prewarp, the critical frequency with its unit. A discretizable
    // block that was not discretized gets a one-line note, and every other block returns null, so
    // callers must skip null results.
    String message = "";
    if (isDiscretizable && isDiscretized)
    {
      message += blockFullName + " was discretized using: <br>\n";
      message += "Transform method: " + method + "<br>\n";
      message += "Sample time: " + strSampleTime + "<br>\n";
      message += "Offset: " + offset;
      // The method is compared ignoring case, so "Prewarp" also adds the frequency line.
      if (method.equalsIgnoreCase( "prewarp"))
      {
        message += "<br>\n" + "Critical frequency: " + criticalFrequency;
        message += " " + cfUnit;
      }
      return( message);
    }
    if (isDiscretizable)
    {
      message += "Continuous block '" + blockFullName + "' was not discretized.";
      return( message);
    }
    return( null);
  }
}
