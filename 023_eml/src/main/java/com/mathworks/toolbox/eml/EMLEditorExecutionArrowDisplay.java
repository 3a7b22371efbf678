/*
 * Paints a narrow gutter beside a SyntaxTextPane that shows the debug execution arrow, and turns
 * mouse clicks in the gutter into caret moves and line selections. EMLStateEvents delivered to
 * emlStateChanged store the arrow style, its line and the colour mode in fields. paintComponent
 * then reads those fields and draws polygons placed by the pane's line height. A nested mouse
 * handler maps the pointer's y position to a clamped line and sets or extends the pane's caret,
 * with middle-button paste and copy-on-release on X Windows. The constructor registers a
 * background colour preference listener that cleanup() must later remove.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.text.BadLocationException;

//------------------------------------------------------------------------------------------------

class EMLEditorExecutionArrowDisplay extends MJPanel implements EMLStateListener, PrefListener
{
    /**
     * Width in pixels of both arrow shapes; getPreferredSize adds 4 for margin and drawArrowAt
     * centres the arrow on it.
     */
    private static final int ARROW_WIDTH      = 10;
    private static final int NO_LINE          = -1;
    
    /**
     * Arrow style codes compared with EMLState.debugArrowStyle(): NO_ARROW suppresses drawing,
     * OUT_ARROW is drawn as an unfilled outline, and AFTER_ARROW uses the downward shape.
     */
    static final int         NO_ARROW         = 0;
    static final int         EXEC_ARROW       = 1;
    static final int         OUT_ARROW        = 2;
    static final int         AFTER_ARROW      = 3;
    
    /**
     * Selects the fill colour in drawArrow: BUILD_TIME_MODE fills yellow and RUN_TIME_MODE fills
     * green.
     */
    private static final int RUN_TIME_MODE    = 0;
    private static final int BUILD_TIME_MODE  = 1;
    
    /**
     * Polygon offsets for a right-pointing arrow with its tip at (8, -6); all y values are
     * negative, so the shape sits above its anchor y.
     */
    private static final int[] sArrowX = {0, 4, 4, 8, 4, 4, 0, 0};
    private static final int[] sArrowY = {-4, -4, -2, -6, -10, -8, -8, -4};
    
    /**
     * Polygon offsets for a downward arrow with its tip at (4, 9), used only for AFTER_ARROW.
     */
    private static final int[] sArrow2X = {0, 2, 2, 6, 6, 8, 4, 0};
    private static final int[] sArrow2Y = {4, 4, 1, 1, 4, 4, 9, 4};
    
    private SyntaxTextPane   fSyntaxPane;
    private int              fCurrentArrowStyle;
    /**
     * Line the arrow points at, or NO_LINE when there is none; it is multiplied by the pane's line
     * height to get the arrow's y anchor.
     */
    private int              fCurrentLine;
    private Vector           fExecLines;
    private int              fDebugMode;

//------------------------------------------------------------------------------------------------

    EMLEditorExecutionArrowDisplay(SyntaxTextPane fSyntaxPane)
    {
        this.fSyntaxPane = fSyntaxPane;
        fCurrentArrowStyle = NO_ARROW;
        fCurrentLine = NO_LINE;
        fExecLines = new Vector();
        fDebugMode = RUN_TIME_MODE;
        
        // Add mouse listening functionality
        GutterClicker proxy = new GutterClicker();
        // One handler serves as both mouse and motion listener, so press, drag and release share
        // the same line-to-offset helpers.
        addMouseListener(proxy);
        addMouseMotionListener(proxy);

        // Listen for color preference changes to reset the background color.
        setBackground(ColorPrefs.getBackgroundColor());
        // This registration is undone only by cleanup(), so the owner must call that when it
        // discards this display.
        ColorPrefs.addColorListener("ColorsBackground", this);
    }
    
    void cleanup()
    {
        ColorPrefs.removeColorListener("ColorsBackground", this);
    }
    
