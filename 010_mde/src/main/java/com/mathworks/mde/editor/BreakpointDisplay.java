package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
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
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

/**
 * This class handles the left-bar display of breakpoints in the
 * current editor window.
 */
public class BreakpointDisplay extends MJPanel implements CmdManager.CmdLineListener {

    private static final int BREAKPOINT_WIDTH = 8;
        
    // Types of replies we will receive from MATLAB.
    private static final int BREAKPOINTS_REPLY = 1;
    /**
     * Reply types decide what BreakpointCallback.dispatchAction does. Only BREAKPOINTS_RESET and
     * SET_BREAKPOINT get set-failure handling.
     */
    private static final int INTEREST_MESSAGE  = 5;
    private static final int BREAKPOINTS_RESET = 7;
    private static final int SET_BREAKPOINT    = 8;
    
    // Our interests in MATLAB
    private static Matlab sMatlab;
    /**
     * Each display's own BreakpointCallback, which BreakpointDispatch forwards interest messages
     * to.
     */
    private static Vector<CompletionObserver> sInterests;   // CompletionObserver objects
    private static Object sInterestCookies[];  // MATLAB returns interest cookies

    private File fFile;
    private String fAbsoluteFilename; // absolute filename

    SyntaxTextPane fSyntaxPane;
    
    /**
     * Line numbers here are 0-based. Adders keep at most one entry per line and anonymous index.
     */
    Vector fBreakList; // list of Breakpoint objects.  Only defined if 
		       // breakpoints can be set.
    private BreakpointMouser fMouser;
    /**
     * Set on a plain left press and reset to -1 on release. Release and drag act only while it is
     * set.
     */
    private int fClickLine; // line number just clicked on 
    private BreakpointCallback fInterestCallback;

    // Is this file in sync with MATLAB, i.e., does our fBreakList
    // reflect the breakpoints in MATLAB?
    boolean fListeningToMatlab = true;

    private MJPopupMenu fBreakpointContextMenu;
    LineAwareAction[] fBreakpointContextActions;
    // Breakpoint copied or cut via the context menu
    Breakpoint fCopyBreakpoint = null;
    
    // Tells the manager of the command line whenever edits, newlines
    // or undos have changed line numbers or breakpoint contents.
    private CmdManager fCmdManager;


    // Color of breakpoint display when Editor is not listening to MATLAB.
    // Used to remind users that breakpoints currently exist but are not
    // in sync with MATLAB, so they can be saved.
    private static final Color NOT_MATLAB_LISTENING_COLOR = Color.gray;
    private static final Color NON_CONDITIONAL_COLOR = new Color (255,  97,  97);
    private static final Color CONDITIONAL_COLOR     = Color.yellow.brighter();
    
    private static final Color MULTIPLE_COLOR = Color.blue;

    // Don't bother Matlab more than once to try to set the same breakpoint.
    private String fLastMessage = null;
    
    /**
     * While true, interest messages are ignored and listenToMatlab(true) does not push
     * breakpoints.
     */
    private boolean fSaveAsUnderway = false;
    
    private Color fBackColor;
    private Color fForeColor;

    /**
     * Conditional expression for disabled breakpoint.
     */
    private static final String DISABLED_CONDITION = "false";
    /**
     * A disabled breakpoint is sent to MATLAB as a condition that is never true. Disabled "x>1"
     * becomes "false&&(x>1)", and a disabled breakpoint without a condition becomes plain "false".
     * conditionIncludesDisabled and stripDisabled undo this when MATLAB reports the breakpoint
     * back.
     */
    private static final String DISABLED_PREFIX = DISABLED_CONDITION + "&&(";
    private static final String DISABLED_SUFFIX = ")";
    
    /**
     * Field separator in mdbstatus replies. A record ends with ZERO_CHAR followed by ';'.
     */
    private static final char ZERO_CHAR = 0x1;

    static final int LINE_BREAKPOINT = 0;
    
    // Static initializer causes these interests to be set up once only.
    // They exist for the duration of the JMI session.
    static {
	// The four interests are registered once per JVM through one shared BreakpointDispatch. The
	// event ids passed here must match the ones tested in handleInterest. Each display joins or
	// leaves through sInterests instead of registering interests of its own.
	sMatlab = EditorApplication.getMatlab();
	if (sMatlab != null) {
	    sInterests = new Vector<CompletionObserver>();
	    sInterestCookies = new Object[4];
	    CompletionObserver dispatch = new BreakpointDispatch();
	    // Breakpoint set confirmations
	    sInterestCookies[0] =
		sMatlab.registerInterest(1, Integer.MIN_VALUE, dispatch);
	    // All breakpoints cleared
	    sInterestCookies[1] =
		sMatlab.registerInterest(1, 1073741824, dispatch);
	    // Breakpoint clear confirmations
	    sInterestCookies[2] =
		sMatlab.registerInterest(1, 536870912, dispatch);
	    // Breakpoint warnings
	    sInterestCookies[3] =
		sMatlab.registerInterest(1, 67108864, dispatch);
	}
    }

    /**
     * create a BreakpointDisplay
     * @param inSyntaxPane - the associated syntax pane
     * @param ac - the command line broadcaster we are listening to
     * @param d - the file we are displaying breakpoints for.
     * @param breakpoints - breakpoints to copy, or null to ask MATLAB
     */
    BreakpointDisplay(SyntaxTextPane inSyntaxPane,
		      CmdManager ac, File d, Vector breakpoints) {
	
	fSyntaxPane = inSyntaxPane;
	fBackColor = fSyntaxPane.getLineNumberBackgroundColor();
	fForeColor = fSyntaxPane.getLineNumberForeColor();
	fCmdManager = ac;
	fBreakList = new Vector();

	fFile = d;		// can be null
	    
	// With no file, no breakpoints are requested or set, and executableLineAt always answers
	// false.
	if (fFile != null) {
            fAbsoluteFilename = EditorDocument.getFullPathname(fFile.getPath());
	    if (breakpoints == null) {  
		// Gets breakpoint info from MATLAB.
		getBreakpointList();
	    } else {
		// Supplied breakpoints are copied and pushed to MATLAB, so the display starts out of sync
		// until the reset reply arrives.
		setBreakpoints(breakpoints);
	    }
	} else {
	    fAbsoluteFilename = null;
	}
	
	fMouser = new BreakpointMouser();
	this.addMouseListener(fMouser);
	this.addMouseMotionListener(fMouser);
	fClickLine = -1; // no line clicked on to start.

	setName("EditorBreakpointDisplay");

	setupMatlabAndInterests();
	// Tells me when the # lines changes or line content edited.
	if (fCmdManager != null) {
	    fCmdManager.addListener(this);
	}
        
        // Clear the breakpoints that are out of sync with MATLAB.
        fClearBkptListener = new DebugActions.ClearBkptListener() {
            // Only local, unsynced breakpoints are cleared here. While in sync, the list follows
            // MATLAB's clear messages.
            public void clearBkpts() {
                        if (fListeningToMatlab) {
                        // do nothing
                    } else {
                        fBreakList.removeAllElements();
                        repaint(5);
                    }
            }
        };

        DebugActions.addClearBkptsListener(fClearBkptListener);
    }
    
    private DebugActions.ClearBkptListener fClearBkptListener;
    
    /** 
     * Adjust the breakpoints for the text that is about to get changed.
     * @param theEvent: The event from the Document.
     * @param inserted: true, if breakpoints are to be adjusted down
     */
    private void adjustBreakpoints(DocumentEvent theEvent, boolean inserted) {
	// No associated breakpoints; quit.
	if (fBreakList.size() <= 0) return;

        // Lines with content changed by this edit (end points).
        int lBegChgLine = fSyntaxPane.getMinLineFromDocEvent(theEvent);
        int lEndChgLine = fSyntaxPane.getMaxLineFromDocEvent(theEvent);

        // For the loop below.
        int breakSize = fBreakList.size();
        // The shift applied to every breakpoint at or below the edit, in lines. If an edit spans
        // lines 5 to 7, the shift is +2 for an insert and -2 for a delete.
        int deltaBP = lEndChgLine - lBegChgLine;
        if (!inserted) deltaBP = -deltaBP;

        // Traverse backwards since performing destructive operations.
	// Boundary conditions are tricky.  Careful if modifying!
        for (int i=breakSize-1; i >= 0; i--) {
            int breakAt = ((Breakpoint) fBreakList.elementAt(i)).getLineNumber();

            if (breakAt >= lBegChgLine) {
                // On insert, every breakpoint from lBegChgLine down shifts. On delete, only those
                // at or below lEndChgLine shift, because the lines in between are gone. For a
                // deleted span 5 to 7, a breakpoint on 9 moves to 7 and one on 7 moves to 5. One
                // on 6 is removed. One on 5 survives only while line 5 is still executable.
                if (inserted || breakAt >= lEndChgLine) {
		    if (inserted && breakAt == lBegChgLine) {
			// Hitting a "return" key at the beginning
			// of a line (bol) means that the breakpoint
			// on this line will move down if this line
			// is not a breakable line.  If it is, the
			// breakpoint will stay on this line.
			if (!executableLineAt(breakAt) && executableLineAt(breakAt+deltaBP)) {
			    ((Breakpoint) fBreakList.elementAt(i)).setLineNumber(breakAt+deltaBP);
			}
		    } else {
			// Otherwise, if the line can be moved to a 
			// new location that is executable, then move it.
			if (executableLineAt(breakAt+deltaBP)) {
			    ((Breakpoint) fBreakList.elementAt(i)).setLineNumber(breakAt+deltaBP);
			} else {
			    // A shifted breakpoint that would land on a non-executable line is dropped, not
			    // kept on a line that cannot hold one.
			    fBreakList.removeElementAt(i);
			}
		    }
                } else if (breakAt != lBegChgLine || !executableLineAt(breakAt)) {
		    // clearing.  If this line is not a breakpoint
		    // line any more, delete the breakpoint.
		    fBreakList.removeElementAt(i);
		}
            }
        }
    }

    private void setBreakpoints(Vector breakpoints) {
	if(breakpoints != null) {
	    fBreakList = new Vector();
	    for(int i=0; i!=breakpoints.size(); i++) {
		int numLines = fSyntaxPane.getNumLines();
		Breakpoint b = (Breakpoint) breakpoints.elementAt(i);
		// Only keep breakpoints that lie within the document.
		if (b.getLineNumber() < numLines) {
		    fBreakList.add(b.copy());
		}
	    }
	    resetBreakpoints();
	}
    }
    
