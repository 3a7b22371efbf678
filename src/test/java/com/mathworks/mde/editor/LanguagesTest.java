/*
 * Opens temporary files in languages other than the engine's own and checks that each gets the
 * expected editor kit. For each file it also checks that a chosen offset lexes as a keyword,
 * comment, tag or value, and that the keyword's foreground colour equals the matching colour
 * preference. A file with an unknown suffix opens with the plain-text content type, and its token
 * has no id.
 */
package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.java.JavaKit;
import com.mathworks.widgets.text.tlc.TLCKit;
import com.mathworks.widgets.text.verilog.VerilogKit;
import com.mathworks.widgets.text.vhdl.VHDLKit;
import com.mathworks.widgets.text.xml.XMLKit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenItem;

/** Files of the other languages open in the editor with their kits, coloured by the languages' colour preferences. */
public class LanguagesTest {

    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
    }

    /** Opens a file of the text in the editor and gives its pane. */
    private static SyntaxTextPane open(String suffix, String text) throws Exception {
        // createTempFile puts random characters between the prefix and the suffix, so the suffix
        // alone decides the language.
        File file = File.createTempFile("lang", suffix);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(file.getPath());
        settle();
        return pane(document(file.getName()));
    }

    /** The token at the offset, with the kit's colour of it. */
    private static TokenItem token(SyntaxTextPane pane, int offset) throws Exception {
        // The pane's document is read as a BaseDocument, whose lexer gives the token covering the
        // offset.
        return onEdt(() -> ((BaseDocument) pane.getDocument()).getTokenItem(offset));
    }

    private static void assertColoured(SyntaxTextPane pane, Class kit, String language, int offset, String image,
                                       String category) throws Exception {
        Class actual = onEdt(() -> pane.getEditorKit().getClass());
        // A subclass of the kit is accepted as well.
        assertTrue(actual.getName(), kit.isAssignableFrom(actual));
        TokenItem item = token(pane, offset);
        assertEquals(image, item.getImage());
        assertEquals(CodeSyntax.KEYWORD, item.getTokenID());
        // The colour that the kit's settings give the token's full name must equal the preference
        // named Colors_<language>_<category>; for example, Colors_Java_Keywords for "class".
        assertEquals(ColorPrefs.getColorPref("Colors_" + language + "_" + category),
                     SettingsUtil.getColoring(actual, item.getTokenContextPath().getFullTokenName(item.getTokenID()), false).getForeColor());
    }

    @Test
    public void eachLanguageOpensWithItsKitAndColours() throws Exception {
        assertColoured(open(".java", "class A { int f() { return 1; } }"), JavaKit.class, "Java", 0, "class", "Keywords");
        // "%% note\n" is 8 characters long, so offset 8 is where "%if" begins.
        assertColoured(open(".tlc", "%% note\n%if x == 1\n%endif\n"), TLCKit.class, "TLC", 8, "%if", "Keywords");
        assertEquals(CodeSyntax.COMMENT, token(open(".tlc", "%% note\n"), 0).getTokenID());
        // "module top;\n" is 12 characters long, so offset 12 is the backquote of `define.
        assertColoured(open(".v", "module top;\n`define W 8\nendmodule\n"), VerilogKit.class, "Verilog", 12, "`define", "Keywords");
        assertColoured(open(".vhd", "ENTITY top IS\n-- note\nend;\n"), VHDLKit.class, "VHDL", 0, "ENTITY", "Keywords");
        SyntaxTextPane xml = open(".xml", "<a href=\"x\"><!-- c --></a>");
        assertEquals(XMLKit.class, onEdt(() -> xml.getEditorKit().getClass()));
        assertEquals(CodeSyntax.TAG, token(xml, 0).getTokenID());
        // In <a href="x">, offset 8 is the opening quote of the attribute value, and offset 12 is
        // the start of "<!--".
        assertEquals(CodeSyntax.VALUE, token(xml, 8).getTokenID());
        assertEquals(CodeSyntax.COMMENT, token(xml, 12).getTokenID());
    }

    @Test
    public void fileOfAnUnknownKindOpensAsPlainText() throws Exception {
        SyntaxTextPane pane = open(".xyz", "class if module");
        assertEquals("text/txt-MATLAB", onEdt(() -> pane.getContentType()));
        // Words that are keywords in other languages still get no token id.
        assertNull(token(pane, 0).getTokenID());
    }
}
