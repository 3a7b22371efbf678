package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWEditorUIUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.apache.commons.io.IOCase;

/*
 * This is the execution arrow display on the left hand side of the
 * editor window.  It shows the execution arrows and the bookmarks.
 */
class ExecutionArrowDisplay implements SyntaxTextPaneMultiView.ViewProvider {

    private static final int EXEC_ARROW = 1;
    private static final int OUT_ARROW = 2;
    private static final int AFTER_ARROW = 3;

    /*
     *  The file being debugged.
     */
    private File fFile;

    /*
     *  The line number being debugged.  Write inside a Runnable and
     *  read in a Runnable, so make volatile to avoid synchronization
     *  problems.
     */
    private volatile int fCurrentLine;

    /*
     * true if we are after the current line number, not at it
     */
    private boolean fIsAfterLine;

    /*
     *  The lines of this file in the other stack frames
     */
    private Vector fExecLines;

    // no lines
    private static final int NO_LINE = -1;

    /*
     *  The "bookmark" lines
     */
    private Vector fBookmarks;

    /*
     *  Observer for debugging commands
     */
    private DebugInterests fDebugObserver;

    /*
     * indicate the instance is an execution arrow display
     */
    private boolean fIsExecutionArrowDisplay = false;

    /*
     *  The text pane we are attached to
     */
    private STPInterface fSyntaxPane;

    /*
     * Text listener for document changes
     */
   private TextEventHandler fTextListener = new TextEventHandler();

   /*
    * Gutter click listener
    */
   private GutterClicker fGutterClicker = new GutterClicker();

    /*
     *  Arrow color
     */
    private static Color ARROW_COLOR = Color.green;
    private static Color BOOKMARK_COLOR = Color.cyan;

    /*
     *  Border color
     */
    private static Color BORDER_COLOR = Color.black;

    private Color fBackgroundColor;

    private Map fExecutionPanels = new HashMap();
    
    private ViewHierarchyChangeListener viewHierarchyChangeListener;

    /*
     *  Constructor for the class.
     */
    ExecutionArrowDisplay(STPInterface pane, boolean isExecArrowDispPane, Vector vBookmark) {
        fSyntaxPane = pane;
        fIsExecutionArrowDisplay = isExecArrowDispPane;
        // NO_LINE (-1) marks "no arrow". fCurrentLine and fExecLines hold 1-based line numbers,
        // while paintComponent works with 0-based rows and compares against row + 1.
        fCurrentLine = -1;
        fIsAfterLine = false;
        fExecLines = new Vector();
        // Must run after fIsExecutionArrowDisplay is set and fExecLines exists.
        // registerMatlabListeners checks the flag, and stackReply clears fExecLines.
        registerMatlabListeners();
        fSyntaxPane.getDocument().addDocumentListener(fTextListener);
        registerViewHierarchyListener();
        if(vBookmark != null)
            setBookmarks(vBookmark);
    }
    
    private void registerViewHierarchyListener(){
        if (viewHierarchyChangeListener == null){
            viewHierarchyChangeListener = new ViewHierarchyChangeListener(){
                public void viewHierarchyChanged(ViewHierarchyChangeEvent e) {
                    // The event source is looked up as a panel key, so only the panel of the view
                    // whose hierarchy changed is repainted.
                    Component pane = (Component) fExecutionPanels.get(e.getSource());
                    if (pane != null)
                        pane.repaint(5);
                }
            };
        }
        fSyntaxPane.addViewHierarchyChangeListener(viewHierarchyChangeListener);
    }
    
    private void cleanUpViewHierarchyListener(){
        if (fSyntaxPane != null)
        {
            fSyntaxPane.removeViewHierarchyChangeListener(viewHierarchyChangeListener);
            viewHierarchyChangeListener = null;
        }
    }
    

    public Component getView(SyntaxTextPaneMultiView.ViewProviderKey key) {
        Component panel = null;
        if (fExecutionPanels.containsKey(key)){
            panel = (Component) fExecutionPanels.get(key);
        } else {
            // The map size at creation names the panel. The first panel is
            // "ExecutionArrowDisplay", and with one panel already present the next is
            // "ExecutionArrowDisplay2".
            panel = new ExecutionPanel(key, fExecutionPanels.size());
            fExecutionPanels.put(key, panel);
        }

        return panel;
    }