    Vector getBreakpoints() {
	return fBreakList;
    }

    /**
     * The breakpoints shown, in the form of the editor's breakpoint list.
     */
    public List<com.mathworks.mde.editor.breakpoints.Breakpoint> getAllBreakpoints() {
        List<com.mathworks.mde.editor.breakpoints.Breakpoint> all = new LinkedList<com.mathworks.mde.editor.breakpoints.Breakpoint>();
        for (Object element : fBreakList) {
            Breakpoint b = (Breakpoint) element;
            all.add(new com.mathworks.mde.editor.breakpoints.Breakpoint(b.getLineNumber(), b.isEnabled(), b.getCondition(), b.getAnonymousIndex()));
        }
        return all;
    }

    public boolean isListeningToMatlab() {
        return fListeningToMatlab;
    }

    /**
     * Each change of the breakpoints ends in repaint(5); the editor's breakpoint listeners hear of it there.
     */
    public void repaint(long tm) {
        super.repaint(tm);
        com.mathworks.mde.editor.breakpoints.EditorBreakpoints.getInstance().breakpointsChanged(this);
    }
    
    public Dimension getPreferredSize (){
	return new Dimension(14,100);
    }
    
    /**
     * Be careful of code that calls this only when it knows that the
     * interest was installed by the same owner, otherwise you will
     * disrupt the breakpoint notification mechanism.
     */
    private static void removeBreakpointInterests(CompletionObserver co) {
	if (co != null && sInterests != null) {
	    sInterests.removeElement(co);
	}
    }


