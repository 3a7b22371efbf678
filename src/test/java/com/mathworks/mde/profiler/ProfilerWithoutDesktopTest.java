/*
 * Checks that invoking the Profiler when the desktop has no main frame puts the Profiler in a
 * showing window of its own, with fixed bounds and label texts, and that closing the client
 * through the desktop disposes that window. A recursive walker joins label and button texts into
 * one string, so the assertions can search that string and print it when they fail.
 */
package com.mathworks.mde.profiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** With no desktop window (the engine started without it), the Profiler opens in a window of its own. */
public class ProfilerWithoutDesktopTest {

    @Test
    public void opensInAWindowOfItsOwnAndClosesWithIt() throws Exception {
        // Both preference properties point at a fresh, empty temporary folder before the first
        // invoke, so the run starts with no stored preferences.
        File dir = Files.createTempDirectory("desktop-prefs").toFile();
        System.setProperty("prefdir", dir.getPath());
        System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        SwingUtilities.invokeAndWait(() -> Profiler.invoke());
        // The EDT runs queued tasks in order, so this empty task finishes only after every event
        // the invoke posted before it.
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(MLDesktop.getInstance().hasMainFrame());
        Window window = SwingUtilities.getWindowAncestor(Profiler.getInstance());
        assertTrue(window != null && window.isShowing());
        assertTrue(window.getBounds().equals(new Rectangle(10, 10, 800, 600)));
        // the labels show their words, their mnemonic markers taken out
        assertFalse(texts(window), texts(window).contains("&"));
        assertTrue(texts(window), texts(window).contains("Run this code:"));

        // isDisplayable being false afterwards shows the window was disposed, not just hidden.
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().closeClient(Profiler.getInstance()));
        assertFalse(window.isDisplayable());
    }

    /**
     * Depth-first walk that adds each JLabel's or button's text and then '|', so a panel holding
     * the label "Run this code:" and the button "OK" gives "Run this code:|OK|". Every Swing
     * component is a Container, so the walk also reaches components nested inside buttons or
     * labels.
     */
    private static String texts(java.awt.Container root) {
        StringBuilder texts = new StringBuilder();
        for (java.awt.Component c : root.getComponents()) {
            if (c instanceof javax.swing.JLabel) {
                texts.append(((javax.swing.JLabel) c).getText()).append('|');
            } else if (c instanceof javax.swing.AbstractButton) {
                texts.append(((javax.swing.AbstractButton) c).getText()).append('|');
            }
            if (c instanceof java.awt.Container) {
                texts.append(texts((java.awt.Container) c));
            }
        }
        return texts.toString();
    }
}
