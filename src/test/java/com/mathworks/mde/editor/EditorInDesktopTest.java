/*
 * Drives the desktop's editor through its own UI and checks buffers, tab titles, dirty state and
 * files on disk. start() writes a saved layout into private preferences, starts one desktop for
 * the whole class and records which client was selected. Each test then opens files through
 * desktop actions, the editor services or engine commands, and acts through the text pane, menus,
 * key bindings or dialogs. Work that shows a dialog is queued with invokeLater so that the test
 * thread stays free to answer it with answerDialog. All tests share sDesktop and the documents
 * already open in it, so each test makes its own temp files and finds its document by the file's
 * name.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mathworks.mde.editor.EditorTestSupport.*;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Editing files in the desktop: File > New and Open, the editor services, typing, undo, save, Save As, close. */
public class EditorInDesktopTest {

    /**
     * The single desktop that every test drives; start() sets it before any test runs.
     */
    private static MLDesktop sDesktop;
    /** The file that the last session's layout marks selected, and the client selected once the desktop started. */
    private static File sSelectedFile;
    private static java.awt.Component sSelectedAtStart;

    @BeforeClass
    public static void start() throws Exception {
        // Private preferences must come first: the layout file below goes into the prefdir they
        // set up, where the desktop reads it when it starts.
        MdeTestSupport.usePrivatePreferences();
        // An empty file that the layout names twice, as the client's name and as its
        // EditorFileName, and marks Selected next to a Command Window client.
        sSelectedFile = File.createTempFile("selected", ".m");
        Files.write(new File(System.getProperty("prefdir"), "MATLABDesktop.xml").toPath(), ("<Layout><Client Name=\"Command Window\"/>"
            + "<Client Name=\"" + sSelectedFile + "\" Selected=\"true\" Class=\"" + EditorViewContainer.class.getName()
            + "\" EditorFileName=\"" + sSelectedFile + "\"/></Layout>").getBytes(StandardCharsets.UTF_8));
        // the editor's default key bindings (1, Windows), whatever another test class left in the shared test preferences
        com.mathworks.services.Prefs.setIntegerPref("EditorKeyBindingScheme", 1);
        sDesktop = MLDesktop.getInstance();
        sDesktop.initMainFrame(false, true, false);
        // Lets the desktop finish restoring the layout before the selected client is read, which
        // the last test compares with the file's document.
        settle();
        sSelectedAtStart = onEdt(() -> sDesktop.getSelected());
    }

