/*
 * Tests running a live script from its page. Before each test an empty mlx file is created in a
 * temp folder and opened in a lightweight browser page, which gets three paragraphs: a text
 * heading and two code lines. The tests then press the page's buttons. Matlab records every engine
 * call, and a script set with setScript answers them; call() finds a recorded call by command or
 * kind, and the until polls wait on it. The first test has the script reply to the region
 * evaluation by publishing outputs on the message service, then checks the regions sent, the full
 * script text and what shows inline. The second keeps the engine busy with a pause to test Stop,
 * then checks the out-of-memory call.
 */
package com.mathworks.mde.embeddedoutputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.embeddedoutputs.evaluation.InterruptManager;
import com.mathworks.mde.embeddedoutputs.outputhandlers.ErrorOutputData;
import com.mathworks.mde.embeddedoutputs.outputhandlers.TextOutputData;
import com.mathworks.mde.embeddedoutputs.outputhandlers.VariableOutputData;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentFactory;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.html.LiveEditorPage;
import com.mathworks.services.mlx.MlxFileUtils;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A live script run from its page: the code regions go to the engine's evaluation call, and the outputs that
 * the engine sends back show inline; Stop interrupts the engine; the engine's out-of-memory call.
 */
public class EmbeddedOutputsTest {
    /**
     * Engine function names matched against the command of recorded calls.
     */
    private static final String EVAL_REGIONS = "matlab.internal.editor.EvaluationOutputsService.evalRegions";
    private static final String EVAL_ENDED = "matlab.internal.editor.EvaluationOutputsService.evaluationEnded";

    private LightweightBrowser fBrowser;
    private LiveEditorPage fPage;

    @BeforeClass
    public static void setUpClass() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Before
    public void openScript() throws Exception {
        // Clears the script and the call record left by the last test, so call() sees only this
        // test's calls.
        Matlab.setScript(null);
        Matlab.clearCalls();
        File file = new File(Files.createTempDirectory("outputs").toFile(), "squares.mlx");
        MlxFileUtils.createEmptyLiveCodeFile(file);
        fBrowser = CachedLightweightBrowserFactory.createLightweightBrowser();
        RichDocumentFactory.create(fBrowser, file);
        // The page is the LiveEditorPage ancestor of the component named "LiveEditorPage" inside
        // the browser's component.
        fPage = (LiveEditorPage) SwingUtilities.getAncestorOfClass(LiveEditorPage.class,
                MdeTestSupport.named((Container) fBrowser.getComponent(), "LiveEditorPage"));
        // Each pair is a paragraph kind and its text, so the script has one text line followed by
        // two code lines.
        fPage.setParagraphs(Arrays.asList(new String[] {"text", "Squares"}, new String[] {"code", "x = 1:3;"},
                new String[] {"code", "y = sum(x.^2)"}));
        MdeTestSupport.settle();
    }

    private void press(String button) {
        ((AbstractButton) MdeTestSupport.named(fPage, button)).doClick();
    }

    /**
     * Returns the first match in record order, or null while none has been made; matching on kind
     * as well lets "interrupt" be found.
     */
    private static Matlab.Call call(String function) {
        for (Matlab.Call call : Matlab.calls()) {
            if (call.command.equals(function) || call.kind.equals(function)) {
                return call;
            }
        }
        return null;
    }

    private static boolean ranToCompletion() throws Exception {
        // Argument 1 of the evaluationEnded call is the end data; getField finds only public
        // fields, and DidRunToCompletion is read by reflection. Callers wait for this call first,
        // because call() returns null before it is made.
        Object data = call(EVAL_ENDED).args.get(1);
        java.lang.reflect.Field field = data.getClass().getField("DidRunToCompletion");
        field.setAccessible(true);
        return field.getBoolean(data);
    }