    public Component clearView(SyntaxTextPaneMultiView.ViewProviderKey key) {
        Component panel = (Component) fExecutionPanels.remove(key);
        // Detaches the shared GutterClicker so the removed panel no longer moves the caret.
        if (panel instanceof ExecutionPanel) ((ExecutionPanel) panel).cleanup();
        return panel;
    }


    void setColors(Color backgroundColor, Color borderColor){
        fBackgroundColor = backgroundColor;
        // BORDER_COLOR is static, so this changes the border of every display, not just this one.
        BORDER_COLOR = borderColor;
        Iterator entries = fExecutionPanels.entrySet().iterator();
        Map.Entry thisEntry;
        ExecutionPanel p;
        while (entries.hasNext()) {
            thisEntry = (Map.Entry)entries.next();
            p = (ExecutionPanel) thisEntry.getValue();
            p.setBackground(backgroundColor);
            p.repaint();
        }   
    }

    public Dimension getPreferredSize() {
        return new Dimension(14, 100);
    }

    /**
     * The panel that paints the arrows and bookmarks for one view.
     */
    private class ExecutionPanel extends MJPanel {

        private SyntaxTextPaneMultiView.ViewProviderKey iKey;

        private ExecutionPanel(SyntaxTextPaneMultiView.ViewProviderKey key, int componentCount) {
            iKey = key;
            getAccessibleContext().setAccessibleName(EditorStartup.intlString("editor.acc.executionArrow"));

            if (componentCount == 0) {
                setName("ExecutionArrowDisplay");
            } else {
                setName("ExecutionArrowDisplay" + (componentCount + 1));
            }

            addMouseListener(fGutterClicker);
            addMouseMotionListener(fGutterClicker);
            
            if (fBackgroundColor != null) {
                setBackground(fBackgroundColor);
            }
        }

        private void cleanup(){
            removeMouseListener(fGutterClicker);
            removeMouseMotionListener(fGutterClicker);
        }

        private int getArrowWidth(){
            final int minArrowWidth = 10;
            assert fSyntaxPane != null;
            int width = fSyntaxPane.getLineHeight() / 2;

            // Half the line height, rounded up to an even number, at least 10. Line height 15
            // gives 7, then 8, then 10. Line height 26 gives 13, then 14.
            return Math.max(minArrowWidth, width % 2 == 0 ? width : width + 1);
        }

         /*
         *  The size of our display: the arrow width plus some padding.
         */
        public Dimension getPreferredSize() {
            final int pad = 4;
            // With the minimum arrow width of 10, the gutter is 14 pixels wide.
            final int arrowWidth = getArrowWidth() + pad;

            Dimension d = new Dimension();
            d.setSize(arrowWidth, super.getPreferredSize().getHeight());
            return d;
        }

        /*
         *  Create the arrow in this column on that row
         */
        private void drawArrowAt(Graphics g, int row, int kindOfArrow, int panelWidth) {
            // Centres the arrow horizontally. A 14-pixel panel with a 10-pixel arrow gives x = 2.
            int x = (panelWidth - getArrowWidth()) / 2;

            // Convert row to y, then reference the bottom of the row
            int y;
            try{
                y = MWEditorUIUtils.convertLineNbrToY(row, iKey.getEditorUI()) + fSyntaxPane.getLineHeight();
            }catch (BadLocationException ble){
                Log.logThrowable(ble);
                // On failure, y is estimated from a uniform line height.
                y = row * fSyntaxPane.getLineHeight();
            }

            if (y == NO_LINE) return;

            drawArrow(g, x, y, kindOfArrow);
        }
        
