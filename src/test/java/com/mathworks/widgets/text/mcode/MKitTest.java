/*
 * Checks the M editor kit from lexing through to painting. It covers the tokens produced from
 * source text, token colours in a painted pane, re-lexing after undo, the formatter's indentation,
 * the lexer state carried from line to line, and colouring switched off by a preference.
 * Pane-based tests build a SyntaxTextPane with mPane and work on its BaseDocument inside
 * SwingUtilities.invokeAndWait. Those lambdas rethrow checked exceptions as AssertionError so a
 * failure on the event thread still fails the test. The MLexer and coloring-initializer tests call
 * their classes directly, without any pane.
 */
package com.mathworks.widgets.text.mcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.TokenItem;

public class MKitTest {

    /** A pane with an M kit, registered the way the tools that show M code do it. */
    private static SyntaxTextPane mPane(String text) {
        SyntaxTextPane pane = new SyntaxTextPane();
        // The kit is subclassed only to return the content type it is registered under, so that
        // setContentType selects it.
        pane.registerEditorKit("text/m-MATLAB", new MKit() {
            public String getContentType() {
                return "text/m-MATLAB";
            }
        });
        pane.setContentType("text/m-MATLAB");
        pane.setText(text);
        return pane;
    }

    /**
     * Lexes the text in a fresh pane on the event thread and returns each token as "name:image".
     * Whitespace and end-of-line tokens are skipped, so the expected lists show only meaningful
     * tokens. The list is filled inside the runnable and read only after invokeAndWait has
     * returned.
     */
    private static List<String> tokens(String text) throws Exception {
        final List<String> out = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (TokenItem t : ((BaseDocument) mPane(text).getDocument()).getTokenItems()) {
                if (t.getTokenID() != MTokenContext.WHITESPACE && t.getTokenID() != MTokenContext.EOL) {
                    out.add(t.getTokenID().getName() + ":" + t.getImage());
                }
            }
        });
        return out;
    }

    /** Counts the pixels of a row of the painted pane that are near the colour. */
    private static int pixels(BufferedImage image, Rectangle row, Color colour) {
        int n = 0;
        for (int y = row.y; y < row.y + row.height; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                // Closeness is the sum of the absolute red, green and blue differences, and
                // anything under 90 counts, so shades near the colour match as well as exact ones.
                // For example, a pixel at (0,0,230) is 25 away from pure blue and is counted.
                if (Math.abs(c.getRed() - colour.getRed()) + Math.abs(c.getGreen() - colour.getGreen())
                        + Math.abs(c.getBlue() - colour.getBlue()) < 90) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void kitColoursAFilesText() throws Exception {
        File file = File.createTempFile("colours", ".m");
        file.deleteOnExit();
        // The text has three lines: a function header with keywords, a comment line, and a line
        // that assigns a string.
        Files.write(file.toPath(), "function y = f(x)\n% half of x\ny = 'half';\n".getBytes(StandardCharsets.US_ASCII));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        Color keyword = Color.BLUE;
        Color comment = new Color(0x228B22);
        Color string = new Color(0xA020F0);
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = mPane(text);
                // The pane is sized to match the 400x100 image it paints into.
                pane.setSize(400, 100);
                BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
                pane.paint(image.getGraphics());
                // modelToView gives the rectangle of the character at each offset. Its y and
                // height pick out the pixel rows of the first line, the comment line and the
                // string line.
                Rectangle row1 = pane.modelToView(0);
                Rectangle row2 = pane.modelToView(text.indexOf('%'));
                Rectangle row3 = pane.modelToView(text.lastIndexOf('y'));
                // Each line must show its own token colour and not the other colour checked, which
                // ties colours to token kinds rather than to the whole pane.
                assertTrue(pixels(image, row1, keyword) > 0);
                assertEquals(0, pixels(image, row1, comment));
                assertTrue(pixels(image, row2, comment) > 0);
                assertEquals(0, pixels(image, row2, keyword));
                assertTrue(pixels(image, row3, string) > 0);
                assertEquals(0, pixels(image, row3, keyword));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void lexerTellsTokensApartOnALine() throws Exception {
        // A quote straight after an identifier is the transpose operator, while after an operator
        // it starts a string. A doubled quote inside a string stays in the same string token.
        assertEquals("[identifier:a, operator:', operator:+, string:'it''s']", tokens("a' + 'it''s'").toString());
        // end inside parentheses lexes as an identifier, numbers split at spaces, the exponent
        // form stays one number, and a quote after a closing bracket is transpose.
        assertEquals("[identifier:x, bracket:(, identifier:end, bracket:), operator:=, bracket:[, number:1, number:2.5e-3, bracket:], operator:', operator:;]",
                tokens("x(end) = [1 2.5e-3]';").toString());
        // A string with no closing quote before the end of the text becomes a single
        // incomplete-string token.
        assertEquals("[keyword:if, identifier:a, operator:,, identifier:s, operator:=, incomplete-string:'open]",
                tokens("if a, s = 'open").toString());
        // %% opens a cell title, ! opens a system command, ... makes the rest of its line one
        // continuation token, and % opens a comment. A character the lexer does not recognise
        // becomes an error token.
        assertEquals("[cell-title:%% Part, system-command:!ls -l, identifier:z, operator:=, continuation:... more, comment:% note, error:$]",
                tokens("%% Part\n!ls -l\nz = ... more\n% note\n$").toString());
    }

    @Test
    public void blockCommentsSpanLines() throws Exception {
        // %{ and %}, each alone on its line, bound a block comment. Every line between them, code
        // included, is one block-comment token, and normal lexing resumes after %}.
        assertEquals("[block-comment:%{, block-comment:if x, block-comment:%}, keyword:end]",
                tokens("%{\nif x\n%}\nend").toString());
        // %{ with code beside it opens no block comment
        assertEquals("[identifier:a, operator:=, number:1, comment:%{, keyword:end]", tokens("a = 1 %{\nend").toString());
    }

    @Test
    public void undoColoursTheTextItGivesBack() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                BaseDocument doc = (BaseDocument) mPane("while true\nend\n").getDocument();
                UndoManager undo = (UndoManager) doc.getProperty(BaseDocument.UNDO_MANAGER_PROP);
                // Edits made while the pane was built are dropped, so the single undo below
                // reverts only the insertion.
                undo.discardAllEdits();
                // "while true" is 10 characters long, so offset 10 is its newline. The insert puts
                // " % c" at the end of the first line, and offset 11 becomes the % of that
                // comment.
                doc.insertString(10, " % c", null);
                assertEquals(MTokenContext.COMMENT, doc.getTokenItem(11).getTokenID());
                undo.undo();
                // After the undo, offset 11 is the e of end again and must lex as a keyword, which
                // shows the restored text is lexed anew.
                assertEquals(MTokenContext.KEYWORD, doc.getTokenItem(11).getTokenID());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void formattingIndentsAnEmptyLastLineByTheBlocksStillOpen() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                BaseDocument doc = (BaseDocument) mPane("if x\n").getDocument();
                // "if x\n" has 5 characters, so offset 5 is the empty line after it. Because the
                // if is still open, reformatting must indent that line by one shift width.
                doc.getFormatter().reformat(doc, 5, 5);
                assertEquals(doc.getFormatter().getShiftWidth(), doc.getFormatter().getRowIndent(doc, 5));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void lexerStateCarriesContinuationAndBreakpoints() {
        MState start = MLexer.getInitialTokenizerState();
        // tokenizeLines takes a start state, a char array, an offset and a length, and returns
        // token offsets plus the state to pass to the next call. The length 12 covers all of "a =
        // 1 + ...\n".
        MTokenInfo continued = MLexer.tokenizeLines(start, "a = 1 + ...\n".toCharArray(), 0, 12);
        assertTrue(MLexer.isContinLine(continued.getNewState()));
        assertTrue(continued.getNewState().isExecutable());
        // Feeding the continued state the line that ends the statement clears both the
        // continuation and the executable flag. The resulting state equals the one left by a
        // comment-only line.
        MTokenInfo rest = MLexer.tokenizeLines(continued.getNewState(), "2;\n".toCharArray(), 0, 3);
        assertFalse(MLexer.isContinLine(rest.getNewState()));
        assertFalse(rest.getNewState().isExecutable());
        MState note = MLexer.tokenizeLines(start, "% only a note\n".toCharArray(), 0, 14).getNewState();
        assertFalse(note.isExecutable());
        assertTrue(rest.getNewState().isEqual(note));
        // A code line leaves a state different from the comment line's. An open %{ leaves a state
        // unlike the initial one, so the block comment carries into the next call.
        assertFalse(note.isEqual(MLexer.tokenizeLines(start, "b = 2;\n".toCharArray(), 0, 7).getNewState()));
        assertFalse(start.isEqual(MLexer.tokenizeLines(start, "%{\n".toCharArray(), 0, 3).getNewState()));
        // each token starts where the one before it ends, from the given offset on
        MTokenInfo shifted = MLexer.tokenizeLines(start, "xxab = 1;\n".toCharArray(), 2, 8);
        // With offset 2 and length 8 the lexer sees "ab = 1;\n", so the first token starts at 2
        // and the next one starts after the two-character ab, at 4.
        assertEquals(2, shifted.getTokenOffset()[0]);
        assertEquals(4, shifted.getTokenOffset()[1]);
        // The length 15 spans "function f\nend\n", a function closed by end, and the final state
        // reports new style.
        assertTrue(MLexer.isNewStyle(MLexer.tokenizeLines(start, "function f\nend\n".toCharArray(), 0, 15).getNewState()));
    }

    @Test
    public void colouringFollowsTheHighlightingPreference() {
        MSettingsDefaults.MTokenColoringInitializer init = new MSettingsDefaults.MTokenColoringInitializer();
        // The preference is saved first and restored in finally, so the shared preference store is
        // left as it was found even when an assertion fails.
        boolean before = Prefs.getBooleanPref("EditorMSyntaxHighlighting", true);
        try {
            Prefs.setBooleanPref("EditorMSyntaxHighlighting", true);
            assertEquals(Color.BLUE, ((Coloring) init.getTokenColoring(MTokenContext.contextPath, MTokenContext.KEYWORD, false)).getForeColor());
            Prefs.setBooleanPref("EditorMSyntaxHighlighting", false);
            // With highlighting off, every token kind checked gets the shared empty coloring,
            // compared by identity.
            assertSame(SettingsDefaults.emptyColoring, init.getTokenColoring(MTokenContext.contextPath, MTokenContext.KEYWORD, false));
            assertSame(SettingsDefaults.emptyColoring, init.getTokenColoring(MTokenContext.contextPath, MTokenContext.NUMBER, false));
        } finally {
            Prefs.setBooleanPref("EditorMSyntaxHighlighting", before);
        }
    }
}
