/*
 * Starts or reuses the desktop, opens the Workspace browser, and checks the engine commands
 * recorded for a refresh and for two menu items. Calls are cleared before each action, so only
 * that action's commands are checked. commands() drains the event thread and the engine before
 * reading them.
 */
package com.mathworks.mde.workspace;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Workspace browser opened from the desktop: its requests go to the engine. */
public class WorkspaceBrowserTest {

    /**
     * Creates preference folders and the main frame only when none exist yet, so the class runs
     * alone or after other desktop tests in the same JVM.
     */
    @BeforeClass
    public static void startDesktop() throws Exception {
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
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Leaves the Command Window selected, as the desktop starts. */
    @AfterClass
    public static void selectCommandWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showCommandWindow());
    }

    /**
     * Drains the event thread, then waits for the engine, so calls made by event-thread actions
     * are recorded before the commands are listed.
     */
    static List<String> commands() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        Matlab.waitForEngine();
        List<String> commands = new ArrayList<String>();
        for (Matlab.Call call : Matlab.calls()) {
            commands.add(call.command);
        }
        return commands;
    }

    /**
     * Matches the menu by name or text and the item by text. getItem gives null for separators,
     * which are skipped. A miss fails the test with both labels.
     */
    static JMenuItem item(JMenuBar bar, String menu, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            if (menu.equals(m.getName()) || menu.equals(m.getText())) {
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
                        return m.getItem(j);
                    }
                }
            }
        }
        throw new AssertionError("no item " + menu + " > " + text);
    }

    @Test
    public void openedFromTheDesktopItsRequestsGoToTheEngine() throws Exception {
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showWorkspaceBrowser());
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> WorkspaceBrowser.refresh());
        // commands() runs twice here, once for the message and once for the check.
        assertTrue(commands().toString(), commands().contains("whos"));

        WorkspaceBrowser browser = (WorkspaceBrowser) WorkspaceBrowser.getInstance();
        JMenuBar bar = browser.getMenuBar();
        Matlab.clearCalls();
        SwingUtilities.invokeAndWait(() -> {
            // The first item of the first menu must send the command that creates and opens a new
            // unnamed variable.
            bar.getMenu(0).getItem(0).doClick();
            item(bar, "Graphics", "New Figure").doClick();
        });
        List<String> commands = commands();
        assertTrue(commands.toString(), commands.contains("openvar(genvarname('unnamed', who))"));
        assertTrue(commands.toString(), commands.contains("figure"));
    }
}
