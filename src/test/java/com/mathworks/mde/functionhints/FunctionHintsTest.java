package com.mathworks.mde.functionhints;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Function hints for the call at the caret: a documented function's calling forms from its reference
 * page, and those of the engine's own file for a function that the engine's which answers with (the
 * engine tells it is no class's method).
 */
public class FunctionHintsTest {
    private static JTextField sText;

    @BeforeClass
    public static void openText() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        sText = MdeTestSupport.shownTextField();
    }

    private static String hintsFor(String code) throws Exception {
        AtomicReference<String> content = new AtomicReference<String>();
        SwingUtilities.invokeAndWait(() -> {
            FunctionHints.hidePopup();
            sText.setText(code);
            FunctionHints.openFunctionHintsSynchronously(sText, code);
            content.set(FunctionHints.getContent());
        });
        return String.valueOf(content.get());
    }

    @Test
    public void documentedFunctionShowsItsCallingForms() throws Exception {
        String hints = hintsFor("plot(");
        assertTrue(hints, hints.contains("plot(") && hints.contains("LineSpec"));
    }

    @Test
    public void engineFileGivesTheFormAndTheArgumentAtTheCaret() throws Exception {
        File file = File.createTempFile("hints", ".m");
        Files.write(file.toPath(), "function y = myfun(alpha, beta)\ny = alpha + beta;\n".getBytes("UTF-8"));
        Matlab.setScript(call -> call.command.equals("which") && call.args.contains("myfun") ? file.getPath()
                                 : call.command.equals("functionhintsfunc") ? new String[0] : null);
        String hints = hintsFor("myfun(1, ");
        assertTrue(hints, hints.replaceAll("<[^>]*>", "").contains("myfun(alpha,beta)"));
        assertTrue(hints, hints.contains("<b><font color=#3775B9>beta</font></b>"));
    }

    /** The user's own function, which no class overloads (the engine lists none), called after another
     *  name inside brackets: its file still gives the form. */
    @Test
    public void engineFileGivesTheFormOfAFunctionThatNoClassOverloads() throws Exception {
        File file = File.createTempFile("hints", ".m");
        Files.write(file.toPath(), "function y = myfun(alpha, beta)\ny = alpha + beta;\n".getBytes("UTF-8"));
        Matlab.setScript(call -> call.command.equals("which") && call.args.contains("myfun") ? file.getPath() : null);
        String hints = hintsFor("[x myfun(1, ");
        assertTrue(hints, hints.replaceAll("<[^>]*>", "").contains("myfun(alpha,beta)"));
    }
}
