/*
 * Each test starts main in a child JVM through startInOwnJvm with its own preference folder, then
 * judges the run by the child's exit code and the files it leaves there. main types into the
 * Command Window with type, which sends key events to the XCmdWndView found by a depth-first walk
 * of the main frame. If nothing ends the child within 20 seconds, main exits with status 3, so the
 * tests' required exit value of 0 shows the process ended some other way.
 */
package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.cmdwin.XCmdWndView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Exit ends the program: the desktop runs in a JVM of its own (main below), a command is typed, then File > Exit
 * is chosen or exit typed; the engine stand-in then closes the desktop and ends the process.
 */
public class ExitTest {

    /**
     * The desktop as the engine starts it; args[0] is "menu" (File > Exit) or "typed" (exit at the prompt), or
     * "unsaved": a file changed in the editor (args[1]), File > Exit answered Cancel, then exit typed answered No;
     * the file args[2] is written once the program is seen running after the Cancel.
     */
    public static void main(String[] args) throws Exception {
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, true, false);
        // Fixed pauses give the desktop and the typed command time to settle, because there is no
        // signal to wait on.
        Thread.sleep(2000);
        // This command is the line the first test later looks for in history.m.
        type("x = 1\n");
        Thread.sleep(500);
        if (args[0].equals("unsaved")) {
            com.mathworks.mlservices.MLEditorServices.openDocument(args[1]);
            Thread.sleep(2000);
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    javax.swing.text.JTextComponent pane = com.mathworks.mde.MdeTestSupport.named(w, "EditorTextPane");
                    if (pane != null) {
                        // Inserts text at the caret of each editor pane found, so the opened file
                        // has an unsaved change.
                        pane.replaceSelection("% changed\n");
                    }
                }
            });
            // invokeLater rather than invokeAndWait, so this thread stays free to press Cancel in
            // the dialog that the quit raises.
            SwingUtilities.invokeLater(() -> desktop.getQuitAction().actionPerformed(null));
            com.mathworks.mde.MdeTestSupport.pressDialogButton("Cancel");
            Thread.sleep(2000);
            // The marker file is written only if the main frame is still there after Cancel; the
            // test requires that file to exist.
            if (desktop.hasMainFrame()) {
                Files.write(new File(args[2]).toPath(), new byte[0]);
            }
            // type searches the main frame for the Command Window view, so the Command Window is
            // shown before typing.
            SwingUtilities.invokeAndWait(desktop::showCommandWindow);
            type("exit\n");
            // Answering No ends without saving, so the test finds the file's original text
            // unchanged on disk.
            com.mathworks.mde.MdeTestSupport.pressDialogButton("No");
        } else if (args[0].equals("menu")) {
            SwingUtilities.invokeAndWait(() -> {
                JMenu file = desktop.getMainFrame().getJMenuBar().getMenu(0);
                // Scans the File menu for the item bound to the quit action; getItem gives null
                // for entries such as separators, hence the null check.
                for (int i = 0; i < file.getItemCount(); i++) {
                    AbstractButton item = file.getItem(i);
                    if (item != null && item.getAction() == desktop.getQuitAction()) {
                        item.doClick();
                    }
                }
            });
        } else {
            type("exit\n");
        }
        // Reached only if the exit did not end the process; status 3 then fails the test's check
        // for 0.
        Thread.sleep(20000);
        System.exit(3);
    }

    private static XCmdWndView view(Container root) {
        for (Component c : root.getComponents()) {
            // Depth-first: a component is returned if it is the view, otherwise its children are
            // searched if it is a container.
            XCmdWndView found = c instanceof XCmdWndView ? (XCmdWndView) c : c instanceof Container ? view((Container) c) : null;
            if (found != null) {
                return found;
            }
        }
        // null when no XCmdWndView is in the tree.
        return null;
    }

    private static void type(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            XCmdWndView view = view(MLDesktop.getInstance().getMainFrame());
            // Moves the caret to the end of the document, so the typed characters follow the
            // prompt.
            view.setCaretPosition(view.getDocument().getLength());
            for (char c : text.toCharArray()) {
                if (c == '\n') {
                    // A newline is sent as a VK_ENTER key press; every other character is sent as
                    // a KEY_TYPED event carrying that character.
                    view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
                } else {
                    view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                }
            }
        });
    }

    @Test
    public void fileExitAndTypedExitEndTheProgramAndKeepTheHistory() throws Exception {
        // Both exit ways run in turn, each in a fresh preference folder, so one run's history
        // cannot satisfy the other.
        for (String way : new String[] {"menu", "typed"}) {
            File prefdir = Files.createTempDirectory("exit-" + way).toFile();
            Process child = com.mathworks.mde.MdeTestSupport.startInOwnJvm(prefdir, ExitTest.class, way);
            // waitFor returns false if the child has not ended within 60 seconds.
            assertTrue(way + ": the program did not end", child.waitFor(60, TimeUnit.SECONDS));
            assertEquals(way, 0, child.exitValue());
            // history.m is read from the child's own preference folder, where the typed "x = 1"
            // must have been kept at exit.
            String history = new String(Files.readAllBytes(new File(prefdir, "history.m").toPath()), StandardCharsets.UTF_8);
            assertTrue(way + ": " + history, history.contains("x = 1"));
        }
    }

    @Test
    public void exitAsksToSaveAChangedFileAndCancelKeepsTheProgramRunning() throws Exception {
        File prefdir = Files.createTempDirectory("exit-unsaved").toFile();
        File file = new File(prefdir, "changed.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        File kept = new File(prefdir, "kept");
        // main receives "unsaved", the file to change, and the marker path to write after Cancel.
        Process child = com.mathworks.mde.MdeTestSupport.startInOwnJvm(prefdir, ExitTest.class, "unsaved", file.getPath(), kept.getPath());
        assertTrue("the program did not end", child.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue());
        assertTrue("Exit with a changed file asks to save, and Cancel keeps the program running", kept.exists());
        // The file still holds its original text because the exit dialog was answered No.
        assertEquals("a = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
