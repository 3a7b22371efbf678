/*
 * Starts the desktop with preferences in a fresh temporary folder and drives the web browser
 * through two scenarios on local HTML files written there. The first opens a titled page and
 * checks its title, address and element text. It then loads a second page through the address box,
 * found by name in the main frame's tool bar area, and closes the browser. The second clicks a
 * relative link inside the rendered page, then loads a missing file and a titleless text page and
 * reads the tab title each time. Empty invokeAndWait calls let queued event-thread work finish
 * before each assertion.
 */
package com.mathworks.mde.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The web browser window, opened as the engine's web command opens it, in the desktop started as the engine starts
 * it: it shows the page, its address box in the frame's tool bar area loads another, and it closes.
 */
public class WebBrowserTest {

    /**
     * Depth-first search for the first component of the type, each checked before its children. A
     * null name matches any name.
     */
    private static <T> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensAPageInADesktopClientAndClosesIt() throws Exception {
        // The preference and root folders are set as system properties before the desktop instance
        // is first obtained.
        File dir = Files.createTempDirectory("web").toFile();
        System.setProperty("prefdir", dir.getPath());
        System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), "<html><head><title>Results page</title></head><body><p id=\"n\">forty two</p></body></html>".getBytes("UTF-8"));
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);

        WebBrowser browser = WebBrowser.createBrowser();
        browser.setCurrentLocation(page.getPath());
        // Each empty invokeAndWait returns only after every event queued before it has run. The
        // second one covers work that the first batch queued in turn.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });

        assertSame(browser, WebBrowser.getActiveBrowser());
        assertTrue(desktop.isClientShowing(browser));
        assertEquals("Results page", browser.getTitle());
        // The plain path given to setCurrentLocation is reported back as a file URI.
        assertEquals(page.toURI().toString(), browser.getCurrentLocation());
        assertEquals("forty two", browser.getElementText("n"));

        File other = new File(dir, "other.html");
        Files.write(other.toPath(), "<html><head><title>Other page</title></head><body>other</body></html>".getBytes("UTF-8"));
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> box = find(desktop.getMainFrame().getToolBarContainer(), JComboBox.class, "AddressBox");
            box.getEditor().setItem(other.getPath());
            // Firing an action event from the editor after setting its text loads that address as
            // if it had been entered.
            box.actionPerformed(new ActionEvent(box.getEditor(), ActionEvent.ACTION_PERFORMED, ""));
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Other page", browser.getTitle());

        SwingUtilities.invokeAndWait(() -> browser.close());
        assertTrue(!desktop.isClientShowing(browser));
        assertNull(WebBrowser.getActiveBrowser());
    }

    @Test
    public void relativeLinkOpensTheLinkedPageAndAMissingPageSaysSo() throws Exception {
        File dir = Files.createTempDirectory("web").toFile();
        System.setProperty("prefdir", dir.getPath());
        System.setProperty("prefs.file", new File(dir, "prefs.properties").getPath());
        System.setProperty("matlabroot", new File("stubs/matlabroot").getAbsolutePath());
        Files.write(new File(dir, "page2.html").toPath(), "<html><body><p id=\"n\">second page</p></body></html>".getBytes("UTF-8"));
        File first = new File(dir, "page1.html");
        Files.write(first.toPath(), "<html><body><a href=\"page2.html\">next</a></body></html>".getBytes("UTF-8"));
        MLDesktop.getInstance().initMainFrame(false, false, false);
        WebBrowser browser = WebBrowser.createBrowser();
        browser.setCurrentLocation(first.getPath());
        SwingUtilities.invokeAndWait(() -> { });
        javax.swing.JEditorPane pane = find(browser, javax.swing.JEditorPane.class, null);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The middle offset of the short document falls inside the link text, so the click
                // goes to the vertical centre of that character's rectangle. The checked
                // BadLocationException is rethrown unchecked because the Runnable cannot throw it.
                java.awt.Rectangle link = pane.modelToView2D(pane.getDocument().getLength() / 2).getBounds();
                pane.dispatchEvent(new java.awt.event.MouseEvent(pane, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0,
                    link.x, link.y + link.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
            } catch (javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("second page", browser.getElementText("n"));
        // The relative href is resolved against the first page's folder. The location itself is
        // the failure message.
        assertTrue(browser.getCurrentLocation(), browser.getCurrentLocation().endsWith(dir.getName() + "/page2.html"));

        // a name without a folder is the working folder's
        String missing = dir.getName() + "-missing.html";
        browser.setCurrentLocation(missing);
        SwingUtilities.invokeAndWait(() -> { });
        // The notice shown for the missing file contains the name as given.
        assertTrue(browser.getHtmlText().contains(missing));
        // the notice has no title: its tab reads the page's address, by its file name; a text page without one reads Untitled
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(missing, tabTitle(browser));
        browser.setHtmlText("<html><body>text</body></html>");
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        // A text page with no title element gets the tab title Untitled.
        assertEquals("Untitled", tabTitle(browser));
    }

    /**
     * Reads, on the event thread, the title of the tab that holds the browser's parent. The
     * one-element array carries the result out of the lambda.
     */
    private static String tabTitle(WebBrowser browser) throws Exception {
        String[] title = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(javax.swing.JTabbedPane.class, browser);
            title[0] = tabs.getTitleAt(tabs.indexOfComponent(browser.getParent()));
        });
        return title[0];
    }
}
