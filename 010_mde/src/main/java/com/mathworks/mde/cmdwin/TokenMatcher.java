/*
 * Matches bracket delimiters in a command window text component and briefly marks or selects the
 * partner of a bracket. Key, mouse and property-change events on the attached component feed a
 * SearchData with the bracket character, its partner and a search direction. findMate scans the
 * document, counting nesting and skipping delimiters whose syntax style differs from the token's.
 * mark paints the result with a painter chosen from the Options action codes, and a one-shot timer
 * clears it. The highlight keys and the timer are shared across events, so only one token/mate
 * pair is shown at a time.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.mwswing.text.StrikeThroughPainter;
import com.mathworks.mwswing.text.UnderlinePainter;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Assert;

import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class TokenMatcher implements KeyListener, MouseListener, ActionListener,
                                     PropertyChangeListener {

    public static final int ENTRY = 1;
    public static final int ARROW = 2;

    protected static Options sDefaultMatcherOptions = new Options();

    /**
     * Action codes a match can use: 1 underlines token and mate, 2 highlights both, and 3
     * highlights only the mate, as interpreted in mark.
     */
    public static final int[] sMatchActions = new int[]{3, 1, 2};
    /**
     * Action codes for a mismatch: 4 beeps and 5 strikes through the token; mark has no case for
     * 6, so it does nothing.
     */
    public static final int[] sMismatchActions = new int[]{6, 5, 4};

    public static final int NOMATCH = -1;
    public static final int NOMARK = -2;

    /**
     * Per-trigger settings: whether typing (ENTRY) or arrow keys (ARROW) trigger matching, and
     * which action code each uses on a match or a mismatch.
     */
    public static class Options {
        public boolean fMatchOnEntry;
        public int fEntryMatchAction;
        public int fEntryMismatchAction;
        public boolean fMatchOnArrow;
        public int fArrowMatchAction;
        public int fArrowMismatchAction;

        public Options() {
            fMatchOnEntry = true;
            fEntryMatchAction = 3;
            fEntryMismatchAction = 4;
            fMatchOnArrow = true;
            fArrowMatchAction = 1;
            fArrowMismatchAction = 5;
        }
    }

    protected Options fOptions = new Options();
    protected boolean fEnabled;
    protected char[] fOpenChars;
    protected char[] fCloseChars;

    protected JTextComponent fComponent;
    protected Document fDocument;
    protected DocumentReader fReader = new DocumentReader();
    protected DocumentSearch fSearch = new DocumentSearch();

    protected SearchData fKeyPressedData = new SearchData();
    protected SearchData fKeyTypedData = new SearchData();

    /**
     * One-shot timer whose firing calls actionPerformed, which removes whatever mark last painted.
     */
    protected Timer fTimer;
    /**
     * Keys returned by the Highlighter; null means nothing is painted, and clearHighlights relies
     * on that.
     */
    protected Object fTokenHighlightKey;
    protected Object fMateHighlightKey;

    /**
     * Document whose "SyntaxTokens" attributes getStyle reads; fDocument is what reading and
     * searching use.
     */
    private CmdWinDocument fDoc;

    protected static Highlighter.HighlightPainter sUnderlinePainter = new UnderlinePainter();
    protected static Highlighter.HighlightPainter sStrikePainter = new StrikeThroughPainter();
    protected static Highlighter.HighlightPainter sHighlightPainter =
            new DefaultHighlighter.DefaultHighlightPainter(SystemColor.
                    textHighlight);

    /**
     * Milliseconds a mark stays visible before the timer clears it.
     */
    private static final int MARK_PERIOD = 500;

    public TokenMatcher(JTextComponent jtc, CmdWinDocument cwd) {
        fOptions = new Options();
        // Prefs are read now and again whenever the delimiter options key changes, overwriting the
        // defaults set just above.
        setOptionsFromPrefs();
        Prefs.addListener(new CWPrefsListener(), "CommandWindowDelimiterOptions");

        fDoc = cwd;
        initTimer();
        attachTo(jtc);

        // Open and close characters pair up by index, so both arrays must keep the same length and
        // order for chooseMate.
        fOpenChars = new char[]{'(', '[', '{'};
        fCloseChars = new char[]{')', ']', '}'};
    }

    private void initTimer() {
        fTimer = new Timer(MARK_PERIOD, this);
        fTimer.setRepeats(false);
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    /**
     * Moving to a new component first unregisters from the old one, so events from only one
     * component are handled at a time.
     */
    public void attachTo(JTextComponent jtc) {
        if (fComponent != null) {
            detachFrom(fComponent);
        }
        fComponent = jtc;
        fDocument = fComponent.getDocument();
        fReader.setDocument(fDocument);
        fSearch.setDocument(fDocument);

        fComponent.addKeyListener(this);
        fComponent.addMouseListener(this);
        fComponent.addPropertyChangeListener(this);
    }

    public void detachFrom(JTextComponent jtc) {
        // A request for a component other than the attached one is ignored.
        if (fComponent != jtc) {
            return;
        }
        fComponent.removeKeyListener(this);
        fComponent.removeMouseListener(this);
        fComponent.removePropertyChangeListener(this);
        fTimer.stop();
        clearHighlights();
        fComponent = null;
    }

    public JTextComponent getComponent() {
        return fComponent;
    }

    private class CWPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            String key = event.getPrefKey();
            if (key.equals("CommandWindowDelimiterOptions")) {
                setOptionsFromPrefs();
            }
        }
    }

    public void setOptionsFromPrefs() {
        fOptions.fArrowMatchAction = CmdWinPrefs.getDelimMatchTypeWhileMousing();
        fOptions.fArrowMismatchAction = CmdWinPrefs.getDelimMismatchTypeWhileMousing();
        fOptions.fEntryMatchAction = CmdWinPrefs.getDelimMatchTypeWhileTyping();
        fOptions.fEntryMismatchAction = CmdWinPrefs.getDelimMismatchTypeWhileTyping();
        fOptions.fMatchOnArrow = CmdWinPrefs.isDelimMatchingWhileMousing();
        fOptions.fMatchOnEntry = CmdWinPrefs.isDelimMatchingWhileTyping();
    }

    public Options getOptions() {
        return fOptions;
    }

