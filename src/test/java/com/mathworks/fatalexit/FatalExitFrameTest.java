/*
 * Starts the fatal-exit notice through its main entry point with a crash file and checks the
 * window title and the details text. It also checks that Details shows the text area's container
 * and that each button records its own exit code. open first resets the static last frame and last
 * exit code, so nothing left over from a previous notice can satisfy the checks.
 */
package com.mathworks.fatalexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JTextArea;
import org.junit.Test;

public class FatalExitFrameTest {

    private static FatalExitFrame open(File crash, String showContinue) throws Exception {
        FatalExitFrame.setLastFrame(null);
        FatalExitFrame.setLastExitCode(FatalExitFrame.LAST_EXIT_CODE_NOT_SET);
        FatalExitFrame.main(new String[] {crash.getPath(), showContinue, "true"});
        // The frame appears asynchronously, so the helper polls at most 100 times at 50 ms, about
        // five seconds; on timeout it returns null and the next dereference fails.
        for (int i = 0; i < 100 && FatalExitFrame.getLastFrame() == null; i++) {
            Thread.sleep(50);
        }
        return FatalExitFrame.getLastFrame();
    }

    /**
     * Depth-first search that returns the first JTextArea found, or null if the tree has none.
     */
    private static JTextArea findText(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextArea) {
                return (JTextArea) child;
            }
            if (child instanceof Container) {
                JTextArea found = findText((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noticeShowsDetailsAndExitsWithTheChosenCode() throws Exception {
        File crash = File.createTempFile("crash", ".txt");
        Files.writeString(crash.toPath(), "Segmentation violation at 0x0\nStack trace here\n");

        FatalExitFrame frame = open(crash, "true");
        assertEquals("Fatal Error", frame.getTitle());
        JTextArea details = findText(frame.getContentPane());
        assertTrue(details.getText().contains("Segmentation violation at 0x0"));
        // The details show both the crash file's content and its path.
        assertTrue(details.getText().contains(crash.getPath()));
        FatalExitFrame.clickButton("Details");
        // The text area's grandparent is the part that Details makes visible.
        assertTrue(details.getParent().getParent().isVisible());
        FatalExitFrame.clickButton("Attempt");
        // With the continue option shown, "Attempt" records exit code 199; the second notice,
        // opened with "false", records 0 through "Close".
        assertEquals(199, FatalExitFrame.getLastExitCode());

        open(crash, "false");
        FatalExitFrame.clickButton("Close");
        assertEquals(0, FatalExitFrame.getLastExitCode());
    }
}
