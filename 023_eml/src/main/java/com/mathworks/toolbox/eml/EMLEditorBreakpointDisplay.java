/*
 * Draws a narrow gutter beside a SyntaxTextPane and keeps two lists of breakpoint lines, run-time
 * and build-time, plus a cache of lines found executable while painting. Lines are stored 0-based
 * and sent to EMLMan or returned to callers 1-based. Mouse releases, the toggle action and array
 * setters all snap a line to an executable one through nextExecutableLine before changing a list.
 * EML state events switch the colour scheme between enabled and gray, and the two nested actions
 * enable themselves only while the state is both debuggable and breakable.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

/**
 * Gutter component shown beside the syntax pane. It draws and edits the
 * run-time and build-time breakpoints of a document, marks the lines that are
 * eligible for a breakpoint, and follows the EML state to enable or disable
 * the breakpoints.
 */
class EMLEditorBreakpointDisplay extends MJPanel implements EMLStateListener, BreakpointActionInterface {
    /**
     * Diameter in pixels of a breakpoint dot; the preferred gutter width adds 6 to it.
     */
    private static final int BREAKPOINT_WIDTH = 8;

    /**
     * Set from the EML state to RUN_TIME_MODE while not building and to BUILD_TIME_MODE while
     * building.
     */
    private int fDebugMode;
    static final int RUN_TIME_MODE = 0;
    static final int BUILD_TIME_MODE = 1;

    private SyntaxTextPane fSyntaxPane;
    /**
     * Vectors of Integer line numbers, 0-based; entries are added without a duplicate check, so
     * callers test breakpointAt or buildTimeBreakpointAt before setting.
     */
    private Vector fRunBreakList;
    private Vector fBuildBreakList;
    /**
     * Filled only by paintComponent as lines are drawn, so it holds just the lines that have been
     * painted so far.
     */
    private Vector fExecutableList;
    private int fClickLine;
    /**
     * Mirrors isDebuggable of the last EML state; when false every drawn dot is gray.
     */
    private boolean fEnabled;
    private EMLDocumentApi fDocumentApi;

    private static final java.awt.Color DISABLED_COLOR = Color.gray;
    private static final java.awt.Color ENABLED_COLOR = Color.red;
    private static final java.awt.Color BUILD_TIME_COLOR = Color.blue;

    private java.awt.Color fBackColor;
    private java.awt.Color fForeColor;

    public Dimension getPreferredSize() {
        return new Dimension(BREAKPOINT_WIDTH + 6, 100);
    }

