/*
 * Starts the desktop's main frame once for the class and opens Array Editors on variables through
 * ArrayEditor's static methods. The tests check that a second open reuses the same desktop client
 * and component, that the engine was asked about the variable, and that toggling editability
 * changes the title. After the class, the Command Window is selected again.
 */
package com.mathworks.mde.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.desk.DTClient;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Array Editor opened on a variable, as the engine opens it (openvar). */
public class ArrayEditorTest {

    @BeforeClass
    public static void startDesktop() throws Exception {
        // The properties are set only when the run has not already set prefdir, so a shared setup
        // is left in place.
        if (System.getProperty("prefdir") == null) {
            File dir = Files.createTempDirectory("desktop-prefs").toFile();
            System.setProperty("prefdir", dir.getPath());
            System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
            System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        }
        // Another test class in the same JVM may already have built the main frame, so it is built
        // only if missing.
        if (!MLDesktop.getInstance().hasMainFrame()) {
            MLDesktop.getInstance().initMainFrame(false, true, false);
        }
        // Waits for the engine, then flushes the event thread, so the desktop is idle before any
        // test runs.
        Matlab.waitForEngine();
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Leaves the Command Window selected, as the desktop starts. */
    @AfterClass
    public static void selectCommandWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showCommandWindow());
    }

    @Test
    public void opensOneEditorAVariableAndAsksTheEngineForIt() throws Exception {
        // Clears the recorded engine calls, so only this test's calls are inspected.
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> ArrayEditor.showEditor("x"));
        SwingUtilities.invokeAndWait(() -> { });
        Matlab.waitForEngine();
        DTClient client = MLDesktop.getInstance().getDTClient("x");
        assertNotNull(client);
        Component editor = client.getComponent();
        // The recorded calls are also the failure message.
        assertTrue(Matlab.calls().toString(), Matlab.calls().toString().contains("x"));

        // A second open of the same variable returns the same client and component, not a new
        // editor.
        SwingUtilities.invokeAndWait(() -> ArrayEditor.showEditor("x"));
        assertSame(client, MLDesktop.getInstance().getDTClient("x"));
        assertSame(editor, MLDesktop.getInstance().getDTClient("x").getComponent());
    }

    @Test
    public void readOnlyEditorSaysSoInItsTitle() throws Exception {
        SwingUtilities.invokeAndWait(() -> ArrayEditor.showEditor("y"));
        SwingUtilities.invokeAndWait(() -> ArrayEditor.setEditable("y", false));
        assertFalse(ArrayEditor.isEditable("y"));
        // A read-only editor's title gets the suffix " (read only)". Making it editable again
        // restores the plain name.
        assertEquals("y (read only)", ((ArrayEditor) MLDesktop.getInstance().getDTClient("y").getComponent()).getTitle());
        SwingUtilities.invokeAndWait(() -> ArrayEditor.setEditable("y", true));
        assertTrue(ArrayEditor.isEditable("y"));
        assertEquals("y", ((ArrayEditor) MLDesktop.getInstance().getDTClient("y").getComponent()).getTitle());
    }
}
