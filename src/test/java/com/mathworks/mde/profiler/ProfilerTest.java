/*
 * Starts the desktop once for the class, opens the Profiler through showProfiler, and checks it
 * through its static methods, private fields read by reflection, and the calls recorded by Matlab.
 * Tests that cause engine work call commands, which drains the event queue and waits for the
 * engine three times before listing the recorded calls. The Profiler instance is shared across the
 * tests. startDesktop skips the path setup and frame creation when an earlier test has already
 * done them.
 */
package com.mathworks.mde.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Profiler window, opened as the editor and the engine open it. */
public class ProfilerTest {

    @BeforeClass
    public static void startDesktop() throws Exception {
        // The paths are set only when no earlier test set prefdir, so an existing desktop keeps
        // its settings.
        if (System.getProperty("prefdir") == null) {
            File dir = Files.createTempDirectory("desktop-prefs").toFile();
            System.setProperty("prefdir", dir.getPath());
            System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
            System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        }
        if (!MLDesktop.getInstance().hasMainFrame()) {
            MLDesktop.getInstance().initMainFrame(false, true, false);
        }
        Matlab.waitForEngine();
        // first opened as the desktop's Profiler button opens it
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showProfiler());
        // The empty task drains events queued by showProfiler before any test runs.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Leaves the Command Window selected, as the desktop starts. */
    @AfterClass
    public static void selectCommandWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showCommandWindow());
    }

    private static List<String> commands() throws Exception {
        // The drain-and-wait is repeated so that work one side hands to the other after a round
        // still finishes before the calls are read.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Matlab.waitForEngine();
        }
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            // Commands are trimmed so that comparisons ignore surrounding whitespace.
            commands.add(call.command.trim());
        }
        return commands;
    }

    @Test
    public void enterInTheRunFieldProfilesTheCodeInTheEngine() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Profiler.setCommandText("myfun(3)");
            Profiler.invoke();
        });
        // The run field is private; reflection reaches its editor component so Enter can be sent
        // to it.
        Field field = Profiler.class.getDeclaredField("fRunCodeField");
        field.setAccessible(true);
        Component editor = ((JComboBox<?>) field.get(Profiler.getInstance())).getEditor().getEditorComponent();
        // Earlier calls are cleared so the indices below refer only to this key press.
        Matlab.clearCalls();
        KeyEvent enter = new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
        SwingUtilities.invokeAndWait(() -> {
            // The key listeners are called directly on the event thread, which delivers Enter
            // without needing focus.
            for (KeyListener listener : editor.getKeyListeners()) {
                listener.keyPressed(enter);
            }
        });
        List<String> commands = commands();
        // The order must be profile on, then the code, then profile viewer. indexOf gives -1 for a
        // missing command, which fails the comparisons.
        int on = commands.indexOf("profile on");
        assertTrue(commands.toString(), on >= 0);
        assertTrue(commands.toString(), commands.indexOf("myfun(3)") > on);
        assertTrue(commands.toString(), commands.indexOf("profile viewer") > commands.indexOf("myfun(3)"));
    }

    @Test
    public void theDesktopShowsItInOneTab() throws Exception {
        // Exactly one client may be named Profiler, so opening it again adds no second tab.
        assertEquals(1, MLDesktop.getInstance().getMainFrame().getClients().stream().filter(c -> c.getName().equals("Profiler")).count());
    }

    /** The page that the installation ships shows, not why it can't. */
    @Test
    public void opensOnItsStartPage() throws Exception {
        SwingUtilities.invokeAndWait(() -> Profiler.invoke());
        // The page text must contain the run prompt and not the failure text.
        String page = Profiler.getHtmlText();
        assertFalse(page, page.contains("cannot be shown"));
        assertTrue(page, page.contains("Run this code"));
    }

    /** As examples.MdeTools answers for the engine: each request is printed, the code among them, and the clock stops after. */
    @Test
    public void startProfilingUnderTheExamplePrintsItsRequestsAndEndsStopped() throws Exception {
        SwingUtilities.invokeAndWait(() -> Profiler.setCommandText("myfun(4)"));
        Field field = Profiler.class.getDeclaredField("fProfileOnOffButton");
        field.setAccessible(true);
        AbstractButton start = (AbstractButton) field.get(Profiler.getInstance());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // stdout is swapped to capture what the example engine script prints; finally clears the
        // script and restores stdout even if the click fails.
        System.setOut(new PrintStream(out, true));
        Matlab.setScript(examples.MdeTools::engine);
        try {
            SwingUtilities.invokeAndWait(start::doClick);
            commands();
        } finally {
            Matlab.setScript(null);
            System.setOut(stdout);
        }
        String printed = out.toString();
        // (?s) lets .* cross line breaks. Each printed line has a word before the command, and the
        // three commands must appear in this order.
        assertTrue(printed, printed.matches("(?s).*engine: \\w+: profile on.*engine: \\w+: myfun\\(4\\).*engine: \\w+: profile viewer.*"));
        // After the run, the button reads Start Profiling again, meaning profiling has stopped.
        assertTrue(start.getText(), start.getText().contains("Start Profiling"));
    }
}
