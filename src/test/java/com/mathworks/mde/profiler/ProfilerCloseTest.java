/*
 * Starts the desktop with preferences in a temporary directory, opens the Profiler and starts
 * profiling, then closes it twice through the desktop. closeAnswering queues the close on the
 * event thread, polls the showing dialogs for a button with the wanted text and clicks it. Cancel
 * must leave the Profiler showing and Yes must remove it.
 */
package com.mathworks.mde.profiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Closing the Profiler while the engine profiles asks first; Cancel keeps it open, Yes closes it. */
public class ProfilerCloseTest {

    /**
     * Depth-first search by button text, so the label has to match exactly.
     */
    private static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes the Profiler from the desktop and answers the question with the button. */
    private static void closeAnswering(String answer) throws Exception {
        // invokeLater rather than invokeAndWait: the close waits in its question dialog, and this
        // thread has to stay free to press the answer.
        SwingUtilities.invokeLater(() -> MLDesktop.getInstance().closeClient("Profiler"));
        AbstractButton pressed = null;
        // Polls up to 100 times, 50 ms apart (about five seconds), for a showing dialog that has
        // the button.
        for (int i = 0; i < 100 && pressed == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    pressed = button(w, answer);
                }
            }
        }
        final AbstractButton b = pressed;
        SwingUtilities.invokeAndWait(() -> b.doClick());
        // An empty task queued after the click lets the events queued by the close run before the
        // caller checks the result.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void closingWhileProfilingAsksAndCancelKeepsItOpen() throws Exception {
        // The properties are set before initMainFrame so the desktop starts on the temporary
        // preferences and the given root.
        File dir = Files.createTempDirectory("desktop-prefs").toFile();
        System.setProperty("prefdir", dir.getPath());
        System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        MLDesktop.getInstance().initMainFrame(false, false, false);
        // invoke opens the Profiler and start begins profiling; this state is what makes the close
        // ask first.
        SwingUtilities.invokeAndWait(() -> {
            Profiler.invoke();
            Profiler.start();
        });

        assertTrue(MLDesktop.getInstance().isClientShowing("Profiler"));
        closeAnswering("Cancel");
        assertTrue(MLDesktop.getInstance().isClientShowing("Profiler"));

        closeAnswering("Yes");
        assertFalse(MLDesktop.getInstance().isClientShowing("Profiler"));
    }
}