//------------------------------------------------------------------------------------------------

    public Dimension getPreferredSize()
    {
        // 14 px wide, which is ARROW_WIDTH plus 2 px on each side; the height is nominal because
        // the enclosing layout sizes this panel.
        return new Dimension(ARROW_WIDTH + 4, 100);
    }
    
    public void addNotify()
    {
        super.addNotify();
    }
    
    public void removeNotify()
    {
        super.removeNotify();
    }

//------------------------------------------------------------------------------------------------
    
    public void emlStateChanged(EMLStateEvent event)
    {
        EMLState state = event.state();
        
        if (state.isBuilding())
            setDebugMode(BUILD_TIME_MODE);
        else
            setDebugMode(RUN_TIME_MODE);
        
        // fDebugMode is reassigned here from isBuildPaused(), and this final value is the one
        // drawArrow reads to pick the fill colour.
        if (state.isBuildPaused())
            fDebugMode = BUILD_TIME_MODE;
        else
            fDebugMode = RUN_TIME_MODE;

        // The arrow fields change only when the event reports an arrow change, so other state
        // events keep the previous arrow.
        if (event.hasDebugArrowChanged()) {
            fCurrentArrowStyle = state.debugArrowStyle();
            fCurrentLine = state.debugArrowLineNum();
            repaint();
        }
        
        repaint();
    }
    
    public void prefChanged(PrefEvent evt)
    {
        // Only the background colour key is acted on; any other preference key is ignored.
        if (evt.getPrefKey().equals("ColorsBackground")) {
            setBackground(ColorPrefs.getBackgroundColor());
        }
    }
    
//------------------------------------------------------------------------------------------------

    private void setDebugMode(int mode)
    {
        fDebugMode = mode;
        repaint();
    }
    
    private void drawArrowAt(Graphics g, int lineNum, int arrowType,
                                int  width)
    {           
        // Centres the arrow horizontally; at the preferred width of 14 this gives x = 2, and at
        // width 10 it gives 0, which drawArrow nudges to 1.
        int hPos = ((width - ARROW_WIDTH) / 2);
        int vPos = lineNum * fSyntaxPane.getLineHeight();
       
        drawArrow(g, hPos, vPos, arrowType);
    }
        
    private void drawArrow(Graphics g, int x, int y, int arrowType)
    {
        int deltaY;
        int[] srcX, srcY, dstX, dstY;
        
        if (arrowType == AFTER_ARROW) {
            srcX = sArrow2X;
            srcY = sArrow2Y;
            deltaY = (fSyntaxPane.getLineHeight() / 2 - 4);
        }
        else {
            srcX = sArrowX;
            srcY = sArrowY;
            deltaY = ((fSyntaxPane.getLineHeight() - ARROW_WIDTH) / 2 - 1);
        }
        
        y -= deltaY;

        // HOWTO: x == 0 is the clip area for border.
        // A simple hack is to shift the x position by one.
        if (x == 0)
            x += 1;
        
        // The offsets are copied into fresh arrays, so the shared static templates are never
        // modified.
        dstX = new int[srcX.length];
        dstY = new int[srcY.length];

        int size = dstX.length;
        for (int i = 0; i < size; i++)  {
            dstX[i] = srcX[i] + x;
            dstY[i] = srcY[i] + y;
        }
        
        // OUT_ARROW is only outlined; every other style is filled in the mode colour and then
        // outlined in black.
        if (arrowType == OUT_ARROW)  {
            g.setColor(Color.black);
            g.drawPolygon(dstX, dstY, dstX.length);
        }
        else  {
            if (fDebugMode == BUILD_TIME_MODE)  {
                g.setColor(Color.yellow);
            }
            else {
                g.setColor(Color.green);
            }
            g.fillPolygon(dstX, dstY, dstX.length);
            g.setColor(Color.black);
            g.drawPolygon(dstX, dstY, dstX.length);
        }
    }
    
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        g.setFont(getFont());

        // paint execution arrow
        if (fCurrentArrowStyle != NO_ARROW && fCurrentLine != NO_LINE) {
            // HOWTO: end of buffer must be cared too.
            if (fCurrentLine < 0 || fCurrentLine > fSyntaxPane.getNumLines()) 
                fCurrentArrowStyle = AFTER_ARROW;
            // A line beyond getNumLines() switches the stored style to AFTER_ARROW, and that style
            // stays in the field until the next arrow-change event.
            drawArrowAt(g, fCurrentLine, fCurrentArrowStyle, getWidth());            
        }
        
        // fExecLines holds Integer line numbers, each drawn as an outlined OUT_ARROW after the
        // execution arrow.
        for (int i = 0; i < fExecLines.size(); i++)  {
            drawArrowAt(g, ((Integer) fExecLines.elementAt(i)).intValue(),
                OUT_ARROW, getWidth());
        }
    }

