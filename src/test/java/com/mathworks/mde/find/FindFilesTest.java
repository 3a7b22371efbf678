/*
 * Exercises the Find Files window as opened from the desktop's menu bar, and the line search
 * beneath it. The helpers walk component and menu trees depth-first to reach widgets by text, type
 * or name. find fills the four combo boxes and presses Find without waiting, and hits reads the
 * selected results tab. Each search is followed by polling, because results, editor opens and the
 * Stop/Find button text change asynchronously. The second test calls Grep directly on a file built
 * so that one matching line straddles a read-chunk boundary.
 */
package com.mathworks.mde.find;

import static com.mathworks.mde.MdeTestSupport.named;
import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Find Files as the desktop's Edit menu opens it: searches by name and contents, in the current and a chosen folder. */
public class FindFilesTest {

    /**
     * Searches depth-first and checks a menu item's own text before descending into it; returns
     * null when no element matches.
     */
    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A pre-order search: c itself is returned when it is of the type, and the first match in
     * child order wins.
     */
    private static <T> T first(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = first(k, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins every JLabel's text under c, each followed by ';', in depth-first order; a null label
     * text appends "null;".
     */
    private static String shownText(Component c) {
        StringBuilder b = new StringBuilder(c instanceof JLabel ? ((JLabel) c).getText() + ";" : "");
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            b.append(shownText(k));
        }
        return b.toString();
    }

    /** The hits of the results tab shown: file, line, text. */
    private static List<String> hits(Frame frame) throws Exception {
        List<String> hits = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = named(frame, "TabbedPane");
            // With no tab pane or no table on the selected tab the list stays empty, so the
            // polling callers simply keep waiting.
            JTable table = tabs == null ? null : first(tabs.getSelectedComponent(), JTable.class);
            for (int row = 0; table != null && row < table.getRowCount(); row++) {
                // Each hit reads as file:line:text from the first three columns, for example
                // "alpha.m:2:b = foo(a);".
                hits.add(table.getValueAt(row, 0) + ":" + table.getValueAt(row, 1) + ":" + table.getValueAt(row, 2));
            }
        });
        return hits;
    }

    private static void find(Frame frame, String named, String containing, String lookIn, String type) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) named(frame, "FindFilesNamedCombo")).setSelectedItem(named);
            ((JComboBox<?>) named(frame, "FindFilesContainingCombo")).setSelectedItem(containing);
            ((JComboBox<?>) named(frame, "LookinCombo")).setSelectedItem(lookIn);
            ((JComboBox<?>) named(frame, "FileTypeCombo")).setSelectedItem(type);
        });
        // invokeLater is used because a search can raise a modal dialog, which would block
        // invokeAndWait until the test pressed its button.
        SwingUtilities.invokeLater(() -> ((AbstractButton) named(frame, "FindButton")).doClick());
    }

    @Test
    public void findsOpensHitsAndStops() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        File root = Files.createTempDirectory("find").toFile().getCanonicalFile();
        Files.write(new File(root, "alpha.m").toPath(), "a = 1;\nb = foo(a);\n".getBytes());
        Files.write(new File(root, "notes.txt").toPath(), "foo here\n".getBytes());
        File other = Files.createTempDirectory("other").toFile().getCanonicalFile();
        Files.write(new File(other, "beta.m").toPath(), "c = foo;\n".getBytes());
        Files.write(new File(other, "gamma.txt").toPath(), "no foo, one Foo\n".getBytes());
        MLDesktop.getInstance().initMainFrame(false, true, false);
        MatlabPath.setCWD(root.getPath());
        SwingUtilities.invokeAndWait(() -> item(MLDesktop.getInstance().getMainFrame().getJMenuBar(), "Find Files...").doClick());
        Frame frame = null;
        // The loop keeps the last showing frame with that name, and leaves it null if none is
        // showing.
        for (Frame f : Frame.getFrames()) {
            frame = "FindFilesFrame".equals(f.getName()) && f.isShowing() ? f : frame;
        }
        Frame shown = frame;

        find(shown, "*.m", "foo", "Current folder", "All file types");
        until(() -> hits(shown).equals(Arrays.asList("alpha.m:2:b = foo(a);")));
        // beta.m is left out by the file type, and gamma.txt's line counts once although it holds
        // both "foo" and "Foo".
        find(shown, "", "foo", other.getPath(), " *.txt");
        until(() -> hits(shown).equals(Arrays.asList("gamma.txt:1:no foo, one Foo")));
        // Each search adds its own results tab, so the two searches leave two tabs.
        SwingUtilities.invokeAndWait(() -> assertEquals(2, ((JTabbedPane) named(shown, "TabbedPane")).getTabCount()));

        // Double-clicking a hit opens its file in the editor at its line.
        SwingUtilities.invokeAndWait(() -> {
            JTable table = first(((JTabbedPane) named(shown, "TabbedPane")).getSelectedComponent(), JTable.class);
            table.setRowSelectionInterval(0, 0);
            // A release with click count 2 stands for the double-click on the selected first row.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 5, 5, 2, false));
        });
        until(() -> Arrays.asList(MLEditorServices.builtinGetOpenDocumentNames()).contains(new File(other, "gamma.txt").getPath()));

        // A folder that does not exist is told, and nothing is searched.
        find(shown, "", "foo", new File(other, "missing").getPath(), "All file types");
        // The missing folder raises a message dialog, which must be closed before the next search.
        MdeTestSupport.pressDialogButton("OK");

        // Stop ends a long search (through a large file) early and says so.
        File slow = Files.createTempDirectory("slow").toFile();
        // The file holds 16 << 20 = 16,777,216 'b' characters and no match, so the search lasts
        // long enough to be stopped.
        Files.write(new File(slow, "big.txt").toPath(), new String(new char[16 << 20]).replace('\0', 'b').getBytes());
        find(shown, "", "foo", slow.getPath(), "All file types");
        // The button reads Stop only while a search runs, so this wait makes sure the click below
        // stops a search.
        until(() -> "Stop".equals(((AbstractButton) named(shown, "FindButton")).getText()));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(shown, "FindButton")).doClick());
        until(() -> "Find".equals(((AbstractButton) named(shown, "FindButton")).getText()));
        until(() -> shownText(shown).contains("The search was stopped."));
    }

    /** A file read in chunks of 1 MiB characters: a line cut by a chunk's end is found whole, and lines after a chunk keep their numbers. */
    @Test
    public void findsLinesAcrossReadChunks() throws Exception {
        File file = Files.createTempFile("chunks", ".txt").toFile();
        String cut = "b".repeat(1023) + "foo" + "b".repeat(974);
        Files.writeString(file.toPath(), ("a".repeat(1023) + "\n").repeat(1023) + cut + "\nfoo\n");
        Grep grep = new Grep();
        grep.compile("foo", false);
        List<String> found = new ArrayList<String>();
        // hit[0] is the line number and hit[1] the line's text.
        for (String[] hit : grep.grepFile(file)) {
            found.add(hit[0] + ":" + hit[1]);
        }
        // The whole 2000-character cut line is expected, and the line after it keeps the number
        // 1025.
        assertEquals(Arrays.asList("1024:" + cut, "1025:foo"), found);
    }
}