    @Test
    public void regionsGoToTheEngineAndItsOutputsShowInline() throws Exception {
        // The script answers only evalRegions: it publishes on a channel ending in argument 0 and
        // passes argument 1 back with the outputs. Every other call gets null.
        Matlab.setScript(call -> {
            if (call.command.equals(EVAL_REGIONS)) {
                // The text output carries 2 and the variable and error outputs carry 3, the line
                // numbers of the two code regions. In the pane, "three numbers" follows x = 1:3;
                // and "y = 14" and the error follow the second code line.
                List<OutputDataType> outputs = Arrays.asList(
                        new OutputDataType("text", new TextOutputData("three numbers"), new double[] {2}),
                        new OutputDataType("variable", new VariableOutputData("y", "14", ""), new double[] {3}),
                        new OutputDataType("error", new ErrorOutputData("Undefined z", "runtime", 3, "MATLAB:undefined"), new double[] {3}));
                MessageServiceFactory.getMessageService().publish("/embeddedOutputs/regionsComplete/" + call.args.get(0),
                        new OutputsMessage((String) call.args.get(1), outputs, new double[] {1, 2}));
            }
            return null;
        });
        press("RunButton");
        MdeTestSupport.until(() -> call(EVAL_ENDED) != null);
        Matlab.Call eval = call(EVAL_REGIONS);
        List<RegionData> regions = (List<RegionData>) eval.args.get(2);
        assertEquals(2, regions.size());
        assertEquals("x = 1:3;", regions.get(0).getRegionString());
        assertEquals(2, regions.get(0).getRegionLineNumber());
        assertEquals(3, regions.get(1).getRegionLineNumber());
        assertTrue(regions.get(1).isSectionBreak());
        // Argument 3 is the whole script, with the heading written as a "% " comment line and
        // every line ending in a newline.
        assertEquals("% Squares\nx = 1:3;\ny = sum(x.^2)\n", eval.args.get(3));
        assertTrue(ranToCompletion());
        JTextPane pane = MdeTestSupport.named(fPage, "LiveEditorPage");
        MdeTestSupport.until(() -> pane.getText().contains("Error: Undefined z"));
        // Outputs are inserted after the code they belong to, yet the page still has 3 paragraphs,
        // so outputs are not counted as paragraphs.
        assertEquals("Squares\nx = 1:3;\nthree numbers\ny = sum(x.^2)\ny = 14\nError: Undefined z", pane.getText());
        assertEquals(3, fPage.getParagraphs().size());

        // A second run with no script publishes nothing, and the pane is expected to lose the old
        // outputs and keep only the paragraphs.
        Matlab.setScript(null);
        Matlab.clearCalls();
        press("RunButton");
        MdeTestSupport.until(() -> call(EVAL_ENDED) != null);
        // Settling gives the page time to drop the old outputs after the end call is recorded.
        MdeTestSupport.settle();
        assertEquals("Squares\nx = 1:3;\ny = sum(x.^2)", pane.getText());
    }

    @Test
    public void stopInterruptsTheEngineAndTheRunDoesNotComplete() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // The callback blocks on the latch, which keeps the engine busy while the run's evaluation
        // is pending.
        new Matlab().eval("pause", (status, answer) -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        press("RunButton");
        MdeTestSupport.until(() -> call(EVAL_REGIONS) != null);
        // Gives the run time to be under way before Stop is pressed.
        Thread.sleep(200);
        press("StopButton");
        MdeTestSupport.until(() -> call("interrupt") != null);
        // Releasing the latch lets the engine finish, so evaluationEnded arrives and reports that
        // the run did not complete.
        busy.countDown();
        MdeTestSupport.until(() -> call(EVAL_ENDED) != null);
        assertFalse(ranToCompletion());

        String id = (String) call(EVAL_REGIONS).args.get(0);
        // Uses the id of the run's evaluation. The request named here is then expected to count as
        // interrupted, and the engine call is expected to carry only the message.
        RegionEvaluator.throwOutOfMemoryException(id, "request2", "Out of memory.");
        assertTrue(InterruptManager.isRequestInterrupted("request2"));
        assertEquals(Arrays.asList("Out of memory."),
                call("matlab.internal.editor.EvaluationOutputsService.throwOutOfMemoryException").args);
    }
}