//------------------------------------------------------------------------------------------------

    private class GutterClicker extends MouseAdapter implements MouseMotionListener
    {
        /**
         * On X Windows a middle-button press pastes into the pane. Otherwise a plain press puts
         * the caret at the start of the clicked line, and a shift-press extends the selection to
         * that line's end.
         */
        public void mousePressed(MouseEvent evt)
        {
            if (PlatformInfo.isXWindows() && (evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0)  {
                fSyntaxPane.paste();
            } 
            else {
                // A BadLocationException from the pane leaves the caret where it was.
                try {
                    if (evt.isShiftDown())
                        fSyntaxPane.getCaret().moveDot(lineEndFromEvent(evt));
                    else
                        fSyntaxPane.getCaret().setDot(lineStartFromEvent(evt));
                } catch (BadLocationException ble) { /* Ignored */}
            }
        }
        
        public void mouseDragged(MouseEvent evt)
        {
            // NB: xterm sends out the selection as soon as you middle-click,
            // so we don't want to do anything here.
            if (PlatformInfo.isXWindows() && (evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
                return;
            try {
                // Each drag step extends the selection from the anchor set at press to the end of
                // the line under the pointer.
                fSyntaxPane.getCaret().moveDot(lineEndFromEvent(evt));
            } catch (BadLocationException ble) {/* Ignored */}    
        }
        
        public void mouseReleased(MouseEvent evt)
        {
            try {
                fSyntaxPane.getCaret().moveDot(lineEndFromEvent(evt));
            } catch (BadLocationException ble) {/* Ignored */}
                        
            // Focus goes back to the text pane, so keyboard input acts on the selection made in
            // the gutter.
            fSyntaxPane.requestFocus();
            
            // NB: This needs to be done here, because if it's done after selecting, then xterm
            // will send the selection out afterwards, incorrectly replacing the clipboard.
            if (PlatformInfo.isXWindows())
                fSyntaxPane.copy();
        }

        /** Does nothing.  Included to satisfy the MouseMotionListener interface. */
        public void mouseMoved(MouseEvent evt) {}
        
        /**
         * Returns the start offset of the line that was clicked (or dragged).
         * Clicks outside the range of actual lines are clamped to the first or last line.
         * @param evt some sort of MouseEvent
         */
        private int lineStartFromEvent(MouseEvent evt) throws BadLocationException
        {
            int contLine = fSyntaxPane.getLineFromY(evt.getPoint().y);
            // don't go before the beginning or after the last line.
            contLine = Math.min(contLine, fSyntaxPane.getNumLines() - 1);
            contLine = Math.max(contLine, 0);
    
            return fSyntaxPane.getLineStart(contLine);
        }

        /**
         * Uses the same clamping as lineStartFromEvent but returns the line's end offset, which
         * every selection-extending path uses.
         */
        private int lineEndFromEvent(MouseEvent evt) throws BadLocationException
        {
            int contLine = fSyntaxPane.getLineFromY(evt.getPoint().y);
            // don't go before the beginning or after the last line.
            contLine = Math.min(contLine, fSyntaxPane.getNumLines() - 1);
            contLine = Math.max(contLine, 0);
    
            return fSyntaxPane.getLineEnd(contLine);
        }
    }
}
