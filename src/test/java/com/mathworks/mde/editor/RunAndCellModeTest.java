/*
 * Drives running, cell mode and publishing through editor menu actions against a scripted engine,
 * then inspects the calls the engine recorded. The run test edits a file and has the engine report
 * it off the path. It then answers the folder dialog with Change Folder and checks that the file
 * was saved, the working folder changed and the script ran. The cell test checks the bold header
 * lines, evaluation of the cell under the caret, and the arguments of the publish call.
 */
package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPane;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.editor.BaseKit;

/** Running a file (after saving it, and after putting its folder on the path), cell mode and publishing. */
public class RunAndCellModeTest {

    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        settle();
    }

    private static EditorViewContainer open(String prefix, String text) throws Exception {
        File file = File.createTempFile(prefix, ".m");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(file.getPath());
        settle();
        return document(file.getName());
    }

    private static Matlab.Call lastCall(String command) {
        // The last recorded call whose command equals the given one exactly, or null.
        Matlab.Call found = null;
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals(command)) {
                found = call;
            }
        }
        return found;
    }

    @Test
    public void runSavesThenAsksToPutTheFolderOnThePathThenRuns() throws Exception {
        EditorViewContainer evc = open("runme", "disp(1)\n");
        File file = new File(onEdt(() -> evc.getLongName()));
        onEdt(() -> {
            // After opening, the caret is at offset 0, so the line is inserted first and the
            // document is left unsaved; the file contents checked later show that Run saved first.
            pane(evc).replaceSelection("% run me\n");
            return null;
        });
        // The engine finds the file nowhere on its path.
        Matlab.setScript(call -> call.command.startsWith("mdbfileonpath") ? "" : null);
        // Cleared after the script is set, so that only the run's calls are inspected.
        Matlab.clearCalls();
        // Run opens a modal dialog, so it is started with invokeLater and answered from this
        // thread.
        javax.swing.SwingUtilities.invokeLater(() -> {
            try {
                menu(evc, "Run");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        answerDialog(d -> press(d.getContentPane(), "Change Folder"));
        settle();
        Matlab.setScript(null);
        assertEquals("% run me\ndisp(1)\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // cd received the file's parent folder as its only argument.
        assertEquals(Arrays.asList(file.getParent()), lastCall("cd").args);
        // The canonical path is compared, because the folder the engine reports may be the
        // resolved form of the temporary path.
        assertEquals(file.getParentFile().getCanonicalPath(), MatlabPath.getCWD());
        // The script runs by its bare name; runme123.m, for example, runs as runme123.
        String name = file.getName().replace(".m", "");
        boolean ran = false;
        for (Matlab.Call call : Matlab.calls()) {
            ran |= call.command.equals(name);
        }
        assertTrue(Matlab.calls().toString(), ran);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cellModeMarksCellsEvaluatesTheCurrentCellAndPublishes() throws Exception {
        EditorViewContainer evc = open("cells", "%% First\na = 1;\n%% Second\nb = 2;\nc = 3;\n");
        SyntaxTextPane pane = pane(evc);
        menu(evc, "CodepadModeOff");
        onEdt(() -> {
            pane.setCaretPosition(pane.getLineStart(3));
            return null;
        });
        settle();
        assertEquals(Set.of(0, 2), onEdt(() -> (Set<Integer>) pane.getClientProperty(BaseKit.BOLD_LINES_PROPERTY)));

        Matlab.clearCalls();
        menu(evc, "EvalCell");
        settle();
        // The evaluated cell text is accepted with or without its header line.
        assertTrue(Matlab.calls().toString(), lastCall("%% Second\nb = 2;\nc = 3;\n") != null
                   || lastCall("b = 2;\nc = 3;\n") != null);

        menu(evc, "PublishDefault");
        settle();
        List<Object> args = lastCall("mdbpublish").args;
        // mdbpublish receives the file path first, "html" second and "png" as its eighth argument.
        assertEquals(onEdt(() -> evc.getLongName()), args.get(0));
        assertEquals("html", args.get(1));
        assertEquals("png", args.get(7));
        // CodepadModeOff is performed again after the checks, so the action runs once before and
        // once after them.
        menu(evc, "CodepadModeOff");
    }
}