    EMLEditorBreakpointDisplay(SyntaxTextPane syntaxPane, EMLDocumentApi doc, EMLActionManager actionMap) {
        fSyntaxPane = syntaxPane;
        fBackColor = fSyntaxPane.getLineNumberBackgroundColor();
        fForeColor = fSyntaxPane.getLineNumberForeColor();
        fDocumentApi = doc;

        fRunBreakList = new Vector();
        fBuildBreakList = new Vector();
        fExecutableList = new Vector();

        BreakpointMouser mouser = new BreakpointMouser();
        addMouseListener(mouser);
        addMouseMotionListener(mouser);
        // Repaint on every caret move so the gutter stays in step with the text pane as it
        // changes.
        fSyntaxPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent event) {
                repaint(5);
            }
        });
        fClickLine = -1;
        fDebugMode = RUN_TIME_MODE;
        fEnabled = true;
        // Lets the action manager build the breakpoint actions, which call back into this panel
        // through BreakpointActionInterface.
        actionMap.createBreakpointActions(this);
    }

    public void emlStateChanged(EMLStateEvent event) {
        EMLState state = event.state();
        
        if (state.isBuilding()) {
            fDebugMode = BUILD_TIME_MODE;
        } else {
            fDebugMode = RUN_TIME_MODE;
        }
        fEnabled = state.isDebuggable();
        repaint();
    }

    private int pointToLineNo(Point point) {
        // Find the line number from a point
        Rectangle r = getBounds();
        if (point.x < 0 || point.x >= r.width) {
            return -1;
        }
        int lineno = point.y/fSyntaxPane.getLineHeight();	// Top line from 0
        if (lineno >= fSyntaxPane.getNumLines())
            return -1;
        return lineno;
    }

    private void drawBreakpoint(Graphics g, int x0, int y0, int lineno) {
        // Centres the dot vertically in the line: a line height of 16 gives an inset of (16-8)/2 =
        // 4.
        int inset = (fSyntaxPane.getLineHeight() - BREAKPOINT_WIDTH)/2;
        y0 += inset;
        x0--;

        // Draw an enabled, clear, or disabled, gray  breakpoint at the given location
        boolean enabled = fEnabled && fDocumentApi.state().isBreakable();
        if (enabled) {
            if (breakpointAt(lineno))
                g.setColor(ENABLED_COLOR);
            else if (buildTimeBreakpointAt(lineno))
                g.setColor(BUILD_TIME_COLOR);
        } else {
            g.setColor(DISABLED_COLOR);
        }
        g.fillOval(x0, y0, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
        g.setColor(fForeColor);
        g.drawOval(x0, y0, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
    }

    private void drawExecutableHint(Graphics g, int x0, int y0) {
        // Draw a hint that the lineno is eligible for breakpoint

        y0 += fSyntaxPane.getLineAscent()/2 + 2;
        g.setColor(fForeColor);
        g.drawLine(x0, y0, x0+5, y0);
    }

    boolean breakpointAt(int lineno) {
        // Vector.indexOf compares with equals, so a new Integer matches a stored entry with the
        // same value.
        return fRunBreakList.indexOf(new Integer(lineno)) != -1;
    }

    boolean buildTimeBreakpointAt(int lineno) {
        return fBuildBreakList.indexOf(new Integer(lineno)) != -1;
    }

    private boolean executableLineAt(int lineno) {
        if (lineno <= 0 || lineno >= fSyntaxPane.getNumLines())
            return false;
        try {
            // Blank lines and comment lines are not executable
            int startpos = fSyntaxPane.getFirstNonWhitespace(lineno);
            if (startpos == -1)
                return false;
            char first = fSyntaxPane.getCharAt(startpos);
            if (first == '%' )
                return false;
            // Neither are lines starting with one of these keywords
            String nonexecs = 
                "else|end|for|break|continue|while|case|otherwise|persistent|" +
                "function";
            String str = fSyntaxPane.getLineTextNoEOL(lineno);
            // The keyword must be followed by a non-word character or the line end, so "end;" is
            // non-executable while "endval = 1" stays executable.
            String pat = "^\\s*(" + nonexecs + ")(\\W|$)";
            Pattern pattern = Pattern.compile(pat);
            Matcher matcher = pattern.matcher(str);
            boolean executable =  !matcher.find();
            return executable;
        }
        catch(BadLocationException e) {
            return false;
        }
    }
    
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Rectangle dirty = g.getClipBounds();

        g.setColor(fBackColor);
        // Only the clip rectangle is refilled, so partial repaints cost just the visible lines
        // they cover.
        g.fillRect(dirty.x, dirty.y, dirty.width, dirty.height);

        g.setFont(getFont());
        g.setColor(fForeColor);
        final int line_height = fSyntaxPane.getLineHeight();
        int firstlineno = (int) ((float) dirty.y/line_height); // From 0
        int y0 = firstlineno*line_height;
        // With the preferred width of 14 this gives x0 = (14+2-8)/2 = 4.
        int x0 = (getWidth() + 2 - BREAKPOINT_WIDTH) /2;	// "Centered Horizontally"
        int lineno = firstlineno;
        while (y0 < dirty.y + dirty.height ) {
            if (breakpointAt(lineno) && executableLineAt(lineno))
                drawBreakpoint(g, x0, y0, lineno);
            else if (buildTimeBreakpointAt(lineno) && executableLineAt(lineno))
                drawBreakpoint(g, x0, y0, lineno);
            else if (executableLineAt(lineno)){
                // Records each executable line the first time it is painted; nextExecutableLine
                // later searches only this cache.
                if(!fExecutableList.contains(new Integer(lineno)))
                    fExecutableList.addElement(lineno);
                drawExecutableHint(g, x0, y0);
            }
            y0 += line_height;
            lineno++;
        }

        g.setColor(Color.white);
        g.drawLine(0, dirty.y, 0, dirty.y + dirty.height);
    }

    /**
     * Returns the line unchanged when it is executable; otherwise picks the smallest cached
     * executable line above it. The first match replaces lineno, and later matches must then be
     * below it. If the cache has no such line the original non-executable line is returned.
     */
    private int nextExecutableLine(int lineno) {
        /*find out the first executable line from the position you clicked on.*/
        if(!executableLineAt(lineno)){
            int start = lineno;
            for(int idx = 0; idx<fExecutableList.size(); idx++){
                int num = ((Integer)fExecutableList.elementAt(idx)).intValue();
                if(num > start && executableLineAt(num) && (lineno == start || num < lineno)){
                    lineno = num;
                }
            }
        }
        return lineno;
    }

    /**
     * Uses the caret (selection dot) position; -1 is returned when the pane cannot map it to a
     * line.
     */
    private int currentExecutableLine() {
        int lineno = -1;
        try {
            int caretpos = fSyntaxPane.getSelectionDot();
            lineno = fSyntaxPane.getLineFromPos(caretpos);
        } catch(BadLocationException e) {}
        if (lineno == -1)
            return lineno;
        return nextExecutableLine(lineno);
    }

    void clearBreakpoint(int lineno) {
        // removeElement takes an Object here, so the int is boxed and the first entry equal to it
        // is removed, not the element at that index.
        lineno = nextExecutableLine(lineno);
        // Clear this lineno breakpoint and repaint
        fRunBreakList.removeElement(lineno);
        registerBreakpointWithEmlMan(lineno, 0, RUN_TIME_MODE);
    }

    /**
     * send_to_eml_man is false when rebuilding lists from EMLMan's own arrays, so those lines are
     * not echoed back.
     */
    void setBreakpoint(int lineno, boolean send_to_eml_man, boolean set_build_breakpoint) {
        lineno = nextExecutableLine(lineno);
        if (set_build_breakpoint == true) {
            fBuildBreakList.addElement(lineno);
        }else {
            fRunBreakList.addElement(lineno);
        }
        if (send_to_eml_man) {
            if (set_build_breakpoint == true)
                registerBreakpointWithEmlMan(lineno, 1, BUILD_TIME_MODE);
            else 
                registerBreakpointWithEmlMan(lineno, 1, RUN_TIME_MODE);
        }        
    }

    /**
     * Only the run-time list decides set or clear here; a build-time breakpoint on the same line
     * is left as it is.
     */
    public void toggleBreakpointForCurrentLine() {
        final int lineno = currentExecutableLine();
        if (lineno >= 0) {
            if (breakpointAt(lineno)) {
                clearBreakpoint(lineno);
            } else {
                setBreakpoint(lineno, true, false);
            }
        }
        repaint(5);
    }

    /**
     * Clears both local lists before asking EMLMan to drop all inference and run-time breakpoints
     * of the document.
     */
    public void clearAllBreakpoints() {
        fRunBreakList.removeAllElements();
        fBuildBreakList.removeAllElements();
        repaint(5);
        removeAllBreakpointWithEmlMan();
    }

    void removeAllBreakpointWithEmlMan() {
        EMLMan.clear_all_infer_and_runtime_breakpoints(fDocumentApi.id());
    }

    void registerBreakpointWithEmlMan(int lineno, int setClear, int breakpoint_mode) { 
        // Converts the 0-based gutter line to the 1-based line EMLMan uses; setClear is 1 to set
        // and 0 to clear.
        EMLMan.register_breakpoint(fDocumentApi.id(), 
                                   lineno+1, 
                                   setClear, 
                                   breakpoint_mode);
    }

    /**
     * Takes 1-based lines and replaces the whole chosen list; a null array just empties it. The
     * value 1 selects the build-time list, any other value the run-time list.
     */
    void setBreakpointArray(int[] lineno_arr,int set_build_breakpoints) {
        if (set_build_breakpoints == 1) {
            fBuildBreakList.removeAllElements();
            if (lineno_arr != null) {
                for(int i:lineno_arr){ 
                    setBuildTimeBreakpoint(i-1, false,true);
                }
            }
        } 
        else {
            fRunBreakList.removeAllElements();
            if (lineno_arr != null) {
                for(int i:lineno_arr){
                    setBreakpoint(i-1, false, false);
                }
            }
        }
        repaint(5);
    }

    /**
     * Returns the run-time breakpoints as 1-based line numbers in insertion order.
     */
    int[] getBreakpointArray() {
        int n = fRunBreakList.size();
        int[] lineno_arr = new int[n];
        for (int i = 0; i < n; i++)
        	lineno_arr[i] = ((Integer)fRunBreakList.elementAt(i)).intValue()+1;
        
        return lineno_arr;
    }

    void clearBuildTimeBreakpoint(int lineno) {
        // Clear this lineno breakpoint and repaint
        fBuildBreakList.removeElement(lineno);
        registerBreakpointWithEmlMan(lineno, 0, BUILD_TIME_MODE);
    }
    
    /**
     * Sends a clear to EMLMan for each build-time breakpoint but leaves the local list intact, so
     * registerBuildTimeBreakPoints can send them again later.
     */
    void unRegisterBuildTimeBreakPoints(){
       int n = fBuildBreakList.size();
        for (int i = 0; i < n; i++)
            registerBreakpointWithEmlMan(((Integer)fBuildBreakList.elementAt(i)).intValue(), 0, BUILD_TIME_MODE);
    }
    
    void registerBuildTimeBreakPoints(){
       int n = fBuildBreakList.size();
        for (int i = 0; i < n; i++)
            registerBreakpointWithEmlMan(((Integer)fBuildBreakList.elementAt(i)).intValue(), 1, BUILD_TIME_MODE);
    }
    
    void disabledRunTimeBrkpts() {
    }
    
    /**
     * Same behaviour as setBreakpoint: the boolean, not the method name, decides which list
     * receives the line.
     */
    void setBuildTimeBreakpoint(int lineno, boolean send_to_eml_man, boolean set_build_breakpoint) {
        lineno = nextExecutableLine(lineno);
        if (set_build_breakpoint == true) 
            fBuildBreakList.addElement(lineno);
        else
            fRunBreakList.addElement(lineno);
        if (send_to_eml_man) {
            if (set_build_breakpoint == true)
                registerBreakpointWithEmlMan(lineno, 1, BUILD_TIME_MODE);
            else
                registerBreakpointWithEmlMan(lineno, 1, RUN_TIME_MODE); 
        }
    }

    void setBuildTimeBreakpointArray(int[] lineno_arr) {
        fBuildBreakList.removeAllElements();
        if (lineno_arr != null) {
            for(int line:lineno_arr)
                setBuildTimeBreakpoint(line-1, false, true);
        }
        repaint(5);
    }

    int[] getBuildTimeBreakpointArray() {
        int n = fBuildBreakList.size();
        int[] lineno_arr = new int[n];
        for (int i = 0; i < n; i++)
            lineno_arr[i] = ((Integer)fBuildBreakList.elementAt(i)).intValue()+1;
        return lineno_arr;
    }
    
    /**
     * Reports only the executable lines painted so far, as 1-based numbers.
     */
    int[] getExecutableLines() {
        int n = fExecutableList.size();
        int[] lineno_arr = new int[n];
        for (int i = 0; i < n; i++)
            lineno_arr[i] = ((Integer)fExecutableList.elementAt(i)).intValue()+1;
        return lineno_arr;
    }    

    /**
     * Creates the Toggle Breakpoint action and registers it for state changes.
     */
    MJAbstractAction getToggleBkptAction() {
    	ToggleBkptAction nr = new ToggleBkptAction(this);
        fDocumentApi.state().addListener(nr);
    	return nr;
    }

    /**
     * Registers the action as a state listener so its enabled flag follows EML state changes.
     */
    MJAbstractAction getClearAllBkptAction() {
    	ClearAllBkptAction nr = new ClearAllBkptAction(this);
        fDocumentApi.state().addListener(nr);
    	return nr;
    }

    static class ToggleBkptAction extends MJAbstractAction implements EMLStateListener {
        private BreakpointActionInterface iInterface;
        ToggleBkptAction(BreakpointActionInterface iInterface) {
            this.iInterface = iInterface;
            setEnabled(true);
            String realName = "set-clear-breakpoint";
            String payloadName = "EMLEditor";
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(payloadName, realName, this);
        }
        public void actionPerformed(ActionEvent e) {
            iInterface.toggleBreakpointForCurrentLine();
        }

        public void emlStateChanged(EMLStateEvent event) {
            EMLState state = event.state();
            // Enabled only when the state is both debuggable and breakable; otherwise disabled.
            if (state.isDebuggable()) {
                boolean enable = state.isBreakable(); 
                setEnabled(enable);
            } else
                setEnabled(false);
        }
    }

    static class ClearAllBkptAction extends MJAbstractAction implements EMLStateListener {
        private BreakpointActionInterface iInterface;
        ClearAllBkptAction(BreakpointActionInterface iInterface) {
            this.iInterface = iInterface;
            setEnabled(true);
            String realName = "clear-all-breakpoints";
            String payloadName = "EMLEditor";
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(payloadName, realName, this);
            // Menu text and tooltip come from the editor's resource strings.
            setName(EMLEditorApi.getResourceString("debug.clearallbkpt"));
            setTip(EMLEditorApi.getResourceString("tooltips.clearallbkpt"));
        }

        public void actionPerformed(ActionEvent e) {
            iInterface.clearAllBreakpoints();
        }

        public void emlStateChanged(EMLStateEvent event) {
            EMLState state = event.state();
            if (state.isDebuggable()) {
                boolean enable = state.isBreakable(); 
                setEnabled(enable);
            } else
                setEnabled(false);
        }
    }

    /**
     * Mouse handler for the gutter. A plain click toggles a run-time
     * breakpoint, a right click toggles a build-time breakpoint.
     */
    private class BreakpointMouser implements MouseListener, MouseMotionListener {
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger() ) {
                int lineno = pointToLineNo(e.getPoint());
                fClickLine = lineno;
                if (lineno != -1) {
                    repaint(5);
                }
            }
        }
        /**
         * The toggle happens on release, after snapping the clicked line to an executable one.
         */
        public void mouseReleased(MouseEvent e) {
            Point pt = e.getPoint();
            int lineno = pointToLineNo(pt);
            if (lineno == -1)
                return;
            lineno = nextExecutableLine(lineno);
            final int popup_mask = MouseEvent.BUTTON3_MASK;
            // Equality with BUTTON3_MASK means exactly the right button with no modifier keys; it
            // clears an existing build-time or run-time breakpoint first, and otherwise sets a
            // build-time one.
            if(e.getModifiers() == popup_mask){
                if (buildTimeBreakpointAt(lineno))
                    clearBuildTimeBreakpoint(lineno);
                else if (breakpointAt(lineno)){
                    clearBreakpoint(lineno);
                }
                else{
                    setBuildTimeBreakpoint(lineno, true, true);
                }
                repaint(5);
                return;
            } 
            // For other buttons an existing breakpoint of either kind is cleared, and otherwise a
            // run-time one is set.
            if (buildTimeBreakpointAt(lineno)){    
                clearBuildTimeBreakpoint(lineno);
            }
            else if (breakpointAt(lineno)){
                clearBreakpoint(lineno);
            }
            else{
                setBreakpoint(lineno,true,false);
            }
           if (lineno != fClickLine)
               fClickLine = -1;
            repaint(5);
            // fClickLine, set from a popup-trigger press, is always reset to -1 once the release
            // is handled.
            fClickLine = -1;
        }
        public void mouseDragged(MouseEvent e) { }
        public void mouseClicked(MouseEvent e) { }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
        public void mouseMoved(MouseEvent pt) { }
    }
}
