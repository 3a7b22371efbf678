/*
 * Keeps a single caret for the command window view that separates the editable input after the
 * prompt from the read-only text in or before it. A remembered insert position, kept up to date
 * from caret and document events, lets the caret return to the input line after the user browses
 * or selects earlier text, and selections that straddle the prompt are clipped to the input side.
 * When the caret moves into the read-only area it takes the disabled text colour and stops
 * blinking, and a Swing timer flashes a one-pixel placeholder at the remembered input position.
 * Static fields bind the singleton to the first view it is installed on, so install must run
 * before the other methods, which read that view and its document. Mouse handlers add hyperlink
 * clicks, cursor shapes and a saved selection that survives a focusing click, and MATLAB busy
 * events hide the caret.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Acts as a caret, as a listener for its own caret moves, as a listener for the document's edits
 * and as a listener for MATLAB busy state, all on one shared instance.
 */
public class XCaret
    extends DefaultCaret
    implements CaretListener,
               MLExecutionListener,
               DocumentListener
{
    // static methods

    static boolean hasSelection(Caret aCaret)
    {
        // Equal dot and mark mean an empty selection; this works for any Caret, not only this
        // class.
        return aCaret.getDot() != aCaret.getMark();
    }

    private static XCmdWndView sCWView = null;

    private static CmdWinDocument sCWDoc;

    private static boolean sMatlabBusy = false;

    static void adjustSelection(Caret aCaret)
    {
	/*
	  Caret Notes:
                                       DOT   MARK
                                        |    __-
                                        |     |
	            input      prompt	input    input
	 AAA>>> xxxxxxyyyyyy\nzzzzzzzz\n>>> qqqqqqqqqqqqqq

	 1) doc is always addressed with dots
	 2) selections OK as long as
	    a) both dot and mark are input
	    b) both dot and mark are prompt
	 3) If the selection crosses the prompt, the mark is put
	    at the end of the prompt and the dot on the input side

	 5) preserve fInsertDot
	*/

        if (aCaret instanceof XCaret)
        {
            // An XCaret is handled by the singleton's instance method, which also knows the
            // remembered insert position.
            sXCaret.adjustSelection();
            return;
        }

        XCaret xCaret = sXCaret;           // Singleton
        if (!hasSelection(aCaret))
        {                       // if there's not selection
            return;
        }
        int dot = aCaret.getDot();
        int mark = aCaret.getMark();

        boolean dotBelow = sCWDoc.isInOrBeforeThePrompt(dot);
        boolean markBelow = sCWDoc.isInOrBeforeThePrompt(mark);
        // Neither end is in or before the prompt, so the whole selection is input.
        if (!dotBelow && !markBelow)
            return;                      // exit: ok (2a)
        if (dotBelow && markBelow)
            return;                      // exit: ok (2b)

        // Picks whichever end lies after the prompt; setDot then places both dot and mark at the
        // prompt end, and moveDot stretches the selection back to that input end, so the read-only
        // part is dropped.
        int insertDot = (dotBelow ? mark : dot);
        aCaret.setDot(sCWDoc.getAfterThePrompt());
        aCaret.moveDot(insertDot);
    }

    static void combineCarets()
    {
        // One-shot flag read and cleared by adjustVisibility, which then scrolls back to the left
        // edge when the caret is in the input.
        sAdjustToViewPrompt = true;
        Caret theCaret = sCWView.getCaret();
        if (theCaret instanceof XCaret)
        {
            XCaret xCaret = (XCaret)theCaret;
            int dot = theCaret.getDot();
            // Collapses any selection and puts the caret back at the last input position; a
            // non-XCaret can only be collapsed where it stands.
            xCaret.setDot(xCaret.getInsertDot());
        }
        else
            theCaret.setDot(theCaret.getDot());
    }

    // End static methods

    private static XCaret sXCaret = new XCaret();

    /**
     * Updated in caretUpdate whenever the dot lands after the prompt, and shifted by insertUpdate
     * and removeUpdate when text in or before the prompt changes.
     */
    private int fInsertDot;          // last caret position after the prompt

    /**
     * Side of the prompt seen at the last check, so checkForMoveAcrossPrompt only acts when the
     * side changes.
     */
    private boolean fAfterThePrompt = true;
    /**
     * Current phase of the placeholder flash; paint draws the placeholder only while it is true.
     */
    private boolean fFlashVisible = false;
    /**
     * Created the first time the caret leaves the input area and reused afterwards.
     */
    private javax.swing.Timer fBlinky = null;
    private static int BLINK_RATE = MJUtilities.getCaretBlinkRate();

    /**
     * -1 means no selection is waiting to be restored by focusGained.
     */
    private int fSaveDot = -1;
    private int fSaveMark = -1;
    private boolean fGainingFocus = false;
    /**
     * Default until install replaces it with the font's maximum character advance.
     */
    private int fVisibilityWidth = 10;
    private static boolean sAdjustToViewPrompt = false;
    /**
     * Last caret event seen; dragDropEnd checks its type.
     */
    private static CaretEvent sLastEvent = null;

    private XCaret()
    {
    }

    void adjustSelection()
    {
        int dot = getDot();
        int mark = getMark();
        boolean dotBelow = sCWDoc.isInOrBeforeThePrompt(dot);
        boolean markBelow = sCWDoc.isInOrBeforeThePrompt(mark);

        if (!dotBelow && !markBelow)
            return;                           // #1
        else
        {
            if (dotBelow && markBelow)
                combineCarets();              // #2
            else
            {
                // Example: prompt ending at 100, dot 50, mark 120. With insert dot 110, 110 <= 120
                // so the selection becomes 100 to 120; with insert dot 130 the caret jumps to 130
                // and the selection is dropped.
                int insertDot = getInsertDot();

                // swap dot/mark if necessary
                int promptDot = (dotBelow ? dot : mark);
                int inputDot = (dotBelow ? mark : dot);

                if (insertDot <= inputDot)    // #3a, 3b
                {
                    setDot(sCWDoc.getAfterThePrompt());
                    moveDot(inputDot);
                }
                else                          // #4
                    setDot(insertDot);
	    }
        }
    }


    protected void adjustVisibility(Rectangle nloc)
    {
        Dimension visibleSize = sCWView.getScrollPane().getViewport().getExtentSize();
        // With a non-empty prompt and the caret right after it, scrolling to x 0 keeps the prompt
        // in view.
        if (getDot() == sCWDoc.getAfterThePrompt() && sCWDoc.getInUsePromptLength() != 0)
        {
            nloc.x = 0;
        }
        else if (sAdjustToViewPrompt)
        {
            if (sCWDoc.isAfterThePrompt(getDot())) { nloc.x = 0; }
            // Cleared so only the scroll after combineCarets is forced.
            sAdjustToViewPrompt = false;
        }
        else if(nloc.width < fVisibilityWidth)
        {
            // Widens a thin caret rectangle into a margin on both sides. Example: x 5, width 1,
            // fVisibilityWidth 10 gives x -5, clamped to 0, and width 20.
            nloc.width = fVisibilityWidth * 2;
            nloc.x -= fVisibilityWidth;
            if (nloc.x < 0)
            {
                nloc.x = 0;
            }
        }
        super.adjustVisibility(nloc);
    }

    public void caretUpdate(CaretEvent e)
    {
        int dot = e.getDot();
        // Only positions after the prompt are remembered, so browsing earlier text leaves the
        // insert position unchanged.
        if (sCWDoc.isAfterThePrompt(dot))
            fInsertDot = dot;
        checkForMoveAcrossPrompt(dot);
        sLastEvent = e;
    }

    public void changedUpdate(DocumentEvent e)
    {
    }

    void checkForMoveAcrossPrompt(int dot)
    {
        // Colour, blink and placeholder changes apply only while the view has focus; focusGained
        // repeats the check.
        if (!sCWView.isFocusOwner())
            return;

        if (fAfterThePrompt != sCWDoc.isAfterThePrompt(dot))
        {
            if (sCWDoc.isAfterThePrompt(dot))   // ^
            {
                sCWView.setCaretColor(XCmdWndView.getFgColor());   // | lower blinky on
                try
                {
                    // damage repaints the old caret area so the new colour shows at once.
                    damage(sCWView.modelToView(dot));
                }
                catch (BadLocationException ignored)
                {
                }
                // Restores normal blinking; setVisible(true) may restart the placeholder timer, so
                // the timer is stopped only after it.
                setBlinkRate(BLINK_RATE);
                setVisible(true);

                if (fBlinky != null)
                {
                    fFlashVisible = false;
                    // With the flash phase false this repaint erases a placeholder still on
                    // screen.
                    repaintPlaceHolder();
                    fBlinky.stop();
                }

                if (!sCWView.getInputMethodsEnabled())
                {
                    sCWView.enableInputMethods(true);
                }
            }
            else                                // v
            {
                sCWView.setCaretColor(sCWView.getDisabledTextColor());  // | upper blinky on
                // A zero blink rate keeps the caret steadily shown in the read-only area, while
                // the timer below flashes the placeholder at the insert position.
                setBlinkRate(0);
                setVisible(true);
                try
                {
                    damage(sCWView.modelToView(dot));
                }
                catch (BadLocationException ignored)
                {
                }

                if (fBlinky == null)
                {
                    fBlinky = new javax.swing.Timer(BLINK_RATE,
                                                    new ActionListener()
                                                    {
                                                        public void actionPerformed(ActionEvent ignored)
                                                        {
                                                            fFlashVisible = !fFlashVisible;
                                                            repaintPlaceHolder();
                                                        }
                                                    });
                }
                fBlinky.start();
                // Input methods are off while the caret cannot insert text.
                sCWView.enableInputMethods(false);
            }
            // Recorded last, after the visual change, so the next call compares against the new
            // side.
            fAfterThePrompt = sCWDoc.isAfterThePrompt(dot);
        }
    }

    //
    // This is the end of a special case where a user attempts to move a selection anywhere
    // within the command window.
    //
    //     *** It's a Kludge ***
    //
    static void dragDropEnd()
    {
        // The stored event is tested for MouseListener, and if it is one it gets a synthetic
        // button-1 release at 0,0 with no clicks.
        if (sLastEvent instanceof MouseListener)
        {
            MouseEvent mouseEvent =
                new MouseEvent(sCWView,
                               MouseEvent.MOUSE_RELEASED,
                               0,
                               MouseEvent.BUTTON1_DOWN_MASK,
                               0,
                               0,
                               0,
                               false);
            ((MouseListener)sLastEvent).mouseReleased(mouseEvent);
        }
        // Whatever the drop did, the caret goes back to the last input position.
        combineCarets();
    }

    private void doHyperLinkCheck(MouseEvent e)
    {
        // Left clicks only; goToHyperLink must also report success before the caret is moved.
        if (e.getButton() != MouseEvent.BUTTON1
            ||!sCWDoc.isClickInHyperLink(e.getPoint())
            ||!sCWDoc.goToHyperLink(e.getPoint()))
            return;

        setDot(getInsertDot());
    }

    public void focusGained(FocusEvent e)
    {
        if (fSaveDot != -1)
        {
            // Mark first, then moveDot, so the restored selection keeps its original direction.
            setDot(fSaveMark);
            moveDot(fSaveDot);
            fSaveDot = -1;
        }

        // ensure uniform lower blinky visibility
        checkForMoveAcrossPrompt(getDot());
        super.focusGained(e);
    }

    public void focusLost(FocusEvent e)
    {
        // setVisible(false) also stops the placeholder timer and erases the placeholder.
        setVisible(false);
    }

    static XCaret getInstance()
    {
        return sXCaret;
    }

    int getInsertDot()
    {
        return fInsertDot;
    }

    public void install(JTextComponent c)
    {
        // Registered before super.install so the document listener is in place before the caret is
        // attached.
        c.getDocument().addDocumentListener(this);
        super.install(c);

        // Only the first install sets the shared view, document and visibility width; later
        // installs reuse them.
        if (sCWView == null)
        {
            sCWView = (XCmdWndView)getComponent();
            sCWDoc = (CmdWinDocument)sCWView.getDocument();
            Font font = sCWView.getFont();
            FontMetrics metrics = sCWView.getFontMetrics(font);
            fVisibilityWidth = metrics.getMaxAdvance();
        }

        // Starts the remembered input position at wherever the caret is now.
        fInsertDot = getDot();

        sCWView.addCaretListener(this);
        setBlinkRate(BLINK_RATE);
    }

    public void deinstall(JTextComponent c)
    {
        sCWView.removeCaretListener(this);
        setVisible(false);
        super.deinstall(c);
        // Removed through the shared document, which is the one install registered on when the
        // view was first bound.
        sCWDoc.removeDocumentListener(this);

    }

    public void insertUpdate(DocumentEvent e)
    {
        int offset = e.getOffset();

        int dot = getDot();

        boolean dotBelow = sCWDoc.isInOrBeforeThePrompt(dot);
        boolean insertionBelow = sCWDoc.isInOrBeforeThePrompt(offset);
        // Text added in or before the prompt pushes the input area right by its length, so the
        // remembered position moves with it. Example: 5 characters of output with fInsertDot 110
        // gives 115, and the caret is then pulled back to it.
        if (insertionBelow && dotBelow)
        {
            fInsertDot += e.getLength();

            combineCarets();
        }
    }

    boolean isSelectionEditable()
    {
        // True only for a non-empty selection with both ends after the prompt.
        return selectionBelowPrompt();
    }

    public void mouseClicked(MouseEvent e)
    {
        // Ignore meta clicks on X Windows.
        if ((e.getModifiers() & MouseEvent.META_MASK) != 0
            && PlatformInfo.isXWindows())
        {
            return;
        }

        // Handle double click on older platform versions.
        if (PlatformInfo.getVersion() != 0
            && PlatformInfo.getVersion() < 6
            && e.getClickCount() == 2)
        {
            // Do select word directly.
            CmdWinEditorKit.getActionByName("select-word").actionPerformed(
                    new ActionEvent(e.getSource(),
                    ActionEvent.ACTION_FIRST, ""));
            return;
        }

        // The hyperlink check comes before the default click handling.
        doHyperLinkCheck(e);
        super.mouseClicked(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        final Point point = e.getPoint();

        if (sCWDoc.isClickInHyperLink(point))
        {
            sCWView.setLinkCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
                                  sCWDoc.getLinks(point));
        }
        else
        {
            // An arrow over the current selection, a text cursor elsewhere; hyperlinks get a hand
            // cursor along with their links.
            if (hasSelection(this) && sCWView.getRecognizer().isClickInSelection(e))
                sCWView.setLinkCursor(Cursor.getDefaultCursor(), "");
            else
                sCWView.setLinkCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR), "");
        }
        super.mouseMoved(e);
    }

    public void mousePressed(MouseEvent e)
    {
        // Popup clicks are ignored so the selection stays for the context menu.
        if (e.isPopupTrigger())
            return;

        // Remember the selection when this click brings focus to the view
        if (!e.getComponent().isFocusOwner())
        {
            // A click that brings focus would otherwise move the caret; the selection is saved for
            // focusGained and dragging is blocked until release.
            fGainingFocus = true;
            fSaveDot = getDot();
            fSaveMark = getMark();
        }
        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        // Cleared before the popup check so dragging works again after any release.
        fGainingFocus = false;
        if (e.isPopupTrigger())
            return;
        super.mouseReleased(e);
    }

    public void mouseDragged(MouseEvent e)
    {
        if (!fGainingFocus)
            super.mouseDragged(e);
    }

    public void setSelectionVisible(boolean v)
    {
        // The selection always stays visible
        super.setSelectionVisible(true);
    }

    public void paint(Graphics g)
    {
        if (!isVisible())
            return;

        super.paint(g);

        // The placeholder is drawn only in the flash's on phase, when the caret is away from the
        // insert position and not in the input area.
        if (!fFlashVisible)
            return;

        int insertDot = getInsertDot();
        int dot = getDot();

        if (insertDot == dot)
            return;
        else
        {
            if (sCWDoc.isAfterThePrompt(dot))
                return;
        }

        Rectangle insertLoc = null;
        try
        {
            insertLoc = sCWView.modelToView(insertDot);
        }
        catch (Exception locError)
        {
            return;
        }

        if (insertLoc == null)
            return;

        g.setColor(XCmdWndView.getFgColor());
        // A one-pixel vertical line spanning the line height at the insert position, in the normal
        // text colour.
        g.drawLine(insertLoc.x,
                   insertLoc.y,
                   insertLoc.x,
                   insertLoc.y + insertLoc.height - 1);
    }

    private void removeInstalledHighlight()
    {
        sCWView.getHighlighter().removeAllHighlights();

        // Collapsing the selection in place is done only if this caret is the one installed on the
        // view.
        if (this == sCWView.getCaret())
            setDot(getDot());
    }

    void removeSelection()
    {
        removeInstalledHighlight();
    }

    public void removeUpdate(DocumentEvent e)
    {
        int offset = e.getOffset();
        int removalLength = e.getLength();
        int removalEnd = offset + removalLength;
        int dot = getDot();

        if (!sCWDoc.isInOrBeforeThePrompt(dot))
            return;
        else
        {
            // Example: fInsertDot 110 and removal of 20 to 30 gives 100; removal of 105 to 115
            // overlaps it, so it becomes min(110, 105) = 105.
            if (removalEnd <= fInsertDot)                // all deletions happened below input
                fInsertDot -= removalLength;
            else
                fInsertDot = Math.min(fInsertDot, offset);
        }
    }

    private void repaintPlaceHolder()
    {
        int insertDot = getInsertDot();
        Rectangle insertLoc = null;

        try
        {
            insertLoc = sCWView.modelToView(insertDot);
        }
        catch (Exception locError)
        {
            return;
        }

        if (insertLoc == null)
            return;
        // A 10-pixel strip starting 4 pixels left of the insert position covers the placeholder
        // line drawn by paint.
        sCWView.repaint(insertLoc.x - 4, insertLoc.y, 10, insertLoc.height);
    }

    private boolean selectionBelowPrompt()
    {
        int dot = getDot();
        int markDot = getMark();

        if (dot == markDot)
            return false;

        return (sCWDoc.isAfterThePrompt(dot)
                && sCWDoc.isAfterThePrompt(markDot));
    }

    public void setVisible(boolean flag)
    {
        super.setVisible(flag);
        if (fBlinky != null)
        {
            fFlashVisible = flag;
            // With a zero delay, or when hiding, the timer is stopped and the placeholder erased.
            if (flag && fBlinky.getDelay() != 0)
                fBlinky.start();
            else
            {
                fBlinky.stop();
                repaintPlaceHolder();
            }
        }
    }

    /**
     * Shows or hides the caret as MATLAB becomes idle or busy.
     */
    public void stateChanged(ChangeEvent e)
    {
        MLExecutionEvent ee = (MLExecutionEvent) e;
        // Acts only when the busy state changes, and updates the shared flag before posting the UI
        // work.
        if (sMatlabBusy != ee.isCommandBusy())
        {
            sMatlabBusy = ee.isCommandBusy();
            // The caret change is deferred to the Swing event thread and applied only if the view
            // still has focus at that time.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (sCWView.isFocusOwner())
                    {
                        setVisible(!sMatlabBusy);
                    }
                }
            });
        }
    }

}
