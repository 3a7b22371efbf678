// Stand-in for the maker's widget library SyntaxTextPaneUtilities: find and replace in the code pane that
// last had the focus, a selection kept shown while a find dialog has the focus, and scrolling a selection
// out from behind a dialog.
package com.mathworks.widgets;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class SyntaxTextPaneUtilities {
    private static SyntaxTextPane sLastFocused;

    private SyntaxTextPaneUtilities() {
    }

    static void focusGained(SyntaxTextPane pane) {
        sLastFocused = pane;
    }

    /** The code pane that last had the focus. */
    public static SyntaxTextPane getLastActiveComponent() {
        return sLastFocused;
    }

    /** Makes the pane the one that find and replace act on, and gives it the focus. */
    public static void activate(SyntaxTextPane pane) {
        sLastFocused = pane;
        pane.requestFocusInWindow();
    }

    /** The tool tips of the pane, where its kit's editor UI has them; else null. */
    public static com.mathworks.widgets.text.MWToolTipSupport getToolTipSupport(SyntaxTextPane pane) {
        org.netbeans.editor.EditorUI ui = org.netbeans.editor.Utilities.getEditorUI(pane);
        return ui instanceof com.mathworks.widgets.text.MWEditorUI
            ? (com.mathworks.widgets.text.MWToolTipSupport) ((com.mathworks.widgets.text.MWEditorUI) ui).getToolTipSupport() : null;
    }

    private static Matcher matcher(SyntaxTextPane pane, String find, boolean wholeWord, boolean matchCase) {
        String pattern = Pattern.quote(find);
        if (wholeWord) {
            pattern = "(?<![\\w])" + pattern + "(?![\\w])";
        }
        return Pattern.compile(pattern, matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(pane.getText());
    }

    /**
     * Selects the first match after the selection (going backward: the last one before it); with wrap, where
     * there is none, the first (the last) of the whole text. False where there is no match.
     */
    private static boolean find(SyntaxTextPane pane, String find, boolean reverse, boolean wrap, boolean wholeWord, boolean matchCase) {
        Matcher m = matcher(pane, find, wholeWord, matchCase);
        int from = reverse ? pane.getSelectionStart() : pane.getSelectionEnd();
        int[] found = null;
        int[] wrapped = null;
        while (m.find()) {
            int[] match = {m.start(), m.end()};
            if (reverse ? match[1] <= from : match[0] >= from) {
                if (!reverse) {
                    found = match;
                    break;
                }
                found = match;
            } else if (reverse || wrapped == null) {
                wrapped = match;
            }
        }
        if (found == null && wrap) {
            found = wrapped;
        }
        return found != null && select(pane, found[0], found[1]);
    }

    private static boolean select(SyntaxTextPane pane, int start, int end) {
        pane.select(start, end);
        pane.getCaret().setSelectionVisible(true);
        return true;
    }

    /** Finds the text from the selection of the code pane that last had the focus; false where it is not found. */
    public static boolean findString(String find, boolean reverse, boolean wrap, boolean wholeWord, boolean matchCase) {
        SyntaxTextPane pane = sLastFocused;
        if (pane == null || find == null || find.isEmpty()) {
            return false;
        }
        boolean found = find(pane, find, reverse, wrap, wholeWord, matchCase);
        if (!found) {
            pane.getToolkit().beep();
        }
        return found;
    }

    /** Replaces the selection where it is a match, then finds the next match. */
    public static boolean replaceString(String find, String replace, boolean backward, boolean wrap, boolean wholeWord, boolean matchCase) {
        SyntaxTextPane pane = sLastFocused;
        if (pane == null || find == null || find.isEmpty()) {
            return false;
        }
        String selected = pane.getSelectedText();
        if (selected != null && matcher(pane, find, wholeWord, matchCase).region(pane.getSelectionStart(), pane.getSelectionEnd()).matches()) {
            pane.replaceSelection(replace);
            if (backward) {
                pane.setCaretPosition(pane.getCaretPosition() - replace.length());
            }
        }
        return findString(find, backward, wrap, wholeWord, matchCase);
    }

    /** Replaces every match in the pane, as one edit; gives how many. */
    public static int replaceAll(String find, String replace, boolean wrap, boolean wholeWord, boolean matchCase) {
        SyntaxTextPane pane = sLastFocused;
        if (pane == null || find == null || find.isEmpty()) {
            return 0;
        }
        Matcher m = matcher(pane, find, wholeWord, matchCase);
        java.util.List<int[]> matches = new java.util.ArrayList<int[]>();
        while (m.find()) {
            matches.add(new int[] {m.start(), m.end()});
        }
        pane.startBlockEdit();
        try {
            for (int i = matches.size() - 1; i >= 0; i--) {
                pane.replace(matches.get(i)[0], matches.get(i)[1], replace);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } finally {
            pane.endBlockEdit();
        }
        return matches.size();
    }

    /** Keeps the pane's selection shown while another window (a find dialog) has the focus. */
    public static void setSelFocusOverride(SyntaxTextPane pane, boolean override) {
        if (override) {
            pane.getCaret().setSelectionVisible(true);
        }
    }

    /** Scrolls the pane so that its selection is not behind the given screen area (a dialog's bounds). */
    public static void scrollSelToView(SyntaxTextPane pane, Rectangle screenBounds) {
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, pane);
        try {
            Rectangle r = pane.modelToView(pane.getSelectionStart());
            if (viewport == null || r == null || !pane.isShowing()) {
                return;
            }
            java.awt.Point onScreen = r.getLocation();
            SwingUtilities.convertPointToScreen(onScreen, pane);
            if (screenBounds.contains(onScreen)) {
                java.awt.Point view = viewport.getViewPosition();
                int y = Math.max(0, view.y + (onScreen.y - screenBounds.y) + screenBounds.height);
                viewport.setViewPosition(new java.awt.Point(view.x, Math.min(y, Math.max(0, pane.getHeight() - viewport.getExtentSize().height))));
            }
        } catch (BadLocationException e) {
            // the selection is past a changed text; nothing to scroll to
        }
    }
}
