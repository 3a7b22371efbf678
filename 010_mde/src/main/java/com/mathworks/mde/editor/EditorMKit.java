package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MSyntaxSupport;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.ExtUtilities;
import org.netbeans.editor.ext.ToolTipSupport;

/**
 * An M-file kit whose only added action is a tooltip that asks MATLAB about the variable under the
 * mouse.
 */
class EditorMKit extends MKit
{
    public String getContentType()
    {
        return "text/m-MATLAB";
    }

    protected Action[] createActions()
    {
        Action[] myActions = new Action[] {
            new MBuildToolTipAction()
        };
        // augmentList keys actions by name, so MBuildToolTipAction replaces the inherited tooltip
        // action when both share a name.
        return TextAction.augmentList(super.createActions(), myActions);
    }

    // Replace the "real" Descriptive Popup for M Files with one intelligent
    // enough to evaluate the identifier underneath the mouse pointer.
    public static class MBuildToolTipAction extends ExtKit.BuildToolTipAction
    {
        public void actionPerformed(ActionEvent evt, JTextComponent target)
        {
            // Nothing to evaluate when running standalone.
            if (EditorApplication.isStandalone()) return;

            if (!(isEnabled() && target != null)) return;

            // Get the Tool Tip Support.
            ExtEditorUI extUI = ExtUtilities.getExtEditorUI(target);
            final ToolTipSupport tts = extUI.getToolTipSupport();
            // Without tooltip support there is nowhere to show the result.
            if (tts == null) return;

            // Get the identifier under the mouse pointer.
            final String var = variableUnderPoint(tts.getLastMouseEvent().getPoint(),
                                                  (SyntaxTextPane)target);
            if (var != null)
            {
                // For a variable x this builds eval( 'if exist(''x'',''var''), datatipinfo(x),
                // end', '');. The quotes are doubled because the command sits inside a MATLAB
                // string, and the empty second argument is eval's catch string.
                String cmd = new StringBuffer("eval( 'if exist(''")
                                              .append(var).append("'',''var''), datatipinfo(")
                                              .append(var).append("), end', '');")
                                              .toString();

                // Evaluate the expression in Matlab and set the tooltip text.
                EditorApplication.getMatlab().eval(cmd, new MatlabListener() {
                        // This runs when MATLAB finishes, after this action has already returned.
                        // Only a zero execution status with non-empty String output changes the
                        // tip.
                        public void matlabEvent(MatlabEvent ev) {
                            if (Matlab.getExecutionStatus(ev.getStatus()) == 0 &&
                                ev.getResult() instanceof String) {
                                String txt = (String)ev.getResult();

                                if (txt.length() > 0) {
                                    tts.setToolTipText(prettyText(txt));
                                }
                            }
                        }
                    });
            }
        }
    }

    // Look for a named variable under the given point.  Return a String of
    // the identifier, or null if not found.  The search strategy is as follows:
    //
    // Try the word around the given point.  Is it an identifier?  If not,
    // try the preceding word.  Is it an identifier?  If not, give up and
    // return null.
    private static String variableUnderPoint(Point p, SyntaxTextPane pane)
    {
        // The word start is looked up one position to the right of the mouse, except at the last
        // character. With length 10, pos 3 uses 4 and pos 9 uses 9.
        try {
            // Get the position of the mouse.
            int pos = pane.getPosFromPoint(p);

            // Pick a location to analyze, one position to the right unless at the end.
            int loc = (pos < pane.getLength() - 1) ? pos + 1 : pos;

            // Get the word start for the location.
            int wordStart = pane.getWordStartFromPos(loc);
            // A result of -1 means no boundary was found. The start falls back to 0 and the end to
            // the document length.
            if (wordStart == -1) wordStart = 0;

            // Find the word end.
            int wordEnd = pane.getWordEndFromPos(pos);
            if (wordEnd == -1) wordEnd = pane.getLength();

            // Get the word start from the word end if the two are mixed up
            if (wordStart > wordEnd) wordStart = pane.getWordStartFromPos(wordEnd);
            if (wordStart == -1) wordStart = 0;

            String identifier = getIdentifier(wordStart, wordEnd, p, pane);

            // If the identifier is null, try again with the preceding word.
            if (identifier == null)
            {
                // Get the word start for the previous word start.
                int start = pane.getWordStartFromPos(wordStart);

                if (start == -1) start = 0;

                // Make sure we got a different word, else we would be repeating the
                // same search, with predictably identical results.
                if (start != wordStart)
                {
                    // Find the word end.
                    int end = pane.getWordEndFromPos(start);

                    if (end == -1) end = pane.getLength();

                    identifier = getIdentifier(start, end, p, pane);
                }
            }

            // If not null, we finally have an identifier for which we want
            // to display a datatip.
            return identifier;
        } catch (javax.swing.text.BadLocationException ble) {
            // Any bad offset yields no datatip instead of an error.
            return null;
        }
    }

    // Determine whether the span of text starting as start and ending at end
    // is a valid identifier under the the given point.  The screen x position
    // of the start and end points must straddle the x position of the point,
    // because we don't want to select identifiers not literally "under" the
    // pointer.
    private static String getIdentifier(int start, int end, Point p, SyntaxTextPane pane)
    {
        try {
            // Find x range of tentative start/end positions, useful because we
            // only want to show tips for identifiers actually "under" the cursor.
            Point range0 = pane.getPointFromPos(start);
            Point range1 = pane.getPointFromPos(end);

            // Fudge factor for accepting identifiers under the mouse pointer.
            int margin = 3;

            // start < end rejects empty spans. With margin 3 and the mouse at x 50, a span is
            // accepted when its end lies at x 47 or beyond and its start at x 53 or before.
            if ( (start < end) && (range1.x >= p.x - margin) && (range0.x <= p.x + margin) )
            {
                // Get the identifier for the location.
                String identifier = pane.getTextStartEnd(start, end);

                if ( (identifier != null) && (identifier.length() != 0) )
                {
                    // Verify that the identifier is really worthy.
                    boolean isReserved = pane.isMReservedKeyword(identifier);
                    // Indexing [0] relies on the non-empty check above. A leading digit or
                    // underscore rejects the text.
                    boolean isLetter = Character.isLetter(identifier.toCharArray()[0]);

                    if ( !isReserved && isLetter &&
                         ((MSyntaxSupport)((BaseDocument)pane.getDocument()).
                             getSyntaxSupport()).isIdentifier(start, end) )
                    {
                        return identifier;
                    }
                }
            }
        } catch (javax.swing.text.BadLocationException ble) {
            // Swallow
        }
        return null;
    }

    // Convert carriage returns and line feeds to new lines.
    //
    // Also remove trailing new lines.
    private static String prettyText(String text)
    {
        if (text == null) return null;

        final char CR = '\r';
        final char LF = '\n';

        final int len = text.length();
        final char[] txt = text.toCharArray();

        // Checks read the unmodified text, so earlier replacements never affect later ones. For
        // example, "a\r\nb\r" becomes "a \nb\n" and then "a \nb".
        for (int i = 0; i < len; i++)
        {
            if (text.charAt(i) == CR)
            {
                if ( (i < len - 1) && (text.charAt(i + 1) == LF) )
                {
                    txt[i] = ' ';  // replace carriage return with space
                    txt[i + 1] = LF;
                }
                else
                {
                    txt[i] = LF;  // replace carriage return with line feed
                }
            }
        }
        String str = String.valueOf(txt);
        while (str.endsWith("\n"))
        {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
