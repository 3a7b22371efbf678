/*
 * Runs each check on the EDT against a new SyntaxTextPane. The checks cover colouring of M and
 * Java text, read from the styled document's character attributes, and automatic indenting when a
 * key is typed, a character is deleted or a selection is reindented. They also cover indenter
 * options switched off and back on, files opened by extension, and the HTML a SyntaxTextLabel
 * writes. Assertions run inside invokeAndWait, so a failure reaches the test as the
 * InvocationTargetException that invokeAndWait throws.
 */
package com.mathworks.mde.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/** The pane colours and indents by the syntax definitions that the library loads; labels write coloured HTML. */
public class SyntaxTextPaneTest {

    /**
     * Returns the foreground of the character element that covers the offset, counted in
     * characters of the text.
     */
    private static Color colourAt(SyntaxTextPane pane, int offset) {
        StyledDocument doc = pane.getStyledDocument();
        return StyleConstants.getForeground(doc.getCharacterElement(offset).getAttributes());
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void mCodeIsColouredAndTypingEndIndentsTheLine() throws Exception {
        onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            assertTrue(pane.setSyntaxType(SyntaxTextPane.getTypeForExtension("m")));
            pane.setText("if x % test\n\ty = 'abc';\n\ten");
            // Offset 0 is the keyword "if".
            assertEquals(Color.blue, colourAt(pane, 0));
            // In "if x % test", offset 5 is '%' and offset 7 is inside "test", so both have the
            // comment's colour.
            assertEquals(colourAt(pane, 5), colourAt(pane, 7));
            // Offset 17 is the opening quote of 'abc' (text 0-10, newline at 11, tab at 12, y at
            // 13), so string and comment colours must differ.
            assertTrue(!Color.black.equals(colourAt(pane, 5)) && !colourAt(pane, 5).equals(colourAt(pane, 17)));
            pane.setCaretPosition(pane.getDocument().getLength());
            // a typed key runs the keymap's default action, as the pane's key bindings do
            pane.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "d"));
            assertEquals("if x % test\n\ty = 'abc';\nend", pane.getText());
            assertEquals(Color.blue, colourAt(pane, pane.getDocument().getLength() - 1));
        });
    }

    @Test
    public void deletingAtALineStartIndentsThatLine() throws Exception {
        onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.setSyntaxType("M");
            // With the caret before "xend", deleting the x leaves "end" at the start of the line,
            // which is then indented one tab to close "if b".
            pane.setText("if a\n\tif b\nxend");
            pane.setCaretPosition(pane.getText().indexOf("xend"));
            pane.getActionMap().get(DefaultEditorKit.deleteNextCharAction).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
            assertEquals("if a\n\tif b\n\tend", pane.getText());
        });
    }

    /** Java indents by braces: the lines after a closing brace go back one level, however much the line holds. */
    @Test
    public void reindentingLinesAfterAClosingBraceGoesBackOneLevel() throws Exception {
        onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            assertTrue(pane.setSyntaxType("Java"));
            // The text is already indented correctly. The selection covers the "\t}" line and the
            // "\tint d;" line, and after the closing brace "int d;" must stay one level in, so the
            // text is unchanged.
            String text = "class A {\n\tvoid f() {\n\t\tg();\n\t}\n\tint d;\n\tint e;\n}";
            pane.setText(text);
            pane.select(text.indexOf("\t}"), text.indexOf("\tint e;"));
            pane.getActionMap().get(SyntaxEditorKit.indentSelectionAction).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
            assertEquals(text, pane.getText());
        });
    }

    @Test
    public void indentingTurnedOffAndOnAgainFollowsTheOptions() throws Exception {
        onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            pane.setSyntaxType("M");
            // Turning indenting off and then setting default options must turn it back on; the
            // typed 'd' then moves "end" back to column 0.
            Indenter.Options off = new Indenter.Options();
            off.fType = Indenter.NO_INDENT;
            pane.setIndenterOptions(off);
            pane.setIndenterOptions(new Indenter.Options());
            pane.setText("if x\n\ten");
            pane.setCaretPosition(pane.getDocument().getLength());
            pane.getKeymap().getDefaultAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "d"));
            assertEquals("if x\nend", pane.getText());
        });
    }

    @Test
    public void javaCommentOpenedAboveColoursTheLinesBelow() throws Exception {
        onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            assertTrue(pane.setSyntaxType("Java"));
            pane.setText("int a;\nreturn a;\n");
            // Offset 7 is the 'r' of the keyword "return".
            Color keyword = colourAt(pane, 7);
            try {
                pane.getDocument().insertString(0, "/* ", null);
                pane.getDocument().insertString(pane.getDocument().getLength(), "*/ int b;", null);
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
            Color comment = colourAt(pane, 10);
            assertTrue(!comment.equals(keyword));
            assertEquals(comment, colourAt(pane, pane.getText().indexOf("*/")));
            assertEquals(keyword, colourAt(pane, pane.getText().indexOf("int b")));
        });
    }

    @Test
    public void fileOfUnknownKindOpensAsPlainTextAndAMissingFileIsRefused() throws Exception {
        File m = File.createTempFile("coloured", ".m");
        File other = File.createTempFile("plain", ".f90");
        // The name holds an extra dot; the syntax type still comes from the final ".m".
        File dotted = File.createTempFile("two.parts", ".m");
        Files.write(m.toPath(), "for k".getBytes(StandardCharsets.UTF_8));
        Files.write(other.toPath(), "for k".getBytes(StandardCharsets.UTF_8));
        onEdt(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            assertTrue(pane.Open(m));
            assertEquals("M", pane.getSyntaxType());
            assertEquals(Color.blue, colourAt(pane, 0));
            assertTrue(pane.Open(other));
            assertEquals(SyntaxTextPane.PLAIN_TEXT_TYPE, pane.getSyntaxType());
            assertEquals("for k", pane.getText());
            assertFalse(Color.blue.equals(colourAt(pane, 0)));
            // A missing file is refused and the shown text is kept.
            assertFalse(pane.Open(new File(other.getPath() + ".gone")));
            assertEquals("for k", pane.getText());
            assertTrue(pane.Open(dotted));
            assertEquals("M", pane.getSyntaxType());
            // An unknown type name is refused, and the pane falls back to plain text.
            assertFalse(pane.setSyntaxType("Fortran"));
            assertEquals(SyntaxTextPane.PLAIN_TEXT_TYPE, pane.getSyntaxType());
        });
    }

    @Test
    public void labelWritesColouredEscapedHtml() throws Exception {
        onEdt(() -> {
            SyntaxTextLabel label = new SyntaxTextLabel("if a<b % x & y", "M");
            // Each coloured run is wrapped in FONT inside PRE and HTML, with '<' and '&' escaped;
            // getUnformattedText returns the raw string.
            assertEquals("<HTML><PRE><FONT COLOR=\"#0000ff\">if</FONT><FONT COLOR=\"#000000\"> a&lt;b </FONT>"
                         + "<FONT COLOR=\"#176117\">% x &amp; y</FONT></PRE></HTML>", label.getText());
            assertEquals("if a<b % x & y", label.getUnformattedText());
        });
    }
}
