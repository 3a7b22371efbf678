/*
 * Draws the narrow gutter beside a SyntaxTextPane: each visible zero-based line gets either a
 * breakpoint glyph or a short dash marking an executable line. It also keeps the local breakpoint
 * list in step with the MATLAB debugger. User actions (clicks, the context menu, condition
 * prompts) become dbstop or dbclear commands built by SetClearBPCompletionObserver. MATLAB's own
 * notifications arrive through one static set of registered interests, are fanned out by
 * BreakpointDispatch to each BreakpointCallback held in sInterests, and are applied on the Swing
 * event thread. The fListeningToMatlab flag splits behaviour: when listening, the list follows
 * MATLAB's notifications; when not, edits stay local, glyphs turn gray, and resetBreakpoints later
 * pushes the list back to MATLAB.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * Line numbers held in this class are zero-based, while every command sent to MATLAB and every
 * line number read from its messages is one-based, so the code adds or subtracts 1 at each
 * crossing. CmdManager notifies this panel of document edits so that breakpoints move with their
 * lines.
 */
class BreakpointDisplay extends MJPanel implements CmdManager.CmdLineListener {
    // ***********************************************************************
    // **** Define our "breakpoint" object, as well as this class instance's
    // **** vector of breakpoints.
    // ***********************************************************************
    private static final int BREAKPOINT_WIDTH = 8;
    /**
     * Reply types that tell BreakpointCallback.dispatchAction which branch to run;
     * INTEREST_MESSAGE marks the per-instance callback that receives the shared debugger
     * notifications.
     */
    private static final int BREAKPOINTS_REPLY = 1;
    private static final int INTEREST_MESSAGE = 5;
    private static final int BREAKPOINTS_RESET = 7;
    private static final int SET_BREAKPOINT = 8;

    /**
     * May be null; every method that talks to MATLAB either returns early or is only reached after
     * such a check, and the static block then registers nothing.
     */
    private static Matlab sMatlab = EditorApplication.getMatlab();

    /**
     * Shared by all instances: sInterests holds the BreakpointCallback of each live display, and
     * BreakpointDispatch walks it for every notification.
     */
    private static  Vector sInterests;
    private static  Object[] sInterestCookies;
    private File fFile;
    private String fAbsoluteFilename;
    private SyntaxTextPane fSyntaxPane;
    /**
     * Breakpoints of this file keyed by zero-based line; at most one per line is kept, because
     * every add path first looks up getBreakpointAt and updates an existing entry instead.
     */
    Vector fBreakList;
    private BreakpointMouser fMouser;
    /**
     * Line on which a plain left-button press started, or -1 when no press is pending;
     * mouseReleased only acts when the release lands on this same line.
     */
    private int fClickLine;

    private BreakpointCallback fInterestCallback;

    /**
     * True while the list mirrors MATLAB. False after a set error or during a reset; local edits
     * then bypass MATLAB, glyphs paint gray and incoming notifications are ignored.
     */
    boolean fListeningToMatlab = true;
    private CmdManager fCmdManager;
    private static final Color NOT_MATLAB_LISTENING_COLOR = Color.gray;
    private static final Color NON_CONDITIONAL_COLOR = new Color(255, 97, 97);
    private static final Color CONDITIONAL_COLOR = Color.yellow.brighter();

    /**
     * First unreported error text from a failed dbstop; while it is non-null further errors are
     * not shown again, and listenToMatlab and setFile reset it to null.
     */
    private String fLastMessage = null;
    /**
     * While a save-as runs, handleInterest drops notifications and listenToMatlab(true) does not
     * re-sync.
     */
    private boolean fSaveAsUnderway = false;
    private Color fBackColor;
    private Color fForeColor;

    /**
     * A disabled breakpoint is stored in MATLAB as a condition: plain "false" when it has no
     * condition, otherwise "false&&(" + condition + ")". conditionIncludesDisabled and
     * stripDisabled undo this encoding.
     */
    private static final String DISABLED_CONDITION = "false";
    private static final String DISABLED_PREFIX = DISABLED_CONDITION + "&&(";
    private static final String DISABLED_SUFFIX = ")";
    /**
     * Separator character in the mdbstatus reply parsed by initBreakpoints; each entry ends with
     * this character followed by ';'.
     */
    private static final char ZERO_CHAR = '\001';

    private MJPopupMenu fBreakpointContextMenu;
    LineAwareAction[] fBreakpointContextActions;
    /**
     * Breakpoint held by the context menu's Cut and Copy actions for a later Paste; it is a copy,
     * so later changes to the source breakpoint do not affect it.
     */
    Breakpoint fCopyBreakpoint = null;

    // Listen to clear-all breakpoints command
    private DebugActions.ClearBkptListener fClearBkptListener;
    /**
     * Runs once per class load: four debugger interests are registered with a single shared
     * dispatcher, and their cookies are kept in sInterestCookies. The event ids passed here are
     * the same constants that handleInterest compares against.
     */
    static
    {
        if (sMatlab != null) {
            sInterests = new Vector();
            sInterestCookies = new Object[4];
            BreakpointDispatch dispatch = new BreakpointDispatch();
            // Interests: set breakpoint, clear all, clear breakpoint, breakpoint error
            sInterestCookies[0] = sMatlab.registerInterest(1, Integer.MIN_VALUE, dispatch);
            sInterestCookies[1] = sMatlab.registerInterest(1, 1073741824, dispatch);
            sInterestCookies[2] = sMatlab.registerInterest(1, 536870912, dispatch);
            sInterestCookies[3] = sMatlab.registerInterest(1, 67108864, dispatch);
        }
    }

    /**
     * A non-null breaks vector is copied in through setBreakpoints, which also pushes it to
     * MATLAB; with a null vector the current breakpoints are queried from MATLAB instead. A null
     * file leaves the list empty and fAbsoluteFilename null.
     */
    BreakpointDisplay(SyntaxTextPane pane, CmdManager man, File file,
                      Vector breaks) {
        super();

        fSyntaxPane = pane;
        fBackColor = fSyntaxPane.getLineNumberBackgroundColor();
        fForeColor = fSyntaxPane.getLineNumberForeColor();
        fCmdManager = man;
        fBreakList = new Vector();
        fFile = file;
        // Both branches need fSyntaxPane already set, because setBreakpoints checks the pane's
        // line count.
        if(fFile != null) {
            fAbsoluteFilename = EditorDocument.getFullPathname(fFile.getPath());
            if(breaks == null)
                getBreakpointList();
            else
                setBreakpoints(breaks);
        } else
            fAbsoluteFilename = null;

        fMouser = new BreakpointMouser();
        addMouseListener(fMouser);
        addMouseMotionListener(fMouser);

        fClickLine = -1;

        setName( "EditorBreakpointDisplay" );
        // Adds this instance's interest callback to the shared list so debugger notifications
        // reach handleInterest.
        setupMatlabAndInterests();

        if(fCmdManager != null)
            fCmdManager.addListener(this);

        // A clear-all from the debug actions empties the list when it covered every file, or when
        // the current editor's file equals this display's file. It also resumes listening, since
        // nothing is left to resynchronise.
        fClearBkptListener = new DebugActions.ClearBkptListener() {
                public void clearedAllBreakpoints(boolean bAllFiles) {
                    if (bAllFiles || (fFile != null && fAbsoluteFilename != null &&
                                      fAbsoluteFilename.equals(EditorApplication.getCurrentEditor().getFilename())) )
                    {
                        fBreakList.removeAllElements();
                        setListeningToMatlab(true);
                        repaint(5);
                    }
                }
            };
        DebugActions.addClearBkptsListener(fClearBkptListener);
    }