        private void drawArrow(Graphics g, int x, int y, int kindOfArrow){
            // Integer division, so a width of 10 gives unit 2 and a shape 8 pixels wide. The
            // shape's coordinates are multiples of unit relative to (x, yShift).
            int unit = getArrowWidth() / 4;

            // left edge of pane to right edge of pane
            final int xThru[] = {0, unit*2, unit*2, unit*4, unit*2, unit*2, 0, 0};

            // go to left edge of pane, up and back to right edge of pane
            final int yThru[] = {-unit*2, -unit*2, -unit, -unit*3, -unit*5, -unit*4, -unit*4, -unit*2};

            // This is for the after arrow
            final int xStart[] = {0, unit, unit, unit*3, unit*3, unit*4, unit*2, 0};
            // The after-arrow offsets are positive, so it is drawn downward from yShift. The plain
            // arrow offsets run from -unit to -5*unit, so it is drawn upward.
            final int yStart[] = {unit*2, unit*2, unit/2, unit/2, unit*2, unit*2, unit*4+unit/2, unit*2};
            int[] xarrow;
            int[] yarrow;

            // shift x and y up to edge of panel
            final int yShift;
            if (kindOfArrow == AFTER_ARROW){
                yShift = y - (fSyntaxPane.getLineHeight()/2 - 4);
                xarrow = xStart;
                yarrow = yStart;
            } else{
                // Line height 16 and arrow width 10 give (16 - 10) / 2 - 1 = 2, so yShift = y - 2.
                yShift = y - ((fSyntaxPane.getLineHeight() - getArrowWidth()) / 2 - 1);
                xarrow = xThru;
                yarrow = yThru;
            }

            // keep the arrow off the left edge of the panel
            if (x == 0) {
                x = x + 1;
            }

            // shift the shape to where we want it in the window, using
            // new arrays so the template arrays are left untouched
            int[] px = new int[xarrow.length];
            int[] py = new int[yarrow.length];
            int len = px.length;
            for (int i = 0; i < len; i++) {
                px[i] = xarrow[i] + x;
                py[i] = yarrow[i] + yShift;
            }

            // OUT_ARROW (other stack frames) is outline only. EXEC_ARROW and AFTER_ARROW are
            // filled with ARROW_COLOR and then outlined.
            if (kindOfArrow == OUT_ARROW) {
                // outlined arrow (no filler)
                g.setColor(BORDER_COLOR);
                g.drawPolygon(px, py, px.length);
            } else {
                // fill and draw execution arrow polygon
                g.setColor(ARROW_COLOR);
                g.fillPolygon(px, py, px.length);
                g.setColor(BORDER_COLOR);
                g.drawPolygon(px, py, px.length);
            }
        }

        private void drawBookmarkAt(Graphics g, int row, int panelWidth) {
            Object oldValue = null;
            RenderingHints.Key key = RenderingHints.KEY_ANTIALIASING;
            Object newValue = RenderingHints.VALUE_ANTIALIAS_ON;

            int x = 0;
            int y;
            try{
                y = MWEditorUIUtils.convertLineNbrToY(row, iKey.getEditorUI());
            }catch (BadLocationException ble){
                Log.logThrowable(ble);
                y = row * fSyntaxPane.getLineHeight();
            }
            
            // A y equal to NO_LINE draws nothing.
            if (y == NO_LINE) return;

            // drawRoundRect covers width + 1 pixels, so subtracting one keeps the right border
            // inside the panel.
            final int width = panelWidth - 1;
            // The height is three quarters of the panel width, capped at the line height, then
            // centred in the line. Width 14 and line height 16 give height 10 and y += (16 - 10 +
            // 1) / 2 = 3.
            final int preferredHeight = (panelWidth * 3) >> 2;
            final int lineHeight = fSyntaxPane.getLineHeight();
            final int height = preferredHeight > lineHeight ? lineHeight : preferredHeight;
            y += (lineHeight - height + 1) / 2;

            g.setColor(BOOKMARK_COLOR);

            final int roundDim = 6;
            // Antialiasing is turned on only off the Mac, and only when the current hint is
            // non-null. The old value is restored after drawing.
            if (!PlatformInfo.isMacintosh()) {
                oldValue = ((Graphics2D)g).getRenderingHint(key);
                if(oldValue != null) {
                    ((Graphics2D)g).setRenderingHint(key, newValue);
                }
            }

            g.fillRoundRect(x, y, width, height, roundDim, roundDim);

            g.setColor(BORDER_COLOR);
            g.drawRoundRect(x, y, width, height, roundDim, roundDim);

            // restore rendering hints for subsequent operations
            if(!PlatformInfo.isMacintosh() && oldValue != null) {
                ((Graphics2D)g).setRenderingHint(key, oldValue);
            }
        }

