/*
 * Tests the shared command history singleton: adding commands writes them to the save file,
 * loading a file appends its commands plus a marker line, and recall walks back and forth from the
 * newest entry. The instance lives across tests, so the assertions look only at the tail of the
 * history.
 */
package com.mathworks.mde.cmdhist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The command history: recall order, and saving to and loading from the history file. */
public class CmdHistoryTest {

    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    @Test
    public void commandsAreSavedToTheHistoryFileAndLoadedBack() throws Exception {
        // The history also holds entries from earlier tests, hence the tail comparisons.
        CmdHistory history = CmdHistory.getInstance();
        history.add("a = 1");
        history.add("plot(a)");
        // add has already written the commands to the save file, so its last two lines are the two
        // commands.
        List<String> saved = Files.readAllLines(CmdHistoryIO.getCurrentSaveFile().toPath(), StandardCharsets.UTF_8);
        assertEquals(List.of("a = 1", "plot(a)"), saved.subList(saved.size() - 2, saved.size()));

        File other = File.createTempFile("history", ".m");
        Files.write(other.toPath(), List.of("x = 2", "disp(x)"), StandardCharsets.UTF_8);
        // Loading appends the file's two commands, then one line starting with "%-- ", which
        // becomes the newest entry.
        CmdHistory.load(other);
        List<String> all = Arrays.asList(history.getAllHistory());
        assertEquals(List.of("x = 2", "disp(x)"), all.subList(all.size() - 3, all.size() - 1));
        assertTrue(all.get(all.size() - 1).startsWith("%-- "));
    }

    @Test
    public void recallGoesBackFromTheNewestAndSkipsNothing() {
        CmdHistory history = CmdHistory.getInstance();
        history.add("first");
        history.add("second");
        // reset puts the recall position after the newest entry, so previous returns "second".
        history.reset();
        assertEquals("second", history.previous());
        assertEquals("first", history.previous());
        assertEquals("second", history.next());
        assertTrue(history.hasPrevious());
        history.reset();
        // After a reset there is nothing newer to move to.
        assertFalse(history.hasNext());
    }

    @Test
    public void recallGoesOnAfterARemovalAndALoad() throws Exception {
        CmdHistory history = CmdHistory.getInstance();
        history.add("one");
        history.add("two");
        history.add("three");
        history.reset();
        history.previous();
        assertEquals("two", history.previous());
        // With one, two, three at the end, index length−3 is "one". Removing it does not disturb
        // the position at "two", so next gives "three".
        history.remove(history.getAllHistory().length - 3);
        assertEquals("three", history.next());

        File other = File.createTempFile("history", ".m");
        Files.write(other.toPath(), List.of("x = 2"), StandardCharsets.UTF_8);
        CmdHistory.load(other);
        // After the load, the newest entry is the "%-- " marker line.
        assertTrue(((String) history.previous()).startsWith("%-- "));
    }
}