    /**
     * Shifts breakpoints after an insert (forward) or removal spanning lines first..last; a move
     * is kept only if the target line is executable, otherwise the breakpoint is dropped. Insert
     * example: first=10, last=12 gives offset 2, so a breakpoint on 15 moves to 17. One on 10
     * stays, unless 10 has become non-executable and 12 is executable. Removal example: same range
     * gives offset -2, so breakpoints on 10 and 11 are removed and one on 12 moves to 10.
     */
    private void adjustBreakpoints(DocumentEvent ev, boolean forward) {
        if(fBreakList.size() > 0) {
            int first = fSyntaxPane.getMinLineFromDocEvent(ev);
            int last = fSyntaxPane.getMaxLineFromDocEvent(ev);

            int len = fBreakList.size();
            int offset = (last - first) * (forward ? 1 : -1);
            int i, num;

            // Walks backwards so removeElementAt does not shift entries that are still to be
            // visited.
            for (i = len - 1; i >= 0; i--) {
                num = ((Breakpoint)fBreakList.elementAt(i)).getLineNumber();
                if (num >= first) {
                    if (!forward && num < last)
                        fBreakList.removeElementAt(i);
                    else {
                        // A breakpoint on the first line of an insertion normally stays put,
                        // because text typed at the start of the line may leave the statement
                        // there.
                        if (forward && num == first) {
                            if (!executableLineAt(num) && executableLineAt(num + offset))
                                ((Breakpoint)fBreakList.elementAt(i)).setLineNumber(num + offset);
                        } else if (executableLineAt(num + offset))
                            ((Breakpoint)fBreakList.elementAt(i)).setLineNumber(num + offset);
                        else
                            fBreakList.removeElementAt(i);
                    }
                }
            }
        }
    }