// Implement KeyListener behaviors that are included when matching is enabled

    public void keyTyped(KeyEvent e) {
        // A new SearchData per keystroke lets each queued DeferredMarker keep its own data even if
        // another key arrives before it runs.
        if (fOptions.fMatchOnEntry && fEnabled) {
            fKeyTypedData = new SearchData();
            fKeyTypedData.reset();
            fKeyTypedData.token = e.getKeyChar();
            fKeyTypedData.chooseMate();
            // Only closing brackets (direction -1) are marked while typing; an opening bracket has
            // no partner yet.
            if (fKeyTypedData.mate != 0 && fKeyTypedData.direction < 0) {
                // The caret offset is read before the typed character is inserted, and that offset
                // is where the character lands.
                SwingUtilities.invokeLater(new DeferredMarker(ENTRY, fComponent.getCaretPosition()));
            }
        }
    }

    // Marks later on the event thread, once the typed character is in the document
    class DeferredMarker implements Runnable
    {
        private int fTrigger;
        private int fTokenPos;
        /**
         * Captured when the marker is built, so the marker holds the SearchData that keyTyped had
         * just created.
         */
        private SearchData fData = fKeyTypedData;
        public DeferredMarker(int trigger, int tokenPos)
        {
            fTrigger = trigger;
            fTokenPos = tokenPos;
        }

        public void run() {
            // Uses the search data of the key that queued this marker.
            mark(fTrigger, fTokenPos, fData);
        }
    }



    /**
     * Arrow keys look at the character the caret is about to cross: the one after the caret for
     * Right, the one before it for Left.
     */
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        if (fOptions.fMatchOnArrow && fEnabled && (key == KeyEvent.VK_RIGHT ||
                                        key == KeyEvent.VK_LEFT)) {
            int pos = fComponent.getCaretPosition();
            int len = fDocument.getLength();
            int tokenPos = -1;
            if (key == KeyEvent.VK_RIGHT && pos < len) {
                tokenPos = pos;
            } else if (key == KeyEvent.VK_LEFT && pos > 0) {
                tokenPos = pos - 1;
            } else {
                // At either end of the document there is no character to inspect, so nothing is
                // marked.
                return;
            }
            fKeyPressedData.reset();
            fReader.setPosition(tokenPos);
            try {
                fKeyPressedData.token = (char) fReader.read();
            }
            catch (IOException ex) {
            }
            fKeyPressedData.chooseMate();
            // Unlike typing, both opening and closing brackets are marked here.
            if (fKeyPressedData.mate != 0) {
                mark(ARROW, tokenPos, fKeyPressedData);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }

// Implement MouseListener behaviors that are included when matching is enabled

    public void mouseClicked(MouseEvent e) {
        // A double-click on a bracket selects the text strictly between it and its mate; for
        // "(abc)" clicked at 0, mate is 4 and the selection is 1 to 4, "abc".
        if (e.getClickCount() == 2 && fEnabled) {
            int xy = fComponent.viewToModel(e.getPoint());
            SearchData data = new SearchData();
            fReader.setPosition(xy);
            try {
                data.token = (char) fReader.read();
            }
            catch (IOException ex) {}

            data.chooseMate();
            if (data.mate != 0) {
                try {
                    int mate = findMate(xy, data);
                    if (mate >= 0) {
                        if (mate > xy) {
                            fComponent.setSelectionStart(xy+1);
                            fComponent.setSelectionEnd(mate);
                        } else {
                            fComponent.setSelectionStart(mate+1);
                            fComponent.setSelectionEnd(xy);
                        }
                    }
                } catch (BadLocationException ex) {}
            }
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

// Implement ActionListener behavior

    public void actionPerformed(ActionEvent e) {
        // Fired once, MARK_PERIOD after the last start or restart.
        clearHighlights();
    }

    /**
     * Finds the mate, replaces any earlier mark with one chosen by trigger and match result, and
     * restarts the clearing timer.
     */
    private void mark(int trigger, int tokenPos, SearchData data) {
        try {
            int mate = findMate(tokenPos, data);
            clearHighlights();
            int action;
            Highlighter h = fComponent.getHighlighter();
            Highlighter.HighlightPainter tokenPainter = null;
            Highlighter.HighlightPainter matePainter = null;
            if (mate == NOMATCH || mate == NOMARK) {
                // NOMARK means the token's style excludes it, so even the old highlights stay
                // cleared and nothing new is painted.
                if (mate == NOMARK) {
                    return;
                }
                action = (trigger == ENTRY)
                        ? fOptions.fEntryMismatchAction
                        : fOptions.fArrowMismatchAction;
                switch (action) {
                    case 4:
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    case 5:
                        tokenPainter = sStrikePainter;
                        break;
                }
            } else {
                action = (trigger == ENTRY)
                        ? fOptions.fEntryMatchAction
                        : fOptions.fArrowMatchAction;
                switch (action) {
                    case 1:
                        tokenPainter = sUnderlinePainter;
                        matePainter = sUnderlinePainter;
                        break;
                    case 2:
                        tokenPainter = sHighlightPainter;
                        matePainter = sHighlightPainter;
                        break;
                    case 3:
                        matePainter = sHighlightPainter;
                        break;
                }
            }
            if (tokenPainter != null) {
                fTokenHighlightKey = h.addHighlight(tokenPos, tokenPos + 1,
                        tokenPainter);
            }
            if (matePainter != null) {
                fMateHighlightKey = h.addHighlight(mate, mate + 1, matePainter);
            }
            // The timer runs only when something was painted; a beep alone leaves it idle.
            if (fTokenHighlightKey != null || fMateHighlightKey != null) {
                // Restarting gives a fresh mark the full MARK_PERIOD instead of the time left from
                // an earlier one.
                if (fTimer.isRunning()) {
                    fTimer.restart();
                } else {
                    fTimer.start();
                }
            }
        }
        catch (BadLocationException ex) {
            // An offset outside the document drops any partial mark.
            clearHighlights();
        }
    }

    private void clearHighlights() {
        Highlighter h = fComponent.getHighlighter();
        if (fTokenHighlightKey != null) {
            h.removeHighlight(fTokenHighlightKey);
            fTokenHighlightKey = null;
        }
        if (fMateHighlightKey != null) {
            h.removeHighlight(fMateHighlightKey);
            fMateHighlightKey = null;
        }
    }

// Implement PropertyChangeListener behavior

    public void propertyChange(PropertyChangeEvent evt) {
        // When the component swaps documents, reading and searching move to the new one; fDoc is
        // not changed.
        if (evt.getPropertyName().equals("document")) {
            fDocument = fComponent.getDocument();
            fReader.setDocument(fDocument);
            fSearch.setDocument(fDocument);
        }
    }

    /**
     * Returns a style code for the syntax token covering pos: NOMARK if the line has no leaf
     * element or the style contains one of the listed color categories, 0 if no style applies,
     * else the style string's hash.
     */
    protected int getStyle(int pos) {
        Element root = fDoc.getDefaultRootElement();
        Assert._assert(root != null);

        Element line = root.getElement(root.getElementIndex(pos));
        int lineRelativePos = pos - line.getStartOffset();

        if (line instanceof AbstractDocument.LeafElement) {
            AbstractDocument.LeafElement leaf = (AbstractDocument.LeafElement) line;

            String tokenStyle = null;

            // The attribute holds token start offsets relative to the line and their style names
            // as parallel arrays.
            Object tokens[] = (Object[]) leaf.getAttribute("SyntaxTokens");
            if (tokens != null) {
                int[] starts = (int[]) tokens[0];
                String[] styles = (String[]) tokens[1];
                int i = 0;
                // Keeps the last token whose start is at or before pos; with starts {0, 4} and pos
                // 5, styles[1] is used.
                for (i = 0; i < starts.length && starts[i] <= lineRelativePos; i++) {
                    tokenStyle = styles[i];
                }
            }

            if ((tokenStyle != null) &&
                    (tokenStyle.indexOf(ColorPrefs.M_CATEGORIES[1]) != -1 ||
                            tokenStyle.indexOf(ColorPrefs.M_CATEGORIES[2]) !=
                                    -1 ||
                            tokenStyle.indexOf(ColorPrefs.M_CATEGORIES[3]) !=
                                    -1)) {
                return NOMARK;
            }

            return (tokenStyle == null) ? 0 : tokenStyle.hashCode();
        }

        return NOMARK;
    }

    /**
     * Returns the mate's offset, NOMATCH or NOMARK, and records the search bounds and the token's
     * style in data.
     */
    protected int findMate(int tokenPos,
                            SearchData data) throws BadLocationException {
        int start = tokenPos;
        int end = 0;
        if (data.direction > 0) {    //we need to search forward
            int len = fDocument.getLength();
            // The search starts one step past the token, so a token at or next to the document
            // edge cannot have a mate.
            if (start >= len - 1) {
                return NOMATCH;
            }
            start++;
            end = len;
        }   else {
            if (start < 1) {
                return NOMATCH;
            }
            start--;
            end = 0;
        }

        data.start = start;
        data.end = end;

        data.style = getStyle(tokenPos);
        if (data.style == NOMARK) {
            return NOMARK;
        }
        // Nesting depth: each bracket equal to the token adds one and each mate removes one. For
        // "(())" from 0, the finds at 1, 2 and 3 give 2, 1 and 0, so 3 is returned.
        int toMatch = 1;
        while (start >= 0) {
            start = fSearch.findAnyOf(data.pair, start, data.end);
            // Returning here yields -1, which equals NOMATCH.
            if (start == -1) {
                break;
            }
            // Delimiters of another style, for example inside a token of different type, do not
            // count toward nesting.
            if (getStyle(start) == data.style) {
                char c = 0;
                fReader.setPosition(start);
                try {
                    c = (char) fReader.read();
                }
                catch (IOException ex) {
                    return NOMATCH;
                }

                if (c == data.mate) {
                    toMatch--;
                }
                else {
                    toMatch++;
                }

                if (toMatch == 0) {
                    break;
                }
            }
            // Steps past the found character so the next search does not find it again.
            start += data.direction;
        }
        return start;
    }

    /**
     * Search state for one bracket: the token, its partner, the two characters the scan stops on,
     * the scan direction, the bounds and the token's style code.
     */
    protected class SearchData {
        char token;
        char mate;
        char[] pair = new char[2];
        int direction;
        int start;
        int end;
        int style;

        /**
         * Leaves direction and pair as they are; chooseMate sets them again.
         */
        void reset() {
            mate = 0;
            token = 0;
            start = end = -1;
            style = 0;
        }

        /**
         * Leaves mate at 0 when the token is not a bracket, which callers test to skip matching.
         */
        void chooseMate() {
            for (int i = 0; i < fOpenChars.length; i++) {
                if (token == fOpenChars[i]) {
                    mate = fCloseChars[i];
                    direction = 1;
                    break;
                }
                if (token == fCloseChars[i]) {
                    mate = fOpenChars[i];
                    direction = -1;
                    break;
                }
            }
            pair[0] = token;
            pair[1] = mate;
        }
    }
}
