package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJTextPane;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;

/**
 * Edit text peer used for editing text objects.
 */
public final class TextObjectEdit extends EditTextPeer implements KeyListener, MouseListener, InputMethodListener {
    /**
     * Enumeration for the vertical alignment of the text.
     */
    public static final int TEXT_TOP = 0;
    public static final int TEXT_CAP = 1;
    public static final int TEXT_MIDDLE = 2;
    public static final int TEXT_BASELINE = 3;
    public static final int TEXT_BOTTON = 4;

    /** Text alignment parameters. */
    private double fXLeft, fXRight, fXMiddle;
    private double fYTop, fYBottom, fYMiddle, fInitialHeight;
    private double fHeight = 0., fWidth = 0.;

    /** Horizontal and vertical text alignment. */
    private int fHorizontalAlign = 0, fVerticalAlign = TEXT_MIDDLE;

    /** Logging messages */
    private static final int sFirstMethodIndex = AbstractUicontrolPeer.getLastMethodIndex() + 1;

    protected static final int sSetControlPosition = sFirstMethodIndex;
    protected static final int sRequestFocus = sFirstMethodIndex + 1;
    private static final int sLastMethodIndex = sRequestFocus;

    private static final String sLogMessages[] = {"setControlPosition", "requestFocus",};
    private boolean fDoInitCaretPos = false;

    /** Instance of text object edit acting as singleton. */
    private static TextObjectEdit sThis = null;

    /**
     * @return single instance of the edit text for text objects
     */
    public static TextObjectEdit getInstance() {
        // This returns the most recently constructed instance, or null before any exists.
        return sThis;
    }

    public TextObjectEdit() {
        super(true);
        // Each construction replaces the shared instance.
        sThis = this;
    }

    /**
     * Create the uicomponent Java peer.
     */
    protected void doCreateUicontrolPeer() {
        super.doCreateUicontrolPeer();
        doSetValue(null, 2., 0.);
        if (fComponent instanceof MJTextPane) {
            ((MJTextPane) fComponent).setWrapping(false);
        }
        // The peer listens to its own component to resize while typing and to place the caret.
        fComponent.addMouseListener(this);
        fComponent.addKeyListener(this);
        this.getComponentPeer().setBorder(BorderFactory.createEmptyBorder());
        super.doSetTextAlign(0);
        fComponent.addInputMethodListener(this);
    }

    /**
     * Create the description for the log.
     * @param UserMethodIndex User method index
     * @return log messsage
     */
    public String getUserMethodDescription(int UserMethodIndex) {
        String sCurrentLogMessage = null;
        if ((UserMethodIndex >= sFirstMethodIndex) && (UserMethodIndex <= sLastMethodIndex)) {
            sCurrentLogMessage = sLogMessages[UserMethodIndex - sFirstMethodIndex];
        } else {
            sCurrentLogMessage = super.getUserMethodDescription(UserMethodIndex);
        }
        return sCurrentLogMessage;
    }

    /**
     * Add the string to the log buffer of the parent Figure.
     * @param LogMessageID
     */
    public void addLogMessage(int LogMessageID) {
        if (null != fParentFigure && fParentFigure.isDebug() && (LogMessageID <= getUserLastMethodID())) {
            if (LogMessageID < sFirstMethodIndex) {
                super.addLogMessage(LogMessageID);
            } else {
                fParentFigure.logMessage(32, this.getClass().getName() + "."
                        + getUserMethodDescription(LogMessageID));
            }
        }
    }

