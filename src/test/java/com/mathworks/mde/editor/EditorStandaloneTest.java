/*
 * Runs the editor as a program on its own inside the test JVM. A security manager turns each
 * System.exit into an exception and counts down a latch, so that the test can see the program end.
 * main is called with no file and then with a file. The test edits and saves the file, opens Find
 * Files and Preferences, then closes the window and waits for the exit.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mathworks.mde.editor.EditorTestSupport.*;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The editor on its own: a new document and a file, edited and saved; its Preferences; closing its last window ends the program. */
public class EditorStandaloneTest {

    @Test
    @SuppressWarnings("removal")
    public void editSaveAndCloseTheLastWindow() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File file = File.createTempFile("standalone", ".m");
        Files.write(file.toPath(), "s = 1;\n".getBytes(StandardCharsets.UTF_8));
        final CountDownLatch exited = new CountDownLatch(1);
        // checkPermission allows everything; checkExit counts down before throwing, so the latch
        // is released although the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                exited.countDown();
                throw new SecurityException("exit " + status);
            }
        });

        try {
            runStandalone(file, exited);
        } finally {
            // Removed in finally, so that a failing run does not leave exits blocked for the rest
            // of the JVM.
            System.setSecurityManager(null);
        }
    }

    private static void runStandalone(File file, CountDownLatch exited) throws Exception {
        // The first call with no file opens an untitled document; the second opens the file, and
        // both end up in the same window.
        EditorStandalone.main(new String[0]);
        EditorStandalone.main(new String[] {file.getPath()});
        settle();
        assertTrue(EditorApplication.isStandalone());
        assertNotNull(document("untitled"));
        EditorViewContainer evc = document(file.getName());
        SyntaxTextPane pane = pane(evc);
        onEdt(() -> {
            pane.setCaretPosition(pane.getLength());
            pane.replaceSelection("t = 2;\n");
            return null;
        });
        menu(evc, "Save");
        settle();
        assertEquals("s = 1;\nt = 2;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Edit > Find Files opens the Find Files window.
        onEdt(() -> {
            EditorDesktop.getInstance().getFindFilesAction().actionPerformed(new ActionEvent(evc, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
        // Waits until the window is showing and wider than 100 pixels, that is, until it has been
        // laid out.
        MdeTestSupport.until(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> "FindFilesFrame".equals(f.getName()) && f.isShowing() && f.getWidth() > 100));

        // File > Preferences opens the dialog on the editor's panels, the only ones the stand-alone editor registers.
        menu(evc, "Preferences");
        settle();
        Frame prefs = onEdt(() -> Arrays.stream(Frame.getFrames()).filter(f -> "PreferencesWindow".equals(f.getName()) && f.isShowing()).findFirst().orElse(null));
        assertNotNull("the Preferences dialog opens", prefs);
        assertTrue(onEdt(() -> MdeTestSupport.named(prefs, "EditorPrefsGeneralPanel").isShowing()));
        onEdt(() -> {
            // Cancel closes the dialog without storing anything.
            press(prefs, "Cancel");
            return null;
        });

        // Both documents share the editor's window; closing it closes them (the untitled one is unchanged).
        Frame frame = onEdt(() -> (Frame) SwingUtilities.getWindowAncestor(evc));
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // The latch opens when the program calls System.exit; 10 seconds without that fails the
        // test.
        assertTrue("the program did not end", exited.await(10, TimeUnit.SECONDS));
    }
}
