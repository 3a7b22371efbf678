/*
 * Draws a narrow gutter beside a SyntaxTextPane showing bookmarks, a filled arrow at the current
 * debug line and outline arrows at other stack frames in the same file. Static methods keep one
 * shared set of four Matlab interest registrations; DebugDispatch and ScopeDispatch fan each event
 * out to every registered display's ArrowCallback. Each callback hops onto the Swing event thread,
 * where debug events update the current line directly and scope events trigger a dbstack query
 * whose reply is parsed in stackReply. Document edits shift or drop bookmarks, and mouse presses
 * and drags in the gutter move the caret to select whole lines.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

class ExecutionArrowDisplay extends MJPanel {
    private static final int DEBUG_MESSAGE = 1;
    private static final int STACK_MESSAGE = 2;
    private static final int SCOPE_MESSAGE = 3;
    private static final int ARROW_WIDTH = 10;
    private static final int NO_LINE = -1;
    private static final int EXEC_ARROW = 1;
    private static final int OUT_ARROW = 2;
    private static final int AFTER_ARROW = 3;
    private static Matlab sMatlab;
    private static Vector sDebugInterests;
    private static Vector sScopeInterests;
    private static Object[] sInterestCookies;
    /**
     * Each polygon lists eight points, the last repeating the first; this one spans x 0..8 and y
     * -10..-2 relative to the origin drawArrow computes.
     */
    private static int[] sArrowX = new int[]{0, 4, 4, 8, 4, 4, 0, 0};
    private static int[] sArrowY = new int[]{-4, -4, -2, -6, -10, -8, -8, -4};
    /**
     * Shape for a stop after a line, spanning x 0..8 and y 1..9, so it sits lower than the main
     * arrow.
     */
    private static int[] sArrow2X = new int[]{0, 2, 2, 6, 6, 8, 4, 0};
    private static int[] sArrow2Y = new int[]{4, 4, 1, 1, 4, 4, 9, 4};
    private File fFile;
    /**
     * Line of the filled arrow, or -1 when none is drawn.
     */
    private int fCurrentLine;
    private boolean fIsAfterLine;
    /**
     * Integer line numbers of stack frames in this file other than the current one, drawn as
     * outline arrows.
     */
    private Vector fExecLines;
    /**
     * Integer line numbers; toggleBookmark keeps them ascending, and adjustBookmarks, prevBookmark
     * and nextBookmark depend on that order.
     */
    private Vector fBookmarks;
    private Matlab fMatlab;
    private ArrowCallback fDebugCallback;
    private ArrowCallback fScopeCallback;
    private boolean fIsExecutionArrowDisplay = false;
    private SyntaxTextPane fSyntaxPane;
    private TextEventHandler fTextListener = new TextEventHandler();
    private GutterClicker fGutterClicker = new GutterClicker(this);
    private static Color ARROW_COLOR = Color.green;
    private static Color BOOKMARK_COLOR = Color.cyan;
    private static Color BORDER_COLOR = Color.black;
    static Class stringClass;
    static Class integerClass;
    static Class executionArrowDisplayClass;

    /**
     * BORDER_COLOR is static, so the border colour changes for every display, while the background
     * changes only for this panel.
     */
    void setColors(Color background, Color border) {
        this.setBackground(background);
        BORDER_COLOR = border;
        this.repaint();
    }

    /**
     * Only the width matters in practice, because every drawing method uses getWidth(), not this
     * height.
     */
    public Dimension getPreferredSize() {
        return new Dimension(14, 100);
    }

    /**
     * The first call with non-null arguments registers four interests with that Matlab and creates
     * the lists; later calls only append observers and ignore their Matlab argument. Debug and
     * scope observers are always added as a pair, so the two lists stay the same size. Being
     * static synchronized, it holds the class lock also taken by the dispatchers.
     */
    private static synchronized void addExecutionArrowInterests(Matlab matlab, CompletionObserver debugObserver, CompletionObserver scopeObserver) {
        if (matlab != null && debugObserver != null && scopeObserver != null) {
            if (sMatlab == null) {
                sMatlab = matlab;
                sInterestCookies = new Object[4];
                sDebugInterests = new Vector();
                DebugDispatch debugDispatch = new DebugDispatch();
                sInterestCookies[0] = sMatlab.registerInterest(1, 268435456, debugDispatch);
                sInterestCookies[1] = sMatlab.registerInterest(1, 134217728, debugDispatch);
                sInterestCookies[2] = sMatlab.registerInterest(1, 67108864, debugDispatch);
                sScopeInterests = new Vector();
                ScopeDispatch scopeDispatch = new ScopeDispatch();
                // The three debug registrations share one DebugDispatch, whose completed call is
                // fanned out to every debug observer.
                sInterestCookies[3] = sMatlab.registerInterest(3, Integer.MIN_VALUE, scopeDispatch);
            }

            sDebugInterests.addElement(debugObserver);
            sScopeInterests.addElement(scopeObserver);
        }
    }

    /**
     * Works as a reference count: the four registrations are released only when the last debug
     * observer leaves, and the static state goes back to null so the next add registers again.
     */
    private static synchronized void removeExecutionArrowInterests(CompletionObserver debugObserver, CompletionObserver scopeObserver) {
        if (debugObserver != null && sDebugInterests != null && scopeObserver != null && sScopeInterests != null) {
            sDebugInterests.removeElement(debugObserver);
            sScopeInterests.removeElement(scopeObserver);
            // Checking only the debug list is enough because observers are added and removed in
            // pairs.
            if (sDebugInterests.size() == 0) {
                sMatlab.unregisterInterest(sInterestCookies[0]);
                sMatlab.unregisterInterest(sInterestCookies[1]);
                sMatlab.unregisterInterest(sInterestCookies[2]);
                sMatlab.unregisterInterest(sInterestCookies[3]);
                sInterestCookies = null;
                sDebugInterests = null;
                sScopeInterests = null;
                sMatlab = null;
            }
        }
    }

    /**
     * Acts only on a real change: turning on registers callbacks if a Matlab is known, turning off
     * unregisters them; repeating the current value does nothing.
     */
    void setAsExecutionDisplay(boolean isExecutionDisplay) {
        if (isExecutionDisplay && !this.fIsExecutionArrowDisplay) {
            this.fIsExecutionArrowDisplay = isExecutionDisplay;
            this.setupMatlabAndInterests();
        } else if (!isExecutionDisplay && this.fIsExecutionArrowDisplay) {
            this.fIsExecutionArrowDisplay = isExecutionDisplay;
            if (this.fDebugCallback != null) {
                removeExecutionArrowInterests(this.fDebugCallback, this.fScopeCallback);
                this.fDebugCallback = null;
                this.fScopeCallback = null;
            }
        }

    }

    /**
     * The null check on fDebugCallback makes repeated calls register at most once, and nothing is
     * registered when fMatlab is null.
     */
    private void setupMatlabAndInterests() {
        if (this.fMatlab != null && this.fIsExecutionArrowDisplay && this.fDebugCallback == null) {
            this.fDebugCallback = new ArrowCallback(1);
            this.fScopeCallback = new ArrowCallback(3);
            addExecutionArrowInterests(this.fMatlab, this.fDebugCallback, this.fScopeCallback);
        }

    }

    /**
     * Unregisters from the shared interests and detaches the document and mouse listeners, then
     * nulls them so the panel no longer reacts to edits or gutter clicks.
     */
    void cleanup() {
        if (this.fDebugCallback != null) {
            removeExecutionArrowInterests(this.fDebugCallback, this.fScopeCallback);
            this.fDebugCallback = null;
            this.fScopeCallback = null;
        }

        if (this.fSyntaxPane != null) {
            this.fSyntaxPane.getDocument().removeDocumentListener(this.fTextListener);
            this.fTextListener = null;
        }

        this.removeMouseListener(this.fGutterClicker);
        this.removeMouseMotionListener(this.fGutterClicker);
        this.fGutterClicker = null;
    }

    private void drawArrowAt(Graphics g, int line, int arrowType, int width) {
        // (width - 10) / 2 centres the 10-pixel-wide arrow; with the preferred width 14 it starts
        // at x = 2.
        this.drawArrow(g, (width - 10) / 2, line * this.fSyntaxPane.getLineHeight(), arrowType);
    }

    private void drawArrow(Graphics g, int x, int y, int arrowType) {
        int top;
        int[] arrowX;
        int[] arrowY;
        // An after-line arrow uses top = y - (lineHeight / 2 - 4); with lineHeight 16 that is y -
        // 4, so its points run from y - 3 to y + 5. The other arrows use top = y - ((lineHeight -
        // 10) / 2 - 1), which for 16 is y - 2, putting their points from y - 12 to y - 4.
        if (arrowType == 3) {
            top = y - (this.fSyntaxPane.getLineHeight() / 2 - 4);
            arrowX = sArrow2X;
            arrowY = sArrow2Y;
        } else {
            top = y - ((this.fSyntaxPane.getLineHeight() - 10) / 2 - 1);
            arrowX = sArrowX;
            arrowY = sArrowY;
        }

        // Moves a zero origin one pixel right so no point of the polygon lands on column 0.
        if (x == 0) {
            ++x;
        }

        int[] xPoints = new int[arrowX.length];
        int[] yPoints = new int[arrowY.length];
        int count = xPoints.length;

        for(int i = 0; i < count; ++i) {
            xPoints[i] = arrowX[i] + x;
            yPoints[i] = arrowY[i] + top;
        }

        // Outline arrows for other frames are drawn unfilled; the current arrow in either form is
        // filled and then outlined.
        if (arrowType == 2) {
            g.setColor(BORDER_COLOR);
            g.drawPolygon(xPoints, yPoints, xPoints.length);
        } else {
            g.setColor(ARROW_COLOR);
            g.fillPolygon(xPoints, yPoints, xPoints.length);
            g.setColor(BORDER_COLOR);
            g.drawPolygon(xPoints, yPoints, xPoints.length);
        }

    }

    /**
     * Makes a rounded mark almost the gutter width, three quarters of the width tall but never
     * taller than a line, centred vertically in the line. With width 14 and lineHeight 16:
     * markWidth 13, markHeight 10, offset (16 - 10 + 1) / 2 = 3.
     */
    private void drawBookmarkAt(Graphics g, int line, int width) {
        int x = 0;
        line *= this.fSyntaxPane.getLineHeight();
        int markWidth = width - 1;
        int markHeight = width * 3 >> 2;
        int lineHeight = this.fSyntaxPane.getLineHeight();
        if (markHeight > lineHeight) {
            markHeight = lineHeight;
        }

        line += (lineHeight - markHeight + 1) / 2;
        g.setColor(BOOKMARK_COLOR);
        g.fillRoundRect(x, line, markWidth, markHeight, 6, 6);
        g.setColor(BORDER_COLOR);
        g.drawRoundRect(x, line, markWidth, markHeight, 6, 6);
    }

    /**
     * Bookmarks are painted first, so arrows appear on top of them.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setFont(this.getFont());
        if (this.fBookmarks != null) {
            for(int i = 0; i < this.fBookmarks.size(); ++i) {
                this.drawBookmarkAt(g, (Integer)this.fBookmarks.elementAt(i), this.getWidth());
            }
        }

        if (this.fCurrentLine != -1) {
            if (this.fIsAfterLine) {
                this.drawArrowAt(g, this.fCurrentLine, 3, this.getWidth());
            } else {
                this.drawArrowAt(g, this.fCurrentLine, 1, this.getWidth());
            }
        }

        for(int i = 0; i < this.fExecLines.size(); ++i) {
            this.drawArrowAt(g, (Integer)this.fExecLines.elementAt(i), 2, this.getWidth());
        }

    }

    /**
     * Replaces the list, keeping entries in the order given and dropping any line at or past the
     * pane's line count.
     */
    private void setBookmarks(Vector bookmarks) {
        if (bookmarks != null) {
            this.fBookmarks = new Vector();

            for(int i = 0; i != bookmarks.size(); ++i) {
                int numLines = this.fSyntaxPane.getNumLines();
                Integer line = (Integer)bookmarks.elementAt(i);
                if (line < numLines) {
                    this.fBookmarks.add(line);
                }
            }

            this.repaint(5L);
        }

    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter what is drawn.
     */
    Vector getBookmarks() {
        return this.fBookmarks;
    }

    /**
     * Walks from the highest bookmark down and stops at the first one below minLine, since lower
     * lines are unaffected. On insert with minLine 4 and maxLine 6, bookmarks [2, 5, 9] become [2,
     * 7, 11]. On removal over the same range, 9 becomes 7, 5 lies inside the removed lines and is
     * deleted, and 2 ends the loop.
     */
    private void adjustBookmarks(DocumentEvent event, boolean inserted) {
        if (this.fBookmarks != null && this.fBookmarks.size() > 0) {
            int minLine = this.fSyntaxPane.getMinLineFromDocEvent(event);
            int maxLine = this.fSyntaxPane.getMaxLineFromDocEvent(event);
            int delta = maxLine - minLine;
            // A change within one line leaves every line number as it was, so nothing is done or
            // repainted.
            if (delta != 0) {
                if (!inserted) {
                    delta = -delta;
                }

                for(int i = this.fBookmarks.size() - 1; i >= 0; --i) {
                    int line = (Integer)this.fBookmarks.elementAt(i);
                    if (line < minLine) {
                        break;
                    }

                    if (inserted || line < minLine || line >= maxLine) {
                        this.fBookmarks.setElementAt(new Integer(line + delta), i);
                    } else {
                        this.fBookmarks.removeElementAt(i);
                    }
                }

                this.repaint(5L);
            }
        }

    }

    void clearBookmarks() {
        if (this.fBookmarks != null) {
            this.fBookmarks.setSize(0);
        }

    }

    int prevBookmark(int line) {
        int result = -1;
        if (this.fBookmarks != null) {
            int size = this.fBookmarks.size();
            if (size > 0) {
                for(int i = size - 1; i >= 0; --i) {
                    int bookmark = (Integer)this.fBookmarks.elementAt(i);
                    if (line > bookmark) {
                        result = bookmark;
                        break;
                    }
                }

                if (result == -1) {
                    result = (Integer)this.fBookmarks.elementAt(size - 1);
                }

                return result;
            }
        }

        return result;
    }

    int nextBookmark(int line) {
        int result = -1;
        if (this.fBookmarks != null) {
            int size = this.fBookmarks.size();
            if (size > 0) {
                for(int i = 0; i < size; ++i) {
                    int bookmark = (Integer)this.fBookmarks.elementAt(i);
                    if (line < bookmark) {
                        result = bookmark;
                        break;
                    }
                }

                if (result == -1) {
                    result = (Integer)this.fBookmarks.elementAt(0);
                }

                return result;
            }
        }

        return result;
    }

    /**
     * Keeps the list ascending: finds the first bookmark not below line, removes it if equal,
     * otherwise inserts before it. With [2, 5, 9], toggling 7 gives [2, 5, 7, 9] and toggling 5
     * gives [2, 9].
     */
    void toggleBookmark(int line) {
        if (this.fBookmarks == null) {
            this.fBookmarks = new Vector();
        }

        int size = this.fBookmarks.size();
        if (size != 0) {
            int i;
            for(i = 0; i < size; ++i) {
                int bookmark = (Integer)this.fBookmarks.elementAt(i);
                if (line > bookmark) {
                    continue;
                }

                if (bookmark == line) {
                    this.fBookmarks.removeElementAt(i);
                } else {
                    this.fBookmarks.insertElementAt(new Integer(line), i);
                }
                break;
            }

            // The loop ran to the end without breaking, so line is above every bookmark and goes
            // last.
            if (i == size) {
                this.fBookmarks.addElement(new Integer(line));
            }
        } else {
            this.fBookmarks.addElement(new Integer(line));
        }

        this.repaint(5L);
    }

    /**
     * fSyntaxPane is set first because setBookmarks and the document listener use it; initDisplay
     * asks for the current stack so frames already in this file can be drawn.
     */
    ExecutionArrowDisplay(SyntaxTextPane syntaxPane, Matlab matlab, boolean isExecutionDisplay, Vector bookmarks) {
        this.fSyntaxPane = syntaxPane;
        this.fMatlab = matlab;
        this.fIsExecutionArrowDisplay = isExecutionDisplay;
        this.fCurrentLine = -1;
        this.fIsAfterLine = false;
        this.fExecLines = new Vector();
        this.setupMatlabAndInterests();
        this.initDisplay();
        this.addMouseListener(this.fGutterClicker);
        this.addMouseMotionListener(this.fGutterClicker);
        this.fSyntaxPane.getDocument().addDocumentListener(this.fTextListener);
        this.setName("EditorExecutionArrowDisplay");
        if (bookmarks != null) {
            this.setBookmarks(bookmarks);
        }

        this.setupMatlabAndInterests();
    }

    /**
     * Applies a stop event to this display only when the message's file matches fFile, comparing
     * case-sensitively on Unix and ignoring case elsewhere; a stop in another file clears the
     * arrow.
     */
    private void interestDebugStop(MWMessage message) {
        if (message != null && this.fFile != null) {
            boolean doRepaint = true;
            String fileName = (String)message.findData("string", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
            Integer lineNumber = (Integer)message.findData("lineno", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
            String javaPath = MFilePathUtil.mFileToJavaPath(fileName);
            if (PlatformInfo.isUnix() && javaPath.equals(this.fFile.getPath()) || !PlatformInfo.isUnix() && javaPath.equalsIgnoreCase(this.fFile.getPath())) {
                this.fCurrentLine = lineNumber;
                // A negative line number marks a stop after that line.
                if (this.fCurrentLine < 0) {
                    this.fCurrentLine = -this.fCurrentLine;
                    this.fIsAfterLine = true;
                } else {
                    this.fIsAfterLine = false;
                }
            } else {
                this.fCurrentLine = -1;
            }

            if (doRepaint) {
                this.repaint(5L);
            }

        }
    }

    /**
     * Execution continuing removes the current arrow but keeps the outline arrows for other
     * frames.
     */
    private void interestDebugGo() {
        this.fCurrentLine = -1;
        this.repaint(5L);
    }

    private void interestDebugExit() {
        this.fCurrentLine = -1;
        this.fExecLines.removeAllElements();
        this.repaint(5L);
    }

    /**
     * Messages without an eventid are ignored; the last two ids both lead to interestDebugStop.
     */
    private void handleDebugInterest(Object data) {
        MWMessage message = (MWMessage)data;
        Integer eventId = (Integer)message.findData("eventid", integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
        if (eventId == null) {
            return;
        }

        int id = eventId;
        if (id == 134217728) {
            this.interestDebugGo();
        } else if (id == 268435456) {
            this.interestDebugExit();
        } else if (id == 67108864) {
            this.interestDebugStop(message);
        } else if (id == 33554432) {
            this.interestDebugStop(message);
        }

    }

    /**
     * The arrow is cleared until a stop event or stack reply names the new file.
     */
    void setFile(File file) {
        this.fFile = file;
        this.fCurrentLine = -1;
        this.repaint(5L);
    }

    private void initDisplay() {
        if (this.fMatlab != null) {
            // The stack text arrives later through ArrowCallback type 2, which passes it to
            // stackReply on the event thread.
            MatlabDebugServices.executeDBstack(this.fMatlab, new ArrowCallback(2), 512);
        }

    }

    /**
     * Ignores null stacks, stacks shorter than five characters, a null file and statuses whose
     * input requester is neither 1 nor 3. Each frame whose file equals this file's full path adds
     * a line: the current frame sets the filled arrow, the rest become outline arrows.
     */
    private void stackReply(String stack, int status) {
        if (stack != null && stack.length() >= 5 && this.fFile != null && (Matlab.getInputRequester(status) == 1 || Matlab.getInputRequester(status) == 3)) {
            // Outline arrows are rebuilt from scratch on each accepted reply; fCurrentLine is left
            // as it was if no frame matches, so handleScopeInterest clears it beforehand.
            this.fExecLines.removeAllElements();
            String fullPath = EditorDocument.getFullPathname(this.fFile.getPath());
            File file = new File(fullPath);
            MatlabDebugServices.StackInfo info = MatlabDebugServices.createStackInfo(stack);
            if (info != null) {
                int currentIndex = info.getCurrentEntryIndex();
                String[] fileNames = info.getFullFilenames();
                int[] lineNumbers = info.getLineNumbers();

                int i;
                for(i = 0; i < fileNames.length; ++i) {
                    String javaPath = MFilePathUtil.mFileToJavaPath(fileNames[i]);
                    if (file.equals(new File(javaPath))) {
                        if (currentIndex == i) {
                            this.fCurrentLine = lineNumbers[i];
                        } else {
                            this.fExecLines.addElement(new Integer(lineNumbers[i]));
                        }
                    }
                }
            } else {
                this.fCurrentLine = -1;
            }

            this.repaint(5L);
        }
    }

    /**
     * A scope change clears the arrow and re-reads the stack, so the arrow follows the frame now
     * in scope.
     */
    private void handleScopeInterest() {
        this.fCurrentLine = -1;
        this.initDisplay();
    }

    /**
     * Turns the checked ClassNotFoundException into an error, so callers can cache Class objects
     * lazily in expressions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The single observer registered for scope events; it posts to the event thread and then
     * passes the event to each registered per-display callback.
     */
    private static class ScopeDispatch implements CompletionObserver {
        public void completed(int status, Object result) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                   ScopeDispatch.this.dispatchAction(status, result);
                }
            });
        }

        private void dispatchAction(int status, Object result) {
            Class lock;
            if (ExecutionArrowDisplay.executionArrowDisplayClass == null) {
                lock = ExecutionArrowDisplay.classForName("com.mathworks.mde.editor.ExecutionArrowDisplay");
                ExecutionArrowDisplay.executionArrowDisplayClass = lock;
            } else {
                lock = ExecutionArrowDisplay.executionArrowDisplayClass;
            }

            // Same lock as the static synchronized methods that change the interest lists.
            synchronized(lock) {
                if (ExecutionArrowDisplay.sScopeInterests != null) {
                    for(int i = 0; i < ExecutionArrowDisplay.sScopeInterests.size(); ++i) {
                        ((CompletionObserver)ExecutionArrowDisplay.sScopeInterests.elementAt(i)).completed(status, result);
                    }
                }

            }
        }
    }

    /**
     * The single observer for the three debug registrations, fanning each event out to every
     * display the same way ScopeDispatch does.
     */
    private static class DebugDispatch implements CompletionObserver {
        public void completed(int status, Object result) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DebugDispatch.this.dispatchAction(status, result);
                }
            });
        }

        private void dispatchAction(int status, Object result) {
            Class lock;
            if (ExecutionArrowDisplay.executionArrowDisplayClass == null) {
                lock = ExecutionArrowDisplay.classForName("com.mathworks.mde.editor.ExecutionArrowDisplay");
                ExecutionArrowDisplay.executionArrowDisplayClass = lock;
            } else {
                lock = ExecutionArrowDisplay.executionArrowDisplayClass;
            }

            // Same lock as the static synchronized methods that change the interest lists.
            synchronized(lock) {
                if (ExecutionArrowDisplay.sDebugInterests != null) {
                    for(int i = 0; i < ExecutionArrowDisplay.sDebugInterests.size(); ++i) {
                        ((CompletionObserver)ExecutionArrowDisplay.sDebugInterests.elementAt(i)).completed(status, result);
                    }
                }

            }
        }
    }

    /**
     * Per-display observer: type 1 handles debug events, 3 scope events and 2 a dbstack reply.
     * Each call posts again with invokeLater, so handling runs in a later event-thread turn than
     * the dispatch loop.
     */
    private class ArrowCallback implements CompletionObserver {
        int fReplyType;

        public ArrowCallback(final int replyType) {
            this.fReplyType = replyType;
        }

        public void completed(final int status, final Object result) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ArrowCallback.this.dispatchAction(status, result);
                }
            });
        }

        private void dispatchAction(int status, Object result) {
            if (this.fReplyType == 1) {
                ExecutionArrowDisplay.this.handleDebugInterest(result);
            } else if (this.fReplyType == 3) {
                ExecutionArrowDisplay.this.handleScopeInterest();
            } else if (this.fReplyType == 2) {
                ExecutionArrowDisplay.this.stackReply((String)result, status);
            }

        }
    }

    /**
     * Attribute-only changes move no lines, so changedUpdate leaves bookmarks alone.
     */
    private class TextEventHandler implements DocumentListener {
        private TextEventHandler() {
        }

        public void changedUpdate(DocumentEvent event) {
        }

        public void insertUpdate(DocumentEvent event) {
            ExecutionArrowDisplay.this.adjustBookmarks(event, true);
        }

        public void removeUpdate(DocumentEvent event) {
            ExecutionArrowDisplay.this.adjustBookmarks(event, false);
        }
    }

    /**
     * Lets the gutter select whole lines: a press puts the caret at the start of the line under
     * the pointer, and shift-press, drag and release extend the selection to that line's end.
     */
    private static class GutterClicker extends MouseAdapter implements MouseMotionListener {
        private final ExecutionArrowDisplay fDisplay;

        private GutterClicker(ExecutionArrowDisplay display) {
            this.fDisplay = display;
        }

        public void mousePressed(MouseEvent event) {
            // On X Windows a middle press pastes, following the X convention, instead of moving the
            // caret.
            if (PlatformInfo.isXWindows() && (event.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
                this.fDisplay.fSyntaxPane.paste();
            } else {
                try {
                    if (event.isShiftDown()) {
                        this.fDisplay.fSyntaxPane.getCaret().moveDot(this.lineEndFromEvent(event));
                    } else {
                        this.fDisplay.fSyntaxPane.getCaret().setDot(this.lineStartFromEvent(event));
                    }
                } catch (BadLocationException e) {
                }
            }

        }

        /**
         * A middle drag on X Windows is ignored so it does not extend the selection.
         */
        public void mouseDragged(MouseEvent event) {
            if (PlatformInfo.isXWindows() && (event.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
                return;
            }

            try {
                this.fDisplay.fSyntaxPane.getCaret().moveDot(this.lineEndFromEvent(event));
            } catch (BadLocationException e) {
            }

        }

        /**
         * Focus goes back to the text pane so typing continues there after a gutter click.
         */
        public void mouseReleased(MouseEvent event) {
            try {
                this.fDisplay.fSyntaxPane.getCaret().moveDot(this.lineEndFromEvent(event));
            } catch (BadLocationException e) {
            }

            this.fDisplay.fSyntaxPane.requestFocus();
        }

        public void mouseMoved(MouseEvent event) {
        }

        /**
         * The line under the pointer is clamped to 0..numLines-1, so a click below the last line
         * picks the last line; a BadLocationException from the pane is swallowed by the callers
         * and the click does nothing.
         */
        private int lineStartFromEvent(MouseEvent event) throws BadLocationException {
            int line = Math.max(Math.min(this.fDisplay.fSyntaxPane.getLineFromY(event.getPoint().y), this.fDisplay.fSyntaxPane.getNumLines() - 1), 0);
            return this.fDisplay.fSyntaxPane.getLineStart(line);
        }

        private int lineEndFromEvent(MouseEvent event) throws BadLocationException {
            int line = Math.max(Math.min(this.fDisplay.fSyntaxPane.getLineFromY(event.getPoint().y), this.fDisplay.fSyntaxPane.getNumLines() - 1), 0);
            return this.fDisplay.fSyntaxPane.getLineEnd(line);
        }
    }
}