    /**
     * Set the position of the object. The position is given as X, Y, Width, Height; X and Y are relative to upper left corner of the
     * parent figure, in ML coordinate system.
     */
    public void EXTERNAL_SetPosition(final double X, final double Y, final double Width, final double Height) {
        HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlPosition) {
            public void run() {
                EXTERNAL_doSetPosition(X, Y, Width, Height);
            }
        });
    }

    /**
     * Apply the Text Object position.
     */
    protected void EXTERNAL_doSetPosition(double X, double Y, double Width, double Height) {
        // An unchanged position returns early, leaving the caret flag and size as they are.
        if ((fWidth == Width) && (fHeight == Height) && (fXLeft == X) && (fYBottom == Y)) {
            return;
        }
        // The next mouse entry will place the caret under the pointer.
        fDoInitCaretPos = true;
        if (fComponent instanceof MJTextPane) {
            ((MJTextPane) fComponent).setWrapping(false);
        }

        // Y is the bottom edge and the top lies Height above it. For X 10, Y 50, Width 40, Height
        // 20: middle x 30, right 50, top 30, middle y 40.
        fHeight = Height;
        fWidth = Width;
        fXLeft = X;
        fXMiddle = X + Width / 2.;
        fXRight = X + Width;
        fYTop = Y - Height;
        fYBottom = Y;
        fYMiddle = Y - Height / 2.;
        // The preferred height at this moment is the baseline for growth under top-type
        // alignments.
        fInitialHeight = this.getComponentPreferredSize().getHeight();
        updateSize(false);
    }

    private void updateSize(boolean forceUpdate) {
        Dimension pText = this.getComponentPreferredSize();
        double ht = pText.getHeight();
        double wt = pText.getWidth();

        // In case of null string pText size is zero for Win32 and non zero for Unix
        // To make Unix consistent with Win32 we only retain global size
        if (!forceUpdate && ht == 0.0) {
            if (ht < fHeight) {
                ht = fHeight;
            }
            if (wt < fWidth) {
                wt = fWidth;
            }
        }

        Font font = fComponent.getFont();
        FontMetrics fm = fComponent.getFontMetrics(font);
        // One 'm' width of spare room is added to the width.
        wt = wt + fm.charWidth('m');

        double top, left;
        if (fVerticalAlign == TEXT_TOP || fVerticalAlign == TEXT_CAP || fVerticalAlign == TEXT_BASELINE) {
            // Top, cap and baseline alignments anchor at the bottom and shift by how far the
            // height grew past fInitialHeight.
            top = fYBottom + (ht - fInitialHeight);
        } else if (fVerticalAlign == TEXT_MIDDLE) {
            // Middle alignment keeps the text centred on fYMiddle.
            top = fYMiddle + ht / 2.;
        } else {
            /* TEXT_BOTTON */
            top = fYBottom;
        }
        // A value of 1 centres on fXMiddle, 2 aligns right on fXRight, and any other value aligns
        // left.
        if (fHorizontalAlign == 1) {
            left = fXMiddle - (wt / 2.);
        } else if (fHorizontalAlign == 2) {
            left = fXRight - wt; /* TEXT_RIGHT */
        } else {
            left = fXLeft;
        }
        super.doSetPosition(left, top, wt, ht);
    }

    /**
     * Set the horizontal text alignment.
     * @param val The alignment
     */
    protected void doSetTextAlign(int val) {
        // The alignment is stored for updateSize before being passed on.
        fHorizontalAlign = val;
        super.doSetTextAlign(val);
    }

    /**
     * Set the visibility.
     * @param val The visibility
     */
    protected void doSetVisible(boolean val) {
        super.doSetVisible(val);
        if (!val) {
            // Transfer focus to the axis canvas only if it exists
            if (null != fParentFigure.getAxisCanvas()) {
                fParentFigure.getAxisCanvas().requestFocus();
            }
        }
    }

    /**
     * Vertical alignment of the displayed text.
     * @param val The vertical alignment id
     */
    public void setControlTextVertAlign(int val) {
        // The value is only stored; it takes effect at the next updateSize.
        fVerticalAlign = val;
    }

    /**
     * Set the focus on the TextObjectEdit peer.
     */
    public void EXTERNAL_RequestControlFocus() {
        if (doPreRequestFocus()) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sRequestFocus, 7, doIsObjectMethodCoalescable()) {
                public void run() {
                    doRequestFocus();
                }
            });
        }
    }

    protected Insets getComponentInsets() {
        return new Insets(-3, 0, 2, 1);
    }

    /**
     * Object has no scrollbar
     * @return always false
     */
    public boolean isScrollbarVisible() {
        return false;
    }

    public void inputMethodTextChanged(InputMethodEvent event) {
        // The update is forced so a zero size is kept rather than replaced by the stored size.
        updateSize(true);
        fParentPanel.doLayout();
    }

    public void caretPositionChanged(InputMethodEvent event) {
    };

    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        // Deletions and Enter resize on release.
        if (key == KeyEvent.VK_DELETE || key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_ENTER) {
            updateSize(true);
            fParentPanel.doLayout();
        }
    };

    public void keyTyped(KeyEvent e) {
        // AWT gives key-typed events VK_UNDEFINED as key code, so this test passes for every typed
        // character.
        int key = e.getKeyCode();
        if (key != KeyEvent.VK_DELETE && key != KeyEvent.VK_BACK_SPACE && key != KeyEvent.VK_ENTER) {
            updateSize(true);
            fParentPanel.doLayout();
        }
    }

    public void keyPressed(KeyEvent arg0) {
    };

    public void mouseClicked(MouseEvent arg0) {
    };

    public void mouseEntered(MouseEvent e) {
        // The caret is placed once per position change. mouseExited also clears the flag, so only
        // the first entry after a move places it.
        if (fDoInitCaretPos && fComponent instanceof MJTextPane) {
            fDoInitCaretPos = false;
            MJTextPane textPane = (MJTextPane) fComponent;

            textPane.setCaretPosition(textPane.viewToModel(e.getPoint()));
        }
    }

    public void mouseExited(MouseEvent e) {
        fDoInitCaretPos = false;
    }

    public void mousePressed(MouseEvent arg0) {
    };

    public void mouseReleased(MouseEvent e) {
    };
}
