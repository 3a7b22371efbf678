/*
 * Holds one debugger breakpoint as a value: a zero-based line, an anonymous-function index
 * (LINE_BREAKPOINT, 0, for the line itself), a condition expression that also carries the disabled
 * marker, and either a file or, for stop-if state breakpoints, a state code, caught flag and
 * identifier. File-bearing breakpoints come from the validating static factories, and file-less
 * ones come from the public constructor or the state factories. No setters exist, so each change
 * goes through a deriveBreakpoint overload and then derive, which returns a new instance of the
 * same kind.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.util.FileUtils;

import java.io.File;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;

public final class Breakpoint
{
  private final int fZeroBasedLineNumber;
  /**
   * Never null: the private constructor rejects null, and the public one maps a null condition to
   * "". Disabled breakpoints keep their condition wrapped by MatlabBreakpointUtils, so
   * getExpression and isEnabled both read from this one field.
   */
  private final String fExpression;
  /**
   * Only the anonymous factories check this index, and they require at least 1.
   */
  private final int fAnonymousIndex;
  /**
   * Null for breakpoints built by the public constructor; derive uses this to choose which kind to
   * rebuild.
   */
  private final File fFile;
  public static final int LINE_BREAKPOINT = 0;
  /**
   * Set only by the state factories, and copied by derive on the file-less path; it stays 0
   * otherwise.
   */
  private int fState;
  private boolean fCaught;
  private String fIdentifier;

  private Breakpoint(int zeroBasedLineNumber, int anonymousIndex, String expression, File file)
  {
    // Validate.isTrue and notNull throw IllegalArgumentException, so a bad argument never produces
    // an instance.
    Validate.isTrue(zeroBasedLineNumber >= 0, "The line number cannot be negative.");
    Validate.notNull(expression, "The expression cannot be null.");
    Validate.notNull(file, "The file cannot be null.");
    fZeroBasedLineNumber = zeroBasedLineNumber;
    fAnonymousIndex = anonymousIndex;
    fExpression = expression;
    fFile = file;
  }

  /**
   * The form the editor's breakpoint list and the project snapshot use: no file (the list is kept per file), the
   * enabled state given apart from the condition. A null condition means unconditional.
   */
  public Breakpoint(int zeroBasedLineNumber, boolean enabled, String condition, int anonymousIndex)
  {
    String expression = (condition == null) ? "" : condition;
    fZeroBasedLineNumber = zeroBasedLineNumber;
    fAnonymousIndex = anonymousIndex;
    // A disabled breakpoint is stored with its condition passed through
    // createDisabledExpressionIfNecessary, so the enabled flag needs no field of its own.
    fExpression = enabled ? expression : MatlabBreakpointUtils.createDisabledExpressionIfNecessary(expression);
    fFile = null;
  }

  /**
   * A stop-if state of the debugger (1 error, 2 warning, 8 NaN or Inf), for every identifier or for the one given.
   */
  public static Breakpoint createStateBreakpoint(int state)
  {
    return createStateBreakpoint(state, null);
  }

  public static Breakpoint createStateBreakpoint(int state, String identifier)
  {
    Breakpoint breakpoint = new Breakpoint(0, true, "", LINE_BREAKPOINT);
    breakpoint.fState = state;
    breakpoint.fIdentifier = identifier;
    return breakpoint;
  }

  /**
   * A stop-if state that stops on errors inside try blocks too.
   */
  public static Breakpoint createCaughtStateBreakpoint(int state)
  {
    return createCaughtStateBreakpoint(state, null);
  }

  public static Breakpoint createCaughtStateBreakpoint(int state, String identifier)
  {
    Breakpoint breakpoint = createStateBreakpoint(state, identifier);
    breakpoint.fCaught = true;
    return breakpoint;
  }

  public static Breakpoint create(int zeroBasedLineNumber, File file)
  {
    return new Breakpoint(zeroBasedLineNumber, LINE_BREAKPOINT, "", file);
  }

  public static Breakpoint create(int zeroBasedLineNumber, String expression, File file)
  {
    return new Breakpoint(zeroBasedLineNumber, LINE_BREAKPOINT, expression, file);
  }

  /**
   * checkAnonymousIndex throws for an index below 1, so an anonymous breakpoint can never be
   * mistaken for a line one; an index of 0 fails here.
   */
  public static Breakpoint createAnonymous(int zeroBasedLineNumber, int anonymousIndex, File file)
  {
    checkAnonymousIndex(anonymousIndex);
    return new Breakpoint(zeroBasedLineNumber, anonymousIndex, "", file);
  }

  /**
   * Builds the same breakpoint as create with an expression.
   */
  public static Breakpoint createConditional(int zeroBasedLineNumber, String expression, File file)
  {
    return new Breakpoint(zeroBasedLineNumber, LINE_BREAKPOINT, expression, file);
  }

  public static Breakpoint createAnonymousConditional(int zeroBasedLineNumber, int anonymousIndex, String expression, File file)
  {
    checkAnonymousIndex(anonymousIndex);
    return new Breakpoint(zeroBasedLineNumber, anonymousIndex, expression, file);
  }

  public int getZeroBasedLineNumber()
  {
    return fZeroBasedLineNumber;
  }
  
  public int getLineNumber()
  {
    // Returns the zero-based value, the same as getZeroBasedLineNumber.
    return fZeroBasedLineNumber;
  }

  public int getOneBasedLineNumber()
  {
    return fZeroBasedLineNumber + 1;
  }

  public boolean isEnabled()
  {
    return !MatlabBreakpointUtils.expressionIncludesDisabled(fExpression);
  }

  public String getWrappedExpression()
  {
    // The stored form, including any disabled marker; equals compares this form, not the stripped
    // one.
    return fExpression;
  }

  public String getExpression()
  {
    return MatlabBreakpointUtils.stripDisabled(fExpression);
  }

  public String getCondition()
  {
    return getExpression();
  }

  public boolean hasExpression()
  {
    // Checks the condition after stripDisabled, not the stored wrapped form.
    return getExpression().length() != 0;
  }
  
  public boolean isAnonymous()
  {
    return (fAnonymousIndex != LINE_BREAKPOINT);
  }

  public int getAnonymousIndex()
  {
    return fAnonymousIndex;
  }

  public File getFile()
  {
    return fFile;
  }

  /** The stop-if state of a state breakpoint (1 error, 2 warning, 8 NaN or Inf); 0 for a line breakpoint. */
  public int getState()
  {
    return fState;
  }

  public boolean isCaught()
  {
    return fCaught;
  }

  /** The identifier a state breakpoint stops on; null for all. */
  public String getIdentifier()
  {
    return fIdentifier;
  }

  public String toString()
  {
    return BreakpointDisplayUtils.createBreakpointDisplayString(this);
  }

  public boolean equals(Object object)
  {
    // Compares line, index, wrapped expression, state, caught flag, identifier (null-safe) and
    // file. An enabled breakpoint and its disabled copy are therefore unequal.
    return 
      (object != null) &&
      (object instanceof Breakpoint) &&
      (((Breakpoint)object).getZeroBasedLineNumber() == fZeroBasedLineNumber) &&
      (((Breakpoint)object).getAnonymousIndex() == fAnonymousIndex) &&
      (((Breakpoint)object).getWrappedExpression().equals(fExpression)) &&
      (((Breakpoint)object).getState() == fState) &&
      (((Breakpoint)object).isCaught() == fCaught) &&
      ObjectUtils.equals(((Breakpoint)object).getIdentifier(), fIdentifier) &&
      (FileUtils.areFilesTheSame(((Breakpoint)object).getFile(), fFile));
  }

  public int hashCode()
  {
    // Mixes only line, index, expression and file, which equals also compares, so equal
    // breakpoints hash alike. For example, every state breakpoint gets 17, then 629, 23273, 861101
    // and finally 31860737.
    int hashCode = 17;
    hashCode = 37 * hashCode + fZeroBasedLineNumber;
    hashCode = 37 * hashCode + fAnonymousIndex;
    hashCode = 37 * hashCode + fExpression.hashCode();
    hashCode = 37 * hashCode + ((fFile == null) ? 0 : fFile.hashCode());
    return hashCode;
  }

  public Breakpoint deriveBreakpoint(int zeroBasedLineNumber)
  {
    // Keeps the wrapped expression, so the enabled state and the condition carry over to the new
    // line.
    return derive(zeroBasedLineNumber, fExpression);
  }

  private Breakpoint derive(int zeroBasedLineNumber, String expression)
  {
    // File-based breakpoints come only from the create factories, which never set state, caught or
    // identifier, so this path loses nothing by not copying them.
    if (fFile != null)
    {
      return new Breakpoint(zeroBasedLineNumber, fAnonymousIndex, expression, fFile);
    }
    // The public constructor does not validate, so this path repeats the private constructor's
    // checks.
    Validate.isTrue(zeroBasedLineNumber >= 0, "The line number cannot be negative.");
    Validate.notNull(expression, "The expression cannot be null.");
    // Passing enabled=true stores the expression as given, together with any disabled marker it
    // already carries.
    Breakpoint breakpoint = new Breakpoint(zeroBasedLineNumber, true, expression, fAnonymousIndex);
    breakpoint.fState = fState;
    breakpoint.fCaught = fCaught;
    breakpoint.fIdentifier = fIdentifier;
    return breakpoint;
  }
  
  public Breakpoint deriveBreakpoint(boolean isEnabled)
  {
    // Enabling strips the marker, and disabling wraps the current stored expression.
    String newExpression = (isEnabled) ? MatlabBreakpointUtils.stripDisabled(fExpression) : MatlabBreakpointUtils.createDisabledExpressionIfNecessary(fExpression);
    return derive(fZeroBasedLineNumber, newExpression);
  }

  public Breakpoint deriveBreakpoint(String expression)
  {
    // The new condition keeps the current enabled state, and cleanupExpression runs after any
    // wrapping.
    String newExpression = (isEnabled()) ? expression : MatlabBreakpointUtils.createDisabledExpressionIfNecessary(expression);
    return derive(fZeroBasedLineNumber, MatlabBreakpointUtils.cleanupExpression(newExpression));
  }
  
  private static void checkAnonymousIndex(int anonymousIndex)
  {
    if (anonymousIndex < 1)
    {
      throw new IllegalArgumentException("The cannot be less than 1.");
    }
  }
  
  public static boolean isLineBreakpoint(int anonymousIndex)
  {
    return anonymousIndex == LINE_BREAKPOINT;
  }
  
  public static boolean isLineBreakpoint(Breakpoint breakpoint)
  {
    return isLineBreakpoint(breakpoint.getAnonymousIndex());
  }
}
