/*
 * After a block of lines is inserted into or removed from a file, works out where each breakpoint
 * belongs. It never changes the given list and returns a new one. Each breakpoint is kept on its
 * line, moved by the block's length through deriveBreakpoint, or dropped. CmdManager decides
 * whether the target line is executable.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.widgets.text.mcode.CmdManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class BreakpointAdjustmentUtils
{
  public static enum EventType
  {
    INSERT, REMOVE;
  }

  private BreakpointAdjustmentUtils()
  {
    //Prevent instantiation
  }

  //Whenever an insert or remove occurs, breakpoints need to be adjusted.
  public static List<Breakpoint> adjustBreakpoints(List<Breakpoint> breakpoints, int firstLine, int lastLine, CmdManager cmdManager, EventType eventType)
  {
    Validate.isTrue(firstLine >= 0, "The line must be greater than or equal to zero.");
    Validate.isTrue(lastLine >= 0, "The line must be greater than or equal to zero.");
    // The block must span at least one line; equal bounds throw IllegalArgumentException.
    Validate.isTrue(firstLine < lastLine, "The first line must be before the last line.");

    //Create a new list of breakpoints rather than modifying the given one.
    List<Breakpoint> newBreakpoints = new ArrayList<Breakpoint>();

    for (Breakpoint breakpoint : breakpoints)
    {
      Breakpoint breakpointToAdd = adjustBreakpoint(breakpoint, firstLine, lastLine, cmdManager, eventType);

      // A null result means the breakpoint is dropped.
      if (breakpointToAdd != null)
      {
        newBreakpoints.add(breakpointToAdd);
      }
    }

    return newBreakpoints;
  }

  private static Breakpoint adjustBreakpoint(Breakpoint initialBreakpoint, int firstLine, int lastLine, CmdManager cmdManager, EventType eventType)
  {
    Breakpoint breakpointToAdd = null;

    int lineDelta = getLineDelta(firstLine, lastLine, eventType);
    int initialLine = initialBreakpoint.getZeroBasedLineNumber();
    int adjustedLine = initialLine + lineDelta;

    // Tested first, so a breakpoint before the block is never moved.
    if (shouldAddUnadjustedBreakpoint(initialLine, firstLine, cmdManager))
    {
      breakpointToAdd = initialBreakpoint;
    }
    else if (shouldAddAdjustedBreakpoint(eventType, initialLine, adjustedLine, firstLine, lastLine, cmdManager))
    {
      breakpointToAdd = initialBreakpoint.deriveBreakpoint(adjustedLine);
    }

    return breakpointToAdd;
  }

  private static int getLineDelta(int firstLine, int lastLine, EventType eventType)
  {
    int lineDelta = lastLine - firstLine;
    // The block length, negated for removals.
    return (eventType == EventType.REMOVE) ? -lineDelta : lineDelta;
  }

  private static boolean shouldAddUnadjustedBreakpoint(int initialLine, int firstLine, CmdManager cmdManager)
  {
    boolean executableLine = cmdManager.isExecutableLine(initialLine);
    return (initialLine < firstLine) || ((firstLine == initialLine) && executableLine);
  }

  private static boolean shouldAddAdjustedBreakpoint(EventType eventType, int initialLine, int adjustedLine, int firstLine, int lastLine, CmdManager cmdManager)
  {
    boolean executableLine = cmdManager.isExecutableLine(adjustedLine);
    // && binds tighter than ||, so this reads (INSERT && initial >= first && executable) ||
    // (initial >= last && executable); adjustedLine is tested for executability in both cases.
    return ((eventType == EventType.INSERT) && (initialLine >= firstLine) && executableLine) || (initialLine >= lastLine) && executableLine;
  }
}