        /*
         *  Method to draw the arrows and bookmarks in the display for
         *  the rows inside the clip bounds.
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            g.setFont(getFont());

            Rectangle clip = g.getClipBounds();
            MWEditorUI mwUi = (MWEditorUI) iKey.getEditorUI();
            // Without an editor UI or text component, only the background is painted.
            if ((mwUi == null) || (mwUi.getComponent() == null)) return;
            JTextComponent pane = mwUi.getComponent();
            View rootView = MWEditorUIUtils.getRootView(pane);

            if (rootView != null) {
                Element e = rootView.getElement();
                AbstractDocument doc = (AbstractDocument)pane.getDocument();
                // The read lock keeps the view hierarchy and element indices stable while rows are
                // mapped. It is released in the finally block even if drawing throws.
                doc.readLock();
                try {
                    // Get a rectangle for the bounds of the first visible row
                    Rectangle r = null;
                    int startViewRowIndex = 0;
                    try {
                        // Starts at the view row under the top of the clip. If that fails, drawing
                        // starts at row 0.
                        startViewRowIndex = MWEditorUIUtils.getViewIndexFromY(clip.y, iKey.getEditorUI());
                        r = pane.getUI().modelToView(pane, rootView.getView(startViewRowIndex).getStartOffset());
                    } catch (BadLocationException ex) {
                        r = null;
                        Log.logThrowable(ex);
                        startViewRowIndex = 0;
                    }
                    int numViewRows = rootView.getViewCount();

                    // If we could not get a Rectangle, assume that the first
                    // visible row is first row in the pane
                    int rowHeight;
                    if (r == null) {
                        rowHeight = 0;
                    } else {
                        rowHeight = r.y;
                    }

                    int bottom = clip.y + clip.height;

                    // Draw arrows on all lines in the View that are in the clip bounds
                    for (int i = startViewRowIndex; i < numViewRows; i++) {
                        View v = rootView.getView(i);
                        // Maps a view row to a 0-based document line. Bookmarks are compared with
                        // this row directly, while the current and stack lines are compared with
                        // row + 1.
                        int row = e.getElementIndex(v.getStartOffset());

                        if (isBookMarkExist(row)) {
                            drawBookmarkAt(g, row, getWidth());
                        }
                        if ((row + 1) == fCurrentLine && fCurrentLine != NO_LINE) {
                            if (fIsAfterLine) {
                                drawArrowAt(g, row, AFTER_ARROW, getWidth());
                            } else {
                                drawArrowAt(g, row, EXEC_ARROW, getWidth());
                            }
                        }
                        if (isExecLineWithArrowOutExist(row + 1)) {
                            // Lines of the other stack frames get an outlined arrow
                            drawArrowAt(g, row, OUT_ARROW, getWidth());
                        }
                        // Adds a uniform line height per row and stops once past the bottom of the
                        // clip, so rows below it are not visited.
                        rowHeight += iKey.getEditorUI().getLineHeight();
                        if (rowHeight >= bottom) break;
                    }
                } finally {
                    doc.readUnlock();
                }
            }
        }

        private boolean isBookMarkExist(int lineNo) {
            return fBookmarks != null && fBookmarks.contains(new Integer(lineNo));
        }

        private boolean isExecLineWithArrowOutExist(int lineNo) {
            return fExecLines != null && fExecLines.contains(new Integer(lineNo));
        }
    }

    /**
     *  Listener for debug events.
     */
    private class DebugInterests extends MatlabDebugAdapter implements StackInfoRegistry.StackInfoChange {