    private void setupMatlabAndInterests() {
	// Registers this display's callback at most once. A display without MATLAB never joins.
	if (sMatlab != null && fInterestCallback == null) {
            fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);
	    if (fInterestCallback != null && sInterests != null) {
		sInterests.addElement(fInterestCallback);
	    }

	}
    }

    /**
     * Detaches the display from every listener it joined, including the shared interest vector, so
     * it receives no more breakpoint messages.
     */
    void cleanup() {
	if (fInterestCallback != null) {
	    BreakpointDisplay.removeBreakpointInterests(fInterestCallback);
	    fInterestCallback = null;
	}
	if (fCmdManager != null) {
	    fCmdManager.removeListener(this);
	}

        DebugActions.removeClearBkptsListener(fClearBkptListener);
        fClearBkptListener = null;
        
	this.removeMouseListener(fMouser);
	this.removeMouseMotionListener(fMouser);
	fMouser = null;
	if (fBreakpointContextMenu != null) {
	    fBreakpointContextMenu.dispose();
	    fBreakpointContextMenu = null;
	}
    }

    /**
     * Given a line number in the associated pane, convert to a Y coord
     * @param lineNo 0-based line number
     */
    private int lineNoToY(int lineNo) {
	int rval = -1;
	// Top of the line: line 4 at height 15 gives 60.
	rval = lineNo * fSyntaxPane.getLineHeight();
	return rval;
    }

    /**
     * Convert a Y-coord in the display to a 0-based row number. This
     * routine no longer checks if the line is executable.
     */
    private int pointToLineNo(Point pt) {
	int rval = -1;
	Rectangle bounds = getBounds();
	if (pt.x < 0 || pt.x >= bounds.width) {
	    return rval;
	}

	// With line height 15, y 37 gives row 2. -1 means the point lies outside the width or below
	// the last line.
	rval = pt.y/fSyntaxPane.getLineHeight();
	// Burden of proof is on caller that this is a valid breakpoint
	// line per MATLAB.
	if (rval >= fSyntaxPane.getNumLines()) {
	    return -1;
	}
	return rval;
    }

    /**
     * Draws a breakpoint that is being moved around with the mouse
     * during a drag operation.
     * @param lineNo - the line where the breakpoint should be drawn
     * @param ps - whether full breakpoint is conditional
     * @param multipleAtThisLine - whether the line holds several breakpoints
     */
    private void drawIntermediateBreakpointAt(int lineNo, boolean ps, boolean multipleAtThisLine) {
	final int xmarg = 2;
	final int ymarg = 2;

	Graphics g = getGraphics();
	// Drawn straight through getGraphics as press and drag feedback, outside paintComponent, so
	// the next repaint erases it. Width 14 gives x 3. The shadow is half as tall as a normal
	// marker.
	int centX = (xmarg + getBounds().width - BREAKPOINT_WIDTH - ymarg)/2;
	int centY = lineNoToY(lineNo) + (fSyntaxPane.getLineHeight() - (BREAKPOINT_WIDTH/2))/2;

	// Draw new shadow
	
	// Determine what the color used should be (base on whether
	// we're talking to MATLAB.
	if (fListeningToMatlab && multipleAtThisLine) {
	    g.setColor(MULTIPLE_COLOR);
	} else if (fListeningToMatlab && !ps) {
	    g.setColor(NON_CONDITIONAL_COLOR);
	} else if (fListeningToMatlab && ps) {
	    g.setColor(CONDITIONAL_COLOR);
	} else {
	    g.setColor(NOT_MATLAB_LISTENING_COLOR);
	}
	
	g.fillOval(centX, centY, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH/2);
	g.setColor(fForeColor);
	g.drawOval(centX, centY, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH/2);
	g.dispose();

    }


	
    /**
     * Draw a breakpoint at a specific graphics coordinate.
     * g - the graphics object to draw on.
     * x - the x position of the breakpoint
     * y - the top of the line the breakpoint is drawn on
     * active - whether the breakpoint is enabled
     * ps - whether the breakpoint is conditional
     * multipleAtThisLine - whether the line holds several breakpoints
     */
    private void drawBreakpoint(Graphics g, int x, int y, boolean active, boolean ps, boolean multipleAtThisLine) {
     
	// Center of the breakpoint
	int centY = y + (fSyntaxPane.getLineHeight() - BREAKPOINT_WIDTH)/2;
	// Centred vertically in the line: height 16 gives y + 4. Colour precedence: gray whenever out
	// of sync, then blue for several breakpoints, then yellow for conditional, otherwise red.
	int centX = x - 1; 

	// Determine what the color used should be (base on whether
	// we're talking to MATLAB.
	if (fListeningToMatlab && multipleAtThisLine) {
	    g.setColor(MULTIPLE_COLOR);
	} else if (fListeningToMatlab && !ps) {
	    g.setColor(NON_CONDITIONAL_COLOR);
	} else if (fListeningToMatlab && ps) {
	    g.setColor(CONDITIONAL_COLOR);
	} else {
	    g.setColor(NOT_MATLAB_LISTENING_COLOR);
	}
	g.fillOval(centX, centY, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);

	// Now draw circle with a cross through it on top of
	// a disabled breakpoint.
	g.setColor(fForeColor);

	// The cross for disabled is drawn only for a single breakpoint, because one marker stands for
	// several otherwise.
	if (! active 
	    && ! multipleAtThisLine
	    ) {
	    g.drawLine(centX, centY + BREAKPOINT_WIDTH, 
                       centX + BREAKPOINT_WIDTH, centY);
	    g.drawLine(centX, centY, 
                       centX + BREAKPOINT_WIDTH, centY + BREAKPOINT_WIDTH);
	}
	g.drawOval(centX, centY, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
    }

    /**
     * Draw the symbol for executable line.
     */
    private void drawExecutableMark(Graphics g, int x, int y) {
	// Center of the indicator
	int centY = y + fSyntaxPane.getLineAscent()/2 + 2;
	int centX = x;
        
	g.setColor(fForeColor);
	g.drawLine(centX, centY, centX+5, centY); //draw something like an m-dash
    }

    private Breakpoint getBreakpointAt(int lineNo, int anonymousIndex) {
	return getBreakpointAt(lineNo, anonymousIndex, fBreakList);
    }
    
    private Breakpoint getBreakpointAt(int lineNo, int anonymousIndex,
                                       List breakpoints) {
        if(breakpoints != null) {
            for(int i = 0; i != breakpoints.size(); i++) {
                Breakpoint b = (Breakpoint) breakpoints.get(i);
                if(breakpointsEqual(b, lineNo, anonymousIndex)) {
                    return b;
                }
            }
            
        }
        return null;
    }
    
    /**
     * Gets all the breakpoints at this line, wrapped in a list.
     * Make sure to check for empty list.
     */
    final List getBreakpointsAt(int lineNo) {
        List rval = new LinkedList();
        if(fBreakList != null) {
            for(int i = 0; i != fBreakList.size(); i++) {
                Breakpoint b = (Breakpoint) fBreakList.get(i);
                if(b.getLineNumber() == lineNo) {
                    rval.add(b);
                }
            }
            return rval;
        } else {
            return rval;
        }
    }
    
    /**
     * Returns true if there is at least one breakpoint.
     */
    boolean breakpointsExistOnLine(int lineNo) {
	List breakpoints = getBreakpointsAt(lineNo);
	return (breakpoints.size() > 0);
    }

    private void removeBreakpointAt(int lineNo,
                                    int anonymousIndex) {
        if(fBreakList != null) {
            for(int i = 0; i != fBreakList.size(); i++) {
                Breakpoint b = (Breakpoint) fBreakList.get(i);
                if(breakpointsEqual(b, lineNo, anonymousIndex)) {
                    // Stops at the first match, since adders keep at most one entry per key.
                    fBreakList.remove(i);
                    return;
                }
            }
        }
    }
    
    private boolean breakpointsEqual(Breakpoint b, int lineNo, int anonymousIndex) {
        // Condition and enabled state play no part in identity.
        return((b.getLineNumber() == lineNo
                && b.getAnonymousIndex() == anonymousIndex));
    }

    /** 
     * Is this a line that can have a breakpoint assigned to it?
     */
    private boolean executableLineAt(int lineNo) {
        // No breakpoints if can't determine how to associate a file.
        if (fFile == null) {
            return false;
        } else if (fCmdManager == null) {
            // Even with a file associated, need this to determine locations.
            return false;
        } else {
            return fCmdManager.isExecutableLine(lineNo);
        }
    }

    /**
     * paintComponent - Paints the breakpoints into the display.
     */    
    // Note - buffering is done by the container.
    protected void paintComponent(Graphics g) 
    {
	super.paintComponent(g); // erase background first;
	Rectangle clip = g.getClipBounds();
	g.setColor(fBackColor);
	g.fillRect(clip.x, clip.y, clip.width, clip.height);
	g.setColor(fForeColor);

	int lineHeight = fSyntaxPane.getLineHeight();
	if (lineHeight > 1) { // otherwise not yet ready

	    // Paint is being asked for a specific start/end row we need to
	    // handle
	    int row = (int) (clip.y/( (float)lineHeight));
	    // Marker column derived from the actual width: width 14 gives x 4.
	    int colX = (getWidth() - BREAKPOINT_WIDTH + 2)/2;
	    int curY = row * lineHeight;
	    while (curY < clip.y + clip.height) {

		// Only the first breakpoint's enabled and conditional state is drawn. More than one on the
		// line gives MULTIPLE_COLOR.
		List breakpoints = getBreakpointsAt(row);
		if(breakpoints.size() > 0) {
		    drawBreakpoint(g, colX, curY, 
				   ((Breakpoint) breakpoints.get(0)).isEnabled(),
				   ((Breakpoint) breakpoints.get(0)).isConditional(),
				   breakpoints.size() > 1);
		} else if (executableLineAt(row)) {
		    drawExecutableMark(g, colX, curY);
		}

		row ++;
		curY += lineHeight;
	    }
	}
	g.setColor(Color.white); // seperator from editpanel
	g.drawLine(0, clip.y, 
		   0, clip.y + clip.height);

    }

    private String gimmeDebugFileName() {
	return fAbsoluteFilename;
    }

    
    /**
     * Go (continue) until we get to a certain line, if possible.
     * @param targetLine - the line to continue to.
     */
    void goUntil(int targetLine) {
        // targetLine is 1-based. It is passed unchanged to dbstop and dbclear but looked up
        // locally as targetLine - 1.
        if (sMatlab == null) {
            return;
        }
        String debugFName = gimmeDebugFileName();
        Breakpoint b = getBreakpointAt(targetLine -1, 0);
        if (b != null && !b.isConditional() && b.isEnabled()) {
            // If a non conditional breakpoint is already there,
            // just continue over it, don't deactivate it.
            sMatlab.eval("dbcont", (CompletionObserver)null,
                         1024); 
        } else {
            // A temporary unconditional breakpoint is placed and execution continues. The line is
            // then restored: cleared if it had no breakpoint, or set again with its old enabled
            // state and condition.
            String bcmd = "dbstop ('" + 
                StringUtils.quoteSingleQuotes(debugFName) + "', '" + targetLine + "')";
            sMatlab.evalConsoleOutput(bcmd);
            sMatlab.eval("dbcont", (CompletionObserver)null,
                         1024); 
            // If we previously were not at a breakpoint,
            // clear this one again, otherwise restore the old one.
            if (b == null) {
                String rmcmd = "dbclear ('" +
                    StringUtils.quoteSingleQuotes(debugFName) + "', '" + targetLine + "')";
                sMatlab.evalConsoleOutput(rmcmd);
            } else {
                setBreakpoint(b.getLineNumber(),
                              b.isEnabled(),
                              b.getCondition(), 
                              b.getAnonymousIndex());
            }
        }
    }

    /**
     * handle the interest message response what was informed by the
     * interest we placed in MATLAB.  Only breakpoints of our file
     * are added.
     * @param result - result to be broken apart.
     */
    private void interestAddBreakpoints(MWMessage[] result) {
	if (result != null && fFile != null) {
	    int resultItemsLen = result.length;
	    for (int i = 0; i < resultItemsLen; i++) {
		String name = (String) result[i].findData("string", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		Integer linenoI = (Integer) result[i].findData("lineno", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
		if (name != null && linenoI != null) {
		    String compareName = MFilePathUtil.mFileToJavaPath(name);

		    if (
			(PlatformInfo.isUnix() &&
			 compareName.equals(fFile.getPath()))
			||
			(!PlatformInfo.isUnix() &&
			 compareName.equalsIgnoreCase(fFile.getPath()))
                        ) {
                        String condition = (String) result[i].findData("value", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
			boolean enabled = !conditionIncludesDisabled(condition);
			if (!enabled) {
			  condition = stripDisabled(condition);
			}

                        Integer anonymous = (Integer)result[i].findData("anonymous", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                        // Missing or non-positive anonymous information
                        // means the main function.
                        if(anonymous == null || anonymous.intValue() <= 0) {
                            anonymous = new Integer(0);
                        }
                        // A breakpoint is identified by line plus anonymous index. An existing
                        // entry is updated in place, so a repeated confirmation never adds a
                        // duplicate. The 1-based MATLAB line becomes 0-based here.
                        Breakpoint b = getBreakpointAt(linenoI.intValue() - 1, anonymous.intValue());
                        if(b == null) {
                            fBreakList.addElement(new Breakpoint(linenoI.intValue() - 1,
                                                                 enabled, condition,
                                                                 anonymous.intValue()));
                        } else {
                            b.setEnabled(enabled);
                            b.setCondition(condition);
                        }
		    }
		}
	    }
	    repaint(5);
	}
    }

    /**
     * Does the specified condition expression contain disabled status
     * encoding?
     */
    private boolean conditionIncludesDisabled(String condition) {
      // If we translate these, make sure to update setBreakpoint().
      if ((condition != null) && (condition.equals(DISABLED_CONDITION) ||
                             condition.startsWith(DISABLED_PREFIX) &&
                             condition.endsWith(DISABLED_SUFFIX))) {
        // A user condition of exactly "false", or one shaped like "false&&(...)", is read back as
        // a disabled breakpoint, because it cannot be told apart from the encoding.
        return true;
      } else {
        return false;
      }
    }
    
    private String stripDisabled(String condition) {
      // If we translate these, make sure to update setBreakpoint().
      if (condition == null) {
        // Both null and a bare "false" mean no condition. "" is what Breakpoint stores for none.
        return "";
      } else if (condition.equals(DISABLED_CONDITION)) {
        return "";
      } else if (condition.startsWith(DISABLED_PREFIX) &&
                 condition.endsWith(DISABLED_SUFFIX)) {
        // Removes the 8-character prefix and the 1-character suffix: "false&&(x>1)" leaves "x>1".
        return condition.substring(DISABLED_PREFIX.length(),
	    condition.length()-DISABLED_SUFFIX.length());
      } else {
        return condition;
      }
    }


    /**
     * handle a request from MATLAB to delete breakpoints, from the
     * interest we've placed in MATLAB.  Only breakpoints of the file
     * we are currently associated with are removed.
     * @param result - result to be broken apart.
     */
    private void interestDeleteBreakpoints(MWMessage[] result) {
	if (result != null && fFile != null) {
	    int resultItemsLen = result.length;
	    for (int i = 0; i < resultItemsLen; i++) {
                String name = (String) result[i].findData("string", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                Integer linenoI = (Integer) result[i].findData("lineno", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
		if (name != null && linenoI != null) {
                    String compareName = MFilePathUtil.mFileToJavaPath(name);
		    Integer anonymous = (Integer)result[i].findData("anonymous", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);

		    // Missing or non-positive anonymous information
		    // means the main function.
		    if(anonymous == null || anonymous.intValue() <= 0) {
			anonymous = new Integer(0);
		    }
                    if (
                        (PlatformInfo.isUnix() &&
                         compareName.equals(fFile.getPath()))
                        ||
                        (!PlatformInfo.isUnix() &&
                         compareName.equalsIgnoreCase(fFile.getPath()))
                        ) {
		        // Only the entry matching both line and anonymous index is removed. Other
		        // anonymous breakpoints on the same line stay.
		        removeBreakpointAt(linenoI.intValue() - 1,
					   anonymous);
			
		    }
		}
	    }
	    repaint(5);
	}
    }

    
    /**
     * given a result from an interest message on MATLAB, clear all
     * the breakpoints from the screen.
     */
    private void interestClearAllBreakpoints() {
	fBreakList.removeAllElements();
	repaint(5);
    }

    /**
     * handle the interest message response what was informed by the
     * interest we placed in MATLAB.
     * @param r - result to be broken apart.
     */

    private void handleInterest(Object r) {

        // Skip these events while out of sync with MATLAB or during a
        // save as.
        if(!fListeningToMatlab || fSaveAsUnderway) {
            return;
        }
        MWMessage msg = (MWMessage) r;

        // The four event ids tested below are the ones registered in the static initializer. A
        // message with another id is ignored.
        int eventId = ((Integer) msg.findData("eventid",integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)).intValue();

        if (eventId == 1073741824) {
            interestClearAllBreakpoints();
	} else if (eventId == Integer.MIN_VALUE) {
	    MWMessage[] result = (MWMessage[]) (msg.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass));
	    interestAddBreakpoints(result);
        } else if (eventId == 536870912) {
	    MWMessage[] result = (MWMessage[]) (msg.findData("result", objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass));
	    interestDeleteBreakpoints(result);
	} else if(eventId == 67108864) {
            // Show the breakpoint warning if it is about our file.
            String file = (String) msg.findData("string", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            String warningMessage = (String) msg.findData("value", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            if (file != null && warningMessage != null && fFile != null) {
                String compareName = MFilePathUtil.mFileToJavaPath(file);
                // Paths compare case-sensitively on Unix and case-insensitively elsewhere. The add
                // and delete handlers use the same rule.
                if (
                        (PlatformInfo.isUnix() &&
                         compareName.equals(fFile.getPath()))
                        ||
                        (!PlatformInfo.isUnix() &&
                         compareName.equalsIgnoreCase(fFile.getPath()))
                        ) {
                    DialogFactory.showWarningMessage(DialogFactory.getParentFrame(this), 
                            EditorApplication.getSRes().getString("msg.File") + " " 
                            + getTruncatedFilename(fAbsoluteFilename) 
                            + "\n\n" + warningMessage);
                }
            }
        }
    }


    /**
     * Pushes every breakpoint in fBreakList back to MATLAB. Until a BREAKPOINTS_RESET reply
     * succeeds, the display is out of sync: markers are drawn gray and interest messages are
     * ignored.
     */
    private void resetBreakpoints() {
	if (fListeningToMatlab) {
	    setListeningToMatlab(false);
	}
	if (fBreakList.size() > 0) {
	    // Iterates over a clone because stale anonymous breakpoints are removed from fBreakList
	    // inside the loop.
	    Vector bcopy = (Vector) fBreakList.clone(); // shallow
	    boolean setOne = false;
	    for (int i = 0; i < bcopy.size(); i++) {
		Breakpoint thisBrkPnt = (Breakpoint) bcopy.elementAt(i);
		int lineToClear = thisBrkPnt.getLineNumber();
                int anonymousIndex = thisBrkPnt.getAnonymousIndex();
		// If the anonymous function has disappeared, remove
		// the offending Breakpoint
		if( anonymousIndex != 0 &&
		    (anonymousIndex > numAnonymousFunctions(lineToClear))) {
		    // An anonymous index beyond the number of anonymous functions now on the line cannot
		    // be set, so that breakpoint is dropped locally. For example, index 3 on a line that
		    // now holds two anonymous functions.
		    fBreakList.remove(thisBrkPnt);
		    // If this removal empties the list before anything was sent, no reset reply will come
		    // to restore sync, so sync is restored here.
		    if (fBreakList.size() == 0 && !setOne) {
			setListeningToMatlab(true);
		    }
		    repaint(5);
		} else {
		    this.setBreakpoint(lineToClear,
				       new BreakpointCallback(BREAKPOINTS_RESET,
							      lineToClear,
							      thisBrkPnt.isEnabled(),
							      thisBrkPnt.getCondition(),
                                                              anonymousIndex),
				       thisBrkPnt.isEnabled(),
				       thisBrkPnt.getCondition(),
                                       anonymousIndex);
		    setOne = true;
		}
	    }
	} else {
	    // Nothing to push, so the display is in sync at once.
	    setListeningToMatlab(true);
	}
    }

    /**
     * Either set or clear the "flag" in the breakpoint list that indicates
     * whether the breakpoint is synched up to MATLAB.
     */
    void listenToMatlab(boolean set) {
	// Clearing fLastMessage re-arms reporting for the next set failure. With true, breakpoints are
	// pushed only if a file is bound and no save-as is underway. Otherwise the sync state is left
	// as it is.
	fLastMessage = null;
	if (!set) {
	    setListeningToMatlab(false);
	}
	// No associated file or doing a save as, don't reset.
	else if (!fSaveAsUnderway && gimmeDebugFileName() != null) {
	  resetBreakpoints();
	} 
    }

    private void setListeningToMatlab(boolean listen) {
        if(listen == fListeningToMatlab) {
            return;
        }
	fListeningToMatlab = listen;
	if (fBreakList != null && fBreakList.size() > 0) {
	    repaint(5);
	}
    }

    /**
     * Clear a breakpoint after determining if we have any AnonymousFunctionHandles
     * to deal with.
     */
    void clearBreakpoint(int lineNo) {
        int numAnonymousFunctions = numAnonymousFunctions(lineNo);
        if(numAnonymousFunctions < 1) {
            clearBreakpoint(lineNo, ((Breakpoint) getBreakpointsAt(lineNo).get(0)).getAnonymousIndex());
        } else {
            showAllBreakpoints(lineNo, numAnonymousFunctions);
        }
    }

    /**
     * Should only be called if we know that clearing the breakpoint
     * in question is desired.
     */
    public final void clearBreakpoint(int lineNo,
                               int anonymousIndex) {
        // Same split as setBreakpoint. Out of sync, the entry is removed locally. In sync, the
        // display waits for MATLAB's clear message.
        if (sMatlab != null) {
            if (!fListeningToMatlab) { 
                removeBreakpointAt(lineNo, anonymousIndex);
                repaint(5);
            } else {
                SetClearBPCompletionObserver co
                    = new SetClearBPCompletionObserver (lineNo, null, false,
                                                        anonymousIndex);
                new EditorPathChange(DialogFactory.getParentFrame(fSyntaxPane),
                                     EditorApplication.getSRes().getString("msg.ToClearBP"),
                                     fAbsoluteFilename, fFile, co);
            }
        }
    }


    /**
     * set a conditional breakpoint
     * @param lineNo - linenumber position param
     * @param co - a callback
     */
    private void setBreakpoint(int lineNo, CompletionObserver co, boolean enabled,
                               String condition, int anonymousIndex) {
        // The dbstop itself is built in SetClearBPCompletionObserver.completed. co receives
        // MATLAB's reply to that dbstop.
        SetClearBPCompletionObserver pathco = new SetClearBPCompletionObserver(lineNo, co, true,
                                                                               enabled, condition, anonymousIndex);
	new EditorPathChange(DialogFactory.getParentFrame(fSyntaxPane),
			     EditorApplication.getSRes().getString("msg.ToSetBP"),
			     fAbsoluteFilename, fFile, pathco);
    }

    private void showBreakpointError() {
        // get file name, lineno, and error for display in dialog
        DialogFactory.showWarningMessage(DialogFactory.getParentFrame(fSyntaxPane), 
                EditorApplication.getSRes().getString("msg.CannotSetBreakpoint") + fLastMessage);
        // select line on which error-causing breakpoint is
        ResourceBundle sRes = EditorApplication.getSRes();
        String lineString = sRes.getString("msg.error.Line");
        String columnString = sRes.getString("msg.error.Column");
        // Finds the line number between the localized line and column markers of the MATLAB
        // message. The character just before the column marker is excluded. With the markers
        // "Line: " and "Column:", the text "... Line: 12 Column: 4" yields 12. Without both
        // markers, or with non-numeric text between them, only the dialog is shown.
        int lineStart = fLastMessage.indexOf(lineString);
        int columnStart = fLastMessage.indexOf(columnString);
        // Fall back to the English markers for Japanese locales.
        if (((lineStart == -1) || (columnStart == -1)) && (this.getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage()))) {
            lineString = "Line: ";
            columnString = "Column:";
            lineStart = fLastMessage.indexOf(lineString);            
            columnStart = fLastMessage.indexOf(columnString);
        }
        if (lineStart != -1 && columnStart != -1) {
            try {
                Integer i = Integer.valueOf(fLastMessage.substring(lineStart + lineString.length(),
                                                                   columnStart - 1));
                int lineno = i.intValue();
                EditorServices.getInstance().openDocumentToLine(gimmeDebugFileName(), lineno, true, true);
            } catch (NumberFormatException nfe) {
                // do nothing
            }
        }    
    }
    
    /**
    * Request to set a breakpoint on file at line.  Without anonymous
    * functions the breakpoint is set directly; otherwise the user
    * chooses the function, or edits the existing breakpoints.
    * @param lineNo - linenumber position param
    */
    void setBreakpoint(int lineNo, boolean enabled, String condition){
        // Without anonymous functions, the breakpoint goes on the main function, index 0.
        int numAnonymousFunctions = numAnonymousFunctions(lineNo);
        if(numAnonymousFunctions <= 0) {
            setBreakpoint(lineNo, enabled, condition, 0);
        } else {
            // If no breakpoints exist on this line, bring up
            // the show/get anonymous function number dialog.
            if(!breakpointsExistOnLine(lineNo)) {
                final int anonymousFunction =
                    showSetBreakpointDialog(lineNo, numAnonymousFunctions,
                                            getBreakpointsAt(lineNo));
                if(anonymousFunction != -1) {
                    setBreakpoint(lineNo, true, null, anonymousFunction);
                }
            } else {
                // The breakpoint exists, so display the list of and
                // allow for navigation or addition.
                showAllBreakpoints(lineNo, numAnonymousFunctions);
            }
        }
    }

    final int showSetBreakpointDialog(int lineNo, int maxAnonymous, List breakpoints) {
        // Offers each anonymous index from 1 to maxAnonymous that no breakpoint in the list uses,
        // and offers the main function only if index 0 is free. With maxAnonymous 3 and
        // breakpoints at indices 0 and 2, it offers 1 and 3 but not the main function. Callers
        // treat -1 as nothing chosen.
        List available = new LinkedList();
        for(int i = 0; i != maxAnonymous; i++) {
            if(getBreakpointAt(lineNo, i + 1, breakpoints) == null) {
                available.add(new Integer(i + 1));
            }
        }
        boolean isMainFunction =
            getBreakpointAt(lineNo, 0, breakpoints) == null;
        return getAnonymousIndex(EditorApplication.getSRes().getString("dialog.anonymousSetBkpt"),
                                 isMainFunction, available,
                                 maxAnonymous);
    }
    
    /**
     * Displays a list of breakpoints, and returns only one.
     */
    final Breakpoint selectBreakpoint(int lineNo, String title) {
        return (Breakpoint)
            DialogFactory.showSelectBreakpoint(DialogFactory.getParentFrame(fSyntaxPane),
                                               title,
                                               getBreakpointsAt(lineNo));
    }

    /**
     * Displays the current breakpoints, and presents the possibility of
     * adding more
     */
    final void showAllBreakpoints(final int lineNum,
                                  final int maxAnonymous) {
        // The dialog edits copies held in its own model, so fBreakList is untouched until the
        // dialog returns a list. A null result means cancel. On confirm, every old breakpoint on
        // the line is cleared and every returned one is set, including unchanged ones.
        final List breakpointsAt = getBreakpointsAt(lineNum);
        final RefreshModel model = new RefreshModel();
        final MJList breakpointsList = new MJList(model) {
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(300, 100);
            }
        };
        for(int i = 0; i != breakpointsAt.size(); i++) {
            model.addElement(((Breakpoint) breakpointsAt.get(i)).copy());
        }
        
        ActionListener add = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    final int anonymousFunction =
                        showSetBreakpointDialog(lineNum, maxAnonymous,
                                                Collections.list(model.elements()));
                    if(anonymousFunction != -1) {
                        Breakpoint newBreakpoint =
                            new Breakpoint(lineNum, true, null, anonymousFunction);
                        model.addElement(newBreakpoint);
                        breakpointsList.setSelectedValue(newBreakpoint, true);
                    }
                }};

        ActionListener edit = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Breakpoint selectedBP =
                        (Breakpoint) breakpointsList.getSelectedValue();
                    String condition =
                        promptUserForCondition(selectedBP.getLineNumber(),
                                               selectedBP.getAnonymousIndex(),
                                               selectedBP.getCondition());
                    if(condition != null) {
                        selectedBP.setCondition(condition);
                    }
                    model.fireEntryChanged(selectedBP);
                }};

        ActionListener remove = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Object[] selected = breakpointsList.getSelectedValues();
                    for(int i = 0; i != selected.length; i++) {
                        model.removeElement(selected[i]);
                        }
                    // select 0 if remaining
                    if(model.getSize() > 0) {
                        breakpointsList.setSelectedIndex(0);
                    }
                }
            };

        ActionListener enable = new EnableDisableActionListener(model, breakpointsList, true);
        ActionListener disable = new EnableDisableActionListener(model, breakpointsList, false);
        
        List returnValue = DialogFactory.showAllBreakpoints(DialogFactory.getParentFrame(fSyntaxPane),
                                                            lineNum,
                                                            breakpointsList,
                                                            add, edit, remove,
                                                            enable, disable);
        // A null result means the dialog was cancelled.
        if(returnValue != null) {
            // Clear the old.
            for(int i = 0; i != breakpointsAt.size(); i++) {
                Breakpoint b = (Breakpoint) breakpointsAt.get(i);
                clearBreakpoint(b.getLineNumber(), b.getAnonymousIndex());
            }
            // Add the new.
            for(int i = 0; i != returnValue.size(); i++) {
                Breakpoint b = (Breakpoint) returnValue.get(i);
                setBreakpoint(b.getLineNumber(), b.isEnabled(), b.getCondition(),
                              b.getAnonymousIndex());
            }
        }
    }

    /**
     * Prompts the user for an anonymous function number.
     */
    private int getAnonymousIndex(String warning, boolean isMainFunction, List available,
                                  int maxAnonymous) {
        return DialogFactory.showGetAnonymousIndex(DialogFactory.getParentFrame(fSyntaxPane),
                                                   warning, isMainFunction, available, maxAnonymous);
    }


    final int numAnonymousFunctions(int lineNo) {
        return fCmdManager.getNumAnonymousFunctions(lineNo);
    }
    
    
    /**
     * Should only be called if you want a breakpoint set.
     */
    final void setBreakpoint(int lineNo,
                             boolean enabled, String condition,
                             int anonymousIndex) {
        // Without MATLAB nothing happens. Out of sync, only the local list changes. In sync, the
        // request goes to MATLAB, and fBreakList changes only when the set confirmation arrives
        // through handleInterest.
        if (sMatlab != null) {
            if (!fListeningToMatlab) { 
                // A latched set failure is shown again on every local change until fLastMessage is
                // cleared.
                if(fLastMessage != null) {
                    showBreakpointError();
                }
			
		Breakpoint b = 
		    getBreakpointAt(lineNo, anonymousIndex);
		if (b == null) {
		    fBreakList.addElement(new Breakpoint(lineNo, enabled,
							 condition, anonymousIndex));
		} else {
		    b.setEnabled(enabled);
		    b.setCondition(condition);
		}
		repaint(5);
	    } else {
                setBreakpoint(lineNo, new BreakpointCallback(SET_BREAKPOINT,
							     lineNo, enabled, condition, anonymousIndex),
			      enabled, condition, anonymousIndex);
            }
        }
    }

    
    public void toggleEnabledState(int lineNo) {
        List breakpoints = getBreakpointsAt(lineNo);
        int breakpointSize = breakpoints.size();
        // One breakpoint is toggled directly, several open the dialog, and none does nothing.
        if(breakpointSize == 1) {
            toggleEnabledState(lineNo, ((Breakpoint) getBreakpointsAt(lineNo).get(0)).getAnonymousIndex());
        } else if(breakpointSize > 1) {
            showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
        }
    }

    /**
     * Changes the enabled state of the breakpoint iff an anonymous index
     * indicates one breakpoint.
     */
    private void toggleEnabledState(int lineNo, int anonymousIndex) {
        Breakpoint b = getBreakpointAt(lineNo, anonymousIndex);
        if(b != null) {
            // Goes through setBreakpoint, so while in sync the new state shows only after MATLAB
            // confirms it.
            setBreakpoint(lineNo, !b.isEnabled(), b.getCondition(),
                          anonymousIndex);
        }
    }
    
    /**
     * If exactly one breakpoint exists on the line, this method
     * displays a dialog to let you change its condition.  Otherwise
     * all breakpoints of the line are displayed.
     */
    void addCondition(int lineNo) {
        if(getBreakpointsAt(lineNo).size() == 1) {
            addCondition(lineNo, ((Breakpoint) getBreakpointsAt(lineNo).get(0)).getAnonymousIndex());
        } else {
            showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
        }
    }

    /**
     * Should only be called if we know an anonymous function won't be created or deleted.
     */
    public void addCondition(int lineNo, int anonymousIndex) {
        Breakpoint b = getBreakpointAt(lineNo, anonymousIndex);
        if(b != null) {
            String condition  =
                promptUserForCondition(lineNo, anonymousIndex, b.getCondition());
            if(condition != null) {
                setBreakpoint(lineNo, b.isEnabled(), condition, anonymousIndex);
            }
        }
    }

    /**
     * Assures that anonymous functions don't create problems whe adding
     * a conditional breakpoint.
     */
    void setConditionalBreakpoint(int lineNo) {
        int functions = numAnonymousFunctions(lineNo);
        // A new main-function conditional breakpoint is prompted for only when the line has no
        // anonymous functions. Otherwise the dialog decides.
        if(functions == 0) {
            setConditionalBreakpoint(lineNo, 0);
        } else {
            showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
        }
    }

    /**
     * Only use this new breakpoint if it is already know that one doesn't exist
     * already.
     */
    private void setConditionalBreakpoint(int lineNo, int anonymousIndex) {
        String condition = promptUserForCondition(lineNo, anonymousIndex, "");
        if(condition != null) {
            setBreakpoint(lineNo, true, condition, anonymousIndex);
        }
    }

    private String promptUserForCondition(int lineNo, int anonymousIndex,
                                          String currentCondition) {
        return DialogFactory.showConditionalBreakpointDialog(DialogFactory.getParentFrame(fSyntaxPane),
                                                             EditorApplication.getSRes().getString("msg.File") + " " + getTruncatedFilename(fAbsoluteFilename),
                                                             lineNo, anonymousIndex, numAnonymousFunctions(lineNo),
                                                             currentCondition);
    }

    static String getTruncatedFilename(String fileName) {
        // Paths in dialog titles are shortened to 45 characters.
        return FileUtils.truncatePathname(fileName, 45);
    }

    /** 
     * Checks whether a reply from MATLAB signals an error.
     */
    private boolean isErrorReply(String reply) {
	// null counts as an error. Otherwise only a reply longer than three characters that starts
	// with "???" counts.
	if (reply != null) {
	    // check for "???" to signify error
	    if (reply.length() > 3) {
		int isError = reply.indexOf("???");
		if (isError == 0) {
		    return true;
		}
	    }
	} else {
	    return true;	
	} 
	return false;
    }

    /**
     * Rebuilds fBreakList from an mdbstatus reply. Each record is the 1-based line digits,
     * ZERO_CHAR, the condition, ZERO_CHAR, the anonymous index, then ZERO_CHAR followed by ";".
     * With Z standing for ZERO_CHAR, "12Zx>0Z2Z;" gives 0-based line 11, condition "x>0" and
     * anonymous index 2. A disabled breakpoint arrives with its condition wrapped in
     * DISABLED_PREFIX and DISABLED_SUFFIX, and is unwrapped here.
     */
    private void initBreakpoints(String recordList) {
	if (fBreakList != null) {
	    fBreakList.removeAllElements();
	    this.repaint();
	}
	
	// The list has already been emptied above, so an error reply leaves the display with no
	// breakpoints.
	if (isErrorReply(recordList)) {
	    // an error occurred on the matlab side.  fBreakList will
	    // never contain any entries like this.
	    return;
	}
	// a list of records separated by ZERO_CHAR chars
	int recordListLen = recordList.length();
	if (recordListLen > 0) {
	    // reset the list
	    fBreakList.removeAllElements();

	    int thisIdx = 0;
	    char [] numBuilder = new char[256]; // enough to hold numbers of lines
	    while (thisIdx < recordListLen) {
		int firstZero = recordList.indexOf(ZERO_CHAR, thisIdx);
		if (firstZero != -1) {
		    int intIdx = 0;
		    while (Character.isDigit(recordList.charAt(thisIdx)) && 
			   (thisIdx < firstZero)) {
			numBuilder[intIdx++] = recordList.charAt(thisIdx++);
		    }
		    // Get the line number
		    Integer lineNumber = new Integer(new String(numBuilder, 0, intIdx));
		    
		    // Look for the next delimiter char between different
		    // types of data.
		    int condEnd = recordList.indexOf(String.valueOf(ZERO_CHAR), firstZero + 1);
		    int colonIdx = recordList.indexOf(ZERO_CHAR + ";", firstZero);
		    int cond_len = 0;
		    String condition = "";
		    // The condition must end before the record terminator. Otherwise parsing of the whole
		    // reply stops.
		    if (condEnd != -1 && condEnd < colonIdx) {
			condition =
			    recordList.substring( (firstZero + 1), condEnd);
		    } else {
			break; // should never happen
		    }
		    boolean enabled = !conditionIncludesDisabled(condition);
		    if (!enabled) {
		      condition = stripDisabled(condition);
		    }
                    
                    int anonymousNumber = 0;
                    int anonymousIdx = condEnd + 1;
                    int anonymousEnd = recordList.indexOf(String.valueOf(ZERO_CHAR), anonymousIdx);
                    // The anonymous index is read only if its closing ZERO_CHAR lies within this
                    // record. Otherwise the index stays 0, the main function.
                    if(anonymousEnd != -1 && anonymousEnd <= colonIdx) {
                        anonymousNumber = Integer.valueOf(recordList.substring(anonymousIdx, anonymousEnd)).intValue();
                    }
		    // MATLAB lines are 1-based; fBreakList always holds 0-based lines.
		    fBreakList.addElement(new Breakpoint(lineNumber.intValue() - 1,
							 enabled,
							 condition, anonymousNumber));
		    // No more data beyond this record
		    if ( (colonIdx + 2) >= recordListLen) {
			break;
		    } else {
			// Skips the two-character ZERO_CHAR ";" terminator to reach the start of the next
			// record.
			thisIdx = colonIdx + 2;
		    }

		} else {
		    break;
		}
	    }
        }
	repaint(5);

    }


    /**
     * This makes a request to MATLAB to get a current list of
     * breakpoints for this file.  The records in the reply are
     * delimited by ZERO_CHAR characters.
     */
    private void getBreakpointList() 
    {
	if (sMatlab != null) {

            // mdbstatus implies fevaled from MATLAB so no "ans".
            String debugFName = gimmeDebugFileName();
	    // The reply is parsed by initBreakpoints through the BREAKPOINTS_REPLY callback. The path
	    // goes through quoteSingleQuotes because it sits inside a single-quoted MATLAB string.
	    String evalstr = "mdbstatus ('" + StringUtils.quoteSingleQuotes(debugFName) + "')";
	    sMatlab.eval(evalstr, new BreakpointCallback(BREAKPOINTS_REPLY), 512);
	}
    }


    void saveAsInProgress(boolean b) {
	fSaveAsUnderway = b;
    }

    void setFile(File d) {
	// Rebinding the same file pushes the current breakpoints to MATLAB again. A different file, or
	// null, drops all breakpoints and marks the display in sync without asking MATLAB for the new
	// file's list.
	if (d != null && fFile != null && fFile.equals(d)) {
	    // just rebinding a file
	    resetBreakpoints();
	} else {
	    fFile = d;
            if(fFile != null) {
                fAbsoluteFilename = EditorDocument.getFullPathname(d.getPath());
            } else {
                fAbsoluteFilename = null;
            }
	    fLastMessage = null;
	    fBreakList.removeAllElements();
	    setListeningToMatlab(true);
	    repaint(5); // Erases breakpoints.
	}
    }

    // -----------------------------------------------------
    // CommandLineListener interface
    // -----------------------------------------------------
    /**
     * Tied to changes of the command lines.
     * @param firstLine Where to start painting.
     * @param lastLine Where to stop painting.
     * @param e: the document event that caused this change
     * @param inserted: whether an insert or delete caused the change.
     */
    public void commandLineChanged(int firstLine, int lastLine,
				   DocumentEvent e, boolean inserted) {
	// Adjust breakpoint line numbers. 
	// When there's an edit, propagate that to the breakpointList.  

	//Do not adjust breakpoints on "changed" events, because this is
	//a style change.  No line shifting, no content change
	if(e != null && !e.getType().equals(DocumentEvent.EventType.CHANGE)) {
	    // CHANGE events alter attributes and shift no lines, so only inserts and removes move
	    // breakpoints. A null event only repaints.
	    adjustBreakpoints(e, inserted);
	}
	repaint(5);
    }


    static Class stringClass, integerClass, objectClass; // tmps
    /**
     * Resolves the Class objects used as findData type arguments. The call sites cache them in the
     * static fields. A failure is rethrown as NoClassDefFoundError.
     */
    static Class classForName(String name) {
        try { return Class.forName(name); }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Inner class so its setters can repaint the owning display. The condition is never null, ""
     * means unconditional, and anonymous index 0 means the main function.
     */
    class Breakpoint {
	private int fLineNumber;
	private boolean fEnabled;
	private String fCondition;
        private int fAnonymousIndex = 0;
        
        public Breakpoint copy() {
            return new Breakpoint(fLineNumber, fEnabled, fCondition, fAnonymousIndex);
        }
        
	public Breakpoint(int lineNumber, boolean active, String condition) {
	    super();	    
	    fLineNumber = lineNumber;
	    fEnabled = active;
	    if (condition == null) {
		fCondition = "";
	    } else {
		fCondition = condition;
	    }
	}

        public Breakpoint(int lineNumber, boolean active, String condition,
                          int anonymousIndex) {
            this(lineNumber, active, condition);
            fAnonymousIndex = anonymousIndex;
        }
        

	//  -------------------
	//	Setters
	//  -------------------
	public void setLineNumber(int lineNumber) {
	    fLineNumber = lineNumber;
	    repaint(5);
	}
        
        public int getLineNumber() {
            return fLineNumber;
        }

        public void setEnabled(boolean active) {
            fEnabled = active;
            repaint(5);
        }
        
        public boolean isEnabled() {
            return fEnabled;
        }
        
	private void setCondition(String condition) {
	  if (condition == null) {
	    fCondition = "";
	  } else {
	    fCondition = condition;
	  }
	  repaint(5);
	}

        /**
         * @return the condition of this Breakpoint, never null.
         */
        final String getCondition() {
          if (fCondition == null) {
            return "";
          } 
          return fCondition;
        }
        
	private boolean isConditional() {
	    if (fCondition == null || fCondition.equals("")) {
		return false;
	    } 
	    return true;
	}

	/**
         * @return whether this breakpoint belongs to an anonymous function.
	 */
	private boolean isAnonymous() {
            return (fAnonymousIndex != 0);
        }

        final int getAnonymousIndex() {
            return fAnonymousIndex;
        }
        
	public String toString() {
            String rval = "";
            ResourceBundle sRes = EditorApplication.getSRes();
            String quotedCondition = "'" + getCondition() + "'";
            if(!isAnonymous()) {
                if(isEnabled()) {
                    if(!isConditional()) {
                        rval = sRes.getString("dialog.breakpointStringEL");
                    } else {
                        rval = MessageFormat.format(sRes.getString("dialog.breakpointStringELWC"),
                                                    quotedCondition);
                    }
                } else {
                    if(!isConditional()) {
                        rval = sRes.getString("dialog.breakpointStringDL");
                    } else {
                        rval = MessageFormat.format(sRes.getString("dialog.breakpointStringDLWC"),
                                                    quotedCondition);
                    }
                }
            } else {
                // The numbered wording is used when the line holds several anonymous functions or
                // the index is above 1. A lone first anonymous function is shown without a number.
                if(numAnonymousFunctions(getLineNumber()) > 1 || fAnonymousIndex > 1) {
                    if(isEnabled()) {
                        if(!isConditional()) {
                            rval = MessageFormat.format(sRes.getString("dialog.breakpointStringEAN"),
                                                        Integer.toString(fAnonymousIndex));
                        } else {
                            rval = MessageFormat.format(sRes.getString("dialog.breakpointStringEANWC"),
                                                        Integer.toString(fAnonymousIndex), quotedCondition);
                        }
                    } else {
                        if(!isConditional()) {
                            rval = MessageFormat.format(sRes.getString("dialog.breakpointStringDAN"),
                                                        Integer.toString(fAnonymousIndex));
                        } else {
                            rval = MessageFormat.format(sRes.getString("dialog.breakpointStringDANWC"),
                                                        Integer.toString(fAnonymousIndex), quotedCondition);
                        }
                    }
                } else {
                    if(isEnabled()) {
                        if(!isConditional()) {
                            rval = sRes.getString("dialog.breakpointStringEA");
                        } else {
                            rval = MessageFormat.format(sRes.getString("dialog.breakpointStringEAWC"),
                                                    quotedCondition);
                        }
                    } else {
                        if(!isConditional()) {
                            rval = sRes.getString("dialog.breakpointStringDA");
                        } else {
                            rval = MessageFormat.format(sRes.getString("dialog.breakpointStringDAWC"),
                                                    quotedCondition);
                        }
                    }
                }
            }
            return(rval);
        }
    }

    abstract static class LineAwareAction extends MJAbstractAction {
        protected int fLineNum;
        
        public LineAwareAction() {
        }
        
        public void setLineNum(int lineNum) {
            fLineNum = lineNum;
            }
        
        }
    
    /*
     * Mouse Handling Class
     * -------------------------------------
     */
    class BreakpointMouser implements MouseListener, MouseMotionListener {	
	private BreakpointMouser() { }
	
	/**
	 * A plain left press with a file bound records fClickLine and draws the shadow; the action
	 * happens on release. A popup trigger builds the context menu instead.
	 */
	public void mousePressed(MouseEvent e) {
	    int lineNo = pointToLineNo(e.getPoint());
	    if (lineNo == -1) {
		return; // line is only valid from this class
	    }
	    if (SwingUtilities.isLeftMouseButton(e) &&
		!e.isShiftDown() && !e.isAltDown() && !e.isControlDown() ) {
		if(fFile != null) {
		    List b = getBreakpointsAt(lineNo);
		    if(b.size() > 0) {
		        drawIntermediateBreakpointAt(lineNo,
						     ((Breakpoint) b.get(0)).isConditional(),
                                                     b.size() > 1);
		    } else {
			drawIntermediateBreakpointAt(lineNo,
						     false, false);
		    }
		    fClickLine = lineNo;
		}
                return;
	    } else if (e.isPopupTrigger() ||
		       MJUtilities.isPopupPrecursor(e) ) {
		// specialized menu for breakpoints.
                
                // We need to be able to change the context menu appropriate to
                // the breakpoints present at this line, so we add and remove
                // menu items.
                if(fBreakpointContextMenu == null) {
                    // Action slots: 0 condition, 1 enable or disable, 2 set or remove, 3 cut, 4
                    // copy, 5 paste, 6 set another anonymous breakpoint. The menu below is
                    // assembled by these indices.
                    fBreakpointContextMenu = new MJPopupMenu();
                    fBreakpointContextActions = new LineAwareAction[7];
                    fBreakpointContextActions[0] = new LineAwareAction() {
                        // Set conditional or edit
                        public void actionPerformed(ActionEvent ae) {
                            if(getBreakpointsAt(fLineNum).size() == 1) {
                                addCondition(fLineNum);
                            } else {
                                setConditionalBreakpoint(fLineNum);
                            }
                        }};
                    fBreakpointContextActions[1] = new LineAwareAction() {
                        // Enable / disable
                        public void actionPerformed(ActionEvent ae) {
                            toggleEnabledState(fLineNum);
                        }};
                    fBreakpointContextActions[2] = new LineAwareAction() {
                        // Set or remove
                        public void actionPerformed(ActionEvent ae) {
                            int anonymousFunctions = numAnonymousFunctions(fLineNum);
                            boolean breakpointsExistOnLine = breakpointsExistOnLine(fLineNum);
                            if(anonymousFunctions == 0) {
                                if(breakpointsExistOnLine) {
                                    clearBreakpoint(fLineNum, 0);
                                } else {
                                    setBreakpoint(fLineNum, true, null);
                                }
                            } else if(breakpointsExistOnLine) {
                                List b = getBreakpointsAt(fLineNum);
                                if(b.size() == 1) {
                                    clearBreakpoint(fLineNum, ((Breakpoint) b.get(0)).getAnonymousIndex());
                                } else {
                                    showAllBreakpoints(fLineNum, anonymousFunctions);
                            }
                            } else {
                                final int anonymousFunction =
                                    showSetBreakpointDialog(fLineNum, anonymousFunctions,
                                                            getBreakpointsAt(fLineNum));
                                if(anonymousFunction != -1) {
                                    setBreakpoint(fLineNum, true, null, anonymousFunction);
                                }
                            }
                        }};


                    fBreakpointContextActions[6] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent ae) {
                            int anonymousFunctions = numAnonymousFunctions(fLineNum);
                            final int anonymousFunction =
                                showSetBreakpointDialog(fLineNum, anonymousFunctions,
                                                        getBreakpointsAt(fLineNum));
                            if(anonymousFunction != -1) {
                                setBreakpoint(fLineNum, true, null, anonymousFunction);
                            }
                        }
                    };
                    fBreakpointContextActions[6].setName(EditorApplication.getSRes().getString("contextmenuitem.SetNewBreakpoint"));
                    
                    fBreakpointContextActions[3] = new LineAwareAction() {
                        // Cut
                        public void actionPerformed(ActionEvent ae) {
                            List breakpoints = getBreakpointsAt(fLineNum);
                            Breakpoint cut = null;
                            if(breakpoints.size() == 1) {
                                cut = (Breakpoint) breakpoints.get(0);
                            } else if(breakpoints.size() > 1) {
                                Breakpoint selectedBP =
                                    selectBreakpoint(fLineNum,
                                                     EditorApplication.getSRes().getString("dialog.cutBreakpoint"));
                                if(selectedBP != null) {
                                    cut = selectedBP;
                                }
                            }
                            if(cut != null) {
                                fCopyBreakpoint = cut.copy();
                                clearBreakpoint(fLineNum, cut.getAnonymousIndex());
                            }
                            // Paste is available once anything has been copied or cut.
                            fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                        }};
                    fBreakpointContextActions[4] = new LineAwareAction() {
                        // Copy
                        public void actionPerformed(ActionEvent ae) {
                            List breakpoints = getBreakpointsAt(fLineNum);
                            if(breakpoints.size() == 1) {
                                fCopyBreakpoint = ((Breakpoint) breakpoints.get(0)).copy();
                            } else if(breakpoints.size() > 1) {
                                Breakpoint copy =
                                    selectBreakpoint(fLineNum,
                                                     EditorApplication.getSRes().getString("dialog.copyBreakpoint"));
                                if(copy != null) {
                                    fCopyBreakpoint = copy.copy();
                                }
                            }
                            fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                        }};
                    fBreakpointContextActions[5] = new LineAwareAction() {
                        // Paste
                        public void actionPerformed(ActionEvent ae) {
                            // Error handling needs to check for the correct number of anonymous
                            // functions.
                            int anonymousFunctions = numAnonymousFunctions(fLineNum);
                            // Paste is refused when the copied anonymous index exceeds the
                            // anonymous functions on the target line. The message shows the
                            // 1-based line.
                            if(fCopyBreakpoint.getAnonymousIndex() > anonymousFunctions) {
                                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fSyntaxPane),
                                                               MessageFormat.format(EditorApplication.getSRes().getString("dialog.errorPastingBkpt"),
                                                                                    new Integer(fLineNum + 1)));
                            } else {
                                setBreakpoint(fLineNum, fCopyBreakpoint.isEnabled(),
                                              fCopyBreakpoint.getCondition(),
                                              fCopyBreakpoint.getAnonymousIndex());
                            }
                        }};
                    fBreakpointContextActions[5].setName(EditorApplication.getSRes().getString("contextmenuitem.Paste"));
                    // Enabled only once something was copied.
                    fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                } else {
                    // Remove all current items from the pop up menu.  We need to encode
                    // dynamic language about the selected line into menu items.
                    fBreakpointContextMenu.dispose(); // in case it was for a different line.
                    // A fresh menu each time because the item set depends on the line. The actions
                    // are reused and retargeted through setLineNum.
                    fBreakpointContextMenu = new MJPopupMenu();
                }
                
                // Set the line we are on for all actions.
                for(int i = 0; i != fBreakpointContextActions.length; i++) {
                    fBreakpointContextActions[i].setLineNum(lineNo);
                }
                
                List selectedLineBreakpoints = getBreakpointsAt(lineNo);
                int numAnonymousFunctions = numAnonymousFunctions(lineNo);
                
                // Without anonymous functions, slot 6 is left out and a separator follows slot 2.
                if(numAnonymousFunctions <= 0) {
                    for(int i = 0; i != fBreakpointContextActions.length; i++) {
                        if(i != 6) {
                            fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                            if(i == 2) {
                                fBreakpointContextMenu.addSeparator();
                            }
                        }
                    }
                } else {
                    // With anonymous functions we don't know whether the user
                    // wants an anonymous function or the main function, so
                    // the menu offers a different set of actions.
                    for(int i = 0; i <= 1; i++) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                    }
                    if(selectedLineBreakpoints.size() <= 1) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[2]);
                    }
                    if(selectedLineBreakpoints.size() >= 1) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[6]);
                    }
                    fBreakpointContextMenu.addSeparator();
                    // Only one breakpoint can be cut or copied at a time.
                    for(int i = 3; i <= 5; i++) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                    }
                }
                if(selectedLineBreakpoints.size() <= 1) {
                    fBreakpointContextActions[3].setName(EditorApplication.getSRes().getString("contextmenuitem.Cut"));
                    fBreakpointContextActions[4].setName(EditorApplication.getSRes().getString("contextmenuitem.Copy"));
                } else {
                    fBreakpointContextActions[3].setName(EditorApplication.getSRes().getString("contextmenuitem.Cut") + "...");
                    fBreakpointContextActions[4].setName(EditorApplication.getSRes().getString("contextmenuitem.Copy") + "...");
                }
                
                if(selectedLineBreakpoints.size() > 0) {
                    if(selectedLineBreakpoints.size() == 1) {
                        fBreakpointContextActions[0].setName(EditorApplication.getSRes().getString("contextMenu.SetModifyCondition"));
                    } else {
                        fBreakpointContextActions[0].setName(EditorApplication.getSRes().getString("contextMenu.EditExisting"));
                    }
                    if(((Breakpoint) selectedLineBreakpoints.get(0)).isEnabled()) {
                        fBreakpointContextActions[1].setName(EditorApplication.getSRes().getString("contextMenu.DisableBreakpoint"));
                    } else {
                        fBreakpointContextActions[1].setName(EditorApplication.getSRes().getString("contextMenu.EnableBreakpoint"));
                    }
                    if(selectedLineBreakpoints.size() == 1) {
                        fBreakpointContextActions[1].setEnabled(true);
                    } else {
                        fBreakpointContextActions[1].setEnabled(false);
                    }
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
                    if(numAnonymousFunctions == 0) {
                        fBreakpointContextActions[2].setName(EditorApplication.getSRes().getString("contextMenu.SetBreakpoint"));
                    } else {
                        fBreakpointContextActions[2].setName(EditorApplication.getSRes().getString("contextMenu.SetBreakpoint") + "...");
                    }
                    fBreakpointContextActions[2].setEnabled(fFile != null);
                }
                fBreakpointContextMenu.show(BreakpointDisplay.this, e.getX(), e.getY());
		return;
	    }
	}

	public void mouseReleased(MouseEvent e) {
	    if (fClickLine != -1) {
		int lineNo = pointToLineNo(e.getPoint());
                // The release acts only if it ends on the pressed line. Anywhere else it just
                // erases the shadow.
                if(lineNo != -1 && lineNo == fClickLine) {
                    List breakpoints = getBreakpointsAt(lineNo);
                    if(breakpoints.size() <= 0) {
                        setBreakpoint(lineNo, true, null);
                    } else {
            			// With conditions, clicking while no anonymous functions are present needs to do
            			// the obvious actions.
            			// If anonymous functions are present, this behavior needs to display the 
            			// available breakpoints so we can choose the proper line.
            			
            			int anonymousFunctions = numAnonymousFunctions(lineNo);
            			
            			// Without anonymous functions, a click disables an enabled conditional
            			// breakpoint instead of clearing it, so its condition is kept. Any other
            			// breakpoint is cleared.
            			if(anonymousFunctions <= 0) {
            				if (((Breakpoint) breakpoints.get(0)).isConditional()
            						&& ((Breakpoint) breakpoints.get(0)).isEnabled()) {
            					// We should really just disable rather than toggle.
            					toggleEnabledState(lineNo, ((Breakpoint) breakpoints.get(0)).getAnonymousIndex());
            				} else {
            					clearBreakpoint(lineNo, 
            							((Breakpoint) breakpoints.get(0)).getAnonymousIndex());
            				}
            			} else {
            				showAllBreakpoints(lineNo, anonymousFunctions);
            			}
                    }
                }
	        repaint(5); // erases the old evidence.
		fClickLine = -1;
	    } 
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	    if (fFile == null) {
		return;
	    }

	    int lineNo = pointToLineNo(e.getPoint());
	    if (lineNo == -1) {
		return;
	    }
	    // The shadow stays while the pointer is inside the pressed line's band. Leaving it
	    // repaints and erases the shadow.
	    if (lineNo == fClickLine) {
		Rectangle bounds = getBounds();
		bounds.x = 0;
		bounds.y = lineNoToY(lineNo);
		bounds.height = fSyntaxPane.getLineHeight();
		if (bounds.contains(e.getPoint())) {
		    List breakpoints = getBreakpointsAt(fClickLine);
		    if(breakpoints.size() > 0) {
		        drawIntermediateBreakpointAt(lineNo, 
						     ((Breakpoint) breakpoints.get(0)).isConditional(),
                                                     breakpoints.size() > 1);
                    } else {
			drawIntermediateBreakpointAt(lineNo, false, false);
		    }
		} else { 
		    // Moved out of this line, so clear it from the display.
		    repaint(5);
		}
	    } else {
		if (fClickLine == -1) {
		    return;
		} else { // Moved out of this line, so clear it from the display.
		    repaint(5);
		}
	    }
	}
	public void mouseMoved(MouseEvent e) {
	    int lineNo = pointToLineNo(e.getPoint());
            // A point outside the gutter gives -1 and an empty list, which clears the tooltip.
            List breakpoints = getBreakpointsAt(lineNo);
            if(breakpoints.size() > 0) {
                String tip = "";
                for(int i = 0; i != breakpoints.size(); i++) {
                    int line = ((Breakpoint) breakpoints.get(i)).getLineNumber();
                    if(!((Breakpoint) breakpoints.get(i)).isAnonymous()) {
                        tip += MessageFormat.format(EditorApplication.getSRes().getString("tooltip.line"),
                                                    Integer.toString(line + 1));
                    } else {
                        if(numAnonymousFunctions(line) > 1 || ((Breakpoint) breakpoints.get(i)).getAnonymousIndex() > 1) {
                            tip += MessageFormat.format(EditorApplication.getSRes().getString("tooltip.lineAnonymousN"),
                                                        Integer.toString(line + 1),
                                        Integer.toString(((Breakpoint) breakpoints.get(i)).getAnonymousIndex()));
            } else {
                            tip += MessageFormat.format(EditorApplication.getSRes().getString("tooltip.lineAnonymous"),
                                                        Integer.toString(line + 1));
                        }
                    }
                    tip += " ";
                    if(((Breakpoint) breakpoints.get(i)).isEnabled()) {
                        tip += EditorApplication.getSRes().getString("tooltip.statusEnabled") + " ";
                    } else {
                        tip += EditorApplication.getSRes().getString("tooltip.statusDisabled") + " ";
                    }
                    if(((Breakpoint) breakpoints.get(i)).isConditional()) {
                        tip += MessageFormat.format(EditorApplication.getSRes().getString("tooltip.condition") + " ",
                                                    new String(" '" + ((Breakpoint) breakpoints.get(i)).getCondition() + "'"));
                        
                    }
                    if(!fListeningToMatlab) {
                        tip += EditorApplication.getSRes().getString("tooltip.saveFileSynch") + ".";
                    }
                    if(i < breakpoints.size() - 1) {
                        tip += "\n";
                    }
                }
		// Translate this into HTML so we can get wrapping tips
		// that show much more info.
		setToolTipText(StringUtils.convertToHTML(tip, true));
            } else {
                setToolTipText(null);
	    }
	}
    }

    /*
     * Message receiving callback class
     * ----------------------------------------
     */
    private class BreakpointCallback implements CompletionObserver {

	// Type of reply this callback handles
	int fReplyType;

        // For unset/set
        int fLineNumber;
        boolean fEnabled;
        String fCondition;
        int fAnonymousIndex;

        public BreakpointCallback(int replyType) {
	    fReplyType = replyType;
	}
        
        public BreakpointCallback(int replyType,
                                  int lineNumber, boolean active,
                                  String condition,
                                  int anonymousIndex) {
            fReplyType = replyType;
            fLineNumber = lineNumber;
            fEnabled = active;
            fCondition = condition;
            fAnonymousIndex = anonymousIndex;
        }
        
        public void completed(final int status, final Object result) {
	    // Handle the reply on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() 
		{
		    public void run() {
			dispatchAction(status, result);
		    }
		});
	}

	/**
	 * Handles the reply from MATLAB.
	 */
	private void dispatchAction(int status, Object result) {
	    // These are error breakpoints only!
	    if(Matlab.getExecutionStatus(status) != 0 &&
	      (fReplyType == BREAKPOINTS_RESET || fReplyType == SET_BREAKPOINT)) {

                // Only failures of reset and set requests reach here. The first failure message is
                // latched in fLastMessage and shown. Later failures stay silent until fLastMessage
                // is cleared by listenToMatlab, setFile or a successful reset.
                if(result instanceof String) {
                    if(fLastMessage == null) {
                        // Only one breakpoint error is reported.  Setting a
                        // breakpoint beyond the end of the file is ignored.
                        if(((String) result).indexOf(EditorApplication.getSRes().getString("msg.error.LineBeyondEnd")) == -1) {
                            fLastMessage = (String) result;
                            showBreakpointError();
                        // So that we can edit the breakpoint list.
                        Breakpoint b = getBreakpointAt(fLineNumber, fAnonymousIndex);
                            if(b == null) {
                                fBreakList.addElement(new Breakpoint(fLineNumber, fEnabled, fCondition, fAnonymousIndex));
                            } else {
                                b.setEnabled(fEnabled);
                                b.setCondition(fCondition);
                            }
                            // Break the possibility of this error remaining on
                            // display because we don't refresh the list.
                            setListeningToMatlab(false);
                        } else {
                            // We can't set it, so forget about it
                        if (fLineNumber != -1) {
                                removeBreakpointAt(fLineNumber, fAnonymousIndex);
                                // If the breakpoint list is now empty, reset
                                // the state of listening to matlab.
                                if (fBreakList.size() == 0) {
                                    setListeningToMatlab(true);
                                }
                                repaint(5);
                            }
                        }
                    }
                }
            }

	    // Processing continues after the error handling above. A failed BREAKPOINTS_RESET matches
	    // no branch below, so the display stays out of sync.
	    if (fReplyType == INTEREST_MESSAGE) {
		handleInterest(result);
	    } else if (fReplyType == BREAKPOINTS_REPLY) {
                initBreakpoints((String) result);
            } else if (fReplyType == BREAKPOINTS_RESET) {
                // A successful reset empties the local list and returns to sync, but only if still
                // out of sync. From then on the list is rebuilt from MATLAB's set confirmations
                // through handleInterest.
                if(Matlab.getExecutionStatus(status) == 0 &&
                   !fListeningToMatlab) {
                    fBreakList.removeAllElements();
                    fLastMessage = null;
                    setListeningToMatlab(true);
                }
            }
	}
    }


    /**
     * Forwards the static MATLAB interest messages to every registered
     * breakpoint display.
     */
    private static class BreakpointDispatch implements CompletionObserver {
	public void completed(final int status, final Object result) {
	    // Handle the reply on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() 
		{
		    public void run() {
			dispatchAction(status, result);
		    } 
		});
	}


	/**
	 * Passes the message on to all registered interests.
	 */
	private void dispatchAction(int status, Object result) {
            // Fans each interest message out to every registered display. Each display then checks
            // the file path itself. BreakpointCallback.completed posts another invokeLater, so
            // each display handles the message on a later event-thread turn, after this loop ends.
            synchronized (sInterests) {
                if (sInterests != null) {
                    for (int i = 0; i < sInterests.size(); i++) {
                        sInterests.elementAt(i)
                            .completed(status, result);
                    }
                }
            }
	}
    }
    
    /**
     * Used by the Breakpoint window
     */
    private static class EnableDisableActionListener implements ActionListener {

        private boolean fIsEnable;
        private RefreshModel fModel;
        private MJList fBreakpointsList;
        public EnableDisableActionListener(RefreshModel model,
                                           MJList breakpointsList,
                                           boolean isEnable) {
            fModel = model;
            fIsEnable = isEnable;
            fBreakpointsList = breakpointsList;
        }
        
        /**
         * Changes only the dialog's copies. They reach MATLAB only when the dialog is confirmed.
         */
        public void actionPerformed(ActionEvent ae) {
            Object[] selected = fBreakpointsList.getSelectedValues();
            for(int i = 0; i != selected.length; i++) {
                ((Breakpoint) selected[i]).setEnabled(fIsEnable);
                fModel.fireEntryChanged((Breakpoint) selected[i]);
            }
        }
    }
    
    private static class RefreshModel extends DefaultListModel {
        /**
         * Repaints the row of an entry edited in place. The lookup uses indexOf, so nothing
         * happens if the entry is no longer in the model.
         */
        public void fireEntryChanged(Object value) {
            int index = indexOf(value);
            if(index != -1) {
                fireContentsChanged(this, index, index);
            }
        }
    }
    
    private class SetClearBPCompletionObserver implements CompletionObserver {
	int fLineNo;
	CompletionObserver fObserver;
	boolean fSetBP; // false if clear
        boolean fIsEnabled;
        String fCondition;
        int fAnonymousIndex;
	
	SetClearBPCompletionObserver (int lineNo, CompletionObserver inCo,
				      boolean setBP, boolean enabled, String condition,
                                      int anonymousIndex) {
	    fLineNo = lineNo;
	    fObserver = inCo;
	    fSetBP = setBP;
            fIsEnabled = enabled;
            fCondition = condition;
            fAnonymousIndex = anonymousIndex;
        }
        
        SetClearBPCompletionObserver(int lineNo, CompletionObserver inCo,
                                     boolean setBP, int anonymousIndex) {
            this(lineNo, inCo, setBP, true, null, anonymousIndex);
        }
        
        public void completed(int status, final Object result) {
            String anonymous = "";
            if(fAnonymousIndex == 1) {
                anonymous = "@";
            } else if(fAnonymousIndex > 1) {
                anonymous = "@" + fAnonymousIndex;
            }
        
	    if(fSetBP) {
                String condition = "";
                if(!fIsEnabled) {
                  if (fCondition == null || fCondition.equals("")) {
                      // Each condition fragment starts with "', " so that it closes the quoted
                      // line argument opened in the eval string below and adds the 'if' argument
                      // pair. An empty fragment leaves dbstop with just file and line.
                      condition = "', 'if', '" +
                          StringUtils.quoteSingleQuotes(DISABLED_CONDITION);
                  } else {
                      condition = "', 'if', '" +
                          StringUtils.quoteSingleQuotes(DISABLED_PREFIX + fCondition +
                              DISABLED_SUFFIX);
                  }
                } else if (fCondition == null || fCondition.equals("")) {
                    condition = "";
		} else {
			condition = "', 'if', '" + 
			    StringUtils.quoteSingleQuotes(fCondition);
		}
                // Even if user will be presented with an error message, try to set breakpoint.
		sMatlab.eval("dbstop ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName())
                             + "', '" + (fLineNo + 1) + anonymous + condition + "')",
			     fObserver,
			     512);
	    } else {
                // Clears use evalConsoleOutput with no observer. The display learns of the removal
                // only through MATLAB's clear interest message.
                sMatlab.evalConsoleOutput("dbclear ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName())
                                          + "', '" + (fLineNo + 1) + anonymous + "')");
            }
	}
    } 
}
