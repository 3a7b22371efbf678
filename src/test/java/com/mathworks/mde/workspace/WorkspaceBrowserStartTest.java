/*
 * Starts the desktop with fresh preferences, lets startup work on the event thread finish, waits
 * for the engine, and checks that a whos call was recorded.
 */
package com.mathworks.mde.workspace;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Workspace browser that the first layout opens at the desktop's start asks the engine for the variables. */
public class WorkspaceBrowserStartTest {

    @Test
    public void openedAtStartItAsksForTheVariables() throws Exception {
        File dir = Files.createTempDirectory("desktop-prefs").toFile();
        System.setProperty("prefdir", dir.getPath());
        System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        MLDesktop.getInstance().initMainFrame(false, true, false);
        // Three empty event-thread round trips give startup work queued in stages time to run
        // before the test waits on the engine.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        Matlab.waitForEngine();
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            commands.add(call.command);
        }
        // The recorded command list is the failure message.
        assertTrue(commands.toString(), commands.contains("whos"));
    }
}
