/*
 * Tests the editor's in-file tools on one temporary function file that the class setup opens once:
 * go to line, find and replace, the function and cell popups, and a data tip whose text comes from
 * a scripted engine answer. The setup keeps the document's container and pane in static fields
 * that every test uses, so all the tests share one document and its caret. Dialogs are answered
 * through EditorTestSupport, and caret lines are counted from 0.
 */
package com.mathworks.mde.editor;

import static com.mathworks.mde.editor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindDialog;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Go to line, find and replace, the menus of functions and cells, and data tips of the engine's variables. */
public class InFileToolsTest {

    private static EditorViewContainer sDocument;
    private static SyntaxTextPane sPane;

    @BeforeClass
    public static void start() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        // Data tips are switched on for the data-tip test.
        Prefs.setBooleanPref("EditorEnableDataTips", true);
        MLDesktop.getInstance().initMainFrame(false, true, false);
        File file = File.createTempFile("tools", ".m");
        Files.write(file.toPath(), ("function out = tools(value)\n%% Setup\ncount = value;\nout = helper(count);\n"
                                    + "%% Finish\nfunction r = helper(count)\nr = count + count;\nfunction show(value) % shows y = value\n").getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(file.getPath());
        // settle lets the open finish before the document is looked up by its file name.
        settle();
        sDocument = document(file.getName());
        sPane = pane(sDocument);
    }

    private static int caretLine() throws Exception {
        // The caret's line, counted from 0.
        return onEdt(() -> sPane.getLineFromPos(sPane.getCaretPosition()));
    }