    /**
     * Replaces the list with copies of the given breakpoints, dropping any whose zero-based line
     * is not below the pane's line count. resetBreakpoints then re-sends the result to MATLAB. A
     * null argument changes nothing.
     */
    private void setBreakpoints(Vector brks) {
        if(brks != null) {
            fBreakList = new Vector();

            //Only set the breakpoints, if the line still exists in the file.
            for (int i = 0; i != brks.size(); i++) {
                int numLines = fSyntaxPane.getNumLines();
                Breakpoint breakpoint = (Breakpoint) brks.elementAt(i);
                if (breakpoint.getLineNumber() < numLines)
                    fBreakList.add(breakpoint.copy());
            }
            resetBreakpoints();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes made by notifications
     * and edits.
     */
    Vector getBreakpoints() {
        return fBreakList;
    }

    public Dimension getPreferredSize() {
        return new Dimension(14, 100);
    }

    /**
     * Only removes the callback from the shared list; the static interests registered with MATLAB
     * stay in place for the other displays.
     */
    private static void removeBreakpointInterests(CompletionObserver callback) {
        if(callback != null && sInterests != null)
            sInterests.removeElement(callback);
    }

    /**
     * Creates the callback at most once per instance and only when MATLAB is available; cleanup
     * clears fInterestCallback again.
     */
    private void setupMatlabAndInterests() {
        if(sMatlab != null ) {
            if(fInterestCallback == null) {
                fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);
                if  (fInterestCallback != null) {
                    if (sInterests != null)
                        sInterests.addElement(fInterestCallback);
                }
            }
        }
    }

    /**
     * Undoes what the constructor and setupMatlabAndInterests registered: the interest callback,
     * the CmdManager listener, the clear-all listener, the mouse listeners and the lazily built
     * context menu.
     */
    void cleanup() {
        if(fInterestCallback != null) {
            removeBreakpointInterests(fInterestCallback);
            fInterestCallback = null;
        }

        if (fCmdManager != null)
            fCmdManager.removeListener(this);

        DebugActions.removeClearBkptsListener(fClearBkptListener);
        fClearBkptListener = null;

        removeMouseListener(fMouser);
        removeMouseMotionListener(fMouser);
        fMouser = null;

        if (fBreakpointContextMenu != null) {
            fBreakpointContextMenu.dispose();
            fBreakpointContextMenu = null;
        }
    }

    // Calculate the vertical pixel position for the given line.
    private int lineNoToY(int line) {
        return line * fSyntaxPane.getLineHeight();
    }

    // Calculate the line number corresponding to the given point,
    // or -1 if the point is outside the display or past the last line.
    private int pointToLineNo(Point point) {
        Rectangle r = getBounds();

        if (point.x < 0 || point.x >= r.width)
            return -1;

        int line = point.y / fSyntaxPane.getLineHeight();
        if(line >= fSyntaxPane.getNumLines())
            return -1;

        return line;
    }
 
    // Draw a breakpoint image at the specified line, not changing the state of
    // the breakpoint list.
    private void drawIntermediateBreakpointAt( int lineno, boolean conditional) {
        Graphics g = getGraphics();
        // Paints directly with getGraphics outside the paint cycle, so the flattened 4-pixel-high
        // oval lasts only until the next repaint. For a panel 14 wide, x = (2+14-8-2)/2 = 3; with
        // a line height of 16, y is offset by (16-4)/2 = 6.
        int x = (2 + getBounds().width - BREAKPOINT_WIDTH - 2) / 2;
        int y = lineNoToY(lineno) + (fSyntaxPane.getLineHeight() - 4) / 2;

        if (fListeningToMatlab && !conditional)
            g.setColor(NON_CONDITIONAL_COLOR);
        else if (fListeningToMatlab && conditional)
            g.setColor(CONDITIONAL_COLOR);
        else
            g.setColor(NOT_MATLAB_LISTENING_COLOR);

        // The fill uses the state color (red, yellow for conditional, or gray when not listening)
        // and the outline uses the gutter's foreground color.
        g.fillOval(x, y, BREAKPOINT_WIDTH, 4);
        g.setColor(fForeColor);
        g.drawOval(x, y, BREAKPOINT_WIDTH, 4);
        g.dispose();
    }

    // Draw a breakpoint image at the specified line.
    private void drawBreakpointAt(int lineno, boolean enabled, boolean conditional) {
        // Same direct-painting approach as the intermediate mark, used to restore a line's normal
        // glyph while the mouse drags.
        int x = (2 + getBounds().width - BREAKPOINT_WIDTH) / 2;
        int y = lineNoToY(lineno);

        Graphics g = getGraphics();
        drawBreakpoint(g, x, y, enabled, conditional);
        g.dispose();
    }

    private void drawBreakpoint(Graphics g, int x, int y, boolean enabled, boolean conditional)
    {
        // Centres the 8-pixel circle vertically in the row and moves it one pixel left of the
        // caller's x. For width 14, paintComponent's x of (2+14-8)/2 = 4 becomes 3.
        y = y + (fSyntaxPane.getLineHeight() - BREAKPOINT_WIDTH) / 2;
        x--;

        if (fListeningToMatlab && !conditional)
            g.setColor(NON_CONDITIONAL_COLOR);
        else if (fListeningToMatlab && conditional)
            g.setColor(CONDITIONAL_COLOR);
        else
            g.setColor(NOT_MATLAB_LISTENING_COLOR);

        g.fillOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
        g.setColor(fForeColor);
        // A disabled breakpoint is drawn as the same colored circle crossed by an X in the
        // foreground color.
        if(enabled == false) {
            g.drawLine(x, y + BREAKPOINT_WIDTH, x + BREAKPOINT_WIDTH, y);
            g.drawLine(x, y, x + BREAKPOINT_WIDTH, y + BREAKPOINT_WIDTH);
        }
        g.drawOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
    }

    private void drawExecutableMarkAt(int lineno) {
        int x = (2 + getBounds().width - BREAKPOINT_WIDTH) / 2;
        int y = lineNoToY(lineno);
        Graphics g = getGraphics();
        drawExecutableMark(g, x, y);
        g.dispose();
    }

    private void drawExecutableMark(Graphics g, int x, int y) {
        // The 5-pixel dash is placed half the font ascent plus 2 pixels below the row top, so it
        // sits near the middle of the text.
        y = y + (fSyntaxPane.getLineAscent() / 2 + 2);
        g.setColor(fForeColor);
        g.drawLine(x, y, x + 5, y);
    }

    boolean breakpointAt( int lineNo ) {
        return getBreakpointAt(lineNo) != null;
    }

    /**
     * Linear search returning the first match; the list holds no duplicate lines, so the first
     * match is the only one. A negative line such as pointToLineNo's -1 finds nothing.
     */
    final Breakpoint getBreakpointAt( int lineNo ) {
        if (fBreakList == null)
            return null;

        int size = fBreakList.size();

        for(int i = 0; i != size; i++ ) {
            Breakpoint breakpoint = (Breakpoint)fBreakList.get(i);

            if (breakpoint.getLineNumber() == lineNo)
                return breakpoint;
        }

        return null;
    }

    /**
     * Removes at most one entry and returns right away; this also keeps the cached size valid
     * after removal.
     */
    private void removeBreakpointAt( int lineNo ) {
        if( fBreakList == null )
            return;

        int size = fBreakList.size();

        for(int i = 0; i != size; i++ ) {
            Breakpoint breakpoint = (Breakpoint)fBreakList.get(i);

            if(breakpoint.getLineNumber() == lineNo) {
                fBreakList.remove(i);
                return;
            }
        }
    }

    // Does this line correspond to a line in the file that will be executed?
    private boolean executableLineAt(int lineNo) {
        // With no file or no CmdManager, no line counts as executable, so no dashes are drawn and
        // edits drop every shifted breakpoint.
        if(fFile == null)
            return false;

        if(fCmdManager == null)
            return false;

        return fCmdManager.isExecutableLine(lineNo);
    }

    /**
     * Repaints only the clip area: fills it with the line-number background, then walks the rows
     * that intersect it, drawing a breakpoint if there is one, else a dash for executable lines.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Rectangle r = g.getClipBounds();

        g.setColor(fBackColor);
        g.fillRect(r.x, r.y, r.width, r.height);

        g.setColor(fForeColor);
        int lineHeight = fSyntaxPane.getLineHeight();

        if (lineHeight > 1) {
            int currentLine = (int) ((float) r.y / lineHeight), y = currentLine * lineHeight;
            int pointx = (2 + getWidth() - BREAKPOINT_WIDTH) / 2;

            boolean enabled;

            while (y < r.y + r.height) {
                Breakpoint breakpoint = getBreakpointAt(currentLine);

                if (breakpoint != null) {
                    enabled = breakpoint.isEnabled();
                    drawBreakpoint(g, pointx, y, enabled, breakpoint.isConditional());
                } else if (executableLineAt(currentLine))
                    drawExecutableMark(g, pointx, y);

                y += lineHeight;
                currentLine++;
            }
        }

        // A white one-pixel line at x=0 separates the gutter from whatever lies to its left.
        g.setColor(Color.white);
        g.drawLine(0, r.y, 0, r.y + r.height);
    }

    private String gimmeDebugFileName() {
        return fAbsoluteFilename;
    }

    /**
     * Takes a one-based line. If no breakpoint exists there, a temporary dbstop is set, execution
     * continues with dbcont, and the temporary breakpoint is then cleared so the user's list is
     * unchanged.
     */
    void goUntil(int lineno) {
        if (sMatlab == null) 
            return;

        String filename = gimmeDebugFileName();
        String temp;
        boolean removeTheBreakpoints = false;

        // first set a temporary breakpoint
        if(!breakpointAt(lineno - 1)) {
            temp = "dbstop ('" + StringUtils.quoteSingleQuotes(filename) + "', '" +
                lineno + "')";
            sMatlab.evalConsoleOutput(temp );
            removeTheBreakpoints = true;
        }

        // The breakpoint check uses lineno - 1 because the list is zero-based, while lineno goes
        // into the commands unchanged.
        sMatlab.eval("dbcont", (CompletionObserver)null, 1024);

        if(removeTheBreakpoints) {
            temp = "dbclear ('" + StringUtils.quoteSingleQuotes( filename ) +
                "', '" + lineno + "')";
            sMatlab.evalConsoleOutput(temp );
        }
    }

    // *************************************************************************
    // **** Get breakpoint information from Matlab DBSTOP/DBCLEAR interests.
    // *************************************************************************

    private static Class stringClass;
    /**
     * Class objects for findData lookups, each loaded through classForName on first use and reused
     * afterwards.
     */
    private static Class integerClass;
    private static Class objectClass;
    /**
     * Applies a set-breakpoint notification. Each message carries a file, a one-based line and a
     * condition string; only entries for this display's file are used. An existing breakpoint on
     * that line is updated in place, otherwise a new one is added.
     */
    private void interestAddBreakpoints(MWMessage[] msg) {
        if( msg != null && fFile != null) {
            String filename;
            Integer lineno;
            int length = msg.length;

            for(int i = 0; i < length; i++) {
                filename = (String)msg[i].findData("string",
                                                   stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                lineno = (Integer)msg[i].findData("lineno",
                                                  integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);

                if(filename != null && lineno != null) {
                    // do the names match
                    filename = MFilePathUtil.mFileToJavaPath(filename);

                    // Paths are compared case-sensitively on Unix and case-insensitively
                    // elsewhere, after converting MATLAB's file path to Java form.
                    if((PlatformInfo.isUnix() && filename.equals(fFile.getPath())) ||
                       (!PlatformInfo.isUnix() && filename.equalsIgnoreCase(fFile.getPath()))) {
                        String mlbpCondition = (String)msg[i].findData("value",
                                                                       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                        // Decodes the disabled encoding: "false" becomes disabled with an empty
                        // condition, and "false&&(x>1)" becomes disabled with condition "x>1".
                        boolean disabled = conditionIncludesDisabled(mlbpCondition);

                        if (disabled)
                            mlbpCondition = stripDisabled(mlbpCondition);

                        Breakpoint existingBreakpoint = getBreakpointAt(lineno.intValue() - 1);

                        if (existingBreakpoint == null) 
                            fBreakList.addElement(new Breakpoint(lineno.intValue() - 1, !disabled, mlbpCondition));
                        else {
                            existingBreakpoint.setEnabled(!disabled);
                            existingBreakpoint.setCondition(mlbpCondition);
                        }

                    }
                }
            }
            repaint(5);
        }
    }

    /**
     * True only for the exact "false" or a string wrapped as "false&&(...)". A null condition, or
     * a user condition such as "false||x", counts as enabled.
     */
    private boolean conditionIncludesDisabled(String c) {
        if (c != null && (c.equals(DISABLED_CONDITION) || 
                         (c.startsWith(DISABLED_PREFIX) && c.endsWith(DISABLED_SUFFIX))))
                return true;

        return false;
    }

    /**
     * Null and plain "false" both give "". The wrapped form loses its prefix and its closing ")":
     * "false&&(a&&(b))" gives "a&&(b)". Any other string is returned unchanged.
     */
    private String stripDisabled(String c) {
        if (c == null)
            return "";
        else if (c.equals(DISABLED_CONDITION))
            return "";
        else if (c.startsWith(DISABLED_PREFIX) && c.endsWith(DISABLED_SUFFIX))
            return c.substring(DISABLED_PREFIX.length(), c.length() - DISABLED_SUFFIX.length());
        else
            return c;
    }

    /**
     * Removes this file's breakpoint at each one-based line named in a clear notification; lines
     * with no local breakpoint are ignored.
     */
    private void interestDeleteBreakpoints(MWMessage[] results) {
        if(results != null && fFile != null) {
            String filename;
            Integer lineno;
            int length = results.length;

            for(int i = 0; i < length; i++) {
                filename = (String)results[i].findData("string",
                                                       stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                lineno = (Integer)results[i].findData("lineno",
                                                      integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);

                if(filename != null && lineno != null) {
                    // do the names match
                    filename = MFilePathUtil.mFileToJavaPath(filename);

                    if((PlatformInfo.isUnix() && filename.equals(fFile.getPath())) ||
                       (!PlatformInfo.isUnix() && filename.equalsIgnoreCase(fFile.getPath()))) {
                        // it's this file, so delete the breakpoint
                        removeBreakpointAt(lineno.intValue() - 1);
                    }
                }
            }
            repaint(5);
        }
    }

    /**
     * Handles the clear-all notification, which carries no file name, so it empties this display's
     * list whatever file it shows.
     */
    private void interestClearAllBreakpoints() {
        fBreakList.removeAllElements();
        repaint(5);
    }

    /**
     * Runs on the event thread through BreakpointCallback. The "eventid" field picks the branch,
     * using the same ids registered in the static block; ids other than these four are ignored.
     */
    private void handleInterest(Object interest) {
        // If not listening, then reject the interest
        if (!fListeningToMatlab || fSaveAsUnderway)
            return;
        MWMessage msg = (MWMessage)interest;
        int interestId = ((Integer)msg.findData("eventid",
                                                integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)).intValue();

        if (interestId == 1073741824) {
            // all breakpoints cleared
            interestClearAllBreakpoints();
        } else if(interestId == Integer.MIN_VALUE) {
            // breakpoints set
            interestAddBreakpoints((MWMessage[])msg.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass));
        } else if (interestId == 536870912) {
            // breakpoints cleared
            interestDeleteBreakpoints((MWMessage[])msg.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass));
        } else if (interestId == 67108864) {
            // breakpoint error
            String filename = (String)msg.findData("string",
                                                   stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            String value = (String)msg.findData("value",
                                                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);

            // A breakpoint error is shown only by the display whose file matches, with the
            // truncated path followed by MATLAB's message text.
            if(filename != null && value != null && fFile != null) {
                // do the names match
                filename = MFilePathUtil.mFileToJavaPath(filename);

                if((PlatformInfo.isUnix() && filename.equals(fFile.getPath())) ||
                   (!PlatformInfo.isUnix() && filename.equalsIgnoreCase(fFile.getPath()))) {
                    // it's this file, so display warning message
                    DialogFactory.showWarningMessage(MJFrame.getFrame(this),
                                                     EditorApplication.getSRes().getString("msg.File") +
                                                     " " +
                                                     getTruncatedFilename(fAbsoluteFilename) +
                                                     "\n\n" +
                                                     value);
                }
            }
        }
    }

    /**
     * Turns listening off, then re-sends each breakpoint with a BREAKPOINTS_RESET callback. The
     * first successful reply empties the list and resumes listening, so later notifications
     * rebuild it from MATLAB. An empty list resumes listening at once.
     */
    private void resetBreakpoints() {
        if (fListeningToMatlab)
            setListeningToMatlab(false);

        if( fBreakList.size() > 0) {
            // Iterate over a copy of the vector.
            Vector localVector = (Vector)fBreakList.clone();
            // Iterates a clone because replies and notifications can change fBreakList while the
            // commands are being issued.
            for(int i = 0; i < localVector.size(); i++) {
                Breakpoint pt = (Breakpoint)localVector.elementAt(i);
                int lineNo = pt.getLineNumber();
                // Each callback records the line, enabled state and condition, so a failed reset
                // can put that breakpoint back into the local list.
                setBreakpoint(lineNo,
                              new BreakpointCallback(BREAKPOINTS_RESET, lineNo, pt.isEnabled(), pt.getCondition()),
                              pt.isEnabled(), pt.getCondition());
            }
        } else
            setListeningToMatlab(true);
    }

    // Enter or leave "listening to Matlab" state.  When listening to Matlab state
    // changes, we may reflect the new state by graphically updating the breakpoints
    // to gray or back to their correct colors.
    void listenToMatlab(boolean listenToMatlab) {
        // Clearing the stored error lets the next failure be reported again.
        fLastMessage = null;

        if (!listenToMatlab)
            setListeningToMatlab(false);

        // Clearing all breakpoints when going from "not listening" to "listening" mode.
        if (listenToMatlab && fListeningToMatlab != listenToMatlab && !fSaveAsUnderway) {

            // Re-syncs only on the change from not listening to listening, and not during a
            // save-as. It first clears every MATLAB breakpoint for this file, then re-sends the
            // local list, so MATLAB ends up holding exactly this list.
            if(gimmeDebugFileName() == null)
                return;

            sMatlab.eval("dbclear('all', '" +
                         StringUtils.quoteSingleQuotes(gimmeDebugFileName()) +
                         "')",
                         (CompletionObserver)null, 512);
            resetBreakpoints();
        }
    }

    /**
     * No-op when the state is unchanged; repaints only when breakpoints exist, because only their
     * glyph colors depend on this flag.
     */
    private void setListeningToMatlab(boolean shouldListen) {
        if (shouldListen == fListeningToMatlab)
            return;
        fListeningToMatlab = shouldListen;
        if (fBreakList != null && fBreakList.size() > 0)
            repaint(5);
    }

    /**
     * Takes a zero-based line. When not listening, the breakpoint is removed locally; otherwise
     * the removal is sent to MATLAB, and the local entry goes away only when the clear
     * notification arrives.
     */
    void clearBreakpoint( int lineno ) {
        if (sMatlab == null) 
            return;

        if (fListeningToMatlab == false) {
            removeBreakpointAt(lineno);
            repaint(5);
        } else {
            // The observer's completed method issues the dbclear; it is handed to EditorPathChange
            // together with the file and a prompt text.
            SetClearBPCompletionObserver cbco = new SetClearBPCompletionObserver(lineno, null, false);
            new EditorPathChange(MJFrame.getFrame(fSyntaxPane),
                                 EditorApplication.getSRes().getString("msg.ToClearBP"), fAbsoluteFilename, fFile, cbco);
        }
    }

    // Resets or sets a breakpoint
    private void setBreakpoint( int lineNo, CompletionObserver dbstopCallback, boolean enabled, String condition ) {
        // The dbstop is issued from the observer's completed method, with dbstopCallback receiving
        // the command's reply.
        SetClearBPCompletionObserver sbco = new SetClearBPCompletionObserver(lineNo, dbstopCallback, true, enabled, condition);
        new EditorPathChange(MJFrame.getFrame(fSyntaxPane),
                             EditorApplication.getSRes().getString("msg.ToSetBP"), fAbsoluteFilename, fFile, sbco);
    }

    /**
     * Shows the stored error, then tries to open the file at the line number named in the message.
     * The number is taken as the text between the line label and the character before the column
     * label.
     */
    private void showBreakpointError() {
        DialogFactory.showWarningMessage(MJFrame.getFrame(fSyntaxPane),
                                         EditorApplication.getSRes().getString("msg.CannotSetBreakpoint") +
                                         fLastMessage);

        String lineStr;
        String colStr;

        lineStr = EditorApplication.getSRes().getString("msg.error.Line");
        colStr = EditorApplication.getSRes().getString("msg.error.Column");
        // Labels come from the resource bundle. If either is missing and the locale's language is
        // Japanese, the English labels are tried instead.
        int lineIdx = fLastMessage.indexOf(lineStr);
        int colIdx = fLastMessage.indexOf(colStr);

        // In Japanese, fall back to the untranslated labels if the
        // translated ones are not found in the message.
        if ((lineIdx == -1 || colIdx == -1) && getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            lineStr = "Line: ";
            colStr = "Column:";
            lineIdx = fLastMessage.indexOf(lineStr);
            colIdx = fLastMessage.indexOf(colStr);
        }

        if (lineIdx != -1 && colIdx != -1) {
            try {
                // Example: "... Line: 5 Column: 3" gives the substring between "Line: " and the
                // space before "Column:", which is "5". Text that does not parse falls into the
                // empty catch, and nothing is opened.
                int lineVal = Integer.valueOf(fLastMessage.substring(lineIdx + lineStr.length(), colIdx - 1)).intValue();
                EditorServices.getInstance().openDocumentToLine(gimmeDebugFileName(), lineVal, true, true);
            } catch (NumberFormatException e) {
                // the error message did not have the expected form
            }
        }
    }

    /**
     * Public entry point, zero-based. When not listening, the change is applied locally, and any
     * pending error is shown again first. Otherwise a SET_BREAKPOINT request goes to MATLAB, and
     * the list changes only when the notification comes back.
     */
    void setBreakpoint(int lineNo, boolean enabled, String condition) {
        if (sMatlab == null)
            return;

        // An existing breakpoint on the line is updated, not duplicated, keeping at most one
        // breakpoint per line.
        if(fListeningToMatlab == false) {
            if(fLastMessage != null)
                showBreakpointError();
            Breakpoint existingBreakpoint = getBreakpointAt(lineNo);

            if (existingBreakpoint == null)
                fBreakList.addElement(new Breakpoint(lineNo, enabled, condition));
            else {
                existingBreakpoint.setEnabled(enabled);
                existingBreakpoint.setCondition(condition);
            }
            repaint(5);
        } else {
            setBreakpoint( lineNo, new BreakpointCallback(SET_BREAKPOINT, lineNo, enabled, condition), enabled, condition);
        }
    }

    /**
     * Re-sets the breakpoint with its enabled flag inverted and the same condition; a line without
     * a breakpoint is ignored.
     */
    void toggleEnabledState(int lineNo) {
        Breakpoint bp = getBreakpointAt(lineNo);

        if (bp != null)
            setBreakpoint(lineNo, !bp.isEnabled(), bp.getCondition());
    }

    /**
     * Edits the condition of an existing breakpoint, keeping its enabled state; cancelling the
     * prompt (a null result) changes nothing.
     */
    void addCondition(int lineNo) {
        Breakpoint bp = getBreakpointAt(lineNo);

        if (bp != null) {

            String str = promptUserForCondition(lineNo, bp.getCondition());

            if (str != null)
                setBreakpoint(lineNo, bp.isEnabled(), str);
        }
    }

    /**
     * Creates a new enabled breakpoint with the entered condition, starting the prompt empty.
     */
    void setConditionalBreakpoint(int lineNo) {
        String str = promptUserForCondition(lineNo, "");

        if (str != null)
            setBreakpoint(lineNo, true, str);
    }

    // Prompts the user for a breakpoint condition.
    private String promptUserForCondition(int line, String initialCondition) {
        // Uses a path truncated to 45 characters as the dialog's file label.
        String pathFile = EditorApplication.getSRes().getString("msg.File") + " "
            + getTruncatedFilename(fAbsoluteFilename);
        return DialogFactory.showConditionalBreakpointDialog(fSyntaxPane, pathFile, line,
                                                             initialCondition);
    }

    static String getTruncatedFilename(String filename) {
        int maxlen = 45;
        return FileUtils.truncatePathname(filename, maxlen);
    }

    // Test returned message to see if it's an error.
    private boolean isErrorReply(String str) {
        // A reply counts as an error when it is null, or longer than 3 characters and starting
        // with "???". A reply of exactly "???" is not an error.
        String notStr = "???";

        if (str != null) {
            if ((str.length() > 3) && (str.indexOf(notStr) == 0))
                return true;
            else
                return false;
        }

        return true;
    }

    // *************************************************************************
    // **** Set the breakpoints from the given string.
    // *************************************************************************
    private void initBreakpoints(String str) {
        // The list is emptied even when the reply is an error, so a failed query leaves no
        // breakpoints shown.
        if (fBreakList != null) {
            fBreakList.removeAllElements();
            repaint();
        }

        if (isErrorReply(str))
            return;

        int strLen = str.length();

        if (strLen > 0) {
            fBreakList.removeAllElements();

            // Set all of the breakpoint for this file.
            int index = 0;
            int resultIndex;
            int lineno;
            char digits[] = new char[256];
            int digitLen = 0;

            // Parsing stops at the first entry that lacks either separator, keeping the entries
            // read so far.
            while(index < strLen) {
                resultIndex = str.indexOf(ZERO_CHAR, index);
                if(resultIndex == -1)
                    break;

                // Find the next number
                digitLen = 0;
                // Copies the leading digits up to the separator into a 256-character buffer; the
                // line number is parsed from those digits only.
                while(Character.isDigit(str.charAt(index)) && index < resultIndex)
                    digits[digitLen++] = str.charAt(index++);
                lineno = (Integer.valueOf(new String(digits, 0, digitLen))).intValue();

                // The condition runs from just after the first separator to the separator that is
                // followed by ';', so it may itself contain ';'.
                int conditionEnd = str.indexOf(String.valueOf(ZERO_CHAR) + ";", resultIndex);
                if(conditionEnd == -1)
                    break;

                String mlbpCondition = str.substring(resultIndex + 1, conditionEnd);

                boolean disabled = conditionIncludesDisabled(mlbpCondition);

                if (disabled)
                    mlbpCondition = stripDisabled(mlbpCondition);

                // MATLAB's one-based line becomes the list's zero-based line, after removing the
                // disabled encoding from the condition.
                fBreakList.addElement(new Breakpoint(lineno - 1, !disabled, mlbpCondition));
                // The next entry starts 2 characters after the condition's end; when that is at or
                // past the end of the string, parsing is complete.
                if (conditionEnd + 2 >= strLen)
                    break;
                index = conditionEnd + 2;
            }
        }
        repaint( 5 );
    }

    // *************************************************************************
    private void getBreakpointList() {
        // Queries MATLAB for this file's breakpoints; the reply reaches initBreakpoints through
        // the BREAKPOINTS_REPLY branch.
        if (sMatlab == null) 
            return;

        String cmd = "mdbstatus ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName()) + "')";
        sMatlab.eval(cmd, new BreakpointCallback(BREAKPOINTS_REPLY), 512);
    }

    /**
     * The caller sets this around a save-as, so notifications during it are ignored and re-syncing
     * is skipped.
     */
    void saveAsInProgress(boolean val) {
        fSaveAsUnderway = val;
    }

    void setFile(File file) {
        // Setting the same file again re-sends the list to MATLAB. A different or null file starts
        // fresh: no breakpoints, no stored error, listening on.
        if((file != null) && (fFile != null) && fFile.equals(file))
            resetBreakpoints();
        else {
            fFile = file;
            if(fFile != null)
                fAbsoluteFilename = EditorDocument.getFullPathname(file.getPath());
            else
                fAbsoluteFilename = null;

            fLastMessage = null;
            fBreakList.removeAllElements();
            setListeningToMatlab(true);
            repaint(5);
        }
    }

    /**
     * Called by CmdManager for each edit. Insert and remove events shift breakpoints;
     * attribute-only CHANGE events do not move lines, and the gutter is repainted in every case.
     */
    public void commandLineChanged(int docOffset, int docLen, DocumentEvent varargin, boolean forward) {
        if( ( varargin != null) && 
            ( !varargin.getType().equals( DocumentEvent.EventType.CHANGE ) ) ) {
            adjustBreakpoints(varargin, forward);
        }
        repaint(5);
    }

    /**
     * Converts a missing class into NoClassDefFoundError, so findData callers need no
     * checked-exception handling.
     */
    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Inner, not static, so each setter can repaint the display that owns the breakpoint.
     */
    class Breakpoint {
        private int fLineNumber;
        private boolean fEnabled;
        private String fCondition;

        public Breakpoint copy() {
            return new Breakpoint(this.fLineNumber, this.fEnabled, this.fCondition);
        }

        /**
         * A null condition is stored as "", so isConditional and getCondition never see null from
         * this constructor.
         */
        public Breakpoint(int lineno, boolean enabled, String condition) {
            this.fLineNumber = lineno;
            this.fEnabled = enabled;
            if (condition == null)
                this.fCondition = "";
            else
                this.fCondition = condition;
        }

        /**
         * Each setter repaints the gutter at once, so changes made through existing breakpoints
         * show without further calls.
         */
        public void setLineNumber(int num) { 
            this.fLineNumber = num; 
            repaint(5);
        }

        public int getLineNumber() { 
            return this.fLineNumber; 
        }
        public void setEnabled(boolean val) { 
            this.fEnabled = val; 
            repaint(5);
        }

        public boolean isEnabled() { 
            return this.fEnabled; 
        }

        private void setCondition(String c) {
            if (c == null)
                this.fCondition = "";
            else
                this.fCondition = c;

            repaint(5);
        }

        final String getCondition() {
            if (this.fCondition == null)
                return ""; 
            else
                return this.fCondition;
        }
           
        /**
         * Any non-empty condition counts, and the breakpoint is then drawn yellow instead of red.
         */
        private boolean isConditional() {
            return (this.fCondition != null && !this.fCondition.equals(""));
        }

        public String toString() {
            return new StringBuffer().append("Line: ").append(getLineNumber()).
                append(". Enabled: ").append(isEnabled()).append(". Is conditional: ").append(isConditional()).
                append(". Condition: ").append(getCondition()).append("\n").toString();
        }
    }

    /**
     * One callback class serves four uses: the shared notification feed (INTEREST_MESSAGE), the
     * mdbstatus reply, and replies to set and reset commands. The line, enabled and condition
     * fields are filled only by the four-argument constructor, for the last two uses.
     */
    private class BreakpointCallback implements CompletionObserver {
        int fReplyType;
        int fLineNumber;
        boolean fEnabled;
        String fCondition;

        public BreakpointCallback( int replyType ) {
            fReplyType = replyType;
        }

        public BreakpointCallback( int replyType, int line, boolean enabled, String condition) {
            fReplyType = replyType;
            fLineNumber = line;
            fEnabled = enabled;
            fCondition = condition;
        }

        /**
         * The result is handed to dispatchAction on the Swing event thread, so all list changes
         * and painting happen there.
         */
        public void completed( int status, Object result ) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispatchAction(status, result);
                    }
                });
        }