    /** The title on the tab that shows the client. */
    static String tabTitle(java.awt.Component client) throws Exception {
        // The tab holds the client's parent, not the client itself, so the index is looked up by
        // the parent; a client outside any JTabbedPane leaves tabs null here.
        return onEdt(() -> {
            javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, client);
            return tabs.getTitleAt(tabs.indexOfComponent(client.getParent()));
        });
    }

    /** The first menu item that a key stroke reaches in the menu bar, as the menu bar's key bindings find it. */
    static javax.swing.JMenuItem accelerated(javax.swing.MenuElement element, javax.swing.KeyStroke key) {
        // Searched depth first: the element itself, then each sub-element in order. The first
        // match wins, so when two items share a key stroke, menu-bar order decides which one is
        // returned.
        if (element instanceof javax.swing.JMenuItem && key.equals(((javax.swing.JMenuItem) element).getAccelerator())) {
            return (javax.swing.JMenuItem) element;
        }
        // A JMenu's sub-element is its popup menu, whose sub-elements are the items, so recursion
        // reaches items nested at any depth; null means no item has the key.
        for (javax.swing.MenuElement sub : element.getSubElements()) {
            javax.swing.JMenuItem found = accelerated(sub, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A key pressed with Ctrl in the text, as the keyboard sends it. */
    static void ctrlKey(SyntaxTextPane pane, int keyCode) throws Exception {
        onEdt(() -> {
            // Only KEY_PRESSED is sent, with no character, which is enough for bindings on pressed
            // keys; no typed or released event follows.
            pane.dispatchEvent(new java.awt.event.KeyEvent(pane, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                java.awt.event.InputEvent.CTRL_DOWN_MASK, keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** An action of the desktop's File menu, by the desktop's getter. */
    static Action desktopAction(String getter) throws Exception {
        // getDeclaredMethod sees only methods declared on MLDesktop itself, and setAccessible lets
        // the test call them when they are not public.
        java.lang.reflect.Method m = MLDesktop.class.getDeclaredMethod(getter);
        m.setAccessible(true);
        return (Action) m.invoke(sDesktop);
    }

    @Test
    public void newAndOpenFromTheDesktopAndTheEditorServicesOpenTabs() throws Exception {
        File file = File.createTempFile("opened", ".m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        onEdt(() -> {
            // File > New opens an untitled document, which the next check finds by that name.
            desktopAction("getNewMFileAction").actionPerformed(new ActionEvent(sDesktop.getMainFrame(), 0, ""));
            return null;
        });
        settle();
        assertNotNull(document("untitled"));

        // File > Open on X: the engine's uiopen shows its file dialog; the file chosen opens in the editor.
        Action open = desktopAction("getOpenAction");
        // Queued rather than run with onEdt, so that the test thread does not wait on the action
        // and can answer its file dialog.
        SwingUtilities.invokeLater(() -> open.actionPerformed(new ActionEvent(sDesktop.getMainFrame(), 0, "")));
        answerDialog(d -> {
            JFileChooser chooser = child(d.getContentPane(), JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        settle();
        EditorViewContainer opened = document(file.getName());
        assertNotNull(opened);
        assertTrue(sDesktop.isClientShowing(opened));
        assertEquals("a = 1;\n", onEdt(() -> pane(opened).getText()));

        // The editor services: the open files and a file listener told of saves.
        assertTrue(java.util.Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(file.getCanonicalPath())
                   || java.util.Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(file.getPath()));
        final StringBuilder heard = new StringBuilder();
        // Registered for this file only; just fileSaved records anything. A second save event
        // would double the text and fail the check below.
        MLEditorServices.builtinAddFileListener(new com.mathworks.services.FileListener() {
            public void fileOpened(com.mathworks.services.FileEvent e) { }
            public void fileChanged(com.mathworks.services.FileEvent e) { }
            public void fileSaved(com.mathworks.services.FileEvent e) { heard.append("saved ").append(new File(e.getFilename()).getName()); }
            public void fileRenamed(com.mathworks.services.FileEvent e) { }
            public void fileClosed(com.mathworks.services.FileEvent e) { }
            public void fileDeleted(com.mathworks.services.FileEvent e) { }
        }, file.getPath());
        onEdt(() -> {
            pane(opened).setCaretPosition(0);
            // Inserts "b" at the start, giving "ba = 1;\n", so that the buffer is changed and Save
            // has something to write.
            pane(opened).replaceSelection("b");
            return null;
        });
        menu(opened, "Save");
        settle();
        assertEquals("saved " + file.getName(), heard.toString());
    }

    @Test
    public void namesTypedInTheCommandWindowStandInTheCurrentFolder() throws Exception {
        File dir = Files.createTempDirectory("current").toFile();
        for (String name : new String[] {"typed.m", "line.m", "asked.m"}) {
            Files.write(new File(dir, name).toPath(), ("% " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The relative names in the commands below are resolved against this folder; the finally
        // block restores user.dir so that later tests do not run in the temp folder.
        MatlabPath.setCWD(dir.getPath());
        try {
            Matlab.waitForEngine();
            // One command opens two names: typed.m exists, while nowhere.m does not and becomes a
            // new file, checked at the end of the test.
            new Matlab().evalConsoleOutput("edit typed.m nowhere.m");
            new Matlab().evalConsoleOutput("opentoline line.m 1");
            new Matlab().evalConsoleOutput("uiopen('asked.m',1)");
            settle();
            // from a subfolder, a path through its parent: the file already open
            MatlabPath.setCWD(Files.createDirectory(dir.toPath().resolve("sub")).toString());
            Matlab.waitForEngine();
            // From dir/sub, "../typed.m" names the file that is already open; the count below must
            // stay at 1, so no second document may appear.
            new Matlab().evalConsoleOutput("edit ../typed.m");
            settle();
        } finally {
            MatlabPath.setCWD(System.getProperty("user.dir"));
            settle();
        }
        for (String name : new String[] {"typed.m", "line.m", "asked.m"}) {
            assertEquals("% " + name + "\n", onEdt(() -> pane(document(name)).getText()));
        }
        // Counts open documents by the file name of their long name; more than one document for
        // typed.m fails the test.
        assertEquals(1, (long) onEdt(() -> IDEEditor.getOpenDocuments().stream()
            .filter(d -> new File(((EditorViewContainer) d).getLongName()).getName().equals("typed.m")).count()));
        // a name that is nowhere: the editor's new file, in that folder
        assertEquals(new File(dir, "nowhere.m").getPath(), onEdt(() -> document("nowhere.m").getLongName()));
    }

    @Test
    public void tabsOfClientsWithoutAShortTitleShowTheirTitle() throws Exception {
        // none: the Command History
        onEdt(() -> { sDesktop.showCommandHistory(); return null; });
        settle();
        assertEquals("Command History", tabTitle(sDesktop.getClient("Command History")));
        // empty: a web page titled by its address, which ends in "/"
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/docs/";
        // The "/" context answers every path, "/docs/" included, with a page whose title is the
        // address itself.
        server.createContext("/", x -> {
            byte[] page = ("<html><head><title>" + address + "</title></head><body>docs</body></html>").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        server.start();
        try {
            com.mathworks.mde.webbrowser.WebBrowser browser = onEdt(com.mathworks.mde.webbrowser.WebBrowser::createBrowser);
            onEdt(() -> { browser.setCurrentLocation(address); return null; });
            settle();
            assertEquals(address, tabTitle(browser));
        } finally {
            // The finally block stops the server with no delay, even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void typingUndoSaveAndSaveAs() throws Exception {
        File file = File.createTempFile("typed", ".m");
        Files.write(file.toPath(), "x = 1;\n".getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(file.getPath());
        settle();
        EditorViewContainer evc = document(file.getName());
        SyntaxTextPane pane = pane(evc);
        assertEquals(file.getName(), tabTitle(evc));
        onEdt(() -> {
            pane.setCaretPosition(pane.getLength());
            // Two separate insertions make two undo steps: undo first removes " = 2;", leaving "x
            // = 1;\ny", then "y".
            pane.replaceSelection("y");
            pane.replaceSelection(" = 2;");
            return null;
        });
        assertTrue(onEdt(() -> evc.isDirty()));
        assertEquals(file.getName() + "*", tabTitle(evc));
        // Ctrl+Z and Ctrl+Y, as the editor's key bindings give them, and the Edit menu's Undo
        ctrlKey(pane, java.awt.event.KeyEvent.VK_Z);
        assertEquals("x = 1;\ny", onEdt(() -> pane.getText()));
        ctrlKey(pane, java.awt.event.KeyEvent.VK_Y);
        assertEquals("x = 1;\ny = 2;", onEdt(() -> pane.getText()));
        menu(evc, "undo");
        assertEquals("x = 1;\ny", onEdt(() -> pane.getText()));
        // The second undo returns the text to what is on disk, "x = 1;\n", and the document must
        // then report itself clean again.
        menu(evc, "undo");
        assertEquals("x = 1;\n", onEdt(() -> pane.getText()));
        assertFalse(onEdt(() -> evc.isDirty()));
        onEdt(() -> {
            // The caret is at the end after the undos, so "z" follows the newline, and the save
            // below writes "x = 1;\nz".
            pane.replaceSelection("z");
            return null;
        });
        // Ctrl+S in the frame's menu bar is the editor's Save: the desktop's Save Workspace As gives it up there
        onEdt(() -> {
            // accelerated returns the first Ctrl+S item in menu-bar order, so this clicks
            // whichever item the frame's key binding would reach.
            accelerated(SwingUtilities.getRootPane(pane).getJMenuBar(), javax.swing.KeyStroke.getKeyStroke("ctrl S")).doClick();
            return null;
        });
        settle();
        assertEquals("x = 1;\nz", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(onEdt(() -> evc.isDirty()));
        assertEquals(file.getName(), tabTitle(evc));

        // A new name in the temp folder, made unique with nanoTime, so that Save As writes a file
        // that did not exist before.
        File copy = new File(file.getParent(), "copy" + System.nanoTime() + ".m");
        SwingUtilities.invokeLater(() -> {
            try {
                // Runs on the event thread and waits for its file dialog; Runnable cannot throw
                // checked exceptions, so they are rethrown unchecked.
                menu(evc, "SaveAs");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        answerDialog(d -> {
            JFileChooser chooser = child(d.getContentPane(), JFileChooser.class);
            chooser.setSelectedFile(copy);
            chooser.approveSelection();
        });
        settle();
        assertEquals("x = 1;\nz", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertNotNull(document(copy.getName()));
    }

    /** The menu items under a menu element, submenus included, in their order. */
    static java.util.List<javax.swing.JMenuItem> items(javax.swing.MenuElement element, java.util.List<javax.swing.JMenuItem> found) {
        // Pre-order: each JMenuItem, including a JMenu, is added before its own children. Every
        // element is searched, since popup menus are not JMenuItems.
        for (javax.swing.MenuElement sub : element.getSubElements()) {
            if (sub instanceof javax.swing.JMenuItem) {
                found.add((javax.swing.JMenuItem) sub);
            }
            items(sub, found);
        }
        return found;
    }

    @Test
    public void theEditorsMenusMergeIntoTheDesktopsWhereTheyAreMarked() throws Exception {
        File file = File.createTempFile("menus", ".m");
        MLEditorServices.openDocument(file.getPath());
        settle();
        EditorViewContainer evc = document(file.getName());
        javax.swing.JMenuBar bar = onEdt(() -> SwingUtilities.getRootPane(evc).getJMenuBar());
        java.util.List<javax.swing.JMenu> debug = onEdt(() -> {
            java.util.List<javax.swing.JMenu> found = new java.util.ArrayList<javax.swing.JMenu>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                // The editor's menus and the desktop's menus meet in one bar; a Debug menu is
                // recognised by its merge tag, not by its text.
                if (com.mathworks.mwswing.desk.DTMenuMergeTag.getTag(bar.getMenu(i)) == com.mathworks.mde.desk.MLMenuMergeTag.DEBUG) {
                    found.add(bar.getMenu(i));
                }
            }
            return found;
        });
        // one Debug menu: the desktop's merged once into the editor's (no doubled separators), the editor's Run standing
        // in for Continue on F5, the desktop's breakpoint items at the editor's boundary
        assertEquals(1, debug.size());
        assertFalse(onEdt(() -> {
            java.awt.Component[] c = debug.get(0).getMenuComponents();
            // Starts at 1 so that every component can be compared with the one before it; two
            // separators in a row would show a merge that went wrong.
            for (int i = 1; i < c.length; i++) {
                if (c[i] instanceof javax.swing.JSeparator && c[i - 1] instanceof javax.swing.JSeparator) {
                    return true;
                }
            }
            return false;
        }));
        // Exactly one item in the whole bar may carry F5, so the desktop's Continue must not keep
        // it next to the editor's Run.
        assertEquals(1L, (long) onEdt(() -> items(bar, new java.util.ArrayList<javax.swing.JMenuItem>()).stream()
            .filter(item -> javax.swing.KeyStroke.getKeyStroke("F5").equals(item.getAccelerator())).count()));
        assertTrue(onEdt(() -> items(debug.get(0), new java.util.ArrayList<javax.swing.JMenuItem>()).stream()
            .anyMatch(item -> item.getAction() == com.mathworks.mlwidgets.debug.DebugActions.getClearAllBkptsAction())));
        // the editor's Save follows its Open and Close, above the desktop's Exit
        java.util.List<String> texts = onEdt(() -> {
            java.util.List<String> found = new java.util.ArrayList<String>();
            for (javax.swing.JMenuItem item : items(bar.getMenu(0), new java.util.ArrayList<javax.swing.JMenuItem>())) {
                found.add(item.getText());
            }
            return found;
        });
        // If Exit were missing, indexOf would give -1, and the "<" check would fail even though
        // Save is present.
        assertTrue(texts.toString(), texts.contains("Save") && texts.indexOf("Save") < texts.indexOf("Exit"));
    }

    @Test
    public void filesOfTheSavedLayoutOpenAgain() throws Exception {
        File file = File.createTempFile("reopened", ".m");
        Files.write(file.toPath(), "r = 1;\n".getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(file.getPath());
        settle();
        EditorViewContainer evc = document(file.getName());
        // The layout is kept in memory and read back below, so no layout file is written.
        java.io.ByteArrayOutputStream layout = new java.io.ByteArrayOutputStream();
        onEdt(() -> {
            sDesktop.saveLayout(layout);
            sDesktop.closeClient(evc);
            // as in the next session, where the file's client is not registered
            sDesktop.removeClient(evc);
            return null;
        });
        settle();
        // The document helper gives null once no open document has that name, so the restore below
        // must open the file again.
        assertEquals(null, document(file.getName()));
        onEdt(() -> {
            sDesktop.restoreLayout(new java.io.ByteArrayInputStream(layout.toByteArray()));
            return null;
        });
        settle();
        EditorViewContainer reopened = document(file.getName());
        assertNotNull(reopened);
        assertTrue(onEdt(() -> sDesktop.isClientShowing(reopened)));
        assertEquals("r = 1;\n", onEdt(() -> pane(reopened).getText()));
    }

    @Test
    public void theFileSelectedInTheLastSessionsLayoutIsSelectedAtStart() throws Exception {
        // Compares the document with the client that start() recorded right after the desktop came
        // up.
        assertEquals(document(sSelectedFile.getName()), sSelectedAtStart);
    }

    @Test
    public void closingAChangedFileAsksToSave() throws Exception {
        File file = File.createTempFile("closing", ".m");
        Files.write(file.toPath(), "c = 3;\n".getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(file.getPath());
        settle();
        EditorViewContainer evc = document(file.getName());
        onEdt(() -> {
            pane(evc).replaceSelection("% changed\n");
            return null;
        });
        // Closing a changed file raises a question; it is queued so that the test thread can
        // answer it. Cancel keeps the file open, and No then closes it without writing.
        SwingUtilities.invokeLater(() -> sDesktop.closeClient(evc));
        answerDialog(d -> press(d.getContentPane(), "Cancel"));
        settle();
        assertTrue(onEdt(() -> sDesktop.isClientShowing(evc)));

        SwingUtilities.invokeLater(() -> sDesktop.closeClient(evc));
        answerDialog(d -> press(d.getContentPane(), "No"));
        settle();
        assertFalse(onEdt(() -> sDesktop.isClientShowing(evc)));
        // After No the disk still holds the text from before the edit.
        assertEquals("c = 3;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFileChangedOnDiskShowsItsNewTextWhenSelectedAndAtExit() throws Exception {
        File clean = File.createTempFile("changed", ".m");
        File typed = File.createTempFile("typedchanged", ".m");
        Files.write(clean.toPath(), "c = 1;\n".getBytes(StandardCharsets.UTF_8));
        Files.write(typed.toPath(), "d = 1;\n".getBytes(StandardCharsets.UTF_8));
        MLEditorServices.openDocument(clean.getPath());
        MLEditorServices.openDocument(typed.getPath());
        settle();
        EditorViewContainer cleanDoc = document(clean.getName());
        EditorViewContainer typedDoc = document(typed.getName());
        // an unchanged buffer: selecting its tab reloads it without asking, as the editor's preference says by default
        Files.write(clean.toPath(), "c = 2;\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        // The modified time is pushed 2 s ahead so that it differs from the time seen at opening,
        // even when the append falls within the same clock tick.
        clean.setLastModified(clean.lastModified() + 2000);
        onEdt(() -> {
            ((javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, cleanDoc)).setSelectedComponent(cleanDoc.getParent());
            return null;
        });
        settle();
        assertEquals("c = 1;\nc = 2;\n", onEdt(() -> pane(cleanDoc).getText()));
        assertTrue(onEdt(() -> pane(cleanDoc).isShowing()));
        // a changed buffer: Exit asks whether to reload it (Yes), then goes on
        onEdt(() -> {
            pane(typedDoc).replaceSelection("% typed\n");
            return null;
        });
        Files.write(typed.toPath(), "d = 2;\n".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        typed.setLastModified(typed.lastModified() + 2000);
        // Carries canClose's answer from the event thread back to the test thread.
        java.util.concurrent.atomic.AtomicBoolean mayExit = new java.util.concurrent.atomic.AtomicBoolean();
        SwingUtilities.invokeLater(() -> mayExit.set(sDesktop.canClose()));
        answerDialog(d -> press(d.getContentPane(), "Yes"));
        settle();
        assertTrue(mayExit.get());
        // Yes reloads from disk, so the typed "% typed\n" is gone and only the disk text remains.
        assertEquals("d = 1;\nd = 2;\n", onEdt(() -> pane(typedDoc).getText()));
    }

    @Test
    public void savingANewFileOntoAnExistingOneAsksFirst() throws Exception {
        File existing = File.createTempFile("existing", ".m");
        Files.write(existing.toPath(), "e = 5;\n".getBytes(StandardCharsets.UTF_8));
        Matlab.waitForEngine();
        // A name in the temp folder that does not exist, so edit opens a new, never-saved document
        // for it.
        new Matlab().evalConsoleOutput("edit " + new File(existing.getParent(), "newz" + System.nanoTime() + ".m"));
        settle();
        EditorViewContainer evc = document("newz");
        onEdt(() -> {
            pane(evc).replaceSelection("z = 1;\n");
            return null;
        });
        // Saving this never-written file brings up a file dialog, so the click is queued for the
        // dialogs below to be answered.
        SwingUtilities.invokeLater(() -> accelerated(SwingUtilities.getRootPane(evc).getJMenuBar(), javax.swing.KeyStroke.getKeyStroke("ctrl S")).doClick());
        // the question, in the file dialog: No keeps the file and the dialog; Yes replaces the file
        for (String answer : new String[] {"No", "Yes"}) {
            answerDialog(d -> {
                child(d.getContentPane(), JFileChooser.class).setSelectedFile(existing);
                // approveSelection raises the replace question and waits on it, so it is queued
                // and this callback returns first.
                SwingUtilities.invokeLater(() -> child(d.getContentPane(), JFileChooser.class).approveSelection());
            });
            answerDialog(d -> {
                // The question is a window owned by the file dialog; the answer goes to each one
                // that is showing.
                for (java.awt.Window question : d.getOwnedWindows()) {
                    if (question.isShowing()) {
                        press(question, answer);
                    }
                }
            });
            settle();
            // After No, the existing file keeps "e = 5;\n"; after Yes, it holds the new document's
            // only text, "z = 1;\n".
            assertEquals(answer.equals("No") ? "e = 5;\n" : "z = 1;\n", new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));
        }
        assertFalse(onEdt(() -> evc.isDirty()));
    }
}
