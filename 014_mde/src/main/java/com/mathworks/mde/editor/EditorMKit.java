/*
 * Extends the M-code editor kit with two actions. A Tab key action runs word completion only when
 * nothing is selected and the caret ends an identifier, a lone ".", or a quote that leaves the
 * row's string unterminated. A hover tooltip action finds the identifier under the mouse and asks
 * MATLAB asynchronously for its datatip text. The inherited build tooltip is shown when no MATLAB
 * request is sent, or when MATLAB reports an error or returns empty text. Both actions are merged
 * into the base kit's action list in createActions.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MSyntaxSupport;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtUtilities;

class EditorMKit extends MKit {
    /**
     * Get the MIME type of the data that this kit represents support for.
     * This kit supports the type <code>text/m-MATLAB</code>.
     *
     * @return the type
     */
    public String getContentType() {
        return "text/m-MATLAB"; // NOI18N
    }

    protected boolean isFollowingMLintPreference() {
        return true;
    }

    /**
     * Get the actions defined for the kit.
     */
    protected Action[] createActions() {
        // augmentList gives the second list precedence, so these actions replace any base action
        // with the same name.
        Action[] myActions = new Action[] {
            new MBuildToolTipAction(),
            new WordCompletionAction()
        };

        return TextAction.augmentList(super.createActions(), myActions);
    }

    protected boolean supportsCodeFolding() {
        return true;
    }

    // ====================================================
    public static class WordCompletionAction extends MWKit.TabKeyAction {
        /**
         * Built once per action instance, wrapping a WordCompletionImpl.
         */
        private final MJAbstractAction iCompletion;

        public WordCompletionAction() {
            iCompletion = new TabCompletionAction(new WordCompletionImpl());
        }

        /**
         * When completion does not apply, the key falls through to the inherited TabKeyAction
         * handling.
         */
        public void actionPerformed(ActionEvent e, JTextComponent target) {
            if (shouldPerformTabCompletion(target))
                iCompletion.actionPerformed(e);
            else
                super.actionPerformed(e, target);
        }
    }

    /**
     * The checks short-circuit, so the caret and word inspection only runs when the option is on
     * and the selection is empty.
     */
    private static boolean shouldPerformTabCompletion(JTextComponent text) {
        return EditorOptions.isTabCompletionEnabled() &&
            noSelection(text) && isAtEndOfWord(text);
    }

    private static boolean noSelection(JTextComponent text) {
        return text.getSelectionStart() == text.getSelectionEnd();
    }

    /**
     * Example: in "abc" with the caret at 3, wordStart is 0, the word end from position 2 is 3,
     * currentChars is "abc", and it starts with a letter and ends with a letter, so the result is
     * true. With the caret at 2, wordEnd is 3, which differs, so the result is false.
     */
    private static boolean isAtEndOfWord(JTextComponent text) {
        boolean isAtEndOfWord = false;
        try {
            int caretPos = text.getCaretPosition();
            int wordStart = Utilities.getWordStart(text, caretPos);
            // caretPos > 0 keeps caretPos - 1 a valid position for getWordEnd.
            if (wordStart != -1 && caretPos > 0)
            {
                int wordEnd = Utilities.getWordEnd(text, caretPos - 1);
                String currentChars =
                    text.getDocument().getText(wordStart, caretPos - wordStart);
                // Requiring caretPos == wordEnd rejects a caret in the middle of a word.
                if (caretPos == wordEnd && currentChars.length() > 0)
                {
                    char lastChar = currentChars.charAt(currentChars.length() - 1);
                    isAtEndOfWord =
                        // An identifier:
                        (Character.isLetter(currentChars.charAt(0)) &&
                            (Character.isLetterOrDigit(lastChar) || lastChar == '_'))

                            // The struct operator:
                            || (currentChars.equals("."))

                         // An unterminated string:
                         || (lastChar == '\'' && isUnterminatedString(text, caretPos));
                }
            }
        }
        catch (BadLocationException ble) {
            // The assertion fires only when assertions are enabled; otherwise the method just
            // reports false.
            assert(false) :
                "BadLocationException: " + ble;
            isAtEndOfWord = false;
        }

        return isAtEndOfWord;
    }

    /**
     * Toggles a flag on every single quote from the row start to the caret, so an odd count means
     * unterminated. Example: "x = 'it''s" holds three quotes, which gives true.
     */
    private static boolean isUnterminatedString(JTextComponent text, int caretPos)
        throws BadLocationException
    {
        boolean isUnterminated = false;
        // The cast assumes the text component's document is a BaseDocument.
        int rowStart = Utilities.getRowStart((BaseDocument)text.getDocument(), caretPos);
        String currentChars =
            text.getDocument().getText(rowStart, caretPos - rowStart);
        for (int k = 0; k < currentChars.length(); k++) {
            if (currentChars.charAt(k) == '\'') {
                isUnterminated = !isUnterminated;
            }
        }

        return isUnterminated;
    }

    // ===========================================================================
    //
    // M Build Tooltip
    //
    // ===========================================================================

    /**
     * The build tooltip action for Matlab.
     */
    public static class MBuildToolTipAction extends MKit.MBuildToolTipAction {
        /**
         * Starts as 12-point Monospaced and is replaced by a derived font whenever the target's
         * font size differs.
         */
        private Font fDataTipFont;

        public MBuildToolTipAction() {
            super();

            fDataTipFont = new Font("Monospaced", Font.PLAIN, 12); //NON-NLS
        }

        public void actionPerformed(final ActionEvent e, final JTextComponent target) {
            // Set once a MATLAB request is sent; the inherited tooltip is then left to the
            // asynchronous callback instead of running here.
            boolean pathTaken = false;

            if (!EditorUtils.isStandalone() && isEnabled() && target != null) {
                final ExtEditorUI ui = ExtUtilities.getExtEditorUI(target);

                final MWToolTipSupport tts = (MWToolTipSupport)ui.getToolTipSupport();
                if (tts != null) {
                    String variable = variableUnderPoint(tts.getLastMouseEvent().getPoint(),
                        (STPBaseInterface)target);
                    if (variable != null) {
                        // The doubled quotes escape single quotes inside the outer eval string,
                        // and the empty second argument means an error produces no output.
                        // datatipinfo runs only when the name exists as a variable.
                        final String command = "eval( 'if exist(''"
                            + variable
                            + "'',''var''), datatipinfo("
                            + variable
                            + "), end', '');"; //NON-NLS

                        pathTaken = true;
                        // The listener runs when MATLAB finishes; only a zero execution status
                        // with a non-empty String result becomes the tooltip, and any other
                        // outcome falls back to the inherited action.
                        EditorUtils.getMatlab().eval(command, new MatlabListener() {
                            public void matlabEvent(MatlabEvent ev) {
                                int stat = Matlab.getExecutionStatus(ev.getStatus());
                                if (stat == 0 &&
                                    ev.getResult() instanceof String) {
                                    String tip = (String)ev.getResult();
                                    if (tip.length() > 0) {
                                        // The font is re-derived only when the size differs, and
                                        // the result is stored for later hovers.
                                        if (fDataTipFont.getSize() != target.getFont().getSize())
                                            fDataTipFont = fDataTipFont.deriveFont((float)target.getFont().getSize());
                                        tts.setToolTipTextAndFont(prettyText(tip), fDataTipFont);
                                    } else {
                                        MBuildToolTipAction.super.actionPerformed(e, target);
                                    }
                                } else
                                    MBuildToolTipAction.super.actionPerformed(e, target);
                            }
                        });
                    }
                }
            }

            if (!pathTaken)
                // Actually show the build tooltip stuff
                super.actionPerformed(e, target);
        }
    }

    /**
     * The word start is searched from one character past the pointer position and the end from the
     * position itself. If that range is reversed, the start is recomputed from the end. When the
     * first candidate is not an identifier, the word before it is tried. Any BadLocationException
     * yields null.
     */
    private static String variableUnderPoint(Point p, STPBaseInterface stp) {
        try {
            int position = stp.getPosFromPoint(p);

            int pgo = position;
            // The increment is skipped at the last character so pgo does not run past the text.
            if (position < stp.getLength() - 1) pgo++;

            int start = stp.getWordStartFromPos(pgo);
            if (start == -1)
                start = 0;

            int end = stp.getWordEndFromPos(position);
            if (end == -1)
                end = stp.getLength();

            // A start beyond the end is re-derived from the end so the range covers the word
            // ending there.
            if (start > end)
                start = stp.getWordStartFromPos(end);
            if (start == -1)
                start = 0;

            String variable = getIdentifier(start, end, p, stp);
            if (variable == null) {
                // Try the word before the one under the point.
                int prevStart = start;
                // An unchanged start means there is no earlier word, so the second attempt is
                // skipped.
                start = stp.getWordStartFromPos(start);
                if (start == -1) {
                    start = 0;
                }
                if (start != prevStart) {
                    end = stp.getWordEndFromPos(start);
                    if (end == -1) {
                        end = stp.getLength();
                    }
                    variable = getIdentifier(start, end, p, stp);
                }
            }
            return variable;
        }
        catch (BadLocationException ble) {
            return null;
        }
    }

    private static String getIdentifier(int start, int end, Point p,
        STPBaseInterface stp)
    {
        String variable = null;
        try {
            Point startPoint = stp.getPointFromPos(start);
            Point endPoint = stp.getPointFromPos(end);

            // Accepts the word if its horizontal span reaches within 3 pixels of the pointer.
            // Example: with p.x = 100 and a word from x = 60 to 98, 98 >= 97 and 60 <= 103, so it
            // qualifies.
            int xFudge = 3;

            if (start < end &&
                endPoint.x >= p.x - xFudge && startPoint.x <= p.x + xFudge)
            {
                String word = stp.getTextStartEnd(start, end);

                boolean isKeyword;
                boolean isIdentifier;

                if ((word == null) || (word.length() == 0)) {
                    return null;
                } else {
                    isKeyword = stp.isMReservedKeyword(word);
                    // The word must start with a letter and be reported as an identifier by the
                    // document's MATLAB syntax support; reserved keywords are rejected below.
                    isIdentifier =
                        (Character.isLetter(word.toCharArray()[0]) &&
                            ((MSyntaxSupport)((BaseDocument)stp.getDocument()).
                                getSyntaxSupport()).isIdentifier(start, end));
                }

                if (!isKeyword && isIdentifier) {
                    variable = word;
                }
            }
        }
        catch (BadLocationException ble) {
            variable = null;
        }

        return variable;
    }

    // Convert MATLAB \r to Swing \n.
    private static String prettyText(String text)
    {
        // Length stays the same because a CR before LF becomes a space. Example: "a\r\nb\r"
        // becomes "a \nb\n", and stripping trailing newlines gives "a \nb".
        if (text == null) return null;

        final int len = text.length();
        char[] carray = text.toCharArray();
        for (int i = 0; i < len; ++i) {
            if (text.charAt(i) == '\r') { //NON-NLS
                if (i < len - 1 && text.charAt(i+1) == '\n') { //NON-NLS
                    carray[i] = ' ';
                    carray[i+1] = '\n'; //NON-NLS
                } else {
                    carray[i] = '\n'; //NON-NLS
                }
            }
        }

        text = String.valueOf(carray);

        while (text.endsWith("\n")) { //NON-NLS
            text = text.substring(0, text.length()-1);
        }

        return text;
    }

    protected boolean supportsJumpNavigation() {
        return true;
    }

    /**
     * EditorApplication is given the component first; the base kit is asked only when that returns
     * false.
     */
    public boolean activateComponent(JTextComponent c) {
        return EditorApplication.activateComponent(c) || super.activateComponent(c);
    }
}
