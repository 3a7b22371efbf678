/*
 * Exercises the comparison tool through its entry points: DiffCommand.compare, visdiff typed at
 * the engine's console, the report group's file, folder and unsaved-changes reports, and its
 * registry of file kinds. Each report is found with MdeTestSupport.pageShowing by a text it must
 * contain, and its HTML is then searched. Regular expressions over that HTML check that old lines,
 * markers and new lines appear in order. All files go under one temporary folder made once in
 * setUp, in per-test names or subfolders so tests do not collide.
 */
package com.mathworks.mde.difftool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.MdeTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The comparison tool as its callers open it: a file browser's compare action (which asks the engine's
 * visdiff), and the engine's calls to the report group; each report opens as a desktop client.
 */
public class DiffReportGroupTest {
    /**
     * One temporary folder for every test; write creates subfolders inside it as needed.
     */
    private static File sDir;

    @BeforeClass
    public static void setUp() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        sDir = Files.createTempDirectory("difftool").toFile();
    }

    /**
     * Writes UTF-8 text to a path relative to sDir, creating any parent folders, and returns the
     * file.
     */
    private static File write(String name, String text) throws Exception {
        File file = new File(sDir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void textFilesSideBySideWithTheirDifferencesMarked() throws Exception {
        File left = write("left.m", "a = 1;\nb = 2;\nc = 3;\n");
        File right = write("right.m", "a = 1;\nb = 20;\nc = 3;\nd = 4;\n");
        DiffCommand.compare(left, right);

        String html = MdeTestSupport.pageShowing("b = 20;");
        assertTrue(html.contains("b = 2;"));
        // (?s) lets .* span line breaks, so the pattern demands the old line, then the bold x
        // marker, then the new line, in that order across the page.
        assertTrue("the changed line is marked", html.matches("(?s).*b = 2;.*<b>x</b>.*b = 20;.*"));
        assertTrue("the added line is marked", html.matches("(?s).*<b>&gt;</b>.*d = 4;.*"));
    }

    @Test
    public void visdiffTypedWithNamesInTheCurrentFolder() throws Exception {
        write("typed/one.m", "t = 1;\n");
        write("typed/two.m", "t = 2;\n");
        // The current folder is set so visdiff can resolve the bare names; the finally block
        // restores user.dir and waits for the engine so later tests run in the usual folder.
        MatlabPath.setCWD(new File(sDir, "typed").getPath());
        try {
            Matlab.waitForEngine();
            new Matlab().evalConsoleOutput("visdiff('one.m', 'two.m')");
            assertTrue(MdeTestSupport.pageShowing("t = 2;").contains("t = 1;"));
        } finally {
            MatlabPath.setCWD(System.getProperty("user.dir"));
            Matlab.waitForEngine();
        }
    }

    @Test
    public void foldersComparedEntryByEntryAndBinaryFilesByChecksum() throws Exception {
        write("l/same.txt", "same");
        write("r/same.txt", "same");
        // Both lib.dll files have the same length but different bytes, so only a content
        // comparison can report them as different.
        write("l/lib.dll", "one");
        write("r/lib.dll", "two");
        write("l/sub/inner.txt", "deep");
        write("r/sub/inner.txt", "deep");
        write("l/leftonly.txt", "l");
        write("r/rightonly.txt", "r");
        DiffReportGroup.getInstance().showDirectoryDiff(new File(sDir, "l").getPath(), new File(sDir, "r").getPath());

        String html = MdeTestSupport.pageShowing("rightonly.txt");
        // Each pattern ties an entry's name at the end of a table cell to the status text that
        // follows it somewhere later in the page.
        assertTrue(html.matches("(?s).*same.txt\\s*</td>.*identical.*"));
        assertTrue(html.matches("(?s).*sub\\s*</td>.*identical.*"));
        assertTrue(html.matches("(?s).*lib.dll\\s*</td>.*different.*"));
        assertTrue(html.matches("(?s).*leftonly.txt\\s*</td>.*only on the left.*"));

        DiffReportGroup.getInstance().showFileDiff(new File(sDir, "l/lib.dll").getPath(), new File(sDir, "r/lib.dll").getPath());
        MdeTestSupport.pageShowing("The files are different.");
        // A file compared with itself must be reported identical.
        DiffReportGroup.getInstance().showFileDiff(new File(sDir, "l/same.txt").getPath(), new File(sDir, "l/same.txt").getPath());
        MdeTestSupport.pageShowing("The files are identical.");
    }

    @Test
    public void unsavedChangesAgainstTheFileOnDisk() throws Exception {
        File file = write("edited.m", "x = 1;\ny = 2;\n");
        // The editor text differs from the file on disk only in its second line, where y = 2
        // becomes y = 3.
        DiffReportGroup.getInstance().showUnsavedChangesDiff(file.getPath(), "x = 1;\ny = 3;\n", 80);

        String html = MdeTestSupport.pageShowing("y = 3;");
        assertTrue(html.contains("Unsaved changes"));
        assertTrue(html.matches("(?s).*y = 2;.*<b>x</b>.*y = 3;.*"));
    }

    @Test
    public void aKindOfFileNeedsItsParentKindRegisteredFirst() {
        // A kind whose parent name has no registered handler must be refused with
        // IllegalArgumentException, after which a .notes file is still handled by the Text kind.
        FileTypeComparison orphan = new TextFileComparison() {
            public String getDataTypeName() {
                return "Notes";
            }

            public String getParentDataTypeName() {
                return "Nothing registered";
            }
        };
        try {
            DiffReportGroup.getInstance().registerFileTypeHandler(orphan);
            fail("a kind whose parent is not registered is refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("Text", DiffReportGroup.getInstance().findFileHandler("a.notes").getDataTypeName());
        }
        // Unregistering a kind that no handler claims leaves the text kind registered as a parent.
        DiffReportGroup.getInstance().unregisterFileTypeHandler("a.notes");
        // The same kind with Text as its parent is accepted, and unregistering it by its data type
        // name returns the handler that was registered.
        FileTypeComparison notes = new TextFileComparison() {
            public String getDataTypeName() {
                return "Notes";
            }

            public String getParentDataTypeName() {
                return "Text";
            }
        };
        DiffReportGroup.getInstance().registerFileTypeHandler(notes);
        assertEquals(notes, DiffReportGroup.getInstance().unregisterDataTypeHandler("Notes"));
    }
}
