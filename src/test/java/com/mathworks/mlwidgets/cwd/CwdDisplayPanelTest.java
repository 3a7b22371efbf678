/*
 * Drives the current-folder widgets on the event thread and checks, through the recorded engine
 * calls and the reported current folder, that a typed, browsed or entered folder is asked for with
 * cd and moves to the head of the history. A missing folder is also asked for, but it raises a
 * "Current Folder" dialog and leaves the current folder where it was. The helpers find components
 * by a depth-first walk of the container tree. settle lets work that passes between the event
 * thread and the engine finish before each assertion reads results.
 */
package com.mathworks.mlwidgets.cwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;
import com.mathworks.jmi.MatlabPath;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CwdDisplayPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs three rounds of flushing the event queue and then waiting for the engine, since a
     * change can pass back and forth between the two threads more than once. A last flush lets any
     * UI update queued by the final engine reply run.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Matlab.waitForEngine();
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Depth-first search that returns the first descendant of the given type, checking each child
     * before its own children, or null when there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when any recorded engine call was a cd whose arguments include the given folder.
     */
    private static boolean cdWasAsked(String dir) {
        for (Matlab.Call c : Matlab.calls()) {
            if (c.command.equals("cd") && c.args.contains(dir)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typingOrBrowsingChangesFolderAndMissingFolderIsRefused() throws Exception {
        // One-element arrays hold values assigned inside the event-thread lambda, because a lambda
        // cannot assign a local variable.
        final CwdDisplayPanel[] panel = new CwdDisplayPanel[1];
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new CwdDisplayPanel(true);
            frame[0] = new JFrame();
            frame[0].add(panel[0]);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        final JComboBox combo = find(panel[0].getCwdDisplay(), JComboBox.class);
        String typed = tmp.newFolder("typed").getCanonicalPath();
        // Earlier calls made while the panel was built are dropped, so cdWasAsked sees only what
        // this test triggers.
        Matlab.clearCalls();

        // Choosing a folder in the combo is expected to ask the engine to cd there, change the
        // current folder and put the folder first in the history list.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(typed));
        settle();
        assertTrue(cdWasAsked(typed));
        assertEquals(typed, MatlabPath.getCWD());
        assertEquals(typed, combo.getModel().getElementAt(0));

        String browsed = tmp.newFolder("browsed").getCanonicalPath();
        final JButton browse = findBrowse(panel[0]);
        assertNotNull(browse);
        // The browse action takes the chosen folder as the event's command string. The folder it
        // picks then goes first in the history, and the typed one moves down to the second entry.
        SwingUtilities.invokeAndWait(() -> browse.getAction().actionPerformed(new ActionEvent(browse, 0, browsed)));
        settle();
        assertTrue(cdWasAsked(browsed));
        assertEquals(browsed, combo.getModel().getElementAt(0));
        assertEquals(typed, combo.getModel().getElementAt(1));

        // The folder is never created, so the request must be refused.
        final String missing = new File(tmp.getRoot(), "missing").getPath();
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(missing));
        JDialog warning = null;
        // Polls up to 100 times at 50 ms, about five seconds, for any showing dialog, because the
        // refusal appears asynchronously.
        for (int i = 0; i < 100 && warning == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    warning = (JDialog) w;
                }
            }
        }
        assertNotNull("the refusal is shown", warning);
        assertEquals("Current Folder", warning.getTitle());
        final JDialog shown = warning;
        SwingUtilities.invokeAndWait(() -> shown.dispose());
        settle();
        // The cd is still attempted, but the current folder stays at the browsed one.
        assertTrue(cdWasAsked(missing));
        assertEquals(browsed, MatlabPath.getCWD());

        // The saved history lists the folders most recent first, as in the combo, and the refused
        // missing folder does not take first place.
        panel[0].getCwdDisplay().saveCwdHistory();
        List<String> saved = Files.readAllLines(new File(Prefs.getPropertyDirectory(), "cwdhistory.m").toPath());
        assertEquals(browsed, saved.get(0));
        assertEquals(typed, saved.get(1));
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }

    /**
     * Finds the browse button by its "..." text and its attached action, searching depth-first
     * like find.
     */
    private static JButton findBrowse(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && ((JButton) child).getAction() != null
                    && "...".equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = findBrowse((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typedFolderAndEnterChangeFolderOnce() throws Exception {
        final CwdDisplay display = new CwdDisplay();
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            frame[0].add(display);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        final JComboBox combo = find(display, JComboBox.class);
        String typed = tmp.newFolder("entered").getCanonicalPath();
        settle();
        Matlab.clearCalls();
        // Typing into the combo's editor and firing its action event reproduces pressing Enter.
        // Both the edit and Enter could each trigger a change, yet exactly one cd is expected.
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTextField editor = (javax.swing.JTextField) combo.getEditor().getEditorComponent();
            editor.setText(typed);
            editor.postActionEvent();
        });
        settle();
        // Counts every cd call made after clearCalls, whatever its arguments.
        int asked = 0;
        for (Matlab.Call c : Matlab.calls()) {
            if (c.command.equals("cd")) {
                asked++;
            }
        }
        assertEquals(1, asked);
        assertEquals(typed, MatlabPath.getCWD());
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }
}
