package com.mathworks.mde.filebrowser;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/** The older file browser panel: it lists a folder with types and sizes, sorts by a column, opens, runs, and adds to the path. */
public class FileViewTest {

    private static List<String> column(JTable table, int column) throws Exception {
        List<String> values = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                values.add(String.valueOf(table.getValueAt(i, column)));
            }
        });
        return values;
    }

    private static void select(JTable table, String name) throws Exception {
        int row = column(table, 0).indexOf(name);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /** Presses and releases the left button on the row's name through the window, which routes it as it routes the mouse's. */
    private static void click(JTable table, String name, int count) throws Exception {
        int row = column(table, 0).indexOf(name);
        SwingUtilities.invokeAndWait(() -> {
            Window window = SwingUtilities.getWindowAncestor(table);
            Rectangle cell = table.getCellRect(row, 0, true);
            Point p = SwingUtilities.convertPoint(table, cell.x + 25, cell.y + cell.height / 2, window);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                int held = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
                window.dispatchEvent(new MouseEvent(window, id, System.currentTimeMillis(), held, p.x, p.y, count, false, MouseEvent.BUTTON1));
            }
        });
    }

    @BeforeClass
    public static void startDesktop() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop.getInstance().initMainFrame(false, true, false);
    }

    @Test
    public void listsSortsOpensRunsAndAddsToPath() throws Exception {
        File root = Files.createTempDirectory("files").toFile().getCanonicalFile();
        Files.write(new File(root, "small.m").toPath(), "x = 1;\n".getBytes());
        Files.write(new File(root, "big.txt").toPath(), new byte[5000]);
        new File(root, "lib").mkdir();
        new File(root, "private").mkdir();
        MatlabPath.setCWD(root.getPath());
        FileBrowser.invoke(root.getPath());
        until(() -> FileView.getFileView() != null);
        FileView view = FileView.getFileView();
        JTable table = MdeTestSupport.named(view, "File Browser Table View");
        until(() -> column(table, 0).size() == 4);
        assertEquals(Arrays.asList("M-File", "TXT File", "Folder"), Arrays.asList(
            column(table, 1).get(column(table, 0).indexOf("small.m")),
            column(table, 1).get(column(table, 0).indexOf("big.txt")),
            column(table, 1).get(column(table, 0).indexOf("lib"))));

        // A click on the Size header sorts by size, a second click reverses the order; folders stay first.
        JTableHeader header = table.getTableHeader();
        for (String expected : new String[] {"[lib, private, small.m, big.txt]", "[private, lib, big.txt, small.m]"}) {
            SwingUtilities.invokeAndWait(() -> {
                Rectangle size = header.getHeaderRect(table.convertColumnIndexToView(2));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, size.x + 5, size.y + 5, 1, false));
            });
            until(() -> column(table, 0).toString().equals(expected));
        }

        Matlab.waitForEngine();
        Matlab.clearCalls();
        select(table, "small.m");
        SwingUtilities.invokeAndWait(() -> {
            view.new OpenAction().actionPerformed(null);
            view.new RunAction().actionPerformed(null);
            view.new AddCurrentDirToPathAction().actionPerformed(null);
        });
        List<String> calls = new ArrayList<String>();
        until(() -> {
            calls.clear();
            for (Matlab.Call call : Matlab.calls()) {
                // the editor that uiopen opens asks the engine for its own state as well
                if (call.toString().matches("(evalConsoleOutput|evalStreamOutput|feval: addpath).*")) {
                    calls.add(call.toString());
                }
            }
            return calls.size() >= 3;
        });
        // The run goes through the Command Window, so it reaches the engine after the other two.
        assertEquals(Arrays.asList("evalConsoleOutput: uiopen('" + new File(root, "small.m") + "',1)",
                                   "feval: addpath [" + root + "]",
                                   "evalStreamOutput: small"), calls);
        List<String> path = Arrays.asList(MatlabPath.getSearchPath());
        assertEquals(root.getPath(), path.get(0));

        // A private folder cannot stand on the path: the user is told and the path stays as it is.
        select(table, "private");
        SwingUtilities.invokeLater(() -> view.new AddSelFoldersToPathAction().actionPerformed(null));
        MdeTestSupport.pressDialogButton("OK");
        Matlab.waitForEngine();
        assertEquals(path, Arrays.asList(MatlabPath.getSearchPath()));

        // Brought forward again (the editor's tab is in front), a click on a row selects it and a double-click opens the file.
        SwingUtilities.invokeAndWait(FileBrowser::invoke);
        MdeTestSupport.settle();
        click(table, "small.m", 1);
        assertEquals(Arrays.asList(new File(root, "small.m").getPath()), Arrays.asList(view.getSelectedFiles()));
        Matlab.clearCalls();
        click(table, "small.m", 2);
        until(() -> Matlab.calls().stream().anyMatch(c -> c.toString().equals("evalConsoleOutput: uiopen('" + new File(root, "small.m") + "',1)")));
    }

    /** A script whose name holds more dots than its extension's runs once, by its name without the extension. */
    @Test
    public void runsAScriptWithDotsInItsNameOnce() throws Exception {
        File root = Files.createTempDirectory("dots").toFile().getCanonicalFile();
        Files.write(new File(root, "take.two.m").toPath(), "x = 2;\n".getBytes());
        MatlabPath.setCWD(root.getPath());
        FileBrowser.invoke(root.getPath());
        until(() -> FileView.getFileView() != null);
        JTable table = MdeTestSupport.named(FileView.getFileView(), "File Browser Table View");
        until(() -> column(table, 0).equals(Arrays.asList("take.two.m")));
        Matlab.waitForEngine();
        Matlab.clearCalls();
        select(table, "take.two.m");
        SwingUtilities.invokeAndWait(() -> FileView.getFileView().new RunAction().actionPerformed(null));
        until(() -> !Matlab.calls().isEmpty());
        Matlab.waitForEngine();
        MdeTestSupport.settle();
        List<String> runs = new ArrayList<String>();
        Matlab.calls().forEach(c -> runs.add(c.command));
        assertEquals(Arrays.asList("take.two"), runs);
    }

    /** The tool bar's Find Files opens the Find Files window; Visual Directory shows the page that the engine's visdir answers, then the file list again, each with its menus in the desktop. */
    @Test
    public void toolBarFindsFilesAndTogglesTheVisualDirectory() throws Exception {
        File root = Files.createTempDirectory("visdir").toFile().getCanonicalFile();
        for (int i = 0; i < 1000; i++) {
            new File(root, i + ".txt").createNewFile();
        }
        MatlabPath.setCWD(root.getPath());
        Matlab.setScript(call -> call.command.equals("visdir") ? "<html><body>page of " + call.args.get(0) + "</body></html>" : null);
        SwingUtilities.invokeAndWait(() -> FileBrowser.invoke(root.getPath()));
        until(() -> FileBrowser.getFileBrowser() != null && FileBrowser.getFileBrowser().getToolBars().length == 1);
        JToolBar toolbar = FileBrowser.getFileBrowser().getToolBars()[0];

        SwingUtilities.invokeAndWait(((AbstractButton) MdeTestSupport.named(toolbar, "Find Files Button"))::doClick);
        until(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> "FindFilesFrame".equals(f.getName()) && f.isShowing() && f.getWidth() > 100));

        AbstractButton visdir = MdeTestSupport.named(toolbar, "VisDir Button");
        SwingUtilities.invokeAndWait(visdir::doClick);
        until(() -> Matlab.calls().stream().anyMatch(c -> c.toString().equals("feval: visdir [" + root + "]")));
        MdeTestSupport.pageShowing("page of " + root);
        // A folder of a thousand files is not polled: a file added later brings no new page.
        Thread.sleep(2500);
        new File(root, "new.txt").createNewFile();
        Thread.sleep(2500);
        assertEquals(1, Matlab.calls().stream().filter(c -> c.command.equals("visdir")).count());
        JFrame desktop = (JFrame) SwingUtilities.getWindowAncestor(FileBrowser.getFileBrowser());
        assertSame(FileBrowser.getFileBrowser().getCurrentView().getFileBrowserMenubar(), desktop.getJMenuBar());
        SwingUtilities.invokeAndWait(visdir::doClick);
        assertEquals(FileView.getFileView(), FileBrowser.getFileBrowser().getCurrentView());
        assertSame(FileView.getFileView().getFileBrowserMenubar(), desktop.getJMenuBar());
    }
}