        /**
         * A set or reset with a non-zero execution status and a string result is an error, and
         * only the first is handled until fLastMessage is cleared. A general error is shown, the
         * breakpoint is kept locally and listening stops. A line-beyond-end error removes the
         * local breakpoint instead.
         */
        private void dispatchAction(final int status, final Object result) {
            // Check for error in set breakpoint
            if(Matlab.getExecutionStatus(status) != 0 &&
               (fReplyType == BREAKPOINTS_RESET ||
                fReplyType == SET_BREAKPOINT) &&
               result instanceof String){

                if(fLastMessage == null) {
                    // It is not the 'Line number larger than file' error,
                    // this is a real MATLAB error

                    if(((String)result).indexOf(EditorApplication.getSRes().getString("msg.error.LineBeyondEnd")) == -1) {
                        // Stored before showBreakpointError, which reads fLastMessage.
                        fLastMessage = (String)result;
                        showBreakpointError();
                        //Add breakpoint to list
                        //Update breakpoint display
                        //Decide whether to listen to Matlab in future.
                        Breakpoint existingBreakpoint = getBreakpointAt(fLineNumber);

                        if (existingBreakpoint == null)
                            fBreakList.addElement(new Breakpoint(fLineNumber, fEnabled, fCondition));
                        else {
                            existingBreakpoint.setEnabled(fEnabled);
                            existingBreakpoint.setCondition(fCondition);
                        }

                        setListeningToMatlab(false);
                    } else if(fLineNumber != -1) {
                        /*
                          This is the case in which the local line number doesn't exist
                          so writing the DBSTOP command throws an exception.
                          We have to explicitly remove it.
                        */
                        removeBreakpointAt(fLineNumber);
                        // let's see if we should go into listen mode now.
                        if(fBreakList.size() == 0)
                            setListeningToMatlab(true);
                        // Listening resumes only once no local breakpoints remain to be re-sent.
                        repaint(5);
                    }
                }
            }

            //Do all of the work.
            if(fReplyType == INTEREST_MESSAGE ) {
                // Notification messages go to handleInterest and the mdbstatus reply to
                // initBreakpoints.
                handleInterest(result);
            } else if(fReplyType == BREAKPOINTS_REPLY) {
                initBreakpoints((String)result);
            } else if(fReplyType == BREAKPOINTS_RESET &&
                      Matlab.getExecutionStatus(status) == 0 &&
                      !fListeningToMatlab) {
                // A successful reset reply while not listening empties the list and resumes
                // listening, so MATLAB's following set notifications rebuild the list.
                fBreakList.removeAllElements();
                fLastMessage = null;
                setListeningToMatlab(true);
            }
        }
    }

    /**
     * A plain left click toggles a breakpoint, dragging off the line cancels the click, popup
     * triggers open a context menu, and hovering shows a tooltip.
     */
    class BreakpointMouser implements MouseListener, MouseMotionListener {
        private BreakpointMouser() {
            super();
        }

        public void mouseClicked(MouseEvent event) {
        }

        /**
         * Points outside the gutter, or past the last line, are ignored.
         */
        public void mousePressed(MouseEvent event) {
            int lineno = pointToLineNo(event.getPoint());

            if(lineno == -1)
                return;

            // Only a left press with no modifier keys starts a toggle, and only when a file is
            // loaded; it draws the flattened pressed glyph.
            if (SwingUtilities.isLeftMouseButton(event) && !event.isShiftDown() && !event.isAltDown() && !event.isControlDown()) {
                if(fFile != null) {
                    // Intermediate drawing
                    Breakpoint breakpoint = getBreakpointAt(lineno);

                    if (breakpoint != null)
                        drawIntermediateBreakpointAt(lineno, breakpoint.isConditional());
                    else
                        drawIntermediateBreakpointAt(lineno, false);
                    // Remembered so mouseReleased acts only when the release lands on the same
                    // line.
                    fClickLine = lineno;
                }
            } else if (event.isPopupTrigger() || MJUtilities.isPopupPrecursor(event)) {
                // Built once on the first popup and reused; each later popup only retargets the
                // line and relabels the items.
                if (fBreakpointContextMenu == null) {
                    fBreakpointContextMenu = new MJPopupMenu();
                    // Index layout: 0 condition, 1 enable/disable, 2 set/remove, 3 cut, 4 copy, 5
                    // paste. A separator follows item 2, and the cut and copy actions enable Paste
                    // through index 5.
                    fBreakpointContextActions = new LineAwareAction[6];

                    fBreakpointContextActions[0] = new LineAwareAction() {
                            public void actionPerformed(ActionEvent ev) {
                                if (breakpointAt(fLineNum))
                                    addCondition(fLineNum);
                                else
                                    setConditionalBreakpoint(fLineNum);
                            }
                        };

                    fBreakpointContextActions[1] = new LineAwareAction() {
                            public void actionPerformed(ActionEvent ev) {
                                toggleEnabledState(fLineNum);
                            }
                        };

                    fBreakpointContextActions[2] = new LineAwareAction() {
                            public void actionPerformed(ActionEvent ev) {
                                if (breakpointAt(fLineNum))
                                    clearBreakpoint(fLineNum);
                                else
                                    setBreakpoint(fLineNum, true, null );
                            }
                        };

                    // Cut copies the breakpoint and then clears it; an empty line leaves the
                    // clipboard unchanged.
                    fBreakpointContextActions[3] = new LineAwareAction() {
                            public void actionPerformed(ActionEvent ev) {
                                Breakpoint bp = getBreakpointAt(fLineNum);
                                if (bp != null) {
                                    fCopyBreakpoint = bp.copy();
                                    clearBreakpoint(fLineNum);
                                }

                                fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                            }
                        };
                    fBreakpointContextActions[3].setName(EditorApplication.getSRes().getString("contextmenuitem.Cut"));

                    fBreakpointContextActions[4] = new LineAwareAction() {
                            public void actionPerformed(ActionEvent ev) {
                                Breakpoint bp = getBreakpointAt(fLineNum);
                                if (bp != null)
                                    fCopyBreakpoint = bp.copy();

                                fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                            }
                        };
                    fBreakpointContextActions[4].setName(EditorApplication.getSRes().getString("contextmenuitem.Copy"));

                    // Paste can target any line, with or without a breakpoint, and overwrites its
                    // enabled state and condition.
                    fBreakpointContextActions[5] = new LineAwareAction() {
                            public void actionPerformed(ActionEvent ev) {
                                setBreakpoint(fLineNum, fCopyBreakpoint.isEnabled(), fCopyBreakpoint.getCondition());
                            }
                        };
                    fBreakpointContextActions[5].setName(EditorApplication.getSRes().getString("contextmenuitem.Paste"));
                    fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);

                    for (int index = 0; index != fBreakpointContextActions.length; index++) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[index]);
                        if (index == 2)
                            fBreakpointContextMenu.addSeparator();
                    }
                }

                // Every action reads fLineNum when run, so all of them are pointed at the clicked
                // line before the menu is shown.
                for (int index = 0; index != fBreakpointContextActions.length; index++)
                    fBreakpointContextActions[index].setLineNum(lineno);

                // Labels follow the line's state: on a breakpoint they offer modify, disable or
                // enable, and remove; on an empty line they offer set and set conditional, and
                // Disable, Cut and Copy are greyed.
                Breakpoint bp = getBreakpointAt(lineno);
                if (bp != null) {
                    fBreakpointContextActions[0].setName(EditorApplication.getSRes().getString("contextMenu.SetModifyCondition"));
                    if (bp.isEnabled())
                        fBreakpointContextActions[1].setName(EditorApplication.getSRes().getString("contextMenu.DisableBreakpoint"));
                    else
                        fBreakpointContextActions[1].setName(EditorApplication.getSRes().getString("contextMenu.EnableBreakpoint"));
                    fBreakpointContextActions[1].setEnabled(true);
                    fBreakpointContextActions[3].setEnabled(true);
                    fBreakpointContextActions[4].setEnabled(true);
                    fBreakpointContextActions[2].setName(EditorApplication.getSRes().getString("contextMenu.RemoveBreakpoint"));
                } else {
                    fBreakpointContextActions[0].setName(EditorApplication.getSRes().getString("contextMenu.SetConditional"));
                    fBreakpointContextActions[0].setEnabled(fFile != null);
                    fBreakpointContextActions[1].setName(EditorApplication.getSRes().getString("contextMenu.DisableBreakpoint"));
                    fBreakpointContextActions[1].setEnabled(false);
                    fBreakpointContextActions[3].setEnabled(false);
                    fBreakpointContextActions[4].setEnabled(false);
                    fBreakpointContextActions[2].setName(EditorApplication.getSRes().getString("contextMenu.SetBreakpoint"));
                    fBreakpointContextActions[2].setEnabled(fFile != null);
                }

                fBreakpointContextMenu.show(BreakpointDisplay.this, event.getX(), event.getY());
            }
        }

        /**
         * Releasing on the pressed line toggles the breakpoint; releasing elsewhere leaves it
         * unchanged. Either way the repaint clears the pressed glyph and the pending line.
         */
        public void mouseReleased(MouseEvent event) {
            // Are we depressed at a line?
            if(fClickLine != -1) {
                int lineno = pointToLineNo(event.getPoint());

                if (lineno != -1 && lineno == fClickLine) {
                    Breakpoint breakpoint = getBreakpointAt(lineno);

                    // Empty line: set an enabled breakpoint. Enabled conditional: disable it,
                    // keeping the condition. Anything else, including a disabled conditional, is
                    // cleared.
                    if (breakpoint == null)
                        setBreakpoint(lineno, true, null);
                    else if (breakpoint.isConditional() && breakpoint.isEnabled())
                        toggleEnabledState(lineno);
                    else
                        clearBreakpoint(lineno);
                }

                repaint(5);
                fClickLine = -1;
            }
        }

        /**
         * Restores the normal glyph when the pointer leaves the pressed line and redraws the
         * pressed glyph when it returns.
         */
        public void mouseDragged(MouseEvent event) {
            // If that file isn't loaded don't bother
            if(fFile == null)
                return;

            int currentLine = pointToLineNo(event.getPoint());

            if( currentLine == -1 )
                return;

            // Moved off the clicked line.
            if (currentLine != fClickLine) {
                // Drags with no pending press, such as right-button drags, change nothing.
                if(fClickLine == -1)
                    return;

                // Restore the mark on the clicked line
                Breakpoint breakpoint = getBreakpointAt(fClickLine);

                // Puts back the glyph or dash that the pressed drawing covered; a plain line keeps
                // its background.
                if (breakpoint != null)
                    drawBreakpointAt(fClickLine, breakpoint.isEnabled(), breakpoint.isConditional());
                else if(executableLineAt(fClickLine))
                    drawExecutableMarkAt(fClickLine);
            } else {
                // The point where down was clicked
                Rectangle rect = getBounds();
                rect.x = 0;
                rect.y = lineNoToY(currentLine);
                rect.height = fSyntaxPane.getLineHeight();

                // Moved in inside the original element
                if(rect.contains(event.getPoint())) {
                    // The pressed glyph keeps the conditional color of an existing breakpoint.
                    Breakpoint breakpoint = (Breakpoint)getBreakpointAt(fClickLine);
                    if (breakpoint != null)
                        drawIntermediateBreakpointAt(currentLine, breakpoint.isConditional());
                    else
                        drawIntermediateBreakpointAt(currentLine, false);
                } else {
                    //Drawn outside the original element
                    Breakpoint breakpoint = getBreakpointAt(currentLine);
                    if (breakpoint != null)
                        drawBreakpointAt(currentLine, breakpoint.isEnabled(), breakpoint.isConditional());
                    else if(executableLineAt(currentLine))
                        drawExecutableMarkAt(currentLine);
                }
            }
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }

        /**
         * Tooltip with the one-based line, its enabled state, any condition and, when not
         * listening, a note about saving to sync. It is cleared over lines without a breakpoint.
         */
        public void mouseMoved(MouseEvent event) {
            int currentLine = pointToLineNo(event.getPoint());

            Breakpoint breakpoint = getBreakpointAt(currentLine);
            if (breakpoint != null) {
                String rv = null;

                if (breakpoint.isEnabled())
                    rv = EditorApplication.getSRes().getString("msg.error.Line") + (breakpoint.getLineNumber() + 1) + ". " + EditorApplication.getSRes().getString("tooltip.statusEnabled") + ". ";
                else
                    rv = EditorApplication.getSRes().getString("msg.error.Line") + (breakpoint.getLineNumber() + 1) + ". " + EditorApplication.getSRes().getString("tooltip.statusDisabled") + ". ";

                // The condition appears in single quotes, as stored, after the disabled encoding
                // has been removed.
                if (breakpoint.isConditional())
                    rv += EditorApplication.getSRes().getString("tooltip.condition") + " '" + breakpoint.getCondition()  + "'. ";

                if (!fListeningToMatlab)
                    rv += EditorApplication.getSRes().getString("tooltip.saveFileSynch") + ".";

                setToolTipText(rv);
            } else
                setToolTipText(null);
        }
    }

    /**
     * Observer that issues the actual dbstop or dbclear for one zero-based line once completed is
     * called. Setting also encodes the enabled state and condition, and the dbstop reply is passed
     * to the wrapped observer.
     */
    private class SetClearBPCompletionObserver implements CompletionObserver {
        int fLineNo;
        CompletionObserver fObserver;
        boolean fSetBP;
        boolean fIsEnabled;
        String fCondition;

        SetClearBPCompletionObserver() {
        }

        SetClearBPCompletionObserver(int lineno, CompletionObserver observer, boolean setBP, boolean enabled, String condition) {
            fLineNo = lineno;
            fObserver = observer;
            fSetBP = setBP;
            fCondition = condition;
            fIsEnabled = enabled;
        }

        SetClearBPCompletionObserver(int lineno, CompletionObserver observer, boolean setBP) {
            this(lineno, observer, setBP, true, null);
        }

        public void completed(int status, Object result) {
            if (fSetBP) {
                String additionalStr = "";

                // additionalStr closes the line argument and opens the condition argument; the
                // final "')" closes the condition, or the line when there is no condition.
                if (fIsEnabled == false) {
                    if (fCondition != null && !fCondition.equals(""))
                        additionalStr = "', 'if', '" + StringUtils.quoteSingleQuotes(DISABLED_PREFIX + fCondition + DISABLED_SUFFIX);
                    else
                        additionalStr = "', 'if', '" + StringUtils.quoteSingleQuotes(DISABLED_CONDITION);
                } else if (fCondition != null && !fCondition.equals(""))
                    additionalStr = "', 'if', '" + StringUtils.quoteSingleQuotes(fCondition);

                // The line is sent as fLineNo + 1 because MATLAB counts lines from 1; the file and
                // condition are quoted with quoteSingleQuotes.
                sMatlab.eval("dbstop ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName()) + "', '" +
                             (fLineNo+1) + additionalStr + "')",
                             fObserver, 512);
            } else {
                // Clears go through evalConsoleOutput with no reply observer; the local list
                // changes only when the clear notification arrives.
                sMatlab.evalConsoleOutput("dbclear ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName()) + "', '" +
                                          (fLineNo+1) + "')");
            }
        }
    }

    /**
     * Single dispatcher behind all four static interests; it forwards each notification to every
     * registered instance callback.
     */
    private static class BreakpointDispatch implements CompletionObserver {

        public void completed(final int status, final Object result) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dispatchAction(status, result);
                    }
                });
        }

        /**
         * Holds the shared list's lock while iterating, so displays registering or removing
         * callbacks do not interfere. Each callback then queues its own event-thread work.
         */
        private void dispatchAction(final int status, final Object result) {
            synchronized(sInterests) { 
                if( sInterests != null) {
                    CompletionObserver callback;
                    for(int i = 0; i < sInterests.size(); i++) {
                        callback = (CompletionObserver)sInterests.elementAt(i);
                        callback.completed(status, result);
                    }
                }
            }
        }
    }

    /**
     * Menu action that remembers the line the menu was opened on; setLineNum must run before the
     * menu is shown.
     */
    abstract static class LineAwareAction extends MJAbstractAction {
        protected int fLineNum;

        public void setLineNum(int lineNum) {
            fLineNum = lineNum;
        }
    }
}
