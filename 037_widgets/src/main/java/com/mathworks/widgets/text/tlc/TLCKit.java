/*
 * Gives TLC files their own kit: the text/x-tlc content type, a CodeSyntax scanner built over
 * LANGUAGE, and colourings registered once when the class loads.
 */
package com.mathworks.widgets.text.tlc;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for files of the Target Language Compiler: colours their directives, comments and strings as CodeSyntax
 * scans them.
 */
public class TLCKit extends MWKit {
    /**
     * The keyword string lists the % directives separated by spaces. The "%%" array and the "/%"
     * and "%/" pair are passed as the comment markers CodeSyntax scans for.
     */
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("TLC",
        "%addincludepath %addtorecord %assert %assign %body %break %case %closefile %continue %copyrecord "
        + "%createrecord %default %else %elseif %endbody %endfor %endforeach %endfunction %endif %endroll "
        + "%endswitch %endwith %error %exit %filescope %for %foreach %function %generatefile %if %implements "
        + "%include %language %matlab %mergerecord %openfile %realformat %return %roll %selectfile %switch %trace "
        + "%undef %warning %with", true, new String[] {"%%"}, "/%", "%/", false);

    static {
        // Runs once when the class loads, so the colourings are registered before any document
        // uses this kit.
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(TLCKit.class, LANGUAGE));
    }

    public String getContentType() {
        return "text/x-tlc";
    }

    /**
     * Each call makes a fresh scanner, while all of them share the one LANGUAGE.
     */
    public Syntax createSyntax(Document doc) {
        return new CodeSyntax(LANGUAGE);
    }
}
