package com.mathworks.toolbox.nnet.matlab;

/**
 * Information about current MATLAB session.  Must be initialized
 * once when GUI is inititialized.
 */
public final class NNMatlabInfo {
  
  /**
   * MATLAB Keywords.
   */
  private static final String keywords[] = {
    "break",
    "case",
    "catch",
    "continue",
    "else",
    "elseif",
    "end",
    "for",
    "function",
    "global",
    "if",
    "otherwise",
    "persistent",
    "return",
    "switch",
    "try",
    "while"
  };
  
  /**
   * Maximum length of a MATLAB name.
   */
  private static final int namelengthmax = 63;

  /**
   * MATLAB Path.
   */
  private static String MATLAB_PATH = null;
  
  /**
   * NNET Toolbox Path.
   */
  private static String TOOLBOX_PATH = null;
  
  /**
   * Has Simulink license.
   */
  private static boolean SIMULINK_LICENSE = false;

// **********************************************************************************
// INITIALIZE
// **********************************************************************************

  /**
   * Initialize
   */
  public static boolean initialize(
    String matlabPath,
    String toolboxPath,
    boolean simulinkLicense)
  {
    // Always returns true. A later call overwrites all three values.
    MATLAB_PATH = matlabPath;
    TOOLBOX_PATH = toolboxPath;
    SIMULINK_LICENSE = simulinkLicense;
    return true;
  }

// **********************************************************************************
// MATLAB
// **********************************************************************************

  /**
   * Returns MATLAB path.
   */
  public static String getMATLABPath() {
    // An unset path prints a warning with a stack trace. The fixed fallback is then stored, so
    // later calls return it silently.
    if (MATLAB_PATH == null) {
      System.out.println(
        "WARNING **** NNET.Jar: MATLAB Path Not Initialized ****");
      Throwable e = new Throwable();
      e.printStackTrace();
      MATLAB_PATH = "C:\\Program Files\\MATLAB\\R2007a";
    }
    return MATLAB_PATH;
  }
 
  /**
   * Returns Toolbox Path.
   */
  public static String getToolboxPath() {
    // Same rule as getMATLABPath(): a warning and stack trace, then a stored fixed fallback.
    if (TOOLBOX_PATH == null) {
      System.out.println(
        "WARNING **** NNET.Jar: Toolbox Path Not Initialized ****");
      Throwable e = new Throwable();
      e.printStackTrace();
      TOOLBOX_PATH = "C:\\Program Files\\MATLAB\\R2007a\\matlab\\toolbox\\nnet";
    }
    return TOOLBOX_PATH;
  }
  
  /**
   * Returns Simulink license status.
   */
  public static boolean getSimulinkLicense() {
    return SIMULINK_LICENSE;
  }

  /**
   * Returns MATLAB variable name error
   * message, returns null if name is OK.
   * @param  name      Candidate MATLAB name.
   * @return If name is good, then null is
   *         returned.  Otherwise the error
   *         message is returned.
   */
  public static String getVariableNameError(String name) {

    // Test for length.

    if (name.length() == 0) return "Name is missing.";
    // The empty name is caught first, so charAt(0) below cannot fail. 63 characters pass, 64 fail.
    // A null name throws NullPointerException.
    if (name.length() > namelengthmax)
      return "Name cannot have more than " + namelengthmax + " characters.";
    
    // First character must be a letter.

    if (!Character.isLetter(name.charAt(0)))
      return "Name must start with a letter.";

    // Other characters are letters, digits and underbars.

    for (int i=1; i<name.length(); i++) {
      char aChar = name.charAt(i);
      // Any Unicode letter or digit is accepted, not only ASCII. '_' is allowed only after the
      // first character.
      if (!Character.isLetterOrDigit(aChar) &
        (aChar != '_')) {
        return "Name can only include letters, digits and underbars.";
      }
    }

    // Other keywords.

    for (int i=0; i<keywords.length; i++) {
      // The comparison is case-sensitive: "end" is rejected, "End" passes.
      if (name.equals(keywords[i])) {
        return "Name cannot be a MATLAB keyword.";
      }
    }
    
    // OK
    
    return null;
  }
}
