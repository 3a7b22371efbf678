/*
 * Describes Verilog to the shared CodeSyntax scanner and to the editor settings. One LANGUAGE
 * object, built when the class is initialized, feeds both the coloring initializer added in the
 * static block and every scanner that createSyntax returns, so a change to its keyword list
 * reaches both.
 */
package com.mathworks.widgets.text.verilog;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for Verilog files: colours their keywords, compiler directives, comments and strings as CodeSyntax scans
 * them.
 */
public class VerilogKit extends MWKit {
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("Verilog",
        "always and assign begin buf case casex casez default else end endcase endfunction endgenerate endmodule "
        + "endtask for forever function generate genvar if initial inout input integer localparam module nand "
        + "negedge nor not or output parameter posedge real reg repeat signed task while wire xnor xor "
        + "`define `else `endif `ifdef `ifndef `include `timescale `undef", true, new String[] {"//"}, "/*", "*/", false);

    static {
        // Runs once, when VerilogKit is first initialized, so the initializer is added a single
        // time no matter how many kits are made.
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(VerilogKit.class, LANGUAGE));
    }

    public String getContentType() {
        // The MIME type under which this kit is chosen.
        return "text/x-verilog";
    }

    /**
     * Makes a new scanner on every call and does not read the document; each scanner reads the
     * same shared LANGUAGE.
     */
    public Syntax createSyntax(Document doc) {
        return new CodeSyntax(LANGUAGE);
    }
}
