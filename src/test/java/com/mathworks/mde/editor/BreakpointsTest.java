package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.breakpoints.UnifiedBreakpoints;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.message.MWMessage;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Breakpoints set and cleared in the gutter and by the condition dialog, and the engine's stops in the editor. */
public class BreakpointsTest {

    private static File sFile;
    /** The engine interests that the editor registered, recorded before any test clears the record. */
    private static final List<Matlab.Call> sInterests = new ArrayList<Matlab.Call>();

    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
        sFile = File.createTempFile("breaks", ".m");
        Files.write(sFile.toPath(), "a = 1;\nb = a + 1;\nc = b * 2;\n".getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(sFile.getPath());
        settle();
        for (Matlab.Call call : Matlab.calls()) {
            if (call.kind.equals("registerInterest")) {
                sInterests.add(call);
            }
        }
    }

    private static BreakpointDisplay display() throws Exception {
        return onEdt(() -> MdeTestSupport.named(document(sFile.getName()), "BreakpointDisplay"));
    }

    /** The commands the engine received while the task ran on the event thread. */
    private static List<String> commandsAfter(Runnable task) throws Exception {
        settle();
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(task);
        settle();
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            commands.add(call.command);
        }
        return commands;
    }

    /** Plays the engine's interest message of a kind to the observers registered for it. */
    private static void playInterest(int family, int mask, MWMessage message) throws Exception {
        for (Matlab.Call call : sInterests) {
            if (call.args.get(0).equals(family) && call.args.get(1).equals(mask)) {
                ((CompletionObserver) call.callback).completed(0, message);
            }
        }
        settle();
    }

    private static MWMessage breakpointSet(int line, String condition) {
        MWMessage record = new MWMessage(0);
        record.addObject("string", sFile.getPath());
        record.addObject("lineno", line);
        record.addObject("value", condition);
        MWMessage message = new MWMessage(0);
        message.addObject("eventid", Integer.MIN_VALUE);
        message.addObject("result", new MWMessage[] {record});
        return message;
    }

    private static void click(BreakpointDisplay display, int line) {
        int y = display.getFontMetrics(display.getFont()).getHeight() / 2 + line * textPane(display).getLineHeight();
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            display.dispatchEvent(new MouseEvent(display, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 4, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    private static com.mathworks.widgets.SyntaxTextPane textPane(BreakpointDisplay display) {
        return MdeTestSupport.named(javax.swing.SwingUtilities.getAncestorOfClass(EditorViewContainer.class, display), "EditorTextPane");
    }

    @Test
    public void gutterClickAndConditionDialogSetAndClearBreakpointsInTheEngine() throws Exception {
        BreakpointDisplay display = display();
        assertNotNull(display);
        String quoted = "'" + sFile.getPath() + "'";
        assertTrue(commandsAfter(() -> click(display, 1)).contains("dbstop (" + quoted + ", '2')"));

        // The engine confirms the breakpoint: the gutter shows it, and a second click clears it.
        playInterest(1, Integer.MIN_VALUE, breakpointSet(2, ""));
        assertEquals(1, onEdt(() -> display.getBreakpointsAt(1).size()).intValue());
        // The breakpoint list of all files (the one a project snapshot reads) holds it too.
        CountDownLatch initialized = new CountDownLatch(1);
        UnifiedBreakpoints.UnifiedBreakpointsListener listener = new UnifiedBreakpoints.UnifiedBreakpointsListener() {
            public void initialized() { initialized.countDown(); }
            public void breakpointsChanged() { }
            public void allCleared() { }
        };
        UnifiedBreakpoints.addBreakpointListener(listener);
        assertTrue(initialized.await(10, TimeUnit.SECONDS));
        Matlab.waitForEngine();
        assertEquals(1, UnifiedBreakpoints.getBreakpointsPerFile().get(sFile.getAbsolutePath()).get(0).getLineNumber());
        UnifiedBreakpoints.removeBreakpointListener(listener);
        assertTrue(commandsAfter(() -> click(display, 1)).contains("dbclear (" + quoted + ", '2')"));

        // The conditional breakpoint dialog: its condition goes with the dbstop.
        Matlab.clearCalls();
        SwingUtilities.invokeLater(() -> display.setConditionalBreakpoint(2));
        answerDialog(d -> {
            child(d.getContentPane(), JTextField.class).setText("b > 3");
            press(d.getContentPane(), "OK");
        });
        settle();
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            commands.add(call.command);
        }
        assertTrue(commands.toString(), commands.contains("dbstop (" + quoted + ", '3', 'if', 'b > 3')"));
        playInterest(1, Integer.MIN_VALUE, breakpointSet(3, "b > 3"));
        assertEquals("b > 3", onEdt(() -> ((BreakpointDisplay.Breakpoint) display.getBreakpointsAt(2).get(0)).getCondition()));
    }

    @Test
    public void everyBreakpointOfAFileInTheEnginesListIsLoaded() throws Exception {
        File listed = File.createTempFile("listed", ".m");
        // Two unconditional breakpoints, lines 1 and 3: their conditions are both empty.
        Matlab.setScript(call -> call.command.equals("projgetbp") ? new Object[] {listed.getAbsolutePath() + ";1/s3;0;/s;"} : null);
        UnifiedBreakpoints.UnifiedBreakpointsListener listener = new UnifiedBreakpoints.UnifiedBreakpointsListener() {
            public void initialized() { }
            public void breakpointsChanged() { }
            public void allCleared() { }
        };
        try {
            UnifiedBreakpoints.addBreakpointListener(listener);
            Matlab.waitForEngine();
            List<?> loaded = UnifiedBreakpoints.getBreakpointsPerFile().get(listed.getAbsolutePath());
            assertEquals(2, loaded == null ? 0 : loaded.size());
        } finally {
            UnifiedBreakpoints.removeBreakpointListener(listener);
            Matlab.setScript(null);
        }
    }

    @Test
    public void theLastBreakpointInTheEnginesReplyIsShownWhenAFileOpens() throws Exception {
        File file = File.createTempFile("replied", ".m");
        Files.write(file.toPath(), "a = 1;\nb = 2;\n".getBytes(StandardCharsets.UTF_8));
        // mdbstatus answers one record: line 2, no condition, the main function.
        Matlab.setScript(call -> call.command.startsWith("mdbstatus") ? "2\u0001\u00010\u0001;" : null);
        try {
            MLEditorServices.openDocument(file.getPath());
            settle();
        } finally {
            Matlab.setScript(null);
        }
        BreakpointDisplay display = onEdt(() -> MdeTestSupport.named(document(file.getName()), "BreakpointDisplay"));
        assertEquals(1, onEdt(() -> display.getBreakpointsAt(1).size()).intValue());
    }

    @Test
    public void theEnginesDebugStopOpensTheFileAtTheLineWithTheArrow() throws Exception {
        File other = File.createTempFile("stopped", ".m");
        Files.write(other.toPath(), "x = 1;\ny = 2;\nz = 3;\n".getBytes(StandardCharsets.UTF_8));
        Method stop = EditorApplication.class.getDeclaredMethod("debugStopFromCCode", String.class, int.class, boolean.class);
        stop.setAccessible(true);
        stop.invoke(null, other.getPath(), 3, true);
        MWMessage stopped = new MWMessage(0);
        stopped.addObject("eventid", 67108864);
        stopped.addObject("string", other.getPath());
        stopped.addObject("lineno", 3);
        playInterest(1, 67108864, stopped);

        EditorViewContainer evc = document(other.getName());
        assertNotNull(evc);
        assertEquals(2, onEdt(() -> pane(evc).getLineFromPos(pane(evc).getCaretPosition())).intValue());
        ExecutionArrowDisplay arrow = onEdt(() -> MdeTestSupport.named(evc, "ExecutionArrowDisplay"));
        java.lang.reflect.Field line = ExecutionArrowDisplay.class.getDeclaredField("fCurrentLine");
        line.setAccessible(true);
        assertEquals(3, onEdt(() -> line.getInt(arrow)).intValue());
    }
}
