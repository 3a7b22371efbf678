/*
 * Describes VHDL to CodeSyntax and to the editor settings in the same way as the other kits: one
 * LANGUAGE, built at class initialization, serves both the coloring initializer and each scanner.
 */
package com.mathworks.widgets.text.vhdl;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for VHDL files: colours their keywords (in any case), comments and strings as CodeSyntax scans them.
 */
public class VHDLKit extends MWKit {
    /**
     * Only -- starts a comment, and the two nulls give VHDL no block comment. The third argument
     * is false here, where VerilogKit passes true.
     */
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("VHDL",
        "after all and architecture array begin body buffer case component configuration constant downto else elsif "
        + "end entity exit for function generate if in inout is library loop map nand next nor not null of or others "
        + "out package port procedure process record return select signal subtype then to type use variable wait "
        + "when while with xor", false, new String[] {"--"}, null, null, false);

    static {
        // Added once, when VHDLKit is first initialized.
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(VHDLKit.class, LANGUAGE));
    }

    public String getContentType() {
        return "text/x-vhdl";
    }

    public Syntax createSyntax(Document doc) {
        // A fresh scanner on each call; the document is not read.
        return new CodeSyntax(LANGUAGE);
    }
}