        /**
         *  Called when we stop at a line with the debugging pointer.
         */
        public void doDBStop(final String fileName, final int lineNo) {
            // Cleared at once on the calling thread. The new line is set later on the event
            // thread. fCurrentLine is volatile for this reason.
            fCurrentLine = NO_LINE;
            // Enqueue this event to the end of swing event queue. 
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The line is passed on with one added. A negative lineNo of -5 arrives as -4,
                    // which interestDebugStop shows as "after line 4".
                    interestDebugStop(fileName, lineNo + 1);    
                }
            });
        }

        /**
         *  Called when the debugging pointer is removed
         */
        public void doDBCont() {
            // Enqueue this event to the end of AWT Thread event queue.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Runs on the event thread, the same thread that reads fExecLines during
                    // painting.
                    fCurrentLine = NO_LINE;
                    fExecLines.removeAllElements();
                    repaintAll(5);
                }
            } );
        }

        /**
         *  Called when the DEBUG mode of Matlab is turned ON or OFF.
         */
        @Override
        public void doDebugMode(final boolean newDebugMode) {
            if (!newDebugMode){
                doDBCont();
            }
        }

        /**
         *  Called on dbup/dbdown; clears the current line.
         */
        public void doDbupDbdownChange(final String fileName, final int lineNo) {
            // No repaint is requested here. The arrow disappears on the next repaint, unless
            // stackReply sets a line first.
            fCurrentLine = NO_LINE;
        }

        /**
         * This method is called when there is a change in the stack info
         *  of the MATLAB debugger.
         */
        public void stackChanged(final MatlabDebugServices.StackInfo siNew) {
            stackReply(siNew);
        }
    }

    /**
     * Each listener is removed before its reference is nulled. Panels detach the gutter listener
     * before the map is cleared.
     */
    void cleanup() {
        cleanUpViewHierarchyListener();

        if (fDebugObserver != null) {
            removeMatlabListeners(fDebugObserver);
            fDebugObserver = null;
        }

        if (fSyntaxPane != null) {
            fSyntaxPane.getDocument().removeDocumentListener(fTextListener);
            fTextListener = null;
        }

        Iterator entries = fExecutionPanels.entrySet().iterator();
        Map.Entry thisEntry;
        ExecutionPanel p;
        while (entries.hasNext()) {
            thisEntry = (Map.Entry)entries.next();
            p = (ExecutionPanel) thisEntry.getValue();
            p.cleanup();
        }

        fExecutionPanels.clear();
        fGutterClicker = null;
    }

    /** Used to clean up the DebugInterests listener. */
    private static synchronized void removeMatlabListeners(DebugInterests l) {
        if (l != null) {
            EditorStartup.removeDebugObserver(l);
            StackInfoRegistry.removeListener(l);
        }
    }

    void setAsExecutionDisplay(boolean flag) {
        if (flag && !fIsExecutionArrowDisplay) {
            fIsExecutionArrowDisplay = flag;
            // Registers only if no observer exists yet, so repeated enabling adds no duplicate
            // listeners.
            registerMatlabListeners(); // create debug observer
        } else if (!flag && fIsExecutionArrowDisplay) {
            fIsExecutionArrowDisplay = flag;
            if (fDebugObserver != null) {
                removeMatlabListeners(fDebugObserver); // remove debug observer
                fDebugObserver = null;
            }
        }
    }

    private void registerMatlabListeners() {
        //Install the listeners if there is a MATLAB running
        if (Matlab.isMatlabAvailable()) { // is MATLAB up?
            if (fIsExecutionArrowDisplay && fDebugObserver == null) {
                fDebugObserver = new DebugInterests(); // created the listener
                StackInfoRegistry.addListener(fDebugObserver);
                EditorStartup.addDebugObserver(fDebugObserver);

                // populate newly created arrow display with latest DB information
                stackReply(StackInfoRegistry.getLastStackInfo());
            }
        }
    }

    private void repaintAll(int tmValue){
        Iterator entries = fExecutionPanels.entrySet().iterator();
        Map.Entry thisEntry;
        ExecutionPanel p;
        while (entries.hasNext()) {
            thisEntry = (Map.Entry)entries.next();
            p = (ExecutionPanel) thisEntry.getValue();
            p.repaint(tmValue);
        }
    }

    public void repaintAll() {
        repaintAll(5);
    }
    
    private class TextEventHandler implements DocumentListener {
        public void changedUpdate(DocumentEvent e) {
            // attribute changes
        }

        public void insertUpdate(DocumentEvent e) {
            adjustBookmarks(e, true);
        }

        public void removeUpdate(DocumentEvent e) {
            adjustBookmarks(e, false);
        }
    }

    private class GutterClicker extends MouseAdapter implements MouseMotionListener {
        public void mousePressed(final MouseEvent e) {
            ((ExecutionPanel) e.getSource()).iKey.requestFocusInWindow();
            if (SwingUtilities.isLeftMouseButton(e)) {
                // The caret change is deferred until after the focus request above. Shift-click
                // extends the selection to the row end including its newline; a plain click puts
                // the caret at the row start. Dragging then extends by whole rows.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run(){
                        try {
                            if (e.isShiftDown()) {
                                fSyntaxPane.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                            } else {
                                fSyntaxPane.getCaret().setDot(rowStartFromEvent(e));
                            }
                        }catch (BadLocationException ble){
                            // ignored
                        }
                    }
                });
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                try {
                    fSyntaxPane.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                }catch(BadLocationException ble){
                    // ignored
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                try {
                    fSyntaxPane.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                }catch(BadLocationException ble){
                    // ignored
                }
            }
            // Focus returns to the text pane on every release, for any button.
            fSyntaxPane.requestFocus();
        }

        public void mouseMoved(MouseEvent e) {
        }

        private int rowStartFromEvent(MouseEvent e) throws BadLocationException {
            return MWEditorUIUtils.getRowStartFromPoint(e.getPoint(), fSyntaxPane.getActiveTextComponent());
        }

        private int rowEndWithEOLFromEvent(MouseEvent e) throws BadLocationException {
            return MWEditorUIUtils.getRowEndWithEOLFromPoint(e.getPoint(),fSyntaxPane.getActiveTextComponent());
        }
    }

    private void setBookmarks(Vector bkmark) {
        // if bkmark is not null (it can be null when the file has no bookmarks)
        if (bkmark != null) {
            fBookmarks = new Vector();
            Integer thisBookmark;
            int numLines;

            // Bookmarks are 0-based lines. Any bookmark at or beyond the current line count is
            // dropped, and input order is kept. prevBookmark, nextBookmark and adjustBookmarks
            // expect ascending order.
            for (int i = 0; i != bkmark.size(); ++i) {
                numLines = fSyntaxPane.getNumLines();

                thisBookmark = (Integer) bkmark.elementAt(i);

                if (thisBookmark.intValue() < numLines) {
                    fBookmarks.add(thisBookmark);
                }
            }
            repaintAll(5);
        }
    }

    Vector getBookmarks() {
        return fBookmarks;
    }

    /** Adjust bookmarks when lines are added or deleted. */
    private void adjustBookmarks(DocumentEvent e, boolean isInsert) {
        if (fBookmarks != null && fBookmarks.size() > 0) {
            int startLine = fSyntaxPane.getMinLineFromDocEvent(e);
            int endLine = fSyntaxPane.getMaxLineFromDocEvent(e);
            int delta = endLine - startLine;

            // An edit within a single line moves no bookmark.
            if (delta == 0) {
                return;
            }
            if (isInsert) {
                // Walks from the last bookmark down and stops at the first one before the edit.
                // This relies on ascending order.
                for (int i = fBookmarks.size() - 1; i >= 0; i--) {
                    int mark = ((Integer) fBookmarks.elementAt(i)).intValue();
                    if (mark < startLine) {
                        break;
                    }

                    // Heuristic for a single inserted character: look at the
                    // characters around the insertion to tell a newline insert.
                    char positionAfter = '\0';
                    char positionBefore = '\0';
                    try {
                       if (e.getLength() == 1) {
                          positionAfter = fSyntaxPane.getCharAt(e.getOffset() + e.getLength());
                          positionBefore = fSyntaxPane.getCharAt(e.getOffset());
                       }
                    } catch ( BadLocationException ex ) {
                       // The exception is printed only when that system property is true. The
                       // character defaults to '\0' otherwise.
                       if (Boolean.getBoolean("netbeans.debug.exceptions")) ex.printStackTrace(); //NOI18N
                    }
                    boolean lineNumberHit = (endLine < mark);
                    // false only for a single inserted newline followed by another newline, such
                    // as pressing Enter at the end of a line. A bookmark on that line stays put.
                    // Enter at the start of a non-empty line moves the bookmark down, for example
                    // from 3 to 4.
                    boolean singleNewlineHit = lineNumberHit || ((positionAfter != '\n') || (positionBefore != '\n'));

                    if (lineNumberHit) {
                        fBookmarks.setElementAt(new Integer(mark + delta), i);
                    } else {
                        if (singleNewlineHit || endLine == mark) {
                            fBookmarks.setElementAt(new Integer(mark + delta), i);
                        }
                    }
                }
            } else {
                // Removal example: start 5, end 7, delta 2. Marks 5 and 6 are dropped, 7 becomes 5
                // and 9 becomes 7.
                int bookmarkLineDelta = -delta;
                
                for (int i = 0; i < fBookmarks.size(); i++) {
                    int mark = ((Integer) fBookmarks.elementAt(i)).intValue();
                    
                    if (mark < startLine) {
                        continue;
                    }
                    
                    // Marks inside the removed range are dropped unless exactly one line was
                    // joined. In that case a mark on the start line is kept by the next branch.
                    // Stepping i back revisits the element that moved into slot i.
                    if (mark >= startLine && mark < endLine && bookmarkLineDelta != -1) {
                        fBookmarks.removeElementAt(i);
                        i -= 1;
                    } else if (bookmarkLineDelta == -1 && mark == startLine) {
                        continue;
                    }  else {
                        int prevMark = -999;
                        
                        if (i > 0) {
                            prevMark = ((Integer) fBookmarks.elementAt(i-1)).intValue();
                        }
                        
                        // If shifting lands on the previous bookmark's line, this one is dropped,
                        // so the list holds no duplicates.
                        if (prevMark == (mark + bookmarkLineDelta)) {
                            fBookmarks.removeElementAt(i);
                            i -= 1;
                        } else {
                            fBookmarks.setElementAt(new Integer(mark + bookmarkLineDelta), i);
                        }   
                    }
                }
            }
            repaintAll(5);
        }
    }

    /**
     *  Clear the bookmarks.
     */
    void clearBookmarks() {
        if (fBookmarks != null) {
            // Keeps an empty Vector rather than null. No repaint is requested.
            fBookmarks.setSize(0);
        }
    }


    /**
     *  Return the line number just prior to the one indicated.
     *  Assumes bookmarks are in increasing order.
     *
     */
    int prevBookmark(int selectedLine) {
        // Returns -1 when there are no bookmarks. With marks [2, 5, 9], prevBookmark(5) is 2 and
        // prevBookmark(2) wraps to 9.
        int prevBookmark = -1;

        if (fBookmarks != null) {
            int bookMarkSize = fBookmarks.size();

            if (bookMarkSize > 0) {
                for (int i = bookMarkSize - 1; i >= 0; i--) {
                    Integer bookmarkInt = (Integer) fBookmarks.elementAt(i);

                    int bookmarkInteger = bookmarkInt.intValue();

                    if (selectedLine > bookmarkInteger) {
                        prevBookmark = bookmarkInteger;
                        break;
                    }
                }
                // If at or before the first, wrap around to the last one
                if (prevBookmark == -1) {
                    Integer bookmarkInt = (Integer) fBookmarks.elementAt(bookMarkSize - 1);

                    prevBookmark = bookmarkInt.intValue();
                }
            }
        }
        return prevBookmark;
    }


    /**
     *  Return the line number just after to the one indicated.
     *  Assumes bookmarks are in increasing order.
     *
     */
    int nextBookmark(int selectedLine) {
        // Returns -1 when there are no bookmarks. With marks [2, 5, 9], nextBookmark(3) is 5 and
        // nextBookmark(9) wraps to 2.
        int nextBookmark = -1;

        if (fBookmarks != null) {
            int bookMarkSize = fBookmarks.size();

            if (bookMarkSize > 0) {
                for (int i = 0; i < bookMarkSize; i++) {
                    Integer bookmarkInt = (Integer) fBookmarks.elementAt(i);

                    int bookmarkInteger = bookmarkInt.intValue();

                    if (selectedLine < bookmarkInteger) {
                        nextBookmark = bookmarkInteger;
                        break;
                    }
                }
                // If after the last, wrap around to the first
                if (nextBookmark == -1) {
                    Integer bookmarkInt = (Integer) fBookmarks.elementAt(0);
                    nextBookmark = bookmarkInt.intValue();
                }
            }
        }
        return nextBookmark;
    }


    /**
     *  Toggle the bookmark at this line, if one exists, remove it,
     *  If not, add one at that location.
     */
    void toggleBookmark(int lineNo) {
        int i = 0;
        int bookMarkInt;

        if (fBookmarks == null) {
            fBookmarks = new Vector();
        }

        int bookMarkSize = fBookmarks.size();

        if (bookMarkSize == 0) {
            fBookmarks.addElement(new Integer(lineNo));
        } else {
            // Inserts in place to keep the list ascending. Toggling 4 on [2, 5] gives [2, 4, 5],
            // and toggling 5 then gives [2, 4]. A line past every mark is appended after the loop.
            for (; i < bookMarkSize; i++) {
                bookMarkInt = ((Integer) fBookmarks.elementAt(i)).intValue();

                if (lineNo > bookMarkInt) {
                    continue;
                }

                if (bookMarkInt == lineNo) {
                    fBookmarks.removeElementAt(i);
                } else {
                    fBookmarks.insertElementAt(new Integer(lineNo), i);
                }
                break;
            }
            if (i == bookMarkSize) {
                fBookmarks.addElement(new Integer(lineNo));
            }
        }
        repaintAll(5);
    }

    /*
     *  Method called when Matlab stops at a breakpoint.
     */
    private void interestDebugStop(String fn, int ln) {
        // nothing to do if our file is not set
        if (fFile == null) {
            return;
        }

        boolean isLineUnderUpdation = true;
        String fileName = MFilePathUtil.mFileToSystemPathWithPFileMapping(fn);
        // IOCase.SYSTEM compares paths case-insensitively on Windows and case-sensitively
        // elsewhere.
        if (IOCase.SYSTEM.checkEquals(fileName, fFile.getPath()))  // if we stop in the current file
        {
            fCurrentLine = ln;
            // A negative line means we are after that line, not at it
            if (fCurrentLine < 0)
            {
                fCurrentLine = -fCurrentLine;
                fIsAfterLine = true;
            } 
            else
            {
                fIsAfterLine = false;
            }
        } else {
            // clear arrow, we stopped in another file
            fCurrentLine = NO_LINE;
        }
        if (isLineUnderUpdation) {
            repaintAll(5);
        }
    }

   /**
     *  Set the file to show arrows
     */
    void setFile(File file) {
       fFile = file;
       // Clears the old file's line before reading the stack for the new file.
       fCurrentLine = NO_LINE;
       stackReply(StackInfoRegistry.getLastStackInfo());
       repaintAll(5);
    }


    /**
     *  Callback routine when we get a DBStack reply.
     */
    private void stackReply(MatlabDebugServices.StackInfo siNew) {
        if (siNew == null || fFile == null){
            return;
        }

        boolean isLineUnderUpdation = true;
        fExecLines.removeAllElements();
        // Both sides are expanded to full paths before comparing, so relative and absolute names
        // of the same file match.
        String fullFileName = MFilePathUtil.getFullPathname(fFile.getPath());
        File myMFile = new File(fullFileName);
        int currStackFramePos = siNew.getCurrentEntryIndex();
        String[] filenames = siNew.getFullFilenames();
        int[] lineNumbers = siNew.getLineNumbers();

        for (int i = 0; i < filenames.length; i++) {
            String returnFileName = MFilePathUtil.mFileToSystemPathWithPFileMapping(filenames[i]);

            if (myMFile.equals(new File(returnFileName)))
            {
                // Only the frame at the current entry index sets the filled arrow. Other frames in
                // this file are collected for outlined arrows.
                if (currStackFramePos == i) {
                    //Current execution point gets the filled arrow
                    fCurrentLine = lineNumbers[i];
                } else { 
                    //Lines of the other stack frames in this file get the outlined arrow
                    fExecLines.addElement(new Integer(lineNumbers[i]));
                }
            }
        }
        
        if (isLineUnderUpdation) {
            repaintAll(5);
        }
    }
}