    /** Shows the popup of a menu action and chooses its item with the text. */
    private static void choose(String commandKey, String item) throws Exception {
        // menu performs the action, which shows a popup. Every window's layered pane is then
        // searched for showing popups, and the first item whose text equals the item exactly is
        // clicked. The popup is hidden afterwards; if no item matches, the test fails.
        menu(sDocument, commandKey);
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // List.of over the array gives that window's showing popups; a window that is not
                // a root-pane container gives none.
                for (JPopupMenu popup : java.util.List.of(w instanceof javax.swing.RootPaneContainer
                        ? (JPopupMenu[]) findAll(((javax.swing.RootPaneContainer) w).getLayeredPane()) : new JPopupMenu[0])) {
                    for (java.awt.Component c : popup.getComponents()) {
                        if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item)) {
                            ((JMenuItem) c).doClick();
                            popup.setVisible(false);
                            return null;
                        }
                    }
                }
            }
            throw new AssertionError("no item " + item);
        });
    }

    private static JPopupMenu[] findAll(java.awt.Container root) {
        // A showing popup is collected without searching inside it; other containers are searched
        // recursively.
        java.util.List<JPopupMenu> found = new java.util.ArrayList<JPopupMenu>();
        for (java.awt.Component c : root.getComponents()) {
            if (c instanceof JPopupMenu && c.isShowing()) {
                found.add((JPopupMenu) c);
            } else if (c instanceof java.awt.Container) {
                found.addAll(java.util.Arrays.asList(findAll((java.awt.Container) c)));
            }
        }
        return found.toArray(new JPopupMenu[0]);
    }

    /** Answers the go-to-line dialog with the line. */
    private static void goTo(String line) throws Exception {
        // The action opens a modal dialog, which would block invokeAndWait until the dialog
        // closed. It is therefore started with invokeLater and answered from this thread, and a
        // checked exception is rethrown unchecked on the event thread.
        javax.swing.SwingUtilities.invokeLater(() -> {
            try {
                menu(sDocument, "GotoLine");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        answerDialog(d -> {
            // The first text field in the content pane takes the line number as typed, counting
            // from 1, and then OK is pressed.
            child(d.getContentPane(), JTextField.class).setText(line);
            press(d.getContentPane(), "OK");
        });
        settle();
    }

    @Test
    public void goToLineMovesTheCaret() throws Exception {
        goTo("4");
        assertEquals(3, caretLine());
        goTo("99");
        assertEquals("a line past the end goes to the last line", (int) onEdt(() -> sPane.getNumLines() - 1), caretLine());
    }

    /** Whether a label below the root names the field. */
    private static boolean labelled(java.awt.Container root, java.awt.Component field) {
        for (java.awt.Component c : root.getComponents()) {
            // True when any JLabel at any depth below the root has the field as its labelFor.
            if (c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getLabelFor() == field
                || c instanceof java.awt.Container && labelled((java.awt.Container) c, field)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void findAndReplaceAll() throws Exception {
        onEdt(() -> {
            // Focus goes to the pane and the caret to the start, so Find Next searches from the
            // top of the text.
            sPane.requestFocusInWindow();
            sPane.setCaretPosition(0);
            return null;
        });
        settle();
        menu(sDocument, "FindAndReplace");
        // The menu call has already returned, so this dialog does not block; it is looked up among
        // the showing windows rather than through answerDialog.
        FindDialog dialog = onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof FindDialog && w.isShowing()) {
                    return (FindDialog) w;
                }
            }
            return null;
        });
        assertNotNull(dialog);
        onEdt(() -> {
            // titled for the editor, each field with its label
            assertEquals("Find & Replace - " + EditorApplication.intlString("find.title"), dialog.getTitle());
            assertTrue(labelled(dialog.getContentPane(), MdeTestSupport.named(dialog.getContentPane(), "FindText")));
            assertTrue(labelled(dialog.getContentPane(), MdeTestSupport.named(dialog.getContentPane(), "ReplaceText")));
            MdeTestSupport.<JTextField>named(dialog.getContentPane(), "FindText").setText("count");
            MdeTestSupport.<JTextField>named(dialog.getContentPane(), "ReplaceText").setText("n");
            MdeTestSupport.<javax.swing.JButton>named(dialog.getContentPane(), "FindNextButton").doClick();
            return null;
        });
        assertEquals("count", onEdt(() -> sPane.getSelectedText()));
        onEdt(() -> {
            // Replace All rewrites every "count", so helper's body becomes "r = n + n;".
            MdeTestSupport.<javax.swing.JButton>named(dialog.getContentPane(), "ReplaceAllButton").doClick();
            dialog.dispose();
            return null;
        });
        assertTrue(onEdt(() -> sPane.getText()).contains("r = n + n;"));
        assertTrue(!onEdt(() -> sPane.getText()).contains("count"));
    }

    @Test
    public void functionAndCellMenusGoToWhatTheyName() throws Exception {
        choose("ShowFunctions", "helper");
        assertEquals(5, caretLine());
        choose("ShowFunctions", "show");
        assertEquals("an \"=\" in the comment is no output list", 7, caretLine());
        menu(sDocument, "CodepadModeOff");
        choose("CodepadCells", " Finish");
        assertEquals(4, caretLine());
        menu(sDocument, "CodepadModeOff");
    }

    @Test
    public void dataTipShowsTheEnginesDescriptionOfTheVariable() throws Exception {
        // The script answers only commands containing datatipinfo(out); every other call gets
        // null. The expected tooltip ends in a single space where the answer had "\r\n".
        Matlab.setScript(call -> call.command.contains("datatipinfo(out)") ? "out: 1x1 double =\n\n     4\r\n" : null);
        Point at = onEdt(() -> {
            java.awt.Rectangle r = sPane.modelToView(sPane.getLineStart(3) + 1);
            return new Point(r.x + 2, r.y + r.height / 2);
        });
        onEdt(() -> {
            sPane.dispatchEvent(new MouseEvent(sPane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, at.x, at.y, 0, false));
            return null;
        });
        // The pause gives the hover time to request the data tip before settle drains the engine
        // call and its events.
        Thread.sleep(1200);
        settle();
        // The script is cleared before the assertion, so a failed assertion doesn't leave it in
        // place.
        Matlab.setScript(null);
        assertEquals("out: 1x1 double =\n\n     4 ", onEdt(() -> sPane.getToolTipText()));
    }
}
