/*
 * Exercises shortcut storage through static utility calls. After each change it reads back both
 * the labels listed for a category and the raw text of shortcuts.xml in the preference folder. The
 * tests cover adding, editing and removing in the toolbar category, a new category and the order
 * of its shortcuts, and the top-level category of uncategorized shortcuts staying in the file once
 * it is emptied.
 */
package com.mathworks.mde.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.services.Prefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Shortcuts are created, edited and deleted in their XML file in the preference folder. */
public class ShortcutUtilsTest {

    /**
     * Private preferences are set once for the class, so shortcuts.xml is read from
     * Prefs.getPropertyDirectory() after the switch.
     */
    @BeforeClass
    public static void preferenceFolder() throws Exception {
        MdeTestSupport.usePrivatePreferences();
    }

    /**
     * Elements come back as Object and are cast to Shortcut; the labels keep the category's order.
     */
    private static List<String> labels(String category) {
        List<String> labels = new ArrayList<String>();
        for (Object shortcut : ShortcutUtils.getShortcutsByCategory(category)) {
            labels.add(((Shortcut) shortcut).getLabel());
        }
        return labels;
    }

    /**
     * Reads the whole file again on each call, so each assertion sees what the previous utility
     * call wrote to disk.
     */
    private static String file() throws Exception {
        return new String(Files.readAllBytes(new File(Prefs.getPropertyDirectory(), "shortcuts.xml").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void createEditAndDeleteAreStoredInTheShortcutFile() throws Exception {
        String toolbar = ShortcutUtils.getDefaultToolbarCategoryName();
        ShortcutUtils.addShortcutToBottom("Plot sine", "plot(sin(0:0.1:6))", "", toolbar, "true");
        assertTrue(labels(toolbar).contains("Plot sine"));
        assertTrue(file().contains("plot(sin(0:0.1:6))"));

        // The edit keeps the shortcut in the same category but changes its label and callback, so
        // the old callback no longer appears in the file.
        ShortcutUtils.editShortcut("Plot sine", toolbar, "Plot cosine", toolbar, "plot(cos(0:0.1:6))", "", "true");
        assertTrue(labels(toolbar).contains("Plot cosine"));
        assertFalse(labels(toolbar).contains("Plot sine"));
        assertTrue(file().contains("plot(cos(0:0.1:6))"));
        assertFalse(file().contains("plot(sin(0:0.1:6))"));

        ShortcutUtils.removeShortcut(toolbar, "Plot cosine");
        assertFalse(labels(toolbar).contains("Plot cosine"));
        assertFalse(file().contains("plot(cos(0:0.1:6))"));
    }

    @Test
    public void newCategoryHoldsItsShortcutsAndMovesThemInOrder() throws Exception {
        assertTrue(ShortcutUtils.addNewCategory("Mine"));
        assertTrue(Arrays.asList(ShortcutUtils.getShortcutCategories()).contains("Mine"));
        ShortcutUtils.addShortcutToBottom("one", "disp(1)", "", "Mine", "true");
        ShortcutUtils.addShortcutToBottom("two", "disp(2)", "", "Mine", "true");
        assertEquals(List.of("one", "two"), labels("Mine"));
        // Moving the first of two shortcuts down swaps them: [one, two] becomes [two, one].
        ShortcutUtils.moveDown("one", "Mine");
        assertEquals(List.of("two", "one"), labels("Mine"));
        ShortcutUtils.removeShortcutCategory("Mine");
        assertFalse(Arrays.asList(ShortcutUtils.getShortcutCategories()).contains("Mine"));
    }

    @Test
    public void removingTheLastUncategorizedShortcutKeepsItsCategoryInTheFile() throws Exception {
        String none = ShortcutUtils.getTopLevelNodeName();
        ShortcutUtils.addShortcutToBottom("Clear", "clc", "", none, "true");
        // labels() returns a new list, so removing shortcuts while looping over it does not change
        // the list being iterated.
        for (String label : labels(none)) {
            ShortcutUtils.removeShortcut(none, label);
        }
        assertTrue(labels(none).isEmpty());
        // After the last shortcut is removed, the empty category's name element is still written.
        assertTrue(file(), file().contains("<name>" + none + "</name>"));
    }
}
