/*
 * Starts the desktop on private preferences, opens the browser debugging console on the event
 * thread, and drives its Browser Log client through logging, level filtering, clearing and
 * closing. Clients are picked by title from the desktop's showing clients, and widgets inside a
 * client are found by a depth-first search. The test and the console both reach the browser logger
 * by its name. The last steps check that closing the group leaves that logger with no handlers and
 * that later records no longer reach the text area.
 */
package com.mathworks.mde.webbrowser;

import static com.mathworks.mde.MdeTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.mde.MdeTestSupport;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.desk.DTClient;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The browser debugging console, opened as the engine opens it, in the desktop started as the engine starts it: one
 * log client per browser log, which shows the log's records down to the chosen level, clears, and lets go of the log
 * when its group closes.
 */
public class HtmlPanelDebugConsoleTest {

    /**
     * Searches depth-first in component order, testing each child before its descendants, and
     * returns the first match, or null when the tree has none.
     */
    private static <T> T find(Container root, Class<T> type, java.util.function.Predicate<T> which) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, which) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void logClientsShowTheBrowserLogsDownToTheChosenLevel() throws Exception {
        MdeTestSupport.usePrivatePreferences();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);
        SwingUtilities.invokeAndWait(HtmlPanelDebugConsole::invoke);

        List<String> titles = new ArrayList<String>();
        Container browserLog = null;
        for (DTClient client : desktop.getClients()) {
            // Only clients with a showing component whose title ends in " Log" count. When another
            // title passes, the ternary keeps the Browser Log container found so far.
            if (client.hasComponent() && desktop.isClientShowing(client.getComponent()) && client.getTitle().endsWith(" Log")) {
                titles.add(client.getTitle());
                browserLog = "Browser Log".equals(client.getTitle()) ? (Container) client.getComponent() : browserLog;
            }
        }
        // Checks the exact set and its order: exactly the two browser logs, with Browser Log
        // first.
        assertEquals("[Browser Log, Browser Process Log]", titles.toString());

        JTextArea text = find(browserLog, JTextArea.class, t -> true);
        Logger log = Logger.getLogger("jxbrowser.browser");
        log.fine("page requested");
        until(() -> text.getText().contains("page requested"));

        JComboBox<?> level = find(browserLog, JComboBox.class, b -> true);
        // With WARNING chosen, the INFO record below it must be dropped while the WARNING record
        // passes. The absence check runs only after the later warning has shown, so the info
        // record has had its turn.
        SwingUtilities.invokeAndWait(() -> level.setSelectedItem(Level.WARNING));
        log.info("page loaded");
        log.warning("page script failed");
        until(() -> text.getText().contains("page script failed"));
        assertFalse(text.getText().contains("page loaded"));

        JButton clear = find(browserLog, JButton.class, b -> "Clear".equals(b.getText()));
        SwingUtilities.invokeAndWait(clear::doClick);
        assertEquals("", text.getText());

        SwingUtilities.invokeAndWait(() -> desktop.closeGroup("HtmlPanelDebug"));
        // An empty handler list on the logger is how the test sees that the console has let go of
        // the log.
        until(() -> log.getHandlers().length == 0);
        assertFalse(desktop.isGroupShowing("HtmlPanelDebug"));
        // A SEVERE record logged after the close must leave the cleared text area empty.
        log.severe("after close");
        MdeTestSupport.settle();
        assertEquals("", text.getText());
    }
}
